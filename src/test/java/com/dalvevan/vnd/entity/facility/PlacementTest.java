/*
 * Checks rack space through RackFacadeLocal on racks built through the Remote facility API. The
 * tests cover the gaps between placed chassis, whether a chassis fits a gap, the best-fit and
 * nearest insert positions, and how moves made through VfdCommandsLocal settle on free space in
 * the rack or on a plan. lookUp runs before each test to fetch the three views and the rack and
 * chassis models from the library. Heights and positions are in metres and are written as
 * multiples of U; the assertions imply that the chassis model is 2U tall.
 */
package com.dalvevan.vnd.entity.facility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedChassis;
import com.dalvevan.api.vfd.dto.equipment.DetachedRack;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;
import com.dalvevan.api.vfd.dto.model.DetachedChassisModel;
import com.dalvevan.api.vfd.dto.model.DetachedRackModel;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vfd.dto.placement.DetachedRackPlacement;
import com.dalvevan.vfd.VfdCommandsLocal;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.placement.RackPlacement;

import java.util.Collections;
import java.util.List;

import javax.naming.Context;

import org.junit.Before;
import org.junit.Test;

/**
 * The space rules of racks (whole rack units, gaps between items) and the drop of a chassis onto
 * a rack drawn on a plan.
 */
public class PlacementTest {

    /**
     * One rack unit in metres (1.75 in). Every height and offset in the tests is a multiple of it,
     * compared with a tolerance of 1e-9.
     */
    private static final double U = 0.04445;

    private FacilityApiRemote f;
    private RackFacadeLocal racks;
    private VfdCommandsLocal commands;
    private DetachedRackModel rackModel;
    private DetachedChassisModel chassisModel;

    /**
     * Library key built from an item type and a reference, with version "1"; the remaining parts
     * are null or false.
     */
    private static SpecDescriptionKey spec(String type, String ref) {
        return new SpecDescriptionKey(type, null, ref, "1", null, null, null, false);
    }

    @Before
    public void lookUp() throws Exception {
        f = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        Context local = Start.boot().getContext();
        racks = (RackFacadeLocal) local.lookup("java:global/dalvevan/RackFacade!" + RackFacadeLocal.class.getName());
        commands = (VfdCommandsLocal) local.lookup("java:global/dalvevan/VfdCommands!" + VfdCommandsLocal.class.getName());
        // Both models come from the library by reference, so the tests depend on "core-rack-42u"
        // and "core-chassis-r200" being present there.
        rackModel = (DetachedRackModel) f.getModelFromLibraryKey(spec("rack", "core-rack-42u"));
        chassisModel = (DetachedChassisModel) f.getModelFromLibraryKey(spec("chassis", "core-chassis-r200"));
    }

    @Test
    public void aRackOffersTheGapsBetweenItsItemsInWholeUnits() throws Exception {
        DetachedRack rack = f.createRack(rackModel, null);
        f.addChassisToRack(f.createChassis(chassisModel, null), rack, U);
        // The lower chassis goes in at U and the upper one at 6U. Being 2U tall, they fill U to 3U
        // and 6U to 8U.
        DetachedRackPlacement upper = f.addChassisToRack(f.createChassis(chassisModel, null), rack, 6 * U);
        Rack r = racks.find(rack.getId());
        Chassis c = (Chassis) f.createChassis(chassisModel, null);

        // Gap index 0 is the space below the lower chassis, from 0 to U; index 1 is between the
        // two chassis, from 3U to 6U; -1 selects the top gap.
        assertArrayEquals(new double[] {0, U}, racks.getInsertionSpace(r, 0), 1e-9);
        assertArrayEquals(new double[] {3 * U, 6 * U}, racks.getInsertionSpace(r, 1), 1e-9);
        // The top gap ends at the last whole unit under the rack's 2.0 m height: 44U.
        assertArrayEquals(new double[] {8 * U, 44 * U}, racks.getInsertionSpace(r, -1), 1e-9);
        // The 2U chassis does not fit the 1U gap 0 but fits the 3U gap 1.
        assertFalse(racks.hasEnoughSpace(r, c, 0, false));
        assertTrue(racks.hasEnoughSpace(r, c, 1, false));
        // The gaps are 1U, 3U and 36U; the smallest one that holds 2U is gap 1.
        assertEquals(1, racks.findBestFitInsertPosition(r, c, false));
        // A height of 4U falls inside gap 1 (3U to 6U), so the nearest insert position is 1.
        assertEquals(1, racks.findNearestInsertPosition(r, 4 * U));

        // Moved down onto the lower chassis, the upper one lands in the first gap with room.
        commands.moveVfdItemPlacementsInRack(Collections.singletonList(((RackPlacement) upper).getKey()),
                rack.getKey(), 0, 0, -4.5 * U);
        // The placements come back ordered by height, lowest first. The moved chassis, taken from
        // 6U down by 4.5U to 1.5U, would overlap the lower chassis at U to 3U, and it is expected
        // to sit at 3U.
        List<RackPlacement> order = racks.listLocationsInOrder(r);
        assertEquals(U, order.get(0).getZ(), 1e-9);
        assertEquals(3 * U, order.get(1).getZ(), 1e-9);
    }

    @Test
    public void aChassisDroppedOnARackOnAPlanGoesIntoItsTopGap() throws Exception {
        DetachedPlan plan = f.createPlan(null);
        DetachedRack rack = f.createRack(rackModel, null);
        // The rack is placed on the plan at (2, 3), and one chassis already sits inside it at U.
        f.addItemToPlan(rack, plan, 2, 3, 0);
        f.addChassisToRack(f.createChassis(chassisModel, null), rack, U);
        DetachedChassis dropped = f.createChassis(chassisModel, null);
        // The second chassis starts on the plan at (8, 8), away from the rack.
        f.addItemToPlan(dropped, plan, 8, 8, 0);

        // The drop point (2.1, 3.5) is chosen to land on the rack. The chassis is expected to
        // enter the rack, and the size of 2 asserted below excludes a second copy.
        commands.moveVfdItemPlacementsInPlan(Collections.singletonList(dropped.getKey()), plan.getKey(),
                false, 2.1, 3.5, 0, null);

        List<RackPlacement> order = racks.listLocationsInOrder(racks.find(rack.getId()));
        assertEquals(2, order.size());
        // The only other item fills U to 3U, so the top gap begins at 3U and the dropped chassis
        // sits there.
        assertEquals(3 * U, order.get(1).getZ(), 1e-9);
        // Once it is in the rack, the chassis is renamed under the rack's name followed by "/".
        assertTrue(f.getChassis(dropped.getId()).getName().startsWith(f.getRack(rack.getId()).getName() + "/"));
    }
}
