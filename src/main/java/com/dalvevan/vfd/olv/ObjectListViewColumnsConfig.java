/*
 * Holds the list-view column setup for one object type: the query name, every available column
 * keyed by its key, the columns shown by default and the default sort column. getColumnsByCategory
 * regroups the keyed columns for display, building a fresh sorted structure on each call.
 */
package com.dalvevan.vfd.olv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class ObjectListViewColumnsConfig {
   
    String objectType;
    String queryName;
    /**
     * Keyed by column key; this map is the only source getColumnsByCategory reads.
     */
    Map<String, ObjectListViewColumn> columns;
    List<ObjectListViewColumn> defaultColumns;
    String defaultSortColumn;
    
    public ObjectListViewColumnsConfig() {}
    
    public ObjectListViewColumnsConfig(String objectType, String queryName, Map<String, ObjectListViewColumn> columns, List<ObjectListViewColumn> defaultColumns, String defaultSortColumn) {
        this.objectType = objectType;
        this.queryName = queryName;
        this.columns = columns;
        this.defaultColumns = defaultColumns;
        this.defaultSortColumn = defaultSortColumn;
    }
    
    public List<ObjectListViewColumn> getDefaultColumns() {
        return defaultColumns;
    }
    public void setDefaultColumns(List<ObjectListViewColumn> defaultColumns) {
        this.defaultColumns = defaultColumns;
    }
    public String getObjectType() {
        return objectType;
    }
    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }
    public String getQueryName() {
        return queryName;
    }
    public void setQueryName(String queryName) {
        this.queryName = queryName;
    }
    public Map<String, ObjectListViewColumn> getColumns() {
        return columns;
    }
    public String getDefaultSortColumn() {
        return defaultSortColumn;
    }
    public void setDefaultSortColumn(String defaultSortColumn) {
        this.defaultSortColumn = defaultSortColumn;
    }
   
    /**
     * Groups every column by its category in a TreeMap, so categories come out in string order,
     * then sorts each group by the columns' natural ordering. Example: A in "Power" and B and C in
     * "General" give {General=[B, C], Power=[A]}. The lists are new on each call but hold the same
     * column objects as the map.
     */
    public Map<String, List<ObjectListViewColumn>> getColumnsByCategory() {
    	
    	SortedMap<String, List<ObjectListViewColumn>> columnsByCategory = new TreeMap<String, List<ObjectListViewColumn>>();
    	
    	// Requires columns to be set; the no-argument constructor leaves it null until setColumns
    	// is called.
    	for ( ObjectListViewColumn column : columns.values() ) {
    		String category = column.getCategory();
    		List<ObjectListViewColumn> columnsInCategory = columnsByCategory.get(category);
    		if ( columnsInCategory == null ) {
    			columnsInCategory = new ArrayList<ObjectListViewColumn>();
    			columnsByCategory.put(category, columnsInCategory);
    		}
    		columnsInCategory.add(column);
    	}
    	
    	for ( String category : columnsByCategory.keySet() ) {
    		List<ObjectListViewColumn> c = columnsByCategory.get(category);
    		Collections.sort(c);
    	}
    	
    	return columnsByCategory;
    }
    
    
    
    public void setColumns(Map<String, ObjectListViewColumn> columns) {
        this.columns = columns;
    }
    @Override
    public String toString() {
        return "ObjectListViewColumnsConfig [objectType=" + objectType + ", queryName=" + queryName
                + ", columns=" + columns + ", defaultColumns=" + defaultColumns
                + ", defaultSortColumn=" + defaultSortColumn + "]";
    }
   
   

}
