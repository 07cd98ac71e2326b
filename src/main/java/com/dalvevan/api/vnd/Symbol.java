package com.dalvevan.api.vnd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A drawing symbol provided by a plugin: its name, its size (in inches), its tooltip macro and
 * the text annotations placed with it.
 */
public class Symbol implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final double width;
    private final double height;
    private final String tooltip;
    private final List<SymbolAnnotation> annotations;

    public Symbol(String name, double width, double height, String tooltip, List<SymbolAnnotation> annotations) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.tooltip = tooltip;
        this.annotations = annotations == null ? new ArrayList<SymbolAnnotation>() : annotations;
    }

    public String getName() {
        return name;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public String getTooltip() {
        return tooltip;
    }

    public List<SymbolAnnotation> getAnnotations() {
        return annotations;
    }
}
