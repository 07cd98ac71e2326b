package com.dalvevan.vnd.entity.graphic;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.vnd.entity.cloud.CloudElement;

/**
 * The symbol of a cloud member on a layout. Its x is the horizontal centre of the symbol and its
 * y the top.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Icon.getAll", query = "SELECT o FROM Icon o")
})
public class Icon extends GraphicElement implements ScaledElement {

    private static final long serialVersionUID = 1L;

    /** Name prefix given to the icons that stand for members outside the layout's cloud. */
    private static final String OFF_PAGE_PREFIX = "Off Page Node ";

    private String name;

    private double scale = 1.0;

    private int scaleIndex;

    public Icon with(String name, Layout layout, CloudElement cloudElement, GraphicElement anchor) {
        this.name = name;
        init(layout, cloudElement, anchor);
        return this;
    }

    public String getName() {
        return name;
    }

    /**
     * True for the icon of an off-page node (a member outside the layout's cloud), which is named
     * "Off Page Node &lt;member name&gt;" when created.
     */
    public boolean isOffPageSymbol() {
        return name != null && name.startsWith(OFF_PAGE_PREFIX);
    }

    @Override
    public double getScale() {
        return scale;
    }

    @Override
    public void setScale(double scale) {
        this.scale = scale;
    }

    @Override
    public int getScaleIndex() {
        return scaleIndex;
    }

    @Override
    public void setScaleIndex(int scaleIndex) {
        this.scaleIndex = scaleIndex;
    }
}
