/*
 * Describes one reason why an equipment's spec update is blocked. The problem type and the subject
 * equipment are fixed at construction, and the code that detects the problem fills in the detail
 * that fits its type: a slot, port, junction, connector, frame or column. Detail that is never set
 * stays null, and the column stays -1.
 */
package com.dalvevan.vfd;

import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.Junction;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.model.SlotDescription;

public class ModelUpdateProblem {

    public enum UpdateProblemType {
        /**
         * Each value names one blocking condition; TOO_BIG_FOR_* concern space, the cabled, used
         * and occupied values concern existing connections or contents, and
         * INVALID_STACK_TYPE_CHANGE concerns the stack type.
         */
        TOO_BIG_FOR_RACK, TOO_BIG_FOR_FRAME, TOO_BIG_FOR_BAYLINE, PORT_CABLED, JUNCTION_CABLED, SLOT_OCCUPIED, PORT_TIED_TO_IF, CONNECTOR_USED, FRAME_COLUMN_USED, FRAME_USED, INVALID_STACK_TYPE_CHANGE
    }

    private final UpdateProblemType type;
    private final Equipment subject;
    private SlotDescription subjectSlot;
    private PortDescription subjectPort;
    private Junction subjectJunction;
    private Connector subjectConnector;
    private Frame subjectFrame;
    /**
     * -1 means no column applies to this problem.
     */
    private int subjectColumn = -1;
    
    public ModelUpdateProblem(UpdateProblemType type, Equipment subject) {
        super();
        this.type = type;
        this.subject = subject;
    }

    public Junction getSubjectJunction() {
        return subjectJunction;
    }

    public void setSubjectJunction(Junction subjectJunction) {
        this.subjectJunction = subjectJunction;
    }

    public SlotDescription getSubjectSlot() {
        return subjectSlot;
    }

    public void setSubjectSlot(SlotDescription subjectSlot) {
        this.subjectSlot = subjectSlot;
    }

    public PortDescription getSubjectPort() {
        return subjectPort;
    }

    public void setSubjectPort(PortDescription subjectPort) {
        this.subjectPort = subjectPort;
    }

    public void setSubjectConnector(Connector subjectConnector) {
        this.subjectConnector = subjectConnector;
    }

    public Connector getSubjectConnector() {
        return subjectConnector;
    }

    public UpdateProblemType getType() {
        return type;
    }

    public Equipment getSubject() {
        return subject;
    }

    public String getDescription() {
        // Always null, so any readable text has to be built from the type and the subjects.
        return null;
    }

    public int getSubjectColumn() {
        return subjectColumn;
    }

    public void setSubjectColumn(int subjectColumn) {
        this.subjectColumn = subjectColumn;
    }

    public Frame getSubjectFrame() {
        return subjectFrame;
    }

    public void setSubjectFrame(Frame subjectFrame) {
        this.subjectFrame = subjectFrame;
    }

    @Override
    public String toString() {
        // Lists every field, including the unset ones, as text for logging.
        return "ModelUpdateProblem [type=" + type + ", subject=" + subject
                + ", subjectSlot=" + subjectSlot + ", subjectPort=" + subjectPort
                + ", subjectJunction=" + subjectJunction + ", subjectConnector="
                + subjectConnector + ", subjectFrame=" + subjectFrame
                + ", subjectColumn=" + subjectColumn + "]";
    }
    
}
