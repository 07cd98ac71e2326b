/*
 * Local EJB contract for the object list view logic, plus constants shared by its callers and its
 * implementation: config property names with their default row caps, the drop-via-table key
 * prefix, entity type names and the type lists for global query and drag-from-table support.
 * Callers get ids from getOLVTableIds and pass that map to getOLVTableData.
 */
package com.dalvevan.vfd.olv;

import com.dalvevan.api.vnd.Keyed;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;

@Local
public interface ObjectListViewLogicLocal {

    /**
     * Config key read through getMaxResultsLimit; the default of 100 rows applies when it is
     * missing or unreadable.
     */
    final public static String GLOBAL_QUERY_MAX_RESULTS_PROPERTY = "global_query.max_results";
    final public static long DEFAULT_GLOBAL_QUERY_MAX_RESULTS = 100;
    
    final public static String OLV_MAX_RESULTS_PROPERTY = "object_list_view.max_results";
    final public static long DEFAULT_OLV_MAX_RESULTS = 100;
    
    /**
     * removeTableDropKeyPrefix strips this prefix plus one following character.
     */
    final public static String DROP_VIA_TABLE_PREFIX = "drop-via-table";
    final public static String CHASSIS_TYPE = "Chassis";
    final public static String CARD_TYPE = "Card";
    final public static String STACK_TYPE = "Stack";
    final public static String RACK_TYPE = "Rack";
    final public static String FRAME_TYPE = "Frame";
    final public static String PLAN_TYPE = "Plan";
    final public static String MAP_TYPE = "FacilityMap";
    
    /**
     * Global queries also cover Card and Plan, which drag-from-table does not; FacilityMap is in
     * neither list.
     */
    final public static String[] GLOBAL_QUERY_TYPES = new String[] {STACK_TYPE,CHASSIS_TYPE,CARD_TYPE,RACK_TYPE,FRAME_TYPE,PLAN_TYPE };
    final public static String[] TABLE_DRAG_SUPPORTED_TYPES = new String[] {STACK_TYPE,CHASSIS_TYPE,RACK_TYPE,FRAME_TYPE};

    /**
     * The result is keyed by object id and includes the root, its ancestors and its descendants.
     */
    public Map<Long, ObjectListViewResultItem> getOLVTableIds(Long containerId);

    public List<Map<String, Object>> getOLVTableData(Map<Long, ObjectListViewResultItem> ids, String queryName, String entity,
            String chassisSortColumn, String chassisSortOrder);

    public List<Map<String, Object>> getGlobalQueryData(String queryName, String whereClause, String sortColumnString,
            String sortOrderString);

    public String removeTableDropKeyPrefix(String input);
    
    public String[] getTypesWithDragFromTableSupport();
    
    public boolean isDragFromTableSupported(Keyed obj);

    public String[] getTypesWithGlobalQuerySupport();
    
    public Long getMaxResultsLimit(String property, Long defaultValue);

}
