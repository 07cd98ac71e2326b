/*
 * Shared string constants for the circuit layer: per-entity lists of search keys, names of UI
 * value editors and a map that picks an editor from an attribute type, tree cell content and
 * subtree status words, occupancy labels, and label and href pairs for application links. Every
 * member is static and set once at class load, the editor map by the static initializer.
 */
package com.dalvevan.vnd.circuit;

import com.dalvevan.api.mixin.AttrDef;

import java.util.HashMap;
import java.util.Map;

public class CircuitLogicConstants {

    /**
     * Each key ends in a colon; these 26 are the 21 link keys plus circuit-id:, circuit-type:,
     * customer:, loc-a: and loc-z:.
     */
    static public final String[] CIRCUIT_SEARCH_TAGS = {
          "bandwidth:",
          "capability:",
          "circuit-id:",
          "circuit-type:",
          "classification:",
          "cloud:",
          "customer:",
          "gui-category:",
          "hostname:",
          "in-service:",
          "lifecycle:",
          "loc-a:",
          "loc-z:",
          "name:",
          "node-desc:",
          "oversubscription:",
          "project-id:",
          "project-name:",
          "project-owner:",
          "protocol:",
          "shared-to:",
          "task-name:",
          "task-person:",
          "type:",
          "vlan-number:",
          "wavelength:"
      };

    /**
     * Like every array here, sorted in ASCII order, so a hyphenated key comes before the bare key
     * with the same stem: plan-id: precedes plan: because '-' sorts below ':'. Dimension keys come
     * in -imp and -met pairs for depth, height and width.
     */
    static public final String[] DEVICE_SEARCH_TAGS = {
          "classification:",
          "depth-imp:",
          "depth-met:",
          "gui-category:",
          "height-imp:",
          "height-met:",
          "in-service:",
          "lifecycle:",
          "long-side:",
          "name:",
          "num-ports:",
          "num-slots:",
          "plan-id:",
          "plan:",
          "project-id:",
          "project-name:",
          "project-owner:",
          "shared-to:",
          "short-side:",
          "spec-desc:",
          "spec-id:",
          "spec-name:",
          "spec-version:",
          "task-name:",
          "task-person:",
          "type:",
          "width-imp:",
          "width-met:"
      };

    /**
     * The shortest non-empty list, 13 keys, holding plan-id: and plan: but none of the network
     * keys such as bandwidth: or protocol:.
     */
    static public final String[] PLAN_SEARCH_TAGS = {
          "classification:",
          "elevation:",
          "gui-category:",
          "name:",
          "plan-id:",
          "plan:",
          "project-id:",
          "project-name:",
          "project-owner:",
          "shared-to:",
          "task-name:",
          "task-person:",
          "type:"
      };
    
    /**
     * Node keys add addr:, node-type:, site-id: and site: to the shared classification, project
     * and task keys.
     */
    static public final String[] NODE_SEARCH_TAGS = {
          "addr:",
          "capability:",
          "classification:",
          "cloud:",
          "gui-category:",
          "hostname:",
          "in-service:",
          "lifecycle:",
          "name:",
          "node-desc:",
          "node-type:",
          "project-id:",
          "project-name:",
          "project-owner:",
          "shared-to:",
          "site-id:",
          "site:",
          "task-name:",
          "task-person:",
          "type:"
      };

    /**
     * Zero-length rather than null, so a loop over port keys runs no times and needs no null
     * check.
     */
    static public final String[] PORT_SEARCH_TAGS = {};

    /**
     * The only list with if-desc:, if-number:, node-id: and vlan-enabled:.
     */
    static public final String[] INTERFACE_SEARCH_TAGS = { 
          "addr:",
          "bandwidth:",
          "capability:",
          "classification:",
          "cloud:",
          "gui-category:",
          "hostname:",
          "if-desc:",
          "if-number:",
          "in-service:",
          "lifecycle:",
          "name:",
          "node-desc:",
          "node-id:",
          "oversubscription:",
          "project-id:",
          "project-name:",
          "project-owner:",
          "protocol:",
          "shared-to:",
          "task-name:",
          "task-person:",
          "type:",
          "vlan-enabled:",
          "vlan-number:",
          "wavelength:"
      };  
    
    /**
     * Exactly the node keys minus addr:, in-service:, lifecycle:, node-type:, site-id: and site:,
     * leaving 14.
     */
    static public final String[] SITE_SEARCH_TAGS = { 
          "capability:",
          "classification:",
          "cloud:",
          "gui-category:",
          "hostname:",
          "name:",
          "node-desc:",
          "project-id:",
          "project-name:",
          "project-owner:",
          "shared-to:",
          "task-name:",
          "task-person:",
          "type:"
      };  
    
    /**
     * Shares bandwidth:, protocol:, vlan-number: and wavelength: with the circuit and interface
     * lists.
     */
    static public final String[] LINK_SEARCH_TAGS = {
          "bandwidth:",
          "capability:",
          "classification:",
          "cloud:",
          "gui-category:",
          "hostname:",
          "in-service:",
          "lifecycle:",
          "name:",
          "node-desc:",
          "oversubscription:",
          "project-id:",
          "project-name:",
          "project-owner:",
          "protocol:",
          "shared-to:",
          "task-name:",
          "task-person:",
          "type:",
          "vlan-number:",
          "wavelength:"
      };

    static public final String PROTOCOL_TAG_UNKNOWN = "Unknown";

    // valid editors on UI
    static public final String PICK_LIST_EDITOR = "pickListEditor";
    static public final String DATE_EDITOR = "dateEditor";
    static public final String INT_EDITOR = "intEditor";
    static public final String FLOAT_EDITOR = "floatEditor";
    static public final String BOOLEAN_EDITOR = "boolEditor";
    static public final String STRING_EDITOR = "strEditor";


    //Mapping from AttrDef types to valid editors
    public static Map<AttrDef.Type, String> EDITOR_MAP = null;
    static {
        // Only DATETIME, INT, FLOAT, BOOL and STRING get an editor; for any other type HashMap.get
        // returns null, and the pick-list editor is never a value here, so callers must handle a
        // missing mapping.
        EDITOR_MAP = new HashMap<AttrDef.Type, String>();
        EDITOR_MAP.put(AttrDef.Type.DATETIME, DATE_EDITOR);
        EDITOR_MAP.put(AttrDef.Type.INT, INT_EDITOR);
        EDITOR_MAP.put(AttrDef.Type.FLOAT, FLOAT_EDITOR);
        EDITOR_MAP.put(AttrDef.Type.BOOL, BOOLEAN_EDITOR);
        EDITOR_MAP.put(AttrDef.Type.STRING, STRING_EDITOR);
    }

    //Different types of tree cell display content
    static public final String CONTENT_FULL = "full";
    /**
     * getChannelsPaginated compares its content argument with this same literal: "display" yields
     * lightweight BaseChannelDto entries, while any other value, "full" included, yields complete
     * ChannelDto entries.
     */
    static public final String CONTENT_DISPLAY = "display";

    //Different types of subtree cell status
    static public final String SUBTREE_STATUS_OPEN = "open";
    /**
     * Open, shut and empty are the three subtree states defined here.
     */
    static public final String SUBTREE_STATUS_SHUT = "shut";
    static public final String SUBTREE_STATUS_EMPTY = "empty";

    /* constants in different occupancy states for ports and interfaces */
    static public final String STRUCTURE_LABEL_VACANT = "Vacant";
    /**
     * Paired with the vacant label above to mark whether a port or interface is taken.
     */
    static public final String STRUCTURE_LABEL_OCCUPIED = "Occupied";

    /* Labels for available possible terminations */
    static public final String STRUCTURE_LABEL_AVAILABLE = "<available>";

    //Generic Node Marker
    static public final String NODE_TYPE_GENERIC_NODE = "Node";

    // TODO, move the following constants to a central location

    /* tasks related constants */
    static public final String APPLICATION_VFD_LABEL = "Facility Designer";
    /**
     * Each href passes the target path to the same redirect endpoint as its url query parameter
     * and is paired with the label just above it.
     */
    static public final String APPLICATION_VFD_HREF = "/nrm-circuit/redirect?url=/nrm/vfd/MainPage.iface";

    static public final String APPLICATION_VND_LABEL = "Network Designer";
    static public final String APPLICATION_VND_HREF = "/nrm-circuit/redirect?url=/nrm/vnd/MainPage.iface";

    static public final String APPLICATION_LIBEDIT_LABEL = "Equipment Library";
    static public final String APPLICATION_LIBEDIT_HREF = "/nrm-circuit/redirect?url=/nrm/libedit/main.iface";

    static public final String APPLICATION_NCM_LABEL = "Network Discovery Manager";
    static public final String APPLICATION_NCM_HREF = "/nrm-circuit/redirect?url=/ncm/manager";

    static public final String APPLICATION_REPORTS_LABEL = "Reports";
    static public final String APPLICATION_REPORTS_HREF = "/nrm-circuit/redirect?url=/ReportWiki/rpt-Reports.html";

}
