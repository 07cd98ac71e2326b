/*
 * Checks the names that the naming rules give to facility items. Racks are numbered within a plan
 * and keep their numbers when moved; chassis and cards are named under their container, with a
 * card taking its slot label, and a chassis in a frame is named by its frame position. It also
 * runs concurrent autoName calls, each expected to give a type-prefixed name, and reads the naming
 * dependencies of Rack and Plan. Most tests go through the Remote facility API, which the
 * constructor looks up; the rest use RenameRulebaseLocal directly.
 */
package com.dalvevan.vnd.rulebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedCard;
import com.dalvevan.api.vfd.dto.equipment.DetachedChassis;
import com.dalvevan.api.vfd.dto.equipment.DetachedFrame;
import com.dalvevan.api.vfd.dto.equipment.DetachedRack;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;
import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.model.DetachedChassisModel;
import com.dalvevan.api.vfd.dto.model.DetachedRackModel;
import com.dalvevan.api.vfd.dto.model.DetachedSlotDescription;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vnd.rulebase.services.NamingDependency;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/**
 * Items placed through the facility API get the names the naming rules give.
 */
public class NamingTest {

    private final FacilityApiRemote api;

    public NamingTest() throws Exception {
        // JUnit makes a new instance for each test, so this lookup runs once per test.
        api = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
    }

    private DetachedRack rackOn(DetachedPlan plan, DetachedRackModel model, double x) throws Exception {
        // The rack is created without a name of its own, so any name it has comes from the naming
        // rules.
        DetachedRack rack = api.createRack(model, null);
        // Placed at the given x and at 1, with 0 as the last argument.
        api.addItemToPlan(rack, plan, x, 1, 0);
        return rack;
    }

    @Test
    public void racksOnAPlanAreNumberedInThePlanAndKeepTheirNumberWhenMoved() throws Exception {
        DetachedPlan plan = api.createPlan("Naming plan");
        DetachedRackModel model = api.createRackModel("Naming rack", 0.6, 1.0, 2.0);
        DetachedRack first = rackOn(plan, model, 1);
        DetachedRack second = rackOn(plan, model, 3);
        // Racks are numbered in the order they are placed on the plan, with three-digit
        // zero-padded numbers.
        assertEquals("Rack-001", api.getRack(first.getId()).getName());
        assertEquals("Rack-002", api.getRack(second.getId()).getName());

        // Placing first again at x 5 keeps Rack-001, and the next new rack gets 003, so numbers
        // are neither reassigned nor reused.
        api.addItemToPlan(first, plan, 5, 1, 0);
        assertEquals("Rack-001", api.getRack(first.getId()).getName());
        assertEquals("Rack-003", api.getRack(rackOn(plan, model, 7).getId()).getName());
    }

    @Test
    public void equipmentInsideEquipmentCarriesItsNameAndACardTakesItsSlotLabel() throws Exception {
        DetachedPlan plan = api.createPlan("Naming plan 2");
        DetachedRack rack = rackOn(plan, api.createRackModel("Naming rack 2", 0.6, 1.0, 2.0), 1);
        DetachedChassisModel chassisModel = api.createChassisModel("Naming chassis", 0.5, 0.5, 0.2);
        DetachedChassis chassis = api.createChassis(chassisModel, null);
        api.addChassisToRack(chassis, rack, 0.1);
        // A chassis inside a rack takes the rack's name, a "/" and its own numbered name.
        assertEquals("Rack-001/Chassis-001", api.getChassis(chassis.getId()).getName());

        // The slot description has position 3 and the label "S3".
        DetachedSlotDescription slot = api.createSlotDescription(chassisModel, api.createSlotType("Naming slot"), 3,
                "bus", "S3", 0.02, 0.1, Face.FRONT);
        DetachedCard card = api.createCard(api.createCardModel("Naming card", 0.02, 0.1), null);
        api.addCardToDevice(card, chassis, slot);
        // The card takes the slot label "S3" as its last part instead of a numbered name.
        assertEquals("Rack-001/Chassis-001/S3", api.getCard(card.getId()).getName());
    }

    @Test
    public void itemsNamedAtTheSameTimeEachGetTheirOwnName() throws Exception {
        RenameRulebaseLocal rules = (RenameRulebaseLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/RenameRulebaseDrools!com.dalvevan.vnd.rulebase.RenameRulebaseLocal");
        List<Callable<String>> namings = new ArrayList<Callable<String>>();
        // 200 fresh items alternate between Rack and Chassis and are named on 8 threads at once.
        for (int i = 0; i < 200; i++) {
            VfdItem item = i % 2 == 0 ? new Rack() : new Chassis();
            namings.add(() -> {
                rules.autoName(item);
                // Each task returns the class name and the name part that autoName set, separated
                // by one space.
                return item.getClass().getSimpleName() + " " + item.getAutoPartialName();
            });
        }
        ExecutorService threads = Executors.newFixedThreadPool(8);
        try {
            for (Future<String> named : threads.invokeAll(namings)) {
                String[] typeAndName = named.get().split(" ");
                // Each name must begin with its own item's class name and "-", so no item got a
                // name meant for the other type.
                assertTrue(named.get(), typeAndName[1].startsWith(typeAndName[0] + "-"));
            }
        } finally {
            // Shutting down in finally stops the pool even when an assertion fails.
            threads.shutdown();
        }
    }

    @Test
    public void equipmentInAFrameIsNamedAfterItsFramePosition() throws Exception {
        DetachedPlan plan = api.createPlan("Naming plan 3");
        DetachedFrame frame = api.createFrame(
                api.createFrameModel("Naming frame", 1.2, 0.5, 2.0, 2, 10, 0.05, 0.0, 0.5, false), null);
        api.addItemToPlan(frame, plan, 1, 1, 0);
        DetachedChassis chassis = api.createChassis(api.createChassisModel("Naming chassis 3", 0.5, 0.5, 0.2), null);
        // The chassis is put in the frame near (0.75, 0.1).
        api.addChassisToFrameNearLocation(chassis, frame, 0.75, 0.1);
        // Near that location the chassis takes the frame position 2.2 in place of the sequence
        // number it would get in a rack.
        assertEquals("Frame-001/Chassis-2.2", api.getChassis(chassis.getId()).getName());
    }

    @Test
    public void namesBelowEquipmentDependOnItsNameAtEveryLevel() throws Exception {
        RenameRulebaseLocal rules = (RenameRulebaseLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/RenameRulebaseDrools!com.dalvevan.vnd.rulebase.RenameRulebaseLocal");
        NamingDependency rack = rules.getNamingDependencies(new Rack());
        // Names below a rack depend on the rack only when its name changes.
        assertTrue(rack.getOnlyAffectsIfNameChanged());
        // A rack's name reaches every level below it, not just its direct children, while a plan's
        // name reaches only its direct descendants.
        assertFalse(rack.getOnlyAffectsDirectDecendents());
        assertTrue(rules.getNamingDependencies(new Plan()).getOnlyAffectsDirectDecendents());
    }
}
