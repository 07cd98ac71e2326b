/*
 * Stateless EJB that gathers the data for an object list view around one equipment container.
 * getOLVTableIds walks up the container tree from a root and then down from it, tagging each id
 * with colon-separated path strings. Its key set feeds getOLVTableData, which turns the ids into
 * natural keys and runs a named query on the mirror SqlMapClient. getGlobalQueryData runs a named
 * query with a caller-supplied where clause. Both of these queries are capped by
 * getMaxResultsLimit, which reads a config service and falls back to a default. The remaining
 * methods expose the type lists and the prefix rule declared in the local interface.
 */
package com.dalvevan.vfd.olv;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.dalvevan.api.config.ConfigClient;
import com.dalvevan.api.config.ConfigClientImpl;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.config.ConfigClientFactoryLocal;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vnd.NrmDBFacadeLocal;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

@Stateless
public class ObjectListViewLogic implements ObjectListViewLogicLocal {

    private static final Logger log = Logger.getLogger(ObjectListViewLogic.class);

    /**
     * Supplies the SqlMapClient that getOLVTableIds walks the hierarchy with, and the mirror
     * clients used by the two data queries.
     */
    @EJB
    private NrmDBFacadeLocal nrmDBFacadeLocal;

    @EJB
    private ConfigClientFactoryLocal configFactory;

    /*
     * Builds the object list view items for the given container: its ancestors up to the
     * top level containers, the container itself and all of its descendants, each with
     * its hierarchy indicators (colon separated id paths).
     */
    @Override
    public Map<Long, ObjectListViewResultItem> getOLVTableIds(Long containerId) {
        SqlMapClient sqlMap = nrmDBFacadeLocal.getSqlMapClient();
        List<Map<String, Object>> resultList = null;
        Map<Long, ObjectListViewResultItem> olvResults = new HashMap<Long, ObjectListViewResultItem>();

        // Working set of ids for the current level; each pass of phase 1 replaces it with the
        // parents found, until a query returns no parent rows.
        List<Object> containerIds = new ArrayList<Object>();
        containerIds.add(containerId);

        // olvAncestors keeps every ancestor found, keyed by id, with indicators built child-first
        // (root:parent:grandparent); topLevelcontainers collects ancestors whose own row has no
        // container_id.
        List<ObjectListViewResultItem> topLevelcontainers = new ArrayList<ObjectListViewResultItem>();
        Map<Long, ObjectListViewResultItem> olvAncestors = new HashMap<Long, ObjectListViewResultItem>();
        try {
            // Phase 1: Calculate the ancestors and the hierarchy indicators
            while (containerIds != null && containerIds.size() > 0) {
                log.debug("Fetching ancestors for ids: " + StringUtils.join(containerIds.toArray()));
                resultList = executeQueryWithBatchedInClause("core.getOLVTableAncestorIds", containerIds, sqlMap);
                List<Object> parentIds = new ArrayList<Object>();
                for (Map<String, Object> map : resultList) {
                    Long childId = ((Number) getObjectFromMap(map, "id")).longValue();
                    Number parentIdObject = ((Number) getObjectFromMap(map, "container_id"));
                    Long parentId = (parentIdObject == null) ? null : parentIdObject.longValue();
                    // The row's dtype and map_type are stored on the parent item created below,
                    // not on the child.
                    String parentDtype = (String) getObjectFromMap(map, "dtype");
                    String parentSubtype = (String) getObjectFromMap(map, "map_type");

                    ObjectListViewResultItem child = olvAncestors.get(childId);
                    // A row with no container_id ends its path. The child counts as top level only
                    // if it is already a recorded ancestor, so a root without a parent is skipped
                    // here and topLevelcontainers stays empty.
                    if (parentId == null) {
                        if (child != null) {
                            log.debug("Adding top level container: " + childId);
                            topLevelcontainers.add(child);
                        } else {
                            log.debug("Not adding top level container ... :" + childId);
                        }
                        // If parent ID is null then this is an item which is _higher_ up the stack than the drop table
                    } else {
                        List<String> hierarchyIndicators = new ArrayList<String>();
                        if (containerId.equals(childId)) {
                            // Immediately above the root we just copy down the parent ID
                            String hierarchyIndicator = containerId.toString() + ":" + parentId;
                            log.debug("Immediately above the OLV root... adding hierarchy indicator:" + hierarchyIndicator);
                            hierarchyIndicators.add(hierarchyIndicator);
                        } else {
                            // For everything else we will need to map the existing hierarchy indicators into the parent
                            log.debug("General case: adding hierarchy indicators: ");
                            // Extends every path already reaching the child, e.g. child 3 holding
                            // 5:3 with parent 1 gives 5:3:1.
                            for (String hierarchyIndicator : child.getHierarchyIndicators()) {
                                String newHierarchyIndicator = hierarchyIndicator + ":" + parentId;
                                log.debug("Adding hierarchy indicator: " + newHierarchyIndicator);
                                hierarchyIndicators.add(newHierarchyIndicator);
                            }
                        }
                        // A parent reached from more than one child accumulates one indicator per
                        // path instead of being replaced.
                        ObjectListViewResultItem parent = olvAncestors.get(parentId);
                        if (parent == null) {
                            parent = new ObjectListViewResultItem(parentId, parentDtype, parentSubtype, hierarchyIndicators);
                            log.debug("Creating new ancestor entry: " + parent);
                            olvAncestors.put(parentId, parent);
                        } else {
                            log.debug("Updating ancestor entry: " + parent);
                            parent.getHierarchyIndicators().addAll(hierarchyIndicators);
                        }
                        parentIds.add(parentId);

                    }
                }
                // The next pass queries only the parents found in this pass.
                containerIds.clear();
                containerIds.addAll(parentIds);
            }

            // Add the entry for the root container itself

            resultList = (List<Map<String, Object>>) sqlMap.queryForList("core.getOLVTableRootDetails", containerId);
            // The root query must return at least one row, since only get(0) is read.
            String dtypeForRoot = (String) getObjectFromMap(resultList.get(0), "dtype");
            String subtypeForRoot = (String) getObjectFromMap(resultList.get(0), "map_type");

            List<String> hierarchyIndicatorsForRoot = new ArrayList<String>();
            // The root gets its own id as indicator only when it has no ancestors; otherwise it
            // starts empty and phase 2 adds the top-down paths that end in it.
            if (topLevelcontainers.size() == 0) {
                hierarchyIndicatorsForRoot.add(containerId.toString());
            }
            olvResults.put(containerId,
                    new ObjectListViewResultItem(containerId, dtypeForRoot, subtypeForRoot, hierarchyIndicatorsForRoot));

            // Phase 2 : Add parent nodes for each of the ancestors

            log.debug("olvDescendants: ");
            for (Long key : olvAncestors.keySet()) {
                log.debug(key + ": " + olvAncestors.get(key));
            }
            log.debug("Processing top level containers:");
            for (ObjectListViewResultItem item : topLevelcontainers) {
                log.debug("Top level container: " + item);
                List<String> hierarchyIndicators = item.getHierarchyIndicators();
                String firstToken = null;
                for (String hierarchyIndicator : hierarchyIndicators) {
                    String[] tokens = hierarchyIndicator.split(":");
                    // Reversing turns a child-first path into top-down order, e.g. 5:3:1 becomes
                    // [1, 3, 5], and tokens[0] is the top-level id.
                    ArrayUtils.reverse(tokens);
                    firstToken = tokens[0];

                    if (tokens.length > 1) {
                        for (int i = 1; i < tokens.length; i++) {
                            String idString = tokens[i];
                            Long id = Long.parseLong(idString);
                            // Each object on the path gets the prefix ending at itself: with [1,
                            // 3, 5], id 3 gets 1:3 and root 5 gets 1:3:5. The end index is
                            // exclusive, hence i + 1.
                            String hierarchyIndicatorForObject = StringUtils.join(tokens, ":", 0, i + 1);

                            ObjectListViewResultItem resultItem = olvResults.get(id);
                            if (resultItem == null) {
                                // An ancestor moves into the results the first time it is seen,
                                // and its child-first indicators are discarded.
                                resultItem = olvAncestors.get(id);
                                resultItem.setHierarchyIndicators(new ArrayList<String>());
                                olvResults.put(id, resultItem);
                            }
                            if (!resultItem.getHierarchyIndicators().contains(hierarchyIndicatorForObject)) {
                                resultItem.getHierarchyIndicators().add(hierarchyIndicatorForObject);
                            }
                        }
                    }
                }
                // The top-level container gets just its own id, taken from the last indicator
                // processed.
                if (!olvResults.containsKey(item.getId())) {
                    List<String> hierarchyIndicatorsforTopLevel = new ArrayList<String>();
                    hierarchyIndicatorsforTopLevel.add(firstToken);
                    item.setHierarchyIndicators(hierarchyIndicatorsforTopLevel);
                    olvResults.put(item.getId(), item);
                }
            }

            // Phase 3: Get the descendants

            containerIds.clear();
            containerIds.add(containerId);

            // Breadth-first descent: each pass fetches the children of the previous level and
            // stops when a level has none.
            while (containerIds != null && containerIds.size() > 0) {
                log.debug("Fetching descendents with container ids: " + containerIds);

                resultList = executeQueryWithBatchedInClause("core.getOLVTableIds", containerIds, sqlMap);
                containerIds.clear();

                for (Map<String, Object> map : resultList) {
                    String dtype = (String) getObjectFromMap(map, "dtype");
                    String subtype = (String) getObjectFromMap(map, "map_type");
                    Long resultId = ((Number) getObjectFromMap(map, "id")).longValue();
                    Long parentId = ((Number) getObjectFromMap(map, "container_id")).longValue();

                    containerIds.add(resultId);
                    ObjectListViewResultItem parent = olvResults.get(parentId);
                    // Children take only their parent's first indicator, so with root 1:3:5, child
                    // 8 gets 1:3:5:8. The parent is always already present, because it is the root
                    // or was added in the previous pass.
                    String hierarchyIndicator = parent.getHierarchyIndicators().get(0) + ":" + resultId;
                    List<String> hierarchyIndicators = new ArrayList<String>();
                    hierarchyIndicators.add(hierarchyIndicator);
                    olvResults.put(resultId, new ObjectListViewResultItem(resultId, dtype, subtype, hierarchyIndicators));
                }
            }
        } catch (SQLException e) {
            log.error("Error occured while fetching object list view items");
            e.printStackTrace();
            // SQL failures are rethrown unchecked with the cause attached.
            throw new RuntimeException("Error occured while fetching object list view items", e);
        }

        log.debug("getOLVTableIds returning: " + olvResults);
        log.debug("OLV results: ");
        for (Long key : olvResults.keySet()) {
            log.debug("OLV result item: " + olvResults.get(key));
        }
        return olvResults;
    }

    /**
     * Gives dtype alone, or dtype and mapType joined by a hyphen when a map type is present, e.g.
     * A and B give A-B.
     */
    private String getTypeString(String dtype, String mapType) {
        String typeString = dtype;
        if (mapType != null) {
            typeString += "-" + mapType;
        }

        return typeString;
    }

    @Override
    public List<Map<String, Object>> getOLVTableData(Map<Long, ObjectListViewResultItem> ids, String queryName, String entity,
            String chassisSortColumn, String chassisSortOrder) {
        log.debug("getOLVTableData called for " + ids);
        List<Map<String, Object>> resultList = null;
        // Reads from the mirror SqlMapClient, not the client getOLVTableIds walked.
        SqlMapClient sqlMap = nrmDBFacadeLocal.getMirrorSqlMapClient();
        List<Object> naturalKeys = new ArrayList<Object>();

        for (Long id : ids.keySet()) {
            // Only the key set of ids is used; each id becomes entity|id, e.g. entity Chassis and
            // id 42 give Chassis|42.
            naturalKeys.add(entity + "|" + id);
        }
        log.debug("getOLVTableData executing with " + naturalKeys);

        try {
            Map<String, Object> allParamsMap = new HashMap<String, Object>();
            allParamsMap.put("natural_keys", naturalKeys);
            allParamsMap.put("sort_column", chassisSortColumn);
            allParamsMap.put("sort_order", chassisSortOrder);
            Long olvMaxResults = getMaxResultsLimit(OLV_MAX_RESULTS_PROPERTY, DEFAULT_OLV_MAX_RESULTS);
            // Rows start at offset 0 and are capped at the configured limit, 100 by default.
            resultList = (List<Map<String, Object>>) sqlMap.queryForList(queryName, allParamsMap, 0, olvMaxResults.intValue());
        } catch (SQLException e) {
            log.error("Error occured while fetching object list view items");
            e.printStackTrace();
            throw new RuntimeException("Error occured while fetching object list view items", e);
        }

        return resultList;
    }

    /**
     * Looks the key up in all lower case, then all upper case, so it works whichever case the
     * column labels come back in. Mixed-case keys are not matched, and a missing key or a null map
     * yields null.
     */
    private Object getObjectFromMap(Map<String, Object> map, String key) {
        Object object = null;
        if (map == null)
            return object;

        if (map.containsKey(key.toLowerCase())) {
            object = map.get(key.toLowerCase());
        } else if (map.containsKey(key.toUpperCase())) {
            object = map.get(key.toUpperCase());
        }
        return object;
    }

    /**
     * Splits the query into several queries so that each IN clause gets at most 1000 arguments.
     */
    private List executeQueryWithBatchedInClause(String queryName, List<Object> list, SqlMapClient sqlMap) throws SQLException {
        log.debug("executeQueryWithBatchedInClause called with: " + queryName);
        List results = new ArrayList();

        if (list == null) {
            return results;
        }

        int IN_CLAUSE_SIZE = 1000;
        int listSize = list.size();

        // The batch count is ceil(n / 1000): 2500 ids run three queries over [0,1000), [1000,2000)
        // and [2000,2500), with results concatenated in batch order. An empty list runs no query
        // and returns an empty list.
        for (int i = 0; i < Math.ceil((double) listSize / IN_CLAUSE_SIZE); i++) {
            log.debug("executeQueryWithBatchedInClause Batch " + i);

            List<Object> batch = null;
            int from = IN_CLAUSE_SIZE * i;
            int to = IN_CLAUSE_SIZE * (i + 1);
            int size = list.size();

            if (from < size) {
                // The batch is a view of the caller's list, so the list must stay unchanged until
                // the query returns.
                batch = list.subList(from, Math.min(to, size));
                List batchResult = sqlMap.queryForList(queryName, batch);
                results.addAll(batchResult);
            }
        }

        return results;
    }

    @Override
    public List<Map<String, Object>> getGlobalQueryData(String queryName, String whereClause, String sortColumnString,
            String sortOrderString) {
        log.debug("getGlobalQueryData called for " + queryName + ":" + whereClause + ":" + sortColumnString + ":"
                + sortOrderString);
        List<Map<String, Object>> resultList = null;
        // Global queries use their own mirror client. The where clause is passed as a statement
        // parameter, and the mapped statement decides how it is applied.
        SqlMapClient sqlMap = nrmDBFacadeLocal.getMirrorSqlMapGlobalQueryClient();
        log.debug("getGlobalQueryData executing with " + whereClause);

        try {
            Map<String, String> allParamsMap = new HashMap<String, String>();
            allParamsMap.put("where_clause", whereClause);
            allParamsMap.put("sort_column", sortColumnString);
            allParamsMap.put("sort_order", sortOrderString);
            Long globalQueryMaxResults = getMaxResultsLimit(GLOBAL_QUERY_MAX_RESULTS_PROPERTY, DEFAULT_GLOBAL_QUERY_MAX_RESULTS);
            resultList = (List<Map<String, Object>>) sqlMap.queryForList(queryName, allParamsMap, 0,
                    globalQueryMaxResults.intValue());
        } catch (SQLException e) {
            log.error("Error occured while fetching object list view items", e);
            throw new RuntimeException("Error occured while fetching object list view items", e);
        }
        return resultList;
    }

    @Override
    public Long getMaxResultsLimit(String property, Long defaultValue) {
        // A new config client is built on every call.
        ConfigClient configClient = getConfigClient();
        Long globalQueryMaxResults;
        try {
            globalQueryMaxResults = configClient.getLong(property);
        } catch (Exception e) {
            globalQueryMaxResults = defaultValue;
        }
        if (globalQueryMaxResults == null) {
            globalQueryMaxResults = defaultValue;
        }
        return globalQueryMaxResults;
    }

    @Override
    public String removeTableDropKeyPrefix(String input) {
        String output = input;
        // Drops the prefix length plus one separator character without checking what those
        // characters are: drop-via-table:42 becomes 42. Inputs of 15 characters or fewer come back
        // unchanged, and the input must not be null.
        if (input.length() > (DROP_VIA_TABLE_PREFIX.length() + 1)) {
            output = input.substring(DROP_VIA_TABLE_PREFIX.length() + 1);
        }
        return output;
    }

    @Override
    public String[] getTypesWithDragFromTableSupport() {
        // Returns the interface's shared array itself, not a copy.
        return TABLE_DRAG_SUPPORTED_TYPES;
    }

    @Override
    public String[] getTypesWithGlobalQuerySupport() {
        return GLOBAL_QUERY_TYPES;
    }

    @Override
    public boolean isDragFromTableSupported(Keyed obj) {
        // Checks the same four classes that TABLE_DRAG_SUPPORTED_TYPES names; null yields false.
        if (obj instanceof Chassis || obj instanceof Stack || obj instanceof Rack || obj instanceof Frame) {
            return true;
        }
        return false;
    }

    private ConfigClient getConfigClient() {
        // The service URL comes from the CONFIG_SERVICE_URL system property, with a local default.
        ConfigClient configClient = new ConfigClientImpl(System.getProperty("CONFIG_SERVICE_URL", "http://localhost:4567"));
        return configClient;
    }

}
