/*
 * Tests run the designer's named DRM simulations and check what each one built. Results are read
 * either from the nav DAO's node and link counts for the returned cloud key or from facade finds
 * by name. bean looks up any local bean by its global JNDI name. simulate checks that the
 * simulation is offered, then runs it with a one-property list that names the new cloud after the
 * simulation. equipment and made turn the whole equipment table into per-kind differences, so the
 * counts hold even when other tests have already created equipment.
 */
package com.dalvevan.vnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvevan.Start;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Property;
import com.dalvevan.api.vnd.PropertyConstants;
import com.dalvevan.api.vnd.impl.BasicProperty;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vnd.entity.facility.EquipmentFacadeLocal;
import com.dalvevan.vnd.entity.facility.RacewayFacadeLocal;
import com.dalvevan.vnd.entity.facility.RackFacadeLocal;
import com.dalvevan.vnd.entity.facility.RegionFacadeLocal;
import com.dalvevan.vnd.entity.network.IfDeviceTieFacadeLocal;
import com.dalvevan.vnd.report.NavDAOLocal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The GUI's "simulate discovery": a new cloud with the simulation's test network, the facility
 * simulations' equipment in the spec library's models (src/main/resources/coreLibrary).
 */
public class DrmSimulationTest {

    /**
     * The global name is the bean name, "!", then the local interface's fully qualified name;
     * Class.cast throws ClassCastException if the bound object is not of that type.
     */
    private static <T> T bean(String name, Class<T> local) throws Exception {
        return local.cast(Start.boot().getContext().lookup("java:global/dalvevan/" + name + "!" + local.getName()));
    }

    private static Key simulate(String simulation) throws Exception {
        ElementDesignerLocal designer = bean("ElementDesignerBean", ElementDesignerLocal.class);
        // Fails with an assertion when the designer does not list the simulation, before
        // simulateDrm is ever called with that name.
        assertTrue(designer.getDrmSimulations().contains(simulation));
        // The single property sets General/Name to the simulation's own name; the returned key is
        // the cloud the count tests read from.
        return designer.simulateDrm(Collections.<Property>singletonList(new BasicProperty(
                PropertyConstants.CATEGORY_GENERAL, PropertyConstants.NAME_NAME, new String[] {simulation})), simulation);
    }

    /** The kinds (class names) of all equipment, one entry per piece. */
    private static List<String> equipment() throws Exception {
        List<String> kinds = new ArrayList<>();
        for (Equipment e : bean("EquipmentFacade", EquipmentFacadeLocal.class).findAll()) {
            // Simple class names are kept, so kinds match as "Wallplate", "Card" and so on, and
            // each subclass counts under its own name.
            kinds.add(e.getClass().getSimpleName());
        }
        return kinds;
    }

    /** How many pieces of each kind, in the order given, the simulation made. */
    private static List<Integer> made(List<String> before, String... kinds) throws Exception {
        List<String> after = equipment();
        List<Integer> counts = new ArrayList<>();
        for (String kind : kinds) {
            // The count is frequency after minus frequency before. For example, 3 cards before and
            // 4 after give 1. The results come back in the order the kinds were passed.
            counts.add(Collections.frequency(after, kind) - Collections.frequency(before, kind));
        }
        return counts;
    }

    @Test
    public void oldFaithfulBuildsItsNineNodesAndTenLinks() throws Exception {
        Key cloud = simulate("Old Faithful");
        NavDAOLocal nav = bean("NavDAOBean", NavDAOLocal.class);
        // The counts cover only the cloud the simulation returned, not every node in the database.
        assertEquals(9, nav.getNodesInCloud(cloud).size());
        assertEquals(10, nav.getLinksInCloud(cloud).size());
    }

    @Test
    public void testLibraryMakesARackOfTheLibrarysModel() throws Exception {
        simulate("Test Library");
        // get(0) throws IndexOutOfBoundsException when no rack named "My new rack" is found, so a
        // missing rack fails here rather than at the name check.
        assertEquals("Pink Rack 2000", bean("RackFacade", RackFacadeLocal.class)
                .findByName("My new rack", 0, false).get(0).getModel().getName());
    }

    @Test
    public void regionTestMakesARectangleAndAPolygon() throws Exception {
        simulate("regionTest");
        RegionFacadeLocal regions = bean("RegionFacade", RegionFacadeLocal.class);
        assertEquals(1, regions.findByName("Region rectangle", 0, false).size());
        assertEquals(1, regions.findByName("Region polygon", 0, false).size());
    }

    @Test
    public void racewayTestMakesAPolygonRaceway() throws Exception {
        simulate("racewayTest");
        assertEquals(1, bean("RacewayFacade", RacewayFacadeLocal.class).findByName("Raceway polygon", 0, false).size());
    }

    @Test
    public void basicCableTestCablesWallplatesThroughThePanelToTheCard() throws Exception {
        // Taken before the run so that made reports only what this simulation added.
        List<String> before = equipment();
        simulate("Basic Cable Test");
        // 4 wallplates x 4 couplers to the panel's back, then those 16 panel positions to card ports
        assertEquals(Arrays.asList(4, 1, 1, 1, 32), made(before, "Wallplate", "PatchPanel", "Chassis", "Card", "Cable"));
    }

    @Test
    public void linkCableSimulationCablesItsNodesAndTiesTheirInterfaces() throws Exception {
        IfDeviceTieFacadeLocal ties = bean("IfDeviceTieFacade", IfDeviceTieFacadeLocal.class);
        // Counted before the run, so the check below measures only the ties this simulation adds.
        int tiesBefore = ties.findAll().size();
        List<String> before = equipment();
        Key cloud = simulate("Link-Cable Simulation");
        NavDAOLocal nav = bean("NavDAOBean", NavDAOLocal.class);
        assertEquals(19, nav.getNodesInCloud(cloud).size());
        assertEquals(25, nav.getLinksInCloud(cloud).size());
        // 19 chassis and 19 cards match the 19 nodes counted above, and 20 cables are made for the
        // 25 links.
        assertEquals(Arrays.asList(19, 19, 20), made(before, "Chassis", "Card", "Cable"));
        // its last step: each of the 40 interfaces tied to the port its cable ends on
        assertEquals(40, ties.findAll().size() - tiesBefore);
    }
}
