/*
 * Integration tests of the cabler's auto-cabling, run against a booted container. The facility API
 * is reached by its remote name and the cabler bean by its global JNDI name in the context that
 * Start.boot() returns. The panel helper builds a one-row model with front and back RJ45 sockets
 * on each junction and mounts the panel on a rack. autoCable passes any refinements to
 * autoCableOneToOne as a list. One test draws wallplate jacks from a single pool panel; the other
 * pairs two panels with no refinement and again with a face refinement.
 */
package com.dalvevan.vnd.rulebase;

import static org.junit.Assert.assertEquals;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedPatchPanel;
import com.dalvevan.api.vfd.dto.equipment.DetachedRack;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;
import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.api.vfd.dto.model.DetachedCableModel;
import com.dalvevan.api.vfd.dto.model.DetachedConnectorType;
import com.dalvevan.api.vfd.dto.model.DetachedJunction;
import com.dalvevan.api.vfd.dto.model.DetachedWallplateModel;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vfd.dto.model.DetachedPatchPanelModel;
import com.dalvevan.vfd.CablerCommandsLocal;
import com.dalvevan.vfd.ConnectorPair;
import com.dalvevan.vfd.FaceRefinement;
import com.dalvevan.vfd.Refinement;
import com.dalvevan.vfd.entity.model.JunctionConnector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Auto-cabling by the wiring rules joins two patch panels position for position.
 */
public class WiringTest {

    /**
     * Junctions per panel. Each junction gets a front and a back socket, so an unrefined pairing
     * of two panels is expected to give 2 * COLUMNS = 8 pairs.
     */
    private static final int COLUMNS = 4;

    private final FacilityApiRemote api;
    private final CablerCommandsLocal cabler;

    public WiringTest() throws Exception {
        api = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        // The cabler has no remote lookup here, so it is fetched by its global JNDI name from the
        // booted context and cast to the local interface.
        cabler = (CablerCommandsLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/CablerCommands!com.dalvevan.vfd.CablerCommandsLocal");
    }

    /** A one-row panel whose junctions each have a front and a back RJ45 socket. */
    private DetachedPatchPanel panel(DetachedRack rack, DetachedConnectorType rj45, String name, double z) {
        // One row and COLUMNS columns. The earlier numbers are passed through unchanged.
        DetachedPatchPanelModel model = api.createPatchPanelModel(name, 0.48, 0.1, 0.04445, 1, COLUMNS);
        // Columns start at 1 and the row is 1, so the labels run F1..F4 on the front and B1..B4 on
        // the back. Both panels come from this helper, so a column gets the same label on each,
        // which the pairing test relies on.
        for (int col = 1; col <= COLUMNS; col++) {
            DetachedJunction junction = api.createJunction(model, 1, col);
            api.createJunctionConnector(junction, rj45, Gender.FEMALE, "F" + col, Face.FRONT);
            api.createJunctionConnector(junction, rj45, Gender.FEMALE, "B" + col, Face.BACK);
        }
        DetachedPatchPanel panel = api.createPatchPanel(model, null);
        // z is the height on the rack; the two panels use 1.0 and 1.1, so they sit at different
        // heights.
        api.addPatchPanelToRack(panel, rack, z);
        return panel;
    }

    /**
     * The varargs are copied into a new ArrayList because autoCableOneToOne takes a List. With no
     * refinements the list is empty, and the unrefined call is expected to pair both faces.
     */
    private List<ConnectorPair> autoCable(DetachedPatchPanel a, DetachedPatchPanel z, Refinement... refinements)
            throws Exception {
        List<Refinement> list = new ArrayList<Refinement>();
        Collections.addAll(list, refinements);
        return cabler.autoCableOneToOne(a.getKey(), z.getKey(), list);
    }

    @Test
    public void wallplatesDrawDistinctPanelConnectorsRowByRowFromOnePool() throws Exception {
        DetachedConnectorType rj45 = api.createConnectorType("RJ45");
        // Wallplate model of one row and two columns; its two front jacks J0 and J1 are created on
        // the model and their keys are handed to the cabler.
        DetachedWallplateModel model = api.createWallplateModel("Wiring wallplate", 0.08, 0.02, 0.08, 1, 2);
        List<Key> jacks = new ArrayList<Key>();
        for (int col = 0; col < 2; col++) {
            jacks.add(api.createJunctionConnector(api.createJunction(model, 0, col), rj45, Gender.FEMALE, "J" + col,
                    Face.FRONT).getKey());
        }
        DetachedPatchPanelModel panelModel = api.createPatchPanelModel("Wiring pool panel", 0.48, 0.1, 0.04445, 2, 2);
        // i / 2 and i % 2 put i = 0..3 at (0,0), (0,1), (1,0), (1,1), so the labels B0..B3 follow
        // the panel row by row.
        for (int i = 0; i < 4; i++) {
            api.createJunctionConnector(api.createJunction(panelModel, i / 2, i % 2), rj45, Gender.FEMALE, "B" + i,
                    Face.BACK);
        }
        // The pool panel is never put on a rack or a plan; the cabler is given only its key.
        DetachedPatchPanel panel = api.createPatchPanel(panelModel, null);
        List<Key> wallplates = new ArrayList<Key>();
        wallplates.add(api.createWallplate(model, null).getKey());
        wallplates.add(api.createWallplate(model, null).getKey());
        // Two wallplates times two jacks need four panel connectors, and the pool has exactly
        // four.
        List<ConnectorPair> pairs = cabler.autoCableWallPlates(wallplates, jacks,
                Collections.singletonList(panel.getKey()));
        assertEquals(4, pairs.size());
        // Pair i must end on Bi, so each back connector is used once and in row order across both
        // wallplates.
        for (int i = 0; i < 4; i++) {
            assertEquals("B" + i, pairs.get(i).getzConnector().getLabel());
        }
    }

    @Test
    public void twoPatchPanelsAreJoinedPortForPortFaceToFace() throws Exception {
        DetachedPlan plan = api.createPlan("Wiring plan");
        DetachedRack rack = api.createRack(api.createRackModel("Wiring rack", 0.6, 1.0, 2.0), null);
        // The rack is placed in a plan before the panels are mounted on it.
        api.addItemToPlan(rack, plan, 1, 1, 0);
        DetachedConnectorType rj45 = api.createConnectorType("RJ45");
        // Patch cord with male RJ45 connectors at ends 0 and 1, matching the female sockets on
        // both panels.
        DetachedCableModel cord = api.createCableModel("Wiring cord", 0.005, 3.0, 0.1);
        api.assignConnectorToCable(api.createCableConnector(rj45, Gender.MALE, "A"), cord, 0);
        api.assignConnectorToCable(api.createCableConnector(rj45, Gender.MALE, "Z"), cord, 1);
        DetachedPatchPanel a = panel(rack, rj45, "Wiring panel A", 1.0);
        DetachedPatchPanel z = panel(rack, rj45, "Wiring panel Z", 1.1);

        List<ConnectorPair> pairs = autoCable(a, z);
        // The unrefined run must join F to F and B to B in the same column, which gives eight
        // pairs.
        assertEquals(2 * COLUMNS, pairs.size());
        for (ConnectorPair pair : pairs) {
            assertEquals(pair.getaConnector().getLabel(), pair.getzConnector().getLabel());
            assertEquals(((JunctionConnector) pair.getaConnector()).getJunction().getColumn(),
                    ((JunctionConnector) pair.getzConnector()).getJunction().getColumn());
        }

        // With a null first argument and Face.BACK, only the back sockets are expected to pair:
        // four pairs, each labelled B.
        pairs = autoCable(a, z, new FaceRefinement(null, Face.BACK));
        assertEquals(COLUMNS, pairs.size());
        for (ConnectorPair pair : pairs) {
            assertEquals(pair.getaConnector().getLabel(), pair.getzConnector().getLabel());
            assertEquals('B', pair.getaConnector().getLabel().charAt(0));
        }
    }
}
