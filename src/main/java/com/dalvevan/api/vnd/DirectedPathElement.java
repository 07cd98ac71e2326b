package com.dalvevan.api.vnd;

import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedTie;
import com.dalvevan.api.vnd.reference.network.Direction;

import java.io.Serializable;

/**
 * One step of a traced path: the link crossed, the direction in which it is crossed, the step's
 * position in the path and the ties it runs between.
 */
public class DirectedPathElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private DetachedLink link;
    private Direction direction;
    private int pathPosition;
    private DetachedTie tie1;
    private DetachedTie tie2;

    public DetachedLink getLink() {
        return link;
    }

    public void setLink(DetachedLink link) {
        this.link = link;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public int getPathPosition() {
        return pathPosition;
    }

    public void setPathPosition(int pathPosition) {
        this.pathPosition = pathPosition;
    }

    /**
     * The tie the step starts from.
     */
    public DetachedTie getTie1() {
        return tie1;
    }

    public void setTie1(DetachedTie tie1) {
        this.tie1 = tie1;
    }

    /**
     * The tie the step arrives at.
     */
    public DetachedTie getTie2() {
        return tie2;
    }

    public void setTie2(DetachedTie tie2) {
        this.tie2 = tie2;
    }
}
