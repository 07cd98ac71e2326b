/*
 * Runs automation templates two ways. One way goes through the AutomationLocal bean from the
 * booted context; the other drives internal template processes directly. Internal processes run
 * inside a FacesRequest that carries a proxy VfdMainPage, which hands out real command beans
 * looked up by global JNDI name. Each test checks an end effect: the process status, a device tied
 * to a node, or a cable tied to a link.
 */
package com.dalvevan.vnd.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.RealmKey;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.model.DetachedChassisModel;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vfd.dto.equipment.DetachedChassis;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;
import com.dalvevan.vfd.VfdCommandsLocal;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.FacesRequest;
import com.dalvevan.vnd.api.impl.NetworkTest;
import com.dalvevan.vfd.CablingTest;
import com.dalvevan.vnd.automation.internal.CableForLinkTemplateInfo;
import com.dalvevan.vnd.automation.internal.DevicesForNodeTemplateInfo;
import com.dalvevan.vnd.gui.api.VfdMainPage;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

/**
 * A wizard run through AutomationLocal: start a process on the selection, complete its task.
 */
public class AutomationTest {

    @Test
    public void aTieNodeToDevicesProcessRunsToCompletion() throws Exception {
        // Start.boot gives the context in which the bean is found under its global JNDI name.
        AutomationLocal automation = (AutomationLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/AutomationBean!com.dalvevan.vnd.automation.AutomationLocal");
        // Searches by display name, and the last match wins. With no match, template stays null
        // and the next line throws NullPointerException.
        TemplateInfo template = null;
        for (TemplateInfo t : automation.getAllAvailableTemplates(null)) {
            if (t.getName().equals("Tie Node to Devices")) {
                template = t;
            }
        }
        assertTrue(automation.containsTemplate(template.getKey()));
        // Only the key is passed as the single selection; this test creates no entity with id 42.
        Key node = new Key("cloud_element", 42);
        ProcessInfo process = automation.startProcess(template.getKey(), null, Collections.singletonList(node), null);
        // The selection is stored in the process state as a realm key under "NrmSingleSelection".
        assertEquals(node.toRealmKey(), automation.getProcessState(process.getKey()).get("NrmSingleSelection"));

        TaskInfo task = automation.getAvailableTasks(process.getKey(), null).get(0);
        // The dialog id joins a dialog name and the state attribute it works on, separated by a
        // semicolon.
        assertEquals("link-devices-to-node;NrmSingleSelection", task.getDialogId());
        // the GUI asks for the task's dialog; no deployed plugin provides automation dialogs
        AutomationDialogManagerLocal dialogs = (AutomationDialogManagerLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/AutomationDialogManager!com.dalvevan.vnd.automation.AutomationDialogManagerLocal");
        assertNull(dialogs.getAutomationDialog(task.getDialogId(), task.getKey()));
        // Completing the first available task is expected to leave the process COMPLETED.
        automation.completeTask(task.getKey());
        assertEquals(StatusCode.COMPLETED, automation.getProcessInfo(process.getKey()).getStatusCode());
    }

    @Test
    public void anUnknownTemplateStartsNoProcess() throws Exception {
        AutomationLocal automation = (AutomationLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/AutomationBean!com.dalvevan.vnd.automation.AutomationLocal");
        // An unknown template key yields null rather than an exception.
        assertNull(automation.startProcess(new RealmKey("automation_template", "no-such-template"), null, null, null));
    }

    @Test
    public void anInternalTemplateTiesTheNodeToTheChosenDeviceWhenItsLastTaskFinishes() throws Exception {
        // Fills NetworkTest.api before its node helper is used.
        NetworkTest.lookUp();
        DetachedNode node = NetworkTest.node(NetworkTest.api.createCloud("Tie net"), "tie1", "Router");
        FacilityApiRemote f = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        Key chassis = f.createChassis((DetachedChassisModel) f.getModelFromLibraryKey(
                new SpecDescriptionKey("chassis", null, "core-chassis-r200", "1", null, null, null, false)), null).getKey();
        final VfdCommandsLocal vfd = (VfdCommandsLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/VfdCommands!com.dalvevan.vfd.VfdCommandsLocal");
        // The proxy returns the real VfdCommands bean for getVfdCommands and null for every other
        // method. Steps run under this page may use only that accessor.
        VfdMainPage page = (VfdMainPage) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {VfdMainPage.class},
                new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) { return m.getName().equals("getVfdCommands") ? vfd : null; }
                });
        Key nodeKey = new Key("cloud_element", node.getId());

        // A process started straight from the template object has no bean behind it, so its state
        // attributes are set by hand. The devices list is a modifiable ArrayList.
        InternalProcessInfo process = new DevicesForNodeTemplateInfo().startProcess();
        process.setAttribute("NrmSingleSelection", nodeKey.toRealmKey());
        process.setAttribute("devices", new ArrayList<RealmKey>(Collections.singletonList(chassis.toRealmKey())));
        // The request is bound to the name "VfdMainPageBean" with the proxy page while the task
        // finishes, and try-with-resources closes it afterwards.
        try (FacesRequest request = new FacesRequest("VfdMainPageBean", page)) {
            process.finishTask();
        }
        // The chassis named in "devices" is the first device tied to the node.
        assertEquals(chassis, vfd.getTiedDevicesForNode(nodeKey).get(0));
    }

    @Test
    public void theCableForLinkTemplateTiesTheNewCableToTheSelectedLink() throws Exception {
        CablingTest.Site s = new CablingTest.Site(6, 0, 1.0);
        // Both chassis use this model, so one connector key found on the model serves both cable
        // ends.
        DetachedChassisModel model = (DetachedChassisModel) s.f.getModelFromLibraryKey(
                new SpecDescriptionKey("chassis", null, "core-chassis-r200", "1", null, null, null, false));
        DetachedChassis a = s.f.createChassis(model, null), z = s.f.createChassis(model, null);
        s.f.addChassisToRack(a, s.racks.get(0), 0.5);
        s.f.addChassisToRack(z, s.racks.get(1), 0.5);
        // Finds the model's ports and, through a sub-query, each port's connectors; the first
        // port's first connector is used.
        Query ports = new Query();
        ports.setRelationship("ports");
        Query connectors = new Query();
        connectors.setRelationship("connectors");
        ports.setSubQueries(Collections.singletonList(connectors));
        FindResult found = s.f.find(model, ports);
        DetachedEntity port = found.getRelatedEntities(found.getRootEntities().iterator().next(), "ports").iterator().next();
        Key connector = ((Keyed) found.getRelatedEntities(port, "connectors").iterator().next()).getKey();
        // Cables a's and z's matching connectors with the site's cat6 cable type; its key is what
        // the link should be tied to.
        Key cable = s.cabler.connectWithCable(a.getKey(), connector, z.getKey(), connector, null, s.cat6());
        NetworkTest.lookUp();
        DetachedCloud cloud = NetworkTest.api.createCloud("Cable net");
        DetachedLink link = NetworkTest.connectivity.createNapkinLink(NetworkTest.node(cloud, "la", "Router"),
                NetworkTest.node(cloud, "lz", "Router"), "Ethernet", NetworkTest.HUNDRED_MEG, 1.0);
        // Index 0 is the cabler, 1 is VfdCommands and 2 is ElementDesigner. The proxy returns the
        // cabler for getCablerCommands, VfdCommands for getVfdCommands, and the element designer
        // for any other method.
        final Object[] beans = {s.cabler, Start.boot().getContext().lookup("java:global/dalvevan/VfdCommands!com.dalvevan.vfd.VfdCommandsLocal"),
                Start.boot().getContext().lookup("java:global/dalvevan/ElementDesignerBean!com.dalvevan.vnd.ElementDesignerLocal")};
        VfdMainPage page = (VfdMainPage) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {VfdMainPage.class},
                new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] x) {
                        return m.getName().equals("getCablerCommands") ? beans[0] : m.getName().equals("getVfdCommands") ? beans[1] : beans[2];
                    }
                });

        InternalProcessInfo process = new CableForLinkTemplateInfo().startProcess();
        // The template's first two tasks are expected to have distinct keys.
        assertNotEquals(process.tasks.get(0).getKey(), process.tasks.get(1).getKey());
        process.setAttribute("NrmSingleSelection", new Key("cloud_element", link.getId()).toRealmKey());
        process.setAttribute("CableKey", cable.toRealmKey());
        // Builds the attribute names ParentAKey, ConnectorAKey, ParentZKey and ConnectorZKey. Both
        // ends use the same connector key but different chassis.
        for (String end : new String[] {"A", "Z"}) {
            process.setAttribute("Parent" + end + "Key", (end.equals("A") ? a : z).getKey().toRealmKey());
            process.setAttribute("Connector" + end + "Key", connector.toRealmKey());
        }
        try (FacesRequest request = new FacesRequest("VfdMainPageBean", page)) {
            // Five finishTask calls run in the same request, so every step sees the proxy page.
            for (int i = 0; i < 5; i++) {
                process.finishTask();
            }
        }
        // The new cable is the first one the element designer reports for the link's key.
        assertEquals(cable, ((ElementDesignerLocal) beans[2]).getCablesForLink(new Key("cloud_element", link.getId())).get(0));
    }
}
