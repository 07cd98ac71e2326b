/*
 * Checks that equipment moves onto a newer published version of its library spec. The first test
 * publishes a rack spec twice, waits for the audit message of the second publish, then waits for
 * the background move. The other two tests drive ModelUpdateLogic directly inside container
 * transactions. They list the problems that block a move and clear them with its fix methods.
 * Helpers look up local beans by global name, run work in one transaction, pick a port by label
 * and reduce problem lists to their types.
 */
package com.dalvevan.vfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.vfd.FacilityApiLocal;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedCable;
import com.dalvevan.api.vfd.dto.equipment.DetachedRack;
import com.dalvevan.api.vfd.dto.facility.DetachedBayline;
import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.api.vfd.dto.library.SpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawChassisSpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawPortDto;
import com.dalvevan.api.vfd.dto.library.raw.RawSpecDto;
import com.dalvevan.api.vfd.dto.model.DetachedChassisModel;
import com.dalvevan.api.vfd.dto.model.DetachedRackModel;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vfd.library.LibraryApiRemote;
import com.dalvevan.api.vfd.library.LibrarySearchFilter.SpecType;
import com.dalvevan.vfd.ModelUpdateProblem.UpdateProblemType;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.model.VfdModel;
import com.dalvevan.vfd.library.LibraryLocal;
import com.dalvevan.vnd.entity.facility.ChassisFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdModelFacadeLocal;
import com.dalvevan.vnd.entity.network.IfDeviceTieFacadeLocal;
import com.dalvevan.vnd.entity.network.NetworkInterfaceFacadeLocal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.transaction.TransactionManager;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.openejb.loader.SystemInstance;
import org.junit.Test;

/**
 * Equipment follows its library spec: a newer published version moves it onto the new model.
 */
public class ModelUpdateTest {

    /**
     * Height step used to size chassis and to place them in a rack; heights and rack offsets below
     * are multiples of it.
     */
    private static final double U = 0.04445;

    @Test
    public void aRackMovesOntoTheNewerVersionOfItsSpec() throws Exception {
        FacilityApiRemote facility = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        LibraryApiRemote library = Container.lookup("com.dalvevan.api.vfd.library.LibraryApiRemote");
        LibraryLocal local = (LibraryLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/CouchLibraryImpl!com.dalvevan.vfd.library.LibraryLocal");
        // A freshly created spec gives this test its own library reference, which is at version 1
        // once published.
        RawSpecDto created = local.createRawSpec(SpecType.Rack, "Updated rack", "Northwind Cabling");
        String ref = created.getLibraryReference();
        library.publishRawSpec(created);
        DetachedRack rack = facility.createRack(
                (DetachedRackModel) facility.getModelFromLibraryKey(library.getPublishedVersion(ref)), null);
        assertEquals("1", version(facility, rack));

        // The consumer subscribes to the audit-log topic before the second publish, so the message
        // that publish sends cannot arrive before anyone listens. The selector limits it to this
        // spec's library document.
        Connection connection = new ActiveMQConnectionFactory("tcp://localhost:61616").createConnection();
        try {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = session.createConsumer(session.createTopic("auditLog"),
                    "entity_type = 'libraryDocument' AND entity_id = '" + ref + "'");
            connection.start();
            library.publishRawSpec(library.editRawSpec(ref));
            // Waits up to 10000 ms for that message; a null means the second publish produced no
            // audit entry in time.
            assertNotNull(consumer.receive(10000));
        } finally {
            connection.close();
        }
        // The move onto version 2 happens in the background, so the rack is re-read every 100 ms
        // for up to 100 tries, about ten seconds, before the final assert.
        for (int i = 0; i < 100 && !"2".equals(version(facility, rack)); i++) {
            Thread.sleep(100);
        }
        assertEquals("2", version(facility, rack));
    }

    @Test
    public void aChassisBlockedByACardInADroppedSlotMovesOnceTheCardIsTakenOut() throws Exception {
        LibraryLocal library = bean("CouchLibraryImpl", LibraryLocal.class);
        FacilityApiLocal facility = bean("FacilityApi", FacilityApiLocal.class);
        ModelUpdateLogicLocal logic = bean("ModelUpdateLogic", ModelUpdateLogicLocal.class);
        ChassisFacadeLocal chassis = bean("ChassisFacade", ChassisFacadeLocal.class);
        RawChassisSpecDto raw = (RawChassisSpecDto) library.createRawSpec(SpecType.Chassis, "Updated chassis", "Northwind Cabling");
        raw.setHeight(2 * U);
        // The new chassis copies the slots of core-chassis-r200, so its model has the slot
        // labelled E2 used below.
        raw.setRawSlots(((RawChassisSpecDto) library.getRawSpec("core-chassis-r200")).getRawSlots());
        library.publishRawSpec(raw);
        String ref = raw.getLibraryReference();
        DetachedChassisModel model =
                (DetachedChassisModel) facility.getModelFromLibraryKey(library.getPublishedVersion(ref));
        // Chassis and card are built and joined in one transaction, so both stay managed while the
        // card goes into slot E2. Only their ids leave it, and later transactions reload the
        // entities by id.
        long[] ids = inTransaction(() -> {
            Chassis c = (Chassis) facility.createChassis(model, null);
            Card card = (Card) facility.createCard(facility.createCardModel("Updated card", 0.2, 0.04), null);
            facility.addCardToDevice(card, c, ((DeviceModel) c.getModel()).getSlots().stream()
                    .filter(s -> "E2".equals(s.getLabel())).findFirst().get());
            return new long[] {c.getId(), card.getId()};
        });

        // Version 2 drops slot E2. The timer meets it and leaves the chassis, whose card blocks it.
        RawChassisSpecDto edit = (RawChassisSpecDto) library.editRawSpec(ref);
        // Cutting the first raw slot entry to a single repeat is the edit that gives version 2 its
        // smaller slot list.
        edit.getRawSlots().get(0).setRepeat(1);
        library.publishRawSpec(edit);
        VfdModelFacadeLocal models = bean("VfdModelFacade", VfdModelFacadeLocal.class);
        // Polls every 100 ms, up to 100 tries, until a model for version 2 exists. This shows the
        // update timer has seen the new version.
        for (int i = 0; i < 100 && models.findByLibraryReferenceAndVersion(ref, "2") == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("1", ((VfdModel) facility.getChassis(ids[0]).getModel()).getVersion());

        // Spec fetched with a null version; the SLOT_OCCUPIED result below shows it is the one
        // without E2.
        SpecDto spec = library.findSpec(ref, null);
        inTransaction(() -> {
            Chassis c = chassis.find(ids[0]);
            List<ModelUpdateProblem> problems = logic.lookForProblems(c, spec);
            assertEquals(Arrays.asList(UpdateProblemType.SLOT_OCCUPIED), types(problems));
            assertEquals("E2", problems.get(0).getSubjectSlot().getLabel());
            // Only the card's place in the slot is undone; the card itself survives, as the last
            // assert checks.
            logic.fixByRemovingCardFromSlot(c, problems.get(0).getSubjectSlot());
            return null;
        });
        // A new transaction reloads the chassis, so the check sees the removal committed by the
        // previous one.
        inTransaction(() -> {
            Chassis c = chassis.find(ids[0]);
            assertTrue(logic.lookForProblems(c, spec).isEmpty());
            logic.updateEquipmentSpec(c, spec);
            return null;
        });
        // After updateEquipmentSpec commits, the chassis model is version 2 and the card can still
        // be read by its id.
        assertEquals("2", ((VfdModel) facility.getChassis(ids[0]).getModel()).getVersion());
        assertNotNull(facility.getCard(ids[1]));
    }

    @Test
    public void cablesTiesAndPlacementsMakeWayForABiggerSpecWithoutPorts() throws Exception {
        LibraryLocal library = bean("CouchLibraryImpl", LibraryLocal.class);
        FacilityApiLocal facility = bean("FacilityApi", FacilityApiLocal.class);
        ModelUpdateLogicLocal logic = bean("ModelUpdateLogic", ModelUpdateLogicLocal.class);
        ChassisFacadeLocal chassis = bean("ChassisFacade", ChassisFacadeLocal.class);
        // The core spec is changed only in memory: it gets three steps of height, 0.5 of width and
        // no ports. getCookedDto turns it into the spec to check against, and nothing is
        // published.
        RawChassisSpecDto raw = (RawChassisSpecDto) library.getRawSpec("core-chassis-r200");
        raw.setHeight(3 * U);
        raw.setWidth(0.5);
        raw.setRawPorts(new ArrayList<RawPortDto>());
        SpecDto spec = raw.getCookedDto();
        // Every chassis here uses version 1 of the core model, which still has the MGMT and AUX
        // ports.
        DetachedChassisModel model = (DetachedChassisModel) facility.getModelFromLibraryKey(
                new SpecDescriptionKey("chassis", null, "core-chassis-r200", "1", null, null, null, false));
        // a: in a rack right under another chassis, a cable on MGMT, an interface on AUX; b: on a bayline,
        // 0.49 m before another chassis (c) with the rest of the line after it
        long[] ids = inTransaction(() -> {
            Chassis a = (Chassis) facility.createChassis(model, null);
            Chassis b = (Chassis) facility.createChassis(model, null);
            Rack rack = (Rack) facility.createRack(facility.createRackModel("Updated rack", 0.6, 1.0, 2.0), null);
            facility.addChassisToRack(a, rack, 0);
            // a sits at offset 0 and this chassis at 2 U. Grown to 3 U, a would reach past 2 U
            // into it, which is what gives TOO_BIG_FOR_RACK.
            facility.addChassisToRack(facility.createChassis(model, null), rack, 2 * U);
            Chassis c = (Chassis) facility.createChassis(model, null);
            DetachedBayline line = facility.createBayline(3.0);
            facility.addItemToBayline(b, line, 0);
            // With b widened to 0.5, it no longer fits the 0.49 gap before c, giving
            // TOO_BIG_FOR_BAYLINE. c at 0.49 ends at 0.99 of the 3.0 line, so it has room after
            // it.
            facility.addItemToBayline(c, line, 0.49);
            DetachedCable cable = facility.createCable(facility.createCableModel("Updated cord", 0.005, 3.0, 0.1), null);
            PortDescription mgmt = port(a, "MGMT");
            facility.createDeviceCableMating(cable, a, mgmt, facility.createCableConnector(
                    facility.createConnectorType("RJ45"), Gender.MALE, "A"), mgmt.getPortConnectors().iterator().next());
            // The interface tie on AUX is made through the facades directly, not through
            // FacilityApi.
            bean("IfDeviceTieFacade", IfDeviceTieFacadeLocal.class).create().with(
                    bean("NetworkInterfaceFacade", NetworkInterfaceFacadeLocal.class).create(), a, port(a, "AUX"));
            return new long[] {a.getId(), b.getId(), c.getId()};
        });

        inTransaction(() -> {
            Chassis a = chassis.find(ids[0]);
            Chassis b = chassis.find(ids[1]);
            // Types are compared as an ordered list. The rack problem comes first, then the
            // problems from the cable on MGMT and the tie on AUX, since the new spec has no ports.
            assertEquals(Arrays.asList(UpdateProblemType.TOO_BIG_FOR_RACK, UpdateProblemType.PORT_CABLED,
                    UpdateProblemType.PORT_CABLED, UpdateProblemType.CONNECTOR_USED), types(logic.lookForProblems(a, spec)));
            assertEquals(Arrays.asList(UpdateProblemType.TOO_BIG_FOR_BAYLINE), types(logic.lookForProblems(b, spec)));
            assertEquals(Collections.emptyList(), logic.lookForProblems(chassis.find(ids[2]), spec));
            // One fix call per kind of problem; the next transaction checks that a and b then have
            // none.
            logic.fixByRemovingCablesFromPort(a, port(a, "MGMT"));
            logic.fixByRemovingInterfaceTieFromPort(a, port(a, "AUX"));
            logic.fixByAdjustingRackPlacements(a);
            logic.fixByAdjustingBaylinePlacements(b);
            return null;
        });
        inTransaction(() -> {
            assertEquals(Collections.emptyList(), logic.lookForProblems(chassis.find(ids[0]), spec));
            assertEquals(Collections.emptyList(), logic.lookForProblems(chassis.find(ids[1]), spec));
            return null;
        });
    }

    /**
     * Reloads the rack by id, so the version comes from the stored model and not from the detached
     * copy.
     */
    private static String version(FacilityApiRemote facility, DetachedRack rack) throws Exception {
        return ((VfdModel) facility.getRack(rack.getId()).getModel()).getVersion();
    }

    /**
     * Looks up a local bean by its global name in the dalvevan module, using the context from
     * Start.boot(), and casts it to the interface passed in.
     */
    private static <T> T bean(String name, Class<T> local) throws Exception {
        return local.cast(Start.boot().getContext().lookup("java:global/dalvevan/" + name + "!" + local.getName()));
    }

    /** Runs the work in one transaction, as a caller in the module does: its entities stay managed. */
    private static <T> T inTransaction(Callable<T> work) throws Exception {
        // The finally block rolls back only when a transaction is still bound to the thread, which
        // happens when work or commit threw. After a successful commit none is bound.
        TransactionManager tm = SystemInstance.get().getComponent(TransactionManager.class);
        tm.begin();
        try {
            T result = work.call();
            tm.commit();
            return result;
        } finally {
            if (tm.getTransaction() != null) {
                tm.rollback();
            }
        }
    }

    /**
     * Throws NoSuchElementException when the chassis model has no port with that label.
     */
    private static PortDescription port(Chassis chassis, String label) {
        return ((DeviceModel) chassis.getModel()).getPorts().stream().filter(p -> label.equals(p.getLabel()))
                .findFirst().get();
    }

    /**
     * Keeps the problems' order, so the asserts also check the order in which lookForProblems
     * reports them.
     */
    private static List<UpdateProblemType> types(List<ModelUpdateProblem> problems) {
        List<UpdateProblemType> types = new ArrayList<>();
        for (ModelUpdateProblem problem : problems) {
            types.add(problem.getType());
        }
        return types;
    }
}
