package com.dalvevan.vnd.automation;

import com.dalvevan.api.RealmKey;

import javax.ejb.Local;

@Local
public interface AutomationDialogManagerLocal {

    /**
     * Retrieve existing dialog for task or if doesn't exist create a new one using any of the deployed providers.
     * @return any cached or newly created dialog, null if no dialog created.
     */
    AutomationDialogPageSource getAutomationDialog(String dialogId, RealmKey taskKey);

    /**
     * Discards the cached dialog for the task, so the next getAutomationDialog call creates a
     * fresh one.
     */
    void flushAutomationDialog(RealmKey taskKey);

}
