package com.dalvevan.vnd.automation;

import com.dalvevan.api.RealmKey;
import com.dalvevan.vnd.gui.api.AutomationDialogProvider;
import com.dalvevan.vnd.gui.api.PageSource;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Singleton;

/**
 * The dialog cache below is an instance field, so a cached dialog is found again only when a call
 * reaches the same bean instance.
 */
@Singleton
public class AutomationDialogManager implements AutomationDialogManagerLocal {

    @EJB
    PluginRegistryLocal pluginRegistry;

    // Stateful
    private Map<RealmKey, AutomationDialogPageSource> dialogMap = new HashMap<RealmKey, AutomationDialogPageSource>();

    /**
     * Creates new instance using all of the deployed providers.
     */
    private AutomationDialogPageSource createAutomationDialog(String dialogId) {
        // Providers are asked in registry order, and the first AutomationDialogPageSource returned
        // wins. Other PageSource types are skipped.
        for(AutomationDialogProvider provider : pluginRegistry.getImplementationsFor(null, AutomationDialogProvider.class)) {
            PageSource ps = provider.createAutomationDialog(dialogId);
            if(ps != null && ps instanceof AutomationDialogPageSource) {
                return (AutomationDialogPageSource)ps;
            }
        }
        return null;
    }

    /**
     * Retrieve existing dialog for task or if doesn't exist create a new one using any of the deployed providers.
     * @return any cached or newly created dialog, null if no dialog created.
     */
    @Override
    public AutomationDialogPageSource getAutomationDialog(String dialogId, RealmKey taskKey) {
            // The cache is keyed by task key alone, so a later dialogId is ignored once a dialog
            // is cached for that task.
            AutomationDialogPageSource ps = dialogMap.get(taskKey);
            if(ps != null) {
                return ps;
            }
            ps = createAutomationDialog(dialogId);
            if(ps != null) {
                // Null results are not cached, so providers are asked again on the next call.
                dialogMap.put(taskKey, ps);
                return ps;
            }
        return null;
    }

    @Override
    public void flushAutomationDialog(RealmKey taskKey) {
        // An unknown key is a no-op.
        dialogMap.remove(taskKey);
    }
}
