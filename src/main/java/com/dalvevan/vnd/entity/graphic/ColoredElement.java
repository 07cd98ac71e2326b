package com.dalvevan.vnd.entity.graphic;

/**
 * A graphic element with a colour, held as 0xRRGGBBAA (alpha in the low byte).
 */
public interface ColoredElement {

    long getColor();

    void setColor(long color);
}
