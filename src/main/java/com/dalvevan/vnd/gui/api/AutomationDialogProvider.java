package com.dalvevan.vnd.gui.api;

/**
 * Plugin service that builds the dialog of an automation task from its dialog id.
 */
public interface AutomationDialogProvider
{
    /**
     * @param dialogId the dialog id of the task.
     * @return the dialog, or null when this provider does not know the id.
     */
    PageSource createAutomationDialog(String dialogId);
}
