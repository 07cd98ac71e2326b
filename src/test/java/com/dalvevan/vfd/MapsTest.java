/*
 * Checks that the map models loaded from the definitions decide nesting. A campus map may hold a
 * building map, but a building map may not hold a campus map. A map with no parent cannot take the
 * building model. A plan may sit on a building map but not on a campus map. The second test checks
 * that a model handed to a remote caller still matches the definitions it came from.
 */
package com.dalvevan.vfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.dalvevan.Container;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.MapsManagerRemote;
import com.dalvevan.api.vfd.dto.facility.DetachedFacilityMap;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;
import com.dalvevan.api.vfd.dto.model.DetachedMapModel;
import com.dalvevan.api.vnd.exception.InconsistentMapModelException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.vfd.entity.model.MapModel;

import org.junit.Test;

/**
 * The map types of mapDefinitions.json decide which maps and plans a map may hold.
 */
public class MapsTest {

    @Test
    public void mapTypesFromTheDefinitionsFileRuleWhatAMapHolds() throws Exception {
        MapsManagerRemote maps = Container.lookup("com.dalvevan.api.vfd.MapsManagerRemote");
        FacilityApiRemote f = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        // updateModels reloads the models before they are fetched by type name, and the returned
        // string is its success message.
        assertEquals("Operation Executed Successfully!!", maps.updateModels());
        DetachedMapModel campusModel = maps.getMapModelByTypeName("Campus");
        DetachedMapModel buildingModel = maps.getMapModelByTypeName("Building");

        DetachedFacilityMap campus = f.createFacilityMap("Campus A");
        f.setMapModel(campus, campusModel);
        // Building A is created already nested in the campus. It serves below both as the parent a
        // campus may not have and as the map that accepts the plan.
        DetachedFacilityMap building = f.createFacilityMapWithModelAndParent("Building A", buildingModel, campus);
        try {
            f.createFacilityMapWithModelAndParent("Campus B", campusModel, building);
            fail("a campus inside a building");
        } catch (VndPersistenceException expected) {
        }
        try {
            f.setMapModel(f.createFacilityMap("Alone"), buildingModel);
            fail("a building on no map");
        } catch (InconsistentMapModelException expected) {
        }

        DetachedPlan plan = f.createPlan(null);
        try {
            f.addItemToFacilityMap(plan, campus, 0, 0);
            fail("a plan on a campus");
        } catch (VndPersistenceException expected) {
        }
        // No exception is expected here: the same plan that a campus rejected is accepted by the
        // building.
        f.addItemToFacilityMap(plan, building, 0, 0);
    }

    /** The model a remote caller holds is checked against the definitions it was loaded from. */
    @Test
    public void aRemoteCallersMapModelIsUnchangedAfterAnUpdate() throws Exception {
        MapsManagerRemote maps = Container.lookup("com.dalvevan.api.vfd.MapsManagerRemote");
        maps.updateModels();
        // The cast requires the remote call to return the entity class itself. False means no
        // difference was found between the model and the definitions just loaded.
        assertFalse(maps.isChangeDetected((MapModel) maps.getMapModelByTypeName("Campus")));
    }
}
