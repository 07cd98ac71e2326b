/*
 * Reads and writes style attributes of model elements found through the plugin registry: text
 * style, color and scale. Each method looks up the entity by key and acts only if it implements
 * the matching style interface; otherwise getters return fixed defaults and setters do nothing.
 * Colors are longs that pack RGB above an opacity byte in the low eight bits, and the static
 * helpers turn that form into hex text and back.
 */
package com.dalvevan.vnd;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.vnd.entity.graphic.ColoredElement;
import com.dalvevan.vnd.entity.graphic.ScaledElement;
import com.dalvevan.vnd.entity.graphic.TextStyledElement;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Bean implementing the local element style interface.
 */
@Stateless
public class ElementStyleBean implements ElementStyleLocal {

    private static final Logger log = Logger.getLogger(ElementStyleBean.class);
    /**
     * Injected registry through which each lookup resolves a key to an entity.
     */
    private @EJB
    PluginRegistryLocal pluginRegistry;

    @Override
    public TextStyledElement getTextStyle(Key elementKey) {
        // The result is the entity itself cast to TextStyledElement, not a copy, so changes made
        // through it act on that entity.
        Keyed ent = pluginRegistry.findEntity(elementKey);
        if (ent != null && ent instanceof TextStyledElement) {
            return (TextStyledElement) ent;
        }
        return null;
    }

    @Override
    public void setTextStyle(Key elementKey, TextStyledElement style) {
        Keyed ent = pluginRegistry.findEntity(elementKey);
        if (ent != null && ent instanceof TextStyledElement) {
            // Copies bold, italic, underline, strikethrough and horizontal justification from
            // style; style is read only when the entity is text-styled, and a null style then
            // throws NullPointerException.
            TextStyledElement tse = (TextStyledElement) ent;
            tse.setBold(style.isBold());
            tse.setItalic(style.isItalic());
            tse.setUnderline(style.isUnderline());
            tse.setStrikethrough(style.isStrikethrough());
            tse.setHorizontalJustification(style.getHorizontalJustification());
        }
    }

    @Override
    public boolean hasTextStyle(Key elementKey) {
        Keyed ent = pluginRegistry.findEntity(elementKey);
        return ent != null && ent instanceof TextStyledElement;
    }

    @Override
    public long getColor(Key elementKey) {
        Keyed ent = pluginRegistry.findEntity(elementKey);
        if (ent != null && ent instanceof ColoredElement) {
            return ((ColoredElement) ent).getColor();
        }
        // Default for missing or uncolored entities: RGB 0 with a low byte of 0xFF, so
        // getColorOpacity reports 255.
        return 0x000000FF;
    }

    @Override
    public void setColor(Key elementKey, long color) {
        Keyed ent = pluginRegistry.findEntity(elementKey);
        if (ent != null && ent instanceof ColoredElement) {
            ((ColoredElement) ent).setColor(color);
        }
    }

    @Override
    public boolean hasColor(Key elementKey) {
        Keyed ent = pluginRegistry.findEntity(elementKey);
        return ent != null && ent instanceof ColoredElement;
    }

    @Override
    public void setColorNoAlpha(Key elementKey, long rgb) {
        Keyed ent = pluginRegistry.findEntity(elementKey);
        // Shifts rgb above the low byte and keeps the entity's current opacity: rgb 0x112233 over
        // color 0xAABBCC80 gives 0x11223380.
        if (ent != null && ent instanceof ColoredElement) {
            ((ColoredElement) ent).setColor((rgb << 8) | (((ColoredElement) ent).getColor() & 0xFF));
        }
    }

    /**
     * Drops the opacity byte and left-pads the hex to six digits: 0x00FF0080 shifts to 0xFF00,
     * which prints as ff00 and pads to 00ff00. Long.toHexString gives lowercase digits.
     */
    public static String colorToRGB(long color) {
        String s = Long.toHexString(color >> 8);
        if (s.length() < 6) {
            s = "000000".substring(0, 6 - s.length()) + s;
        }
        return s;
    }

    /**
     * Keeps every byte and pads to eight digits: 0x00FF0080 prints as ff0080 and pads to 00ff0080.
     */
    public static String colorToRGBA(long color) {
        String s = Long.toHexString(color);
        if (s.length() < 8) {
            s = "00000000".substring(0, 8 - s.length()) + s;
        }
        return s;
    }

    @Override
    public String getColorRGB(Key elementKey) {
        return colorToRGB(getColor(elementKey));
    }

    @Override
    public String getColorRGBA(Key elementKey) {
        return colorToRGBA(getColor(elementKey));
    }

    @Override
    public int getColorOpacity(Key elementKey) {
        // The low byte of the color, from 0 to 255.
        return (int) (getColor(elementKey) & 0xFF);
    }

    @Override
    public void setColorRGB(Key elementKey, String rgb, int opacity) {
        // Opacity is masked to one byte, so 256 becomes 0; ff0000 with opacity 128 gives
        // 0xFF000080. Non-hex text makes Long.parseLong throw NumberFormatException.
        setColor(elementKey, (Long.parseLong(rgb, 16) << 8) | (opacity & 0xFF));
    }

    @Override
    public void setColorRGB(Key elementKey, String rgb) {
        // Only an 8-character string replaces the whole color; any other length, 7 included, is
        // treated as RGB and keeps the current opacity.
        if (rgb.length() == 8) {
            setColor(elementKey, Long.parseLong(rgb, 16));
        } else {
            setColorNoAlpha(elementKey, Long.parseLong(rgb, 16));
        }
    }

    @Override
    public void setColorRGBA(Key elementKey, String rgb) {
        // Inverse test of setColorRGB(Key, String): only 6 characters keep the current opacity,
        // and every other length, 7 included, replaces the whole color.
        if (rgb.length() == 6) {
            setColorNoAlpha(elementKey, Long.parseLong(rgb, 16));
        } else {
            setColor(elementKey, Long.parseLong(rgb, 16));
        }
    }

    @Override
    public double getScale(Key elementKey) {
        Keyed ent = pluginRegistry.findEntity(elementKey);
        if (ent != null && ent instanceof ScaledElement) {
            return ((ScaledElement) ent).getScale();
        }
        // A neutral scale of 1.0 when there is no scaled entity.
        return 1.0;
    }

    @Override
    public void setScale(Key elementKey, double scale) {
        Keyed ent = pluginRegistry.findEntity(elementKey);
        if (ent != null && ent instanceof ScaledElement) {
            ((ScaledElement) ent).setScale(scale);
        }
    }

    @Override
    public int getScaleIndex(Key elementKey) {
        Keyed ent = pluginRegistry.findEntity(elementKey);
        if (ent != null && ent instanceof ScaledElement) {
            return ((ScaledElement) ent).getScaleIndex();
        }
        // Index 0 is the default when there is no scaled entity.
        return 0;
    }

    @Override
    public void setScaleIndex(Key elementKey, int scaleIndex) {
        Keyed ent = pluginRegistry.findEntity(elementKey);
        if (ent != null && ent instanceof ScaledElement) {
            ((ScaledElement) ent).setScaleIndex(scaleIndex);
        }
    }

    @Override
    public boolean hasScale(Key elementKey) {
        Keyed ent = pluginRegistry.findEntity(elementKey);
        return ent != null && ent instanceof ScaledElement;
    }
}
