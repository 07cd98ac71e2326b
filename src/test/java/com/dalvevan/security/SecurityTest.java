/*
 * Tests sign-in tokens, the secured API, classifications on ports and plans, and permission rules
 * driven by roles and classifications, through remote and Local views. local() boots the container
 * and casts a bean, looked up by global JNDI name, to the requested view. refused() asserts that a
 * secured call rejects a token. Each test creates the plans, models and chassis it uses.
 */
package com.dalvevan.security;

import static java.util.Arrays.asList;
import static java.util.Collections.singleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.security.NrmAuthenticatorRemote;
import com.dalvevan.api.security.SecuredSecurityApiRemote;
import com.dalvevan.api.security.SecurityApiRemote;
import com.dalvevan.api.security.dto.DetachedSecurityObject;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.model.DetachedChassisModel;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.security.actions.EditAction;
import com.dalvevan.security.actions.GenericAction;
import com.dalvevan.security.actions.OpenAction;
import com.dalvevan.security.api.impl.EJBWho;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.DevicePort;
import com.dalvevan.vfd.entity.model.PortDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

/**
 * Sign-in, the secured APIs, classifications and the permission rules, as remote callers use them.
 */
public class SecurityTest {

    /**
     * view.cast checks the bean against the requested interface, so a wrong bean name fails here
     * with a ClassCastException rather than at first use.
     */
    private static <T> T local(String bean, Class<T> view) throws Exception {
        Container.remote();
        return view.cast(Start.boot().getContext().lookup("java:global/dalvevan/" + bean + "!" + view.getName()));
    }

    /**
     * createClassification serves as the probe: a rejected token must throw
     * NrmAuthenticationException, and a call that succeeds fails the test.
     */
    private static void refused(String token) throws Exception {
        SecuredSecurityApiRemote api = Container.lookup("com.dalvevan.api.security.SecuredSecurityApiRemote");
        try {
            api.createClassification(token, "Refused");
            fail("token " + token + " was accepted");
        } catch (NrmAuthenticationException expected) {
        }
    }

    @Test
    public void aSignedInTokenOpensSecuredCallsUntilCleared() throws Exception {
        NrmAuthenticatorRemote auth = Container.lookup("com.dalvevan.api.security.NrmAuthenticatorRemote");
        SecuredSecurityApiRemote api = Container.lookup("com.dalvevan.api.security.SecuredSecurityApiRemote");
        try {
            // A wrong password throws instead of giving a token.
            auth.getSessionToken("planner", "wrong");
            fail("a wrong password gave a token");
        } catch (NrmAuthenticationException expected) {
        }
        String token = auth.getSessionToken("planner", "planner");
        // concurrent sign-ins grow the bean pool; the token taken before them stays good
        List<Callable<String>> signIns = new ArrayList<Callable<String>>();
        // Twenty-four sign-ins run on twelve threads. Every third one, for i = 0, 3, 6 and so on,
        // uses a wrong password, so eight fail and sixteen succeed. invokeAll keeps their failures
        // in the returned futures, so the test doesn't stop on them.
        for (int i = 0; i < 24; i++) {
            String password = i % 3 == 0 ? "wrong" : "auditor";
            signIns.add(() -> auth.getSessionToken("auditor", password));
        }
        ExecutorService threads = Executors.newFixedThreadPool(12);
        threads.invokeAll(signIns);
        threads.shutdown();
        // The token taken first still opens a secured call after that load.
        assertEquals("Signed", api.createClassification(token, "Signed").getName());
        // A string never issued as a token is refused.
        refused("bm90IGEgdG9rZW4=");
        // Once the session is cleared, the same token is refused.
        auth.clearSession(token);
        refused(token);
    }

    @Test
    public void aClassificationOnAPortAndAPlanIsListedRemovedAndReplaced() throws Exception {
        FacilityApiRemote facility = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        SecurityApiRemote security = Container.lookup("com.dalvevan.api.security.SecurityApiRemote");
        DetachedChassisModel model = facility.createChassisModel("Classified chassis", 1, 1, 1);
        // Two descriptions, numbered 1 and 2, on one model, so the second port can show what it
        // inherits without an override of its own.
        PortDescription pd = (PortDescription) facility.createPortDescription(model, facility.createPortType("RJ45"), 1, "p1");
        PortDescription pd2 = (PortDescription) facility.createPortDescription(model, facility.createPortType("RJ45"), 2, "p2");
        DevicePort port = new DevicePort((Device) facility.createChassis(model, "c1"), pd);
        DetachedSecurityObject plan = (DetachedSecurityObject) facility.createPlan("Classified plan");
        assertNotNull(security.createClassification("Secret").getId());
        security.createClassification("Public");
        security.addClassificationToSecurityObject(port, "Secret");
        security.addClassificationToSecurityObject(plan, "Secret");
        // Names come back as a list, one entry per classification.
        assertEquals(asList("Secret"), security.getClassificationNames(port));
        assertEquals(asList("Secret"), security.getClassificationNames(plan));
        security.removeClassificationFromSecurityObject(port, "Secret");
        assertEquals(Collections.emptyList(), security.getClassificationNames(port));
        // a port with no override of its own follows its device
        security.addClassificationToSecurityObject(port.getDevice(), "Public");
        // A new port built on the second description reads Public from its device.
        assertEquals(asList("Public"), security.getClassificationNames(new DevicePort(port.getDevice(), pd2)));
        SecurityCommandsLocal commands = local("SecurityCommands", SecurityCommandsLocal.class);
        // Deleting Secret with Public as its replacement moves the plan from Secret to Public, and
        // Secret is no longer listed.
        commands.deleteClassificationByName("Secret", "Public");
        assertEquals(asList("Public"), security.getClassificationNames(plan));
        assertFalse(commands.getAllClassificationNames().contains("Secret"));
    }

    @Test
    public void rolesLetActionsAndClassificationsLetObjects() throws Exception {
        SecurityFacadeLocal facade = local("SecurityFacade", SecurityFacadeLocal.class);
        // Callers are built directly from a name and a role set, with no sign-in.
        Who user = new EJBWho("p", singleton("ROLE_USER"));
        Who admin = new EJBWho("a", singleton("ROLE_ADMIN"));
        // ROLE_USER may use the secured APIs and ROLE_AUDITOR may not, and even ROLE_ADMIN is
        // refused an action that no rule lists.
        assertTrue(facade.isAllowed(user, new GenericAction("SecuredApiAccess")).isAllowed());
        assertFalse(facade.isAllowed(new EJBWho("r", singleton("ROLE_AUDITOR")), new GenericAction("SecuredApiAccess")).isAllowed());
        assertFalse(facade.isAllowed(admin, new GenericAction("unlisted")).isAllowed());
        // a user whose roles may not use the secured APIs signs in but is refused
        NrmAuthenticatorRemote auth = Container.lookup("com.dalvevan.api.security.NrmAuthenticatorRemote");
        refused(auth.getSessionToken("auditor", "auditor"));

        FacilityApiRemote facility = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        SecurityApiRemote security = Container.lookup("com.dalvevan.api.security.SecurityApiRemote");
        DetachedSecurityObject plan = (DetachedSecurityObject) facility.createPlan("Restricted plan");
        SecurityCommandsLocal commands = local("SecurityCommands", SecurityCommandsLocal.class);
        // Opening and editing the plan are checked as one batch. The user passes until the plan is
        // classified restricted, after which only the admin passes.
        List<Action> actions = asList(new OpenAction(plan), new EditAction(plan, "property"));
        assertTrue(commands.areAllAllowed(user, actions).isAllowed());
        security.addClassificationToSecurityObject(plan, "restricted");
        assertFalse(commands.areAllAllowed(user, actions).isAllowed());
        assertTrue(commands.areAllAllowed(admin, actions).isAllowed());
    }
}
