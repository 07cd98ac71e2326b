/*
 * Tests life-cycle states end to end against a booted container. lookUp fetches the facility and
 * life-cycle remote views and the chassis model once. The static helpers build fixtures, such as a
 * rack with chassis or a chassis port, and turn entities into comparable keys. Each test builds
 * its own plan and equipment, so tests share only the three static fields and no data.
 * rackWithChassis, port and keys are public because ProjectTest reuses them; they read facility
 * and chassisModel, so lookUp must have run before any of them is called.
 */
package com.dalvevan.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.lifecycle.LifeCycleApiRemote;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedChassis;
import com.dalvevan.api.vfd.dto.equipment.DetachedJunctionArray;
import com.dalvevan.api.vfd.dto.equipment.DetachedRack;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItem;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vfd.dto.model.DetachedChassisModel;
import com.dalvevan.api.vfd.dto.model.DetachedPatchPanelModel;
import com.dalvevan.api.vfd.dto.model.DetachedRackModel;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vnd.dto.lifecycle.DetachedLifeCycleState;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;
import com.dalvevan.vfd.VfdCommandsLocal;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.DevicePort;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateMoveException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Life-cycle states and their spreading, through the Remote views (the deferred move through the
 * Local views, which alone reach it).
 */
public class LifeCycleTest {

    /**
     * Filled once by lookUp and read by the static helpers; a helper called before lookUp meets
     * null here.
     */
    static FacilityApiRemote facility;
    static LifeCycleApiRemote lc;
    static DetachedChassisModel chassisModel;

    /**
     * Resolves the remote views by interface name and reads the chassis model from the library
     * once. ProjectTest calls this directly so that the shared helpers also work there.
     */
    @BeforeClass
    public static void lookUp() throws Exception {
        facility = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        lc = Container.lookup("com.dalvevan.api.lifecycle.LifeCycleApiRemote");
        chassisModel = (DetachedChassisModel) facility.getModelFromLibraryKey(spec("chassis", "core-chassis-r200"));
    }

    /**
     * Only type, reference and the fixed "1" are filled; every other field is null or false, and
     * both library look-ups in this class use this form.
     */
    static SpecDescriptionKey spec(String type, String ref) {
        return new SpecDescriptionKey(type, null, ref, "1", null, null, null, false);
    }

    /** A rack on a new plan at (5, 6), holding the given number of new chassis. */
    public static DetachedVfdItem[] rackWithChassis(DetachedPlan plan, int n) throws Exception {
        // The rack model is read from the library on every call, unlike the chassis model, which
        // lookUp caches.
        DetachedRack rack = facility.createRack((DetachedRackModel) facility.getModelFromLibraryKey(spec("rack", "core-rack-42u")), null);
        facility.addItemToPlan(rack, plan, 5, 6, 0);
        // Index 0 holds the rack and indexes 1..n hold the chassis, so n = 2 gives an array of
        // three and n = 0 gives the rack alone.
        DetachedVfdItem[] items = new DetachedVfdItem[n + 1];
        items[0] = rack;
        for (int i = 1; i <= n; i++) {
            items[i] = facility.createChassis(chassisModel, null);
            // Each chassis gets 0.1 times its index as the rack argument, so n = 2 passes 0.1 and
            // 0.2 and no two chassis share a value.
            facility.addChassisToRack((DetachedChassis) items[i], rack, 0.1 * i);
        }
        return items;
    }

    /**
     * Builds a port of the given chassis from the cached model's port descriptions, sorted by
     * number, so index 0 is the lowest-numbered port whatever order the query returns.
     */
    public static DevicePort port(DetachedEntity chassis, int index) throws Exception {
        Query q = new Query();
        q.setRelationship("ports");
        FindResult r = facility.find(chassisModel, q);
        // The only root of the find is the chassis model; its related "ports" are copied into an
        // ArrayList so that they can be sorted.
        List<PortDescription> pds = new ArrayList<>((Collection<PortDescription>) (Collection<?>) r.getRelatedEntities(r.getRootEntities().iterator().next(), "ports"));
        pds.sort(Comparator.comparingInt(PortDescription::getNumber));
        // The device is read again by id, so the port is built on the chassis the service returns
        // rather than on the detached item passed in.
        return new DevicePort((Device) facility.getChassis(chassis.getId()), pds.get(index));
    }

    /**
     * Looks a state up by its "Primary/Name" form; after a delete the look-up gives null.
     */
    static DetachedLifeCycleState state(String fullName) {
        return lc.getLifeCycleStateByFullName(fullName);
    }

    /** Entities compare by identity, so previews are compared by key ("port" + device/port ids for ports). */
    public static Set<String> keys(Iterable<?> entities) {
        // A port is keyed by device id and description id, so two DevicePort objects built
        // separately for device 7 and description 3 both give "port7/3" and count as one. Every
        // other element must be Keyed, or the cast throws.
        Set<String> keys = new HashSet<>();
        for (Object e : entities) {
            keys.add(e instanceof DevicePort ? "port" + ((DevicePort) e).getDevice().getId() + "/" + ((DevicePort) e).getPortDescription().getId()
                    : ((Keyed) e).getKey().toString());
        }
        return keys;
    }

    /**
     * Asks the service each time, so every assertion reads the current state, for example
     * "Sketch/None".
     */
    static String stateOf(DetachedEntity e) {
        return lc.getLifeCycleState(e).getFullName();
    }

    @Test
    public void aStateSetOnARackSpreadsAsThePreviewSaid() throws Exception {
        DetachedLifeCycleState ordered = lc.findOrCreateLifeCycleState("Planned", "Ordered");
        assertEquals("Planned/Ordered", ordered.getFullName());
        // A second call with lower-case names returns the same id, so matching ignores case and
        // creates no duplicate.
        assertEquals(ordered.getId(), lc.findOrCreateLifeCycleState("planned", "ordered").getId());
        DetachedVfdItem[] it = rackWithChassis(facility.createPlan(null), 2);
        DetachedVfdItem rack = it[0], c1 = it[1], c2 = it[2];
        // A new rack starts in Sketch/None.
        assertEquals("Sketch/None", stateOf(rack));

        lc.setLifeCycleState(c1, state("Active/None"));            // up: the rack must hold an Active chassis
        assertEquals("Active/None", stateOf(rack));
        assertEquals("Sketch/None", stateOf(c2));

        // Lowering the rack to Ordered is previewed as the rack, the Active chassis c1 and c1's
        // ports 0 and 1. The preview leaves out c2, which is Sketch and so already behind Ordered.
        assertEquals(keys(Arrays.asList(rack, c1, port(c1, 0), port(c1, 1))), keys(lc.getLifeCycleChangeImpact(rack, ordered)));
        lc.setLifeCycleState(rack, ordered);                         // down: c1 may not stay further along
        assertEquals("Planned/Ordered", stateOf(rack));
        assertEquals("Planned/Ordered", stateOf(c1));
        assertEquals("Sketch/None", stateOf(c2));

        lc.setLifeCycleState(rack, state("Decommissioned/None"));    // a decommissioned rack holds only decommissioned things
        assertEquals("Decommissioned/None", stateOf(c2));
        lc.setLifeCycleState(c1, state("Active/None"));              // and a live chassis revives it
        assertEquals("Active/None", stateOf(rack));
        // Reviving the rack through c1 leaves c2 Decommissioned, since a Decommissioned child is
        // allowed in any container.
        assertEquals("Decommissioned/None", stateOf(c2));
    }

    @Test
    public void aMoveIntoAnIncompatibleRackIsDeferredUntilRetried() throws Exception {
        DetachedPlan plan = facility.createPlan(null);
        // A rack with no chassis, which is still in Sketch.
        DetachedRack rack = (DetachedRack) rackWithChassis(plan, 0)[0];
        DetachedChassis chassis = facility.createChassis(chassisModel, null);
        // The chassis sits loose on the plan and is then made Active, a state that a Sketch rack
        // may not hold.
        facility.addItemToPlan(chassis, plan, 0, 0, 0);
        lc.setLifeCycleState(chassis, state("Active/None"));
        // The move preview lists only the rack, the one entity whose state would have to rise.
        assertEquals(keys(Collections.singleton(rack)), keys(lc.getLifeCycleMoveImpact(chassis, rack)));
        // The test treats the rack's name followed by "/" as the prefix that a chassis name takes
        // once the chassis is inside the rack.
        String inRack = facility.getRack(rack.getId()).getName() + "/";

        // The deferred move and its retry are reached only through these Local views, which are
        // looked up by global JNDI name.
        VfdCommandsLocal vfd = (VfdCommandsLocal) Start.boot().getContext().lookup("java:global/dalvevan/VfdCommands!com.dalvevan.vfd.VfdCommandsLocal");
        LifeCycleCommandsLocal commands = (LifeCycleCommandsLocal) Start.boot().getContext().lookup("java:global/dalvevan/LifeCycleCommands!com.dalvevan.lifecycle.LifeCycleCommandsLocal");
        try {
            // Moving the chassis to (5, 6.5) is expected to put it into the rack and therefore to
            // throw instead of moving.
            vfd.moveVfdItemPlacementsInPlan(Collections.singletonList(chassis.getKey()), plan.getKey(), false, 5, 6.5, 0, null);
            fail("moved into a Sketch rack");
        } catch (LifeCycleStateMoveException deferred) {
            assertEquals(keys(Collections.singleton(rack)), keys(deferred.getImpact()));
            assertFalse(facility.getChassis(chassis.getId()).getName().startsWith(inRack));
            try {
                // A retry while the rack is unchanged throws again.
                commands.retryMove(deferred);
                fail("retried before the impact was accepted");
            } catch (LifeCycleStateMoveException stillDeferred) {
                // the rack is still Sketch
            }
            // Raising the rack by key accepts the impact, and the lower-case full name is
            // accepted; the second retry then completes the move.
            commands.setLifeCycleState(rack.getKey(), "active/none");
            commands.retryMove(deferred);
        }
        assertTrue(facility.getChassis(chassis.getId()).getName().startsWith(inRack));
    }

    @Test
    public void portsAndJunctionsKeepTheirOwnStatusOnTheirEquipment() throws Exception {
        DetachedVfdItem chassis = rackWithChassis(facility.createPlan(null), 1)[1];
        // Index 1 is the second-lowest port number of the model.
        DevicePort port = port(chassis, 1);
        lc.setLifeCycleState(chassis, state("Planned/None"));
        // The port is set below its device and keeps that state as an override of its own.
        lc.setLifeCycleState(port, state("Sketch/None"));
        assertEquals("Sketch/None", stateOf(port));
        assertEquals("Planned/None", stateOf(chassis));
        // Operational status is also held per port: setting it on the port leaves the chassis
        // reading false.
        lc.setOperationalStatus(port, true);
        assertTrue(lc.getOperationalStatus(port));
        assertFalse(lc.getOperationalStatus(chassis));
        lc.setLifeCycleState(chassis, state("Sketch/None"));       // the override now equals the device: gone
        lc.setLifeCycleState(chassis, state("Active/None"));
        // With the override gone, the port follows its chassis to Active.
        assertEquals("Active/None", stateOf(port));

        // The loop creates eight junctions whose pairs run from (0, 0) to (1, 3); for example, i =
        // 5 gives (1, 1).
        DetachedPatchPanelModel model = facility.createPatchPanelModel("LC panel", 0.48, 0.1, 0.044, 2, 4);
        for (int i = 0; i < 8; i++) {
            facility.createJunction(model, i / 4, i % 4);
        }
        DetachedJunctionArray panel = facility.createPatchPanel(model, null);
        // Junctions are addressed by the pairs (2, 4) and (1, 1); only the one that was set reads
        // true.
        lc.setJunctionOperationalStatus(panel, 2, 4, true);
        assertTrue(lc.getJunctionOperationalStatus(panel, 2, 4));
        assertFalse(lc.getJunctionOperationalStatus(panel, 1, 1));
    }

    @Test
    public void statesAreRenamedAndDeletedWithAReplacement() throws Exception {
        DetachedVfdItem rack = rackWithChassis(facility.createPlan(null), 0)[0];
        // The cast to the entity class lets the test call setters on the returned state and send
        // it back for update.
        LifeCycleState quoted = (LifeCycleState) lc.findOrCreateLifeCycleState("Planned", "Quoted");
        lc.setLifeCycleState(rack, quoted);
        // After the rename, the rack's full name reads Planned/Budgeted, so the rack refers to the
        // state itself.
        quoted.setName("Budgeted");
        lc.updateLifeCycleState(quoted);
        assertEquals("Planned/Budgeted", stateOf(rack));
        // Changing the primary name must be refused, and the rack keeps Planned/Budgeted.
        quoted.setPrimaryStateName("Active");
        try {
            lc.updateLifeCycleState(quoted);
            fail("a rename changed the primary state");
        } catch (Exception expected) {
            assertEquals("Planned/Budgeted", lc.getLifeCycleState(rack).getFullName());
        }
        DetachedLifeCycleState none = state("Planned/None");
        try {
            lc.deleteLifeCycleState(none, state("Planned/Budgeted"));
            fail("deleted a */None state");
        } catch (Exception expected) {
        }
        // The delete moves the rack onto the replacement, and the old name no longer resolves.
        lc.deleteLifeCycleState(state("Planned/Budgeted"), none);
        assertEquals("Planned/None", stateOf(rack));
        assertEquals(null, state("Planned/Budgeted"));
    }

    @Test
    public void aChildMayNotBeFurtherAlongThanItsContainer() {
        // A container holds a child at its own stage or at any earlier one, and a Decommissioned
        // child anywhere. So an Active container holds all four, while a Decommissioned container
        // holds only Decommissioned.
        String[] names = {"Sketch", "Planned", "Active", "Decommissioned"};
        String[] allowed = {"Sketch", "Sketch Planned", "Sketch Planned Active", "Decommissioned"}; // by container
        for (int c = 0; c < 4; c++) {
            for (String child : names) {
                // For a Planned container and an Active child, "Sketch Planned" splits into two
                // names, neither is Active, and the child isn't Decommissioned, so false is
                // expected.
                boolean expected = Arrays.asList(allowed[c].split(" ")).contains(child) || child.equals("Decommissioned");
                // The sub names differ (None for the container, x for the child) and are expected
                // to have no effect on the result.
                assertEquals(names[c] + " holds " + child, expected, LifeCycleState.isContainerStateCompatibleWithChildState(
                        new LifeCycleState().with(names[c], "None", false), new LifeCycleState().with(child, "x", false)));
            }
        }
    }
}
