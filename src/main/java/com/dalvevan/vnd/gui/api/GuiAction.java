package com.dalvevan.vnd.gui.api;

import javax.faces.event.ActionEvent;

/**
 * An action offered in the GUI, e.g. as a menu entry: its label, whether it may be run now (and
 * why not), how the GUI treats it, and what it does when chosen.
 */
public interface GuiAction
{
    String getLabel();

    /**
     * Runs the action.
     *
     * @param action the GUI event that chose it.
     */
    void execute(ActionEvent action);

    boolean isAllowed();

    /**
     * @return why the action is not allowed, or null.
     */
    String getDisabledReason();

    boolean isDefault();

    boolean isImmediate();

    boolean isCustom();
}
