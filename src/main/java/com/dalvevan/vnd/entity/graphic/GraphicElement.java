package com.dalvevan.vnd.entity.graphic;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.vnd.entity.cloud.CloudElement;

/**
 * An element drawn on a layout, usually depicting a cloud element. Positions are in inches. An
 * element may be anchored to another one: its x and y are then an offset from the anchor's
 * absolute position, or, when the anchor is a two-ended arc, the position (u, v) along and across
 * the arc, relative to the arc's length.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "GraphicElement.getAll", query = "SELECT o FROM GraphicElement o")
})
public abstract class GraphicElement implements Keyed, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @Cascade
    @ManyToOne
    private Layout layout;

    @Cascade
    @ManyToOne
    private CloudElement cloudElement;

    @Cascade
    @ManyToOne
    private GraphicElement anchor;

    private double x;

    private double y;

    private double w;

    private double h;

    private boolean pinned;

    private String symbolName;

    private String tooltipContent;

    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("graphic_element", id == null ? 0 : id);
    }

    /**
     * Places this element on the layout for the cloud element, anchored to anchor (may be null);
     * both sides of the layout and cloud element associations are updated.
     */
    protected void init(Layout layout, CloudElement cloudElement, GraphicElement anchor) {
        this.layout = layout;
        this.cloudElement = cloudElement;
        this.anchor = anchor;
        if (layout != null) {
            layout.getGraphicElements().add(this);
        }
        if (cloudElement != null) {
            cloudElement.getGraphicElements().add(this);
        }
    }

    public Layout getLayout() {
        return layout;
    }

    public CloudElement getCloudElement() {
        return cloudElement;
    }

    public GraphicElement getAnchor() {
        return anchor;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getW() {
        return w;
    }

    public void setW(double w) {
        this.w = w;
    }

    public double getH() {
        return h;
    }

    public void setH(double h) {
        this.h = h;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getSymbolName() {
        return symbolName;
    }

    public void setSymbolName(String symbolName) {
        this.symbolName = symbolName;
    }

    public String getTooltipContent() {
        return tooltipContent;
    }

    public void setTooltipContent(String tooltipContent) {
        this.tooltipContent = tooltipContent;
    }

    public double getAbsoluteX() {
        double[] line = anchorLine();
        if (line != null) {
            return line[0] + x * line[2] - y * line[3];
        }
        return anchor == null ? x : anchor.getAbsoluteX() + x;
    }

    public double getAbsoluteY() {
        double[] line = anchorLine();
        if (line != null) {
            return line[1] + x * line[3] + y * line[2];
        }
        return anchor == null ? y : anchor.getAbsoluteY() + y;
    }

    public void setAbsoluteX(double absoluteX) {
        double[] line = anchorLine();
        if (line != null) {
            setOnArc(line, absoluteX, getAbsoluteY());
        } else {
            x = anchor == null ? absoluteX : absoluteX - anchor.getAbsoluteX();
        }
    }

    public void setAbsoluteY(double absoluteY) {
        double[] line = anchorLine();
        if (line != null) {
            setOnArc(line, getAbsoluteX(), absoluteY);
        } else {
            y = anchor == null ? absoluteY : absoluteY - anchor.getAbsoluteY();
        }
    }

    /**
     * For an anchor that is an arc with exactly two ends: {tailX, tailY, dx, dy}, the line from
     * the vertical centre of the first end to that of the second; otherwise null.
     */
    private double[] anchorLine() {
        if (!(anchor instanceof Arc)) {
            return null;
        }
        Set<GraphicElement> ends = ((Arc) anchor).getGraphicElements();
        if (ends.size() != 2) {
            return null;
        }
        Iterator<GraphicElement> it = ends.iterator();
        GraphicElement a = it.next();
        GraphicElement z = it.next();
        if (a.getId() != null && z.getId() != null && z.getId() < a.getId()) {
            GraphicElement t = a;
            a = z;
            z = t;
        }
        double tailX = a.getAbsoluteX();
        double tailY = a.getAbsoluteY() + a.getH() / 2.0;
        double dx = z.getAbsoluteX() - tailX;
        double dy = z.getAbsoluteY() + z.getH() / 2.0 - tailY;
        if (dx == 0.0 && dy == 0.0) {
            return null;
        }
        return new double[] {tailX, tailY, dx, dy};
    }

    private void setOnArc(double[] line, double absoluteX, double absoluteY) {
        double bx = absoluteX - line[0];
        double by = absoluteY - line[1];
        double lenSquared = line[2] * line[2] + line[3] * line[3];
        x = (line[2] * bx + line[3] * by) / lenSquared;
        y = (line[2] * by - bx * line[3]) / lenSquared;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + "]";
    }
}
