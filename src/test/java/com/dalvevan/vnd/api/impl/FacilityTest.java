/*
 * Two tests against the facility API. The first builds a facility map, a plan and a rack from
 * library models, fits a chassis and a card, checks the path-like names each item takes from its
 * container, and checks that the rack refuses an insert with too little room. It then moves the
 * chassis to a second rack and deletes that rack together with what it holds. The second test
 * reads a plan name through both the facility API and the image library API, and a node type
 * through the network API, all via getProperty.
 */
package com.dalvevan.vnd.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.ImageLibraryApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedCard;
import com.dalvevan.api.vfd.dto.equipment.DetachedChassis;
import com.dalvevan.api.vfd.dto.equipment.DetachedRack;
import com.dalvevan.api.vfd.dto.facility.DetachedFacilityMap;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;
import com.dalvevan.api.vfd.dto.model.DetachedCardModel;
import com.dalvevan.api.vfd.dto.model.DetachedChassisModel;
import com.dalvevan.api.vfd.dto.model.DetachedRackModel;
import com.dalvevan.api.vfd.dto.model.DetachedSlotDescription;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vnd.entity.facility.RackFacadeLocal;

import org.junit.Test;

/**
 * A remote user builds a rack from the library, fills it, moves the chassis and deletes the rack.
 */
public class FacilityTest {

    /**
     * One rack unit in metres: 1.75 inches is 0.04445 m. The 1.5U insert position below is derived
     * from it.
     */
    private static final double U = 0.04445;

    /**
     * Builds a library key from a spec type and reference with "1" as the third argument; the
     * remaining fields are null or false.
     */
    static SpecDescriptionKey spec(String type, String ref) {
        return new SpecDescriptionKey(type, null, ref, "1", null, null, null, false);
    }

    @Test
    public void aRackFromTheLibraryIsFilledEmptiedAndDeleted() throws Exception {
        FacilityApiRemote f = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        DetachedFacilityMap map = f.createFacilityMap(null);
        DetachedPlan plan = f.createPlan(null);
        f.addItemToFacilityMap(plan, map, 10, 10);
        DetachedRackModel rackModel = (DetachedRackModel) f.getModelFromLibraryKey(spec("rack", "core-rack-42u"));
        DetachedRack rack = f.createRack(rackModel, null);
        // The rack is placed on the plan at 2, 3, 0.
        f.addItemToPlan(rack, plan, 2, 3, 0);

        DetachedChassisModel chassisModel =
            (DetachedChassisModel) f.getModelFromLibraryKey(spec("chassis", "core-chassis-r200"));
        DetachedChassis chassis = f.createChassis(chassisModel, null);
        // The chassis was asked for at height U, and the returned placement's Z must equal U
        // within 1e-9.
        assertEquals(U, f.addChassisToRack(chassis, rack, U).getZ(), 1e-9);

        Query slots = new Query();
        slots.setRelationship("slots");
        // The root of the result is the chassis model, and its "slots" relation yields the slot
        // descriptions searched below.
        FindResult found = f.find(chassisModel, slots);
        DetachedSlotDescription e1 = null, e2 = null;
        // Slots are picked by label; if E1 or E2 is absent its variable stays null.
        for (DetachedEntity s : found.getRelatedEntities(found.getRootEntities().iterator().next(), "slots")) {
            if ("E1".equals(((DetachedSlotDescription) s).getLabel())) {
                e1 = (DetachedSlotDescription) s;
            } else if ("E2".equals(((DetachedSlotDescription) s).getLabel())) {
                e2 = (DetachedSlotDescription) s;
            }
        }
        DetachedCard card = f.createCard((DetachedCardModel) f.getModelFromLibraryKey(spec("card", "core-card-eth8")), null);
        assertNotNull(f.addCardToDevice(card, chassis, e1));

        String rackName = f.getRack(rack.getId()).getName();
        String chassisName = f.getChassis(chassis.getId()).getName();
        assertTrue(rackName, rackName.startsWith("Rack-"));
        // Names nest as in a path: the rack's name, "/Chassis-", then a suffix, and the card below
        // gets the chassis name plus "/" and its slot label.
        assertTrue(chassisName, chassisName.startsWith(rackName + "/Chassis-"));
        assertEquals(chassisName + "/E1", f.getCard(card.getId()).getName());
        f.addCardToDevice(card, chassis, e2);
        // Moving the card to slot E2 renames it to match its new slot.
        assertEquals(chassisName + "/E2", f.getCard(card.getId()).getName());

        // The rack refuses a second 2U chassis asked for at 1.5U: the gap below the first is 1U.
        RackFacadeLocal racks = (RackFacadeLocal) Start.boot().getContext()
            .lookup("java:global/dalvevan/RackFacade!com.dalvevan.vnd.entity.facility.RackFacadeLocal");
        Rack managedRack = racks.find(rack.getId());
        Chassis second = (Chassis) f.createChassis(chassisModel, null);
        // Asks the managed rack where an item at 1.5U would go; the returned position and that
        // height are handed to insertItem.
        int pos = racks.findNearestInsertPosition(managedRack, 1.5 * U);
        // A null result means the insert was refused.
        assertNull(racks.insertItem(managedRack, second, pos, 1.5 * U, false));

        DetachedRack other = f.createRack(rackModel, null);
        f.addChassisToRack(chassis, other, 0);
        // Moving the chassis renames it under the new rack.
        assertTrue(f.getChassis(chassis.getId()).getName().startsWith(f.getRack(other.getId()).getName() + "/"));

        f.deleteRack(other);
        assertNull(f.getRack(other.getId()));
        // Deleting the second rack also removed the chassis in it and the card in that chassis;
        // the first rack, now empty, stays.
        assertNull(f.getChassis(chassis.getId()));
        assertNull(f.getCard(card.getId()));
        assertNotNull(f.getRack(rack.getId()));
    }

    @Test
    public void thePlanNodeAndImageViewsReadAPropertyAsTheFindApiDoes() throws Exception {
        FacilityApiRemote f = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        DetachedPlan plan = f.createPlan("Ground floor");
        // The plan's "name" property returns the name it was created with.
        assertEquals("Ground floor", f.getProperty(plan, "name"));
        NetworkTest.lookUp();
        DetachedNode node = NetworkTest.node(NetworkTest.api.createCloud("Property net"), "N", "Router");
        // A node's type is read as the "nodeType" property through the network API's getProperty.
        assertEquals("Router", NetworkTest.api.getProperty(node, "nodeType"));
        // no query facade knows a library image, so the image view is asked about the plan
        ImageLibraryApiRemote images = Container.lookup("com.dalvevan.api.vfd.ImageLibraryApiRemote");
        assertEquals("Ground floor", images.getProperty(plan, "name"));
    }
}
