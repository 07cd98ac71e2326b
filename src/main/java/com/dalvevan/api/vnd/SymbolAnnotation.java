package com.dalvevan.api.vnd;

import java.io.Serializable;

/**
 * A text label that belongs to a {@link Symbol}: its (macro) text and its offset from the
 * symbol's position.
 */
public class SymbolAnnotation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String text;
    private final double offsetX;
    private final double offsetY;

    public SymbolAnnotation(String text, double offsetX, double offsetY) {
        this.text = text;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public String getText() {
        return text;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }
}
