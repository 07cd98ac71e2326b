/*
 * One test puts an annotation on a new cloud's first layout and drives the style bean: it sets an
 * RGB colour with an alpha, sets only the colour through the RGBA setter, reads the RGBA string
 * back, then sets and reads a scale.
 */
package com.dalvevan.vnd;

import static org.junit.Assert.assertEquals;

import com.dalvevan.Start;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.vnd.api.impl.NetworkTest;

import org.junit.Test;

/**
 * An annotation's colour and scale as the GUI's style toolbar sets them.
 */
public class ElementStyleTest {

    @Test
    public void anAnnotationTakesAColourAndKeepsItsOpacity() throws Exception {
        NetworkTest.lookUp();
        DetachedCloud cloud = NetworkTest.api.createCloud("Style net");
        ElementDesignerLocal designer = (ElementDesignerLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/ElementDesignerBean!com.dalvevan.vnd.ElementDesignerLocal");
        ElementStyleLocal style = (ElementStyleLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/ElementStyleBean!com.dalvevan.vnd.ElementStyleLocal");
        Key layout = designer.getLayoutsForCloud(new Key("cloud_element", cloud.getId())).iterator().next();
        Key note = designer.addAnnotation(layout, null, "note", 10, 10);

        // Alpha 128 is hex 80.
        style.setColorRGB(note, "ff0000", 128);
        style.setColorRGBA(note, "00ff00");
        // The six-digit value changed only the colour; the alpha 128 set before survives as the
        // trailing "80".
        assertEquals("00ff0080", style.getColorRGBA(note));
        style.setScale(note, 2.0);
        // Delta 0, so the scale must come back exactly as set.
        assertEquals(2.0, style.getScale(note), 0);
    }
}
