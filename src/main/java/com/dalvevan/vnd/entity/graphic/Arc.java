package com.dalvevan.vnd.entity.graphic;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.vnd.entity.network.Link;

/**
 * The line drawn for a link between the graphic elements at its ends. An arc with more than two
 * elements is a multipoint link.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Arc.getAll", query = "SELECT o FROM Arc o")
})
public class Arc extends GraphicElement implements ColoredElement {

    private static final long serialVersionUID = 1L;

    @Cascade
    @ManyToMany
    @JoinTable(name = "Arc_GraphicElement")
    private Set<GraphicElement> graphicElements = new HashSet<>();

    private long color = 0x000000FFL;

    public Arc with(Layout layout, Link link, Set<GraphicElement> ends, GraphicElement anchor) {
        init(layout, link, anchor);
        graphicElements.addAll(ends);
        return this;
    }

    /**
     * The elements the arc joins.
     */
    public Set<GraphicElement> getGraphicElements() {
        return graphicElements;
    }

    @Override
    public long getColor() {
        return color;
    }

    @Override
    public void setColor(long color) {
        this.color = color;
    }
}
