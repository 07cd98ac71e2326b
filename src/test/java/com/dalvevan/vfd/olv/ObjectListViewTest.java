/*
 * Builds a map holding a plan with two chassis, then reads them back through the object list view
 * bean. It checks the ids under the plan, the chassis rows for the configured Chassis columns in
 * descending order, and a global query narrowed by a criterion saved in and read back from the
 * library. The saved criterion is deleted again at the end.
 */
package com.dalvevan.vfd.olv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedChassis;
import com.dalvevan.api.vfd.dto.facility.DetachedFacilityMap;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;
import com.dalvevan.api.vfd.dto.model.DetachedChassisModel;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.vfd.library.LibraryLocal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The object list of a plan's chassis, with its configured columns, and a saved criterion that
 * narrows the global query (its name has a space, which jcouchdb sends as '+').
 */
public class ObjectListViewTest {

    @Test
    public void aPlansChassisListWithItsColumnsAndASavedCriterionNarrowsIt() throws Exception {
        FacilityApiRemote f = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        DetachedFacilityMap map = f.createFacilityMap(null);
        DetachedPlan plan = f.createPlan(null);
        f.addItemToFacilityMap(plan, map, 10, 10);
        DetachedChassisModel model = (DetachedChassisModel) f.getModelFromLibraryKey(
                new SpecDescriptionKey("chassis", null, "core-chassis-r200", "1", null, null, null, false));
        DetachedChassis a = f.createChassis(model, "OLV-A"), b = f.createChassis(model, "OLV-B");
        f.addItemToPlan(a, plan, 1, 1, 0);
        f.addItemToPlan(b, plan, 5, 5, 0);

        ObjectListViewLogicLocal olv = (ObjectListViewLogicLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/ObjectListViewLogic!com.dalvevan.vfd.olv.ObjectListViewLogicLocal");
        Map<Long, ObjectListViewResultItem> items = olv.getOLVTableIds(plan.getId());
        // The ids under the plan include the map and the plan themselves as well as both chassis.
        // Only entries whose dtype is Chassis are kept for the table query.
        assertTrue(items.keySet().containsAll(Arrays.asList(map.getId(), plan.getId(), a.getId(), b.getId())));
        Map<Long, ObjectListViewResultItem> chassis = new HashMap<>();
        items.forEach((id, item) -> { if ("Chassis".equals(item.getDtype())) chassis.put(id, item); });

        ObjectListViewColumnsConfig config = ObjectListViewColumnsConfigUtil.getObjectListViewColumnsConfig().get("Chassis");
        // The first row must be b's, so the config's default sort column in descending order puts
        // b before a.
        List<Map<String, Object>> rows = olv.getOLVTableData(chassis, config.getQueryName(), "Chassis",
                config.getDefaultSortColumn(), "desc");
        assertEquals(2, rows.size());
        assertEquals(f.getChassis(b.getId()).getName(), rows.get(0).get("name"));
        // containsKey checks each default column is present in the row, even when its value is
        // null.
        for (ObjectListViewColumn column : config.getDefaultColumns()) {
            assertTrue(column.getKey(), rows.get(0).containsKey(column.getKey()));
        }

        LibraryLocal library = (LibraryLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/CouchLibraryImpl!com.dalvevan.vfd.library.LibraryLocal");
        GlobalQueryCondition byName = new GlobalQueryCondition();
        byName.setColumnKey("name");
        byName.setOperator("=");
        byName.setArgValue1(f.getChassis(a.getId()).getName());
        GlobalQueryFilterCriteria criteria = new GlobalQueryFilterCriteria();
        criteria.setObjectType("Chassis");
        criteria.getConditions().add(byName);
        library.saveGlobalQueryFilterCritera("My search", criteria);

        GlobalQueryCondition saved = library.getSavedGlobalQueryFilterCriteria("My search").getConditions().get(0);
        // Rebuilds a where clause from the saved condition: the column key in double quotes, the
        // operator, then the value in single quotes. For example, "name" = 'the chassis name'.
        String where = "\"" + saved.getColumnKey() + "\" " + saved.getOperator() + " '" + saved.getArgValue1() + "'";
        List<Map<String, Object>> found = olv.getGlobalQueryData(config.getQueryName(), where, "name", "asc");
        assertEquals(1, found.size());
        // The id may come back as any Number type, so both sides are compared as long.
        assertEquals(a.getId().longValue(), ((Number) found.get(0).get("id")).longValue());
        // After the delete, the name must no longer be listed among the saved criteria.
        library.deleteSavedGlobalQueryFilterCriteria("My search");
        assertFalse(library.getSavedGlobalQueryFilterCriteriaNames().contains("My search"));
    }
}
