package com.dalvevan.vnd.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvevan.Start;
import com.dalvevan.api.vnd.Key;

import java.util.Collections;

import org.junit.Test;

/**
 * A wizard run through AutomationLocal: start a process on the selection, complete its task.
 */
public class AutomationTest {

    @Test
    public void aTieNodeToDevicesProcessRunsToCompletion() throws Exception {
        AutomationLocal automation = (AutomationLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/AutomationBean!com.dalvevan.vnd.automation.AutomationLocal");
        TemplateInfo template = null;
        for (TemplateInfo t : automation.getAllAvailableTemplates(null)) {
            if (t.getName().equals("Tie Node to Devices")) {
                template = t;
            }
        }
        assertTrue(automation.containsTemplate(template.getKey()));
        Key node = new Key("cloud_element", 42);
        ProcessInfo process = automation.startProcess(template.getKey(), null, Collections.singletonList(node), null);
        assertEquals(node.toRealmKey(), automation.getProcessState(process.getKey()).get("NrmSingleSelection"));

        TaskInfo task = automation.getAvailableTasks(process.getKey(), null).get(0);
        assertEquals("link-devices-to-node;NrmSingleSelection", task.getDialogId());
        automation.completeTask(task.getKey());
        assertEquals(StatusCode.COMPLETED, automation.getProcessInfo(process.getKey()).getStatusCode());
    }
}
