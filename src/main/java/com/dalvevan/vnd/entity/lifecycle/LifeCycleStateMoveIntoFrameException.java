package com.dalvevan.vnd.entity.lifecycle;

import java.util.Set;

import com.dalvevan.api.vfd.dto.equipment.FramePosition;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.facility.VfdItem;

/**
 * A deferred insertion of an item into a frame at a position (null for the first free one).
 */
public class LifeCycleStateMoveIntoFrameException extends LifeCycleStateMoveException {

    private static final long serialVersionUID = 1L;

    private FramePosition pos;

    private boolean adjust;

    public LifeCycleStateMoveIntoFrameException(LifeCycleObject child, Frame parent, Set<LifeCycleObject> impact) {
        super(child, parent, impact);
    }

    /**
     * Records the arguments of the frame insertion to retry.
     */
    public LifeCycleStateMoveIntoFrameException insertItem(Frame frame, VfdItem item, FramePosition pos, boolean adjust) {
        this.pos = pos;
        this.adjust = adjust;
        return this;
    }

    public FramePosition getPos() {
        return pos;
    }

    public boolean getAdjust() {
        return adjust;
    }
}
