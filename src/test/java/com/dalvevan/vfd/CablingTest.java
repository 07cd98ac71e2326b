/*
 * Exercises cabling through the facility remote and the local cabler and VFD command beans, using
 * a Site fixture that other test classes reuse. Site builds a plan with two 42U library racks,
 * mounts a 24-port library patch panel in each, and maps every panel port to its connector key by
 * column and face. Tests then add raceways, a riser, cables or bundles, call auto-routing or
 * auto-cabling, and check cable length, raceway fill at a plan point, the chosen connector pairs,
 * fiber strand use and wall plate port order.
 */
package com.dalvevan.vfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedCable;
import com.dalvevan.api.vfd.dto.equipment.DetachedPatchPanel;
import com.dalvevan.api.vfd.dto.equipment.DetachedRack;
import com.dalvevan.api.vfd.dto.equipment.DetachedRaceway;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;
import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.api.vfd.dto.model.DetachedFiberBundleCableModel;
import com.dalvevan.api.vfd.dto.model.DetachedJunction;
import com.dalvevan.api.vfd.dto.model.DetachedJunctionConnector;
import com.dalvevan.api.vfd.dto.model.DetachedPatchPanelModel;
import com.dalvevan.api.vfd.dto.model.DetachedRackModel;
import com.dalvevan.api.vfd.dto.model.DetachedRacewayModel;
import com.dalvevan.api.vfd.dto.model.DetachedWallplateModel;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;
import com.dalvevan.vfd.entity.equipment.VerticalRaceway;
import com.dalvevan.vfd.entity.model.JunctionConnector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

import org.junit.Test;

/**
 * Cabling as a user does it: library racks with 24-port patch panels on a plan, a raceway in front
 * of them, cables between ports, auto-routing, raceway fill and auto-cabling by the wiring rules.
 */
public class CablingTest {

    /**
     * Library key with only type, reference and version "1" set; every library model in these
     * tests is fetched through it.
     */
    static SpecDescriptionKey spec(String type, String ref) {
        return new SpecDescriptionKey(type, null, ref, "1", null, null, null, false);
    }

    /**
     * The JNDI name is the bean name, "!", then the interface's full name; type.cast throws
     * ClassCastException if the bound object is another type.
     */
    public static <T> T local(String bean, Class<T> type) throws Exception {
        return type.cast(Start.boot().getContext().lookup("java:global/dalvevan/" + bean + "!" + type.getName()));
    }

    /** A plan with rack A at the origin and rack Z at (x, y), each with a patch panel at height h. */
    public static class Site {
        /**
         * Facility remote used by every fixture helper and also called by tests directly.
         */
        public final FacilityApiRemote f;
        public final CablerCommandsLocal cabler;
        public final DetachedPlan plan;
        /**
         * a sits in the rack at the origin and z in the rack at (x, y).
         */
        public final DetachedPatchPanel a, z;
        /**
         * Filled in creation order, so index 0 is a's rack and index 1 is z's; the fiber test
         * attaches bundle ends by these indexes.
         */
        public final List<DetachedRack> racks = new ArrayList<DetachedRack>();
        /** Connector keys of the panel model by column and face, e.g. "7F", "7B". */
        public final Map<String, Key> port = new HashMap<String, Key>();

        /**
         * Both panels share one model, so the port map built from it holds for a and z alike; the
         * nested query fetches the model's junctions and, for each, its connectors.
         */
        public Site(double x, double y, double hz) throws Exception {
            f = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
            cabler = local("CablerCommands", CablerCommandsLocal.class);
            plan = f.createPlan(null);
            DetachedPatchPanelModel model =
                (DetachedPatchPanelModel) f.getModelFromLibraryKey(spec("patch_panel", "core-patchpanel-24"));
            a = panel(model, 0, 0, 1.0);
            z = panel(model, x, y, hz);
            Query junctions = new Query();
            junctions.setRelationship("junctions");
            Query connectors = new Query();
            connectors.setRelationship("connectors");
            junctions.setSubQueries(Collections.singletonList(connectors));
            FindResult found = f.find(model, junctions);
            for (DetachedEntity j : found.getRelatedEntities(found.getRootEntities().iterator().next(), "junctions")) {
                for (DetachedEntity c : found.getRelatedEntities(j, "connectors")) {
                    Face face = ((DetachedJunctionConnector) c).getFace();
                    // Key is the 1-based column followed by the face name's first letter: column 0
                    // on FRONT gives "1F". A connector whose key is already present replaces the
                    // earlier one.
                    port.put((((DetachedJunction) j).getColumn() + 1) + face.name().substring(0, 1), ((DetachedJunctionConnector) c).getKey());
                }
            }
        }

        /**
         * Each panel gets its own new library rack, placed on the plan at (x, y, 0) and recorded
         * in racks, with the panel mounted at height h.
         */
        private DetachedPatchPanel panel(DetachedPatchPanelModel model, double x, double y, double h) throws Exception {
            DetachedRack rack = f.createRack((DetachedRackModel) f.getModelFromLibraryKey(spec("rack", "core-rack-42u")), null);
            f.addItemToPlan(rack, plan, x, y, 0);
            racks.add(rack);
            DetachedPatchPanel panel = f.createPatchPanel(model, null);
            f.addPatchPanelToRack(panel, rack, h);
            return panel;
        }

        /** A library raceway at the panels' height (1 m) along the given plan points. */
        public DetachedRaceway raceway(Point3d... points) throws Exception {
            DetachedRaceway raceway = f.createRaceway(
                (DetachedRacewayModel) f.getModelFromLibraryKey(spec("raceway", "core-raceway-300")), null);
            // The polygon is saved through updateRaceway before the raceway is placed on the plan
            // at height 1.0.
            raceway.setPolygon(Arrays.asList(points));
            f.updateRaceway(raceway);
            f.addItemToPlan(raceway, plan, 0, 0, 1.0);
            return raceway;
        }

        public Key cat6() throws Exception {
            return f.getModelFromLibraryKey(spec("cable", "core-cable-cat6")).getKey();
        }

        public DetachedCable cable(String aPort, String zPort) throws Exception {
            // Both ends use keys from the shared port map; the returned key's id reloads the new
            // cable as a detached cable.
            NamedKey key = cabler.connectWithCable(a.getKey(), port.get(aPort), z.getKey(), port.get(zPort), null, cat6());
            return f.getCable(key.getId());
        }

        public double length(DetachedCable cable) throws Exception {
            return f.calculateCableLength(cable);
        }

        /** Number of cables in the raceway at a plan point. */
        public int fill(DetachedRaceway raceway, double x, double y) throws Exception {
            // The result is cast to the horizontal analysis type and sampled at z 1.0, the panels'
            // height.
            return ((RacewayAnalysis.HorRacewayAnalysisResults) local("VfdCommands", VfdCommandsLocal.class)
                .getRacewaySpaceUtilization(raceway.getKey(), new Point3d(x, y, 1.0))).getNumberOfCablesAtPoint();
        }
    }

    @Test
    public void aCableBetweenTwoPortsIsRoutedThroughTheRacewayAndFillsIt() throws Exception {
        Site s = new Site(6, 0, 1.0);
        DetachedRaceway raceway = s.raceway(new Point3d(0, -1, 0), new Point3d(6, -1, 0));
        // Front port 1 on both panels: until routing, the length is the straight 6 m between the
        // racks.
        DetachedCable cable = s.cable("1F", "1F");
        double straight = s.length(cable);
        assertEquals(6.0, straight, 1e-9);
        // Before routing, the raceway carries no cable at its midpoint (3, -1).
        assertEquals(0, s.fill(raceway, 3, -1));

        s.f.autoRouteCables(Collections.singletonList(cable));
        // 1 m from each panel over the floor to the raceway, 6 m along it.
        assertTrue(String.valueOf(s.length(cable)), s.length(cable) > straight + 2.0);
        assertEquals(1, s.fill(raceway, 3, -1));
    }

    @Test
    public void autoCablingJoinsThePanelsPortForPortAndLeavesAnOccupiedPortOut() throws Exception {
        Site s = new Site(6, 0, 1.0);
        // Takes A's front 1 and Z's front 2 before auto-cabling runs.
        s.cable("1F", "2F");
        List<Refinement> front = new ArrayList<Refinement>();
        front.add(new FaceRefinement(null, Face.FRONT));

        // The refinement limits pairing to front faces.
        List<ConnectorPair> pairs = s.cabler.autoCableOneToOne(s.a.getKey(), s.z.getKey(), front);
        // Front 1 of A and front 2 of Z are taken, so 23 free fronts on each side remain.
        assertEquals(23, pairs.size());
        for (ConnectorPair pair : pairs) {
            int column = ((JunctionConnector) pair.getaConnector()).getJunction().getColumn();
            // Column 0 is A's already cabled port 1F, so no pair may use it.
            assertNotEquals(0, column);
            assertEquals(Face.FRONT, ((JunctionConnector) pair.getzConnector()).getFace());
            assertNotEquals(s.port.get("2F").getId(), pair.getzConnector().getId().longValue());
        }
        // Cabling all 23 pairs fills the remaining fronts, so a second run is expected to find no
        // pairs.
        assertEquals(23, s.cabler.connectWithCables(pairs, s.cat6()).size());
        assertEquals(0, s.cabler.autoCableOneToOne(s.a.getKey(), s.z.getKey(), front).size());
    }

    @Test
    public void aFiberBundleCarriesOneStrandPerPortPair() throws Exception {
        Site s = new Site(6, 0, 1.0);
        // A 12-strand bundle model whose two MPO cable connectors are assigned to ends 0 and 1.
        DetachedFiberBundleCableModel model = s.f.createFiberBundleCableModel("Bundle 12", 0.01, 0.1, "SM", "OS2", "A", 12);
        s.f.assignConnectorToCable(s.f.createCableConnector(s.f.createConnectorType("MPO"), Gender.MALE, "A"), model, 0);
        s.f.assignConnectorToCable(s.f.createCableConnector(s.f.createConnectorType("MPO"), Gender.MALE, "Z"), model, 1);
        Key bundle = s.cabler.createFiberBundle("trunk", model.getKey());
        // End 0 goes to a's rack (index 0) and end 1 to z's rack (index 1).
        s.cabler.attachCableToEquipment(bundle, 0, s.racks.get(0).getKey());
        s.cabler.attachCableToEquipment(bundle, 1, s.racks.get(1).getKey());
        // Only the first two back-face pairs are cabled.
        List<ConnectorPair> pairs = s.cabler.autoCableOneToOne(s.a.getKey(), s.z.getKey(),
            Collections.<Refinement>singletonList(new FaceRefinement(null, Face.BACK))).subList(0, 2);

        // With no strand used yet, the first available bundle reports 12 as its second value.
        assertEquals(12, (int) s.cabler.getAvailableFiberBundlesBetween(s.a.getKey(), s.z.getKey()).get(0).getB());
        // Strands are expected to be handed out from index 0 upward, one per pair.
        assertEquals(Arrays.asList(0, 1), s.cabler.connectWithFiberStrands(pairs, bundle));
        // Two strands used leaves 12 − 2 = 10.
        assertEquals(10, s.cabler.getFiberBundleCapacity(bundle));
    }

    /** A route turns from the raceway in front of rack A into the one that crosses it at rack Z. */
    @Test
    public void aRouteTurnsIntoACrossingRaceway() throws Exception {
        // Z stands at (6, 6), so the route has to leave the raceway at y −1 and take the one at x
        // 7, which runs from y −2 to 7.
        Site s = new Site(6, 6, 1.0);
        DetachedRaceway along = s.raceway(new Point3d(-1, -1, 0), new Point3d(8, -1, 0));
        DetachedRaceway across = s.raceway(new Point3d(7, -2, 0), new Point3d(7, 7, 0));
        DetachedCable cable = s.cable("1F", "1F");
        s.f.autoRouteCables(Collections.singletonList(cable));
        assertEquals(1, s.fill(along, 3, -1));
        assertEquals(1, s.fill(across, 7, 3));
    }

    /** Each cable in one call is routed through the raceways of its own plan. */
    @Test
    public void cablesOnTwoPlansAreRoutedThroughTheirOwnRaceways() throws Exception {
        Site one = new Site(6, 0, 1.0);
        Site two = new Site(6, 0, 1.0);
        DetachedRaceway r1 = one.raceway(new Point3d(0, -1, 0), new Point3d(6, -1, 0));
        DetachedRaceway r2 = two.raceway(new Point3d(0, -1, 0), new Point3d(6, -1, 0));
        DetachedCable c1 = one.cable("1F", "1F");
        DetachedCable c2 = two.cable("1F", "1F");
        // Both cables go to a single autoRouteCables call through the first site's remote.
        one.f.autoRouteCables(Arrays.asList(c1, c2));
        assertEquals(1, one.fill(r1, 3, -1));
        assertEquals(1, two.fill(r2, 3, -1));
    }

    /** Panels at different heights with no vertical raceway between them: the cable stays unrouted. */
    @Test
    public void aCableWithNoRouteStaysUnrouted() throws Exception {
        // Z's panel is at 1.5 m and A's at 1.0 m, and this test adds no vertical raceway.
        Site s = new Site(6, 0, 1.5);
        DetachedRaceway raceway = s.raceway(new Point3d(0, -1, 0), new Point3d(6, -1, 0));
        DetachedCable cable = s.cable("1F", "1F");
        double straight = s.length(cable);
        s.f.autoRouteCables(Collections.singletonList(cable));
        // Both length and fill are expected to stay as they were before routing.
        assertEquals(straight, s.length(cable), 1e-9);
        assertEquals(0, s.fill(raceway, 3, -1));
    }

    /** A riser spanning 0.5 to 2 m on the plan carries the cable from 1 m to 1.5 m, whatever its placement height. */
    @Test
    public void aRaisedVerticalRacewayRoutesLikeOneOnTheFloor() throws Exception {
        // The riser placed at z 0 and raised to z 1.0 should give the same route length.
        assertEquals(riserRoute(0), riserRoute(1.0), 1e-9);
    }

    static double riserRoute(double z) throws Exception {
        Site s = new Site(6, 0, 1.5);
        VerticalRaceway riser = (VerticalRaceway) s.f.createVerticalRaceway(s.f.createVerticalRacewayModel("Riser", 0.1, 0.1), null);
        // Polygon heights are shifted by −z, so polygon plus placement always spans 0.5 to 2.0 m;
        // with z = 1.0 the points lie at −0.5 and 1.0.
        riser.setPolygon(Arrays.asList(new Point3d(3, -1, 0.5 - z), new Point3d(3, -1, 2.0 - z)));
        s.f.updateVerticalRaceway(riser);
        s.f.addItemToPlan(riser, s.plan, 0, 0, z);
        DetachedCable cable = s.cable("1F", "1F");
        double straight = s.length(cable);
        s.f.autoRouteCables(Collections.singletonList(cable));
        // The length must change from the straight line, showing that routing took place.
        assertNotEquals(straight, s.length(cable), 1e-9);
        return s.length(cable);
    }

    /** The wall plate pool draws the panel's back ports row by row and skips an occupied one. */
    @Test
    public void theWallplatePoolSkipsAnOccupiedBackPort() throws Exception {
        Site s = new Site(6, 0, 1.0);
        // Takes A's back port 1 before the wall plates are cabled.
        s.cable("1B", "1B");
        // One-junction wall plate model; junction (0, 0) gets a front female RJ45 jack.
        DetachedWallplateModel model = s.f.createWallplateModel("Cabling wallplate", 0.08, 0.02, 0.08, 1, 1);
        Key jack = s.f.createJunctionConnector(s.f.createJunction(model, 0, 0), s.f.createConnectorType("RJ45"),
            Gender.FEMALE, "J", Face.FRONT).getKey();
        List<Key> plates = Arrays.asList(s.f.createWallplate(model, null).getKey(), s.f.createWallplate(model, null).getKey());

        // Two plates with one jack each, drawn from A's panel.
        List<ConnectorPair> pairs = s.cabler.autoCableWallPlates(plates, Collections.singletonList(jack),
            Collections.singletonList(s.a.getKey()));
        assertEquals(2, pairs.size());
        // 1B is taken, so the plates get 2B and 3B in that order.
        assertEquals(s.port.get("2B").getId(), pairs.get(0).getzConnector().getId().longValue());
        assertEquals(s.port.get("3B").getId(), pairs.get(1).getzConnector().getId().longValue());
    }
}
