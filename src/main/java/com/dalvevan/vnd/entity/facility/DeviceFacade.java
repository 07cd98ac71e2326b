/*
 * Persistence facade for Device entities that also derives HTML summaries and utilization ratios
 * from a device's model and the items placed inside it. Port figures walk the placement tree
 * recursively: each nested Device adds its model's ports, and a port counts as used when any of
 * its assigned connectors appears in the device's A-side or Z-side matings, as checked by
 * isConnected. Slot figures only look at Card items placed directly in the device, grouped by slot
 * type name. Each HTML builder concatenates a head, one row per map entry and a footer, sending
 * free-text cells through escapeHtml.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.PortConnector;
import com.dalvevan.vfd.entity.model.PortConnectorAsg;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.entity.graphic.GraphicElement;
import com.dalvevan.vnd.entity.graphic.Icon;
import com.dalvevan.vnd.entity.network.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class DeviceFacade implements DeviceFacadeLocal
{
    private static final Logger log =
            Logger.getLogger(DeviceFacade.class);

    @PersistenceContext
    private EntityManager em;

    public DeviceFacade()
    {
    }

    @Override
    public Device create()
    {
        // This facade never persists a new Device; it only finds, lists, merges and reports on
        // existing ones.
        throw new UnsupportedOperationException("Device is an abstract class, " +
                                                "and cannot be created.");
    }

    @Override
    public Device find(Object id)
    {
        return em.find(Device.class, id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Device> findAll()
    {
        Query qry = em.createNamedQuery("Device.getAll");
        List<Device> list = qry.getResultList();
        // Collections.sort uses Device's natural ordering, which needs Device to be Comparable;
        // whatever order the named query returned is replaced.
        Collections.sort(list);
        return list;
    }

    @Override
    public Device edit(Device item)
    {
        return em.merge(item);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Device> findByName(String name, int maxItems, boolean ignoreCase)
    {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("Device.findByNameIgnoreCase");
        }
        else {
            q = em.createNamedQuery("Device.findByName");
        }
        // Zero or less means no limit. The limit is applied by the query before the in-memory
        // sort, so the rows kept are the first ones the query returns, not the first in Device
        // order.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<Device> list = q.getResultList();
        Collections.sort(list);
        return list;
    }

    @Override
    public String formatPortUtilizationSummaryProperty(String unusedVal, Device device)
    {
        String portTable = "Port Information \n";
        Map<String, PortTypeUtilization> portMap = new HashMap<>(50);
        portTable += getPortTableHead();
        // The map is filled in place; getPortUtilizationMap returns the same map it was given, so
        // the reassignment keeps the same object.
        portMap = getPortUtilizationMap(device, portMap);
        // A device with no model-described ports anywhere in its tree yields an empty string, not
        // an empty table with only a heading.
        if (portMap.isEmpty()) {
            return "";
        }
        // HashMap iteration gives the rows in no defined order.
        for (Map.Entry<String, PortTypeUtilization> entry : portMap.entrySet()) {
            String currentType = entry.getKey();
            PortTypeUtilization pu = entry.getValue();
            int currentTotal = pu.getCount();
            int currentUsed = pu.getUsed();
            // Example: a type with 8 ports of which 3 are mated gives free 5 and utilization
            // 37.50. Entries start with count 1 in addPortsToTypeMap, so the total here is at
            // least 1.
            int currentFree = currentTotal - currentUsed;
            double currentUtilization = 0.0;
            if (currentTotal > 0) {
                currentUtilization = ((double)currentUsed / (double)currentTotal) * 100;
            }
            // String.format without a locale uses the default locale, so the decimal separator in
            // the utilization cell can differ between servers.
            portTable +=
                    formatPortTableRow(currentType, Integer.toString(currentTotal), Integer.toString(currentFree),
                                       String.format("%.2f", currentUtilization));
        }
        portTable += getPortTableFooter();
        return portTable;
    }



    @SuppressWarnings("unused")
    @Override
    public String formatNodeListProperty(String data, Device device)
    {
        // Only nodes directly tied to this device are listed; an empty list returns an empty
        // string, so no heading or table is emitted.
        List<Node> nodes = device.getTiedNodes();
        if (nodes.isEmpty())
            return "";
        String table = "<hr/>Nodes\n" + getRestLinkTableHead();
        int id = 0;
        for (Node node: nodes) {
            String name = node.getName();
            // An unnamed node falls back to its class's simple name plus its id, for example
            // "Router #42" for a Router with id 42.
            if (name == null || name.isEmpty())
                name = node.getClass().getSimpleName() + " #" + node.getId();
            // Defaults to "Node" and takes the first non-empty symbol name among the node's Icon
            // graphic elements; other kinds of element are skipped.
            String symbol = "Node";
            for (GraphicElement ge: node.getGraphicElements()) {
                if (!(ge instanceof Icon))
                    continue;
                String s = ((Icon)ge).getSymbolName();
                if (s != null && !s.isEmpty()) {
                    symbol = s;
                    break;
                }
            }

            // The node key's string form becomes the row id, the navigation path segment and the
            // first cell's text.
            table += formatRestLinkTableRow(name, symbol, node.getKey().toString(), id);
            id++;
        }
        table += getRestLinkTableFooter();
        return table;
    }

    /**
     * Opens an outer one-row layout table with a left tooltip placeholder cell, then an inner
     * table whose tbody the rows fill; getRestLinkTableFooter closes these elements in reverse
     * order.
     */
    private String getRestLinkTableHead()
    {
        return "<table style=\"border:0px;border-collapse: collapse;margin:0px;border-spacing:0px;width:100%;\">" +
                "<tr>" +
                "<td style=\"vertical-align:top;border:0px\">" +
                "<div style='position:relative;'>" +
                "<div id='vmxtt_left' class='hide_ttblock vmxTooltip' style='position:absolute;top:0;'>Loading...</div><" +
                "/div>" +
                "</td>" +
                "<td style='width:99%'>" +
                "<table style='width:100%'>" +
                "<tbody>";
    }

    /**
     * Closes the inner tbody and table, adds the right tooltip placeholder cell, then closes the
     * outer row and table opened by getRestLinkTableHead.
     */
    private String getRestLinkTableFooter()
    {
        return "</tbody>" +
                "</table>" +
                "</td>" +
                "<td style=\"vertical-align:top;border:0px\">" +
                "<div style='position:relative;'>" +
                "<div id='vmxtt_right' class='hide_ttblock vmxTooltip' style='position:absolute;top:0;'>Loading...</div>" +
                "</div>" +
                "</td>" +
                "</tr>" +
                "</table>";
    }

    /**
     * Builds one clickable row that navigates to the designer path for the key. The display text
     * goes through escapeHtml, while the key is written as given into the row id, the onclick path
     * and the indicator cell.
     */
    private String formatRestLinkTableRow(String text, String type, String key, int id)
    {
        String row = "<tr class='vis-has-tooltip' "
                + "style='cursor:pointer;' symbol='layoutVisitor' onclick=\"cleanupTooltips();"
                + "location.href='/nrm/NetworkDesigner/" + key + "';\" "
                + "id='" + key + "' > ";
        row += "<td id='vmx_indicator_" + key + "' class='hide_ttcell' style=\"white-space:nowrap;\">" + key + "</td>";
        row += "<td style=\"white-space:nowrap;\">" + escapeHtml(text) + "</td>";
        row += "</tr>";
        return row;
    }

    /**
     * Replaces &, <, >, " and ' with entities. A null value becomes the text "null" through
     * String.valueOf. Example: a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
     */
    private static String escapeHtml(String value)
    {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String formatSlotUtilizationSummaryProperty(String unusedVal, Device device)
    {
        // The cast requires the model to be a DeviceModel, otherwise a ClassCastException is
        // thrown; a device with no model gives an empty string.
        DeviceModel dm = (DeviceModel) device.getModel();
        if (dm == null) {
            return "";
        }
        Set<SlotDescription> sds = dm.getSlots();
        // Totals per type come from the model's slot descriptions, so a type with no slots never
        // gets a row.
        Map<String, Integer> slotTypeMap = getSlotTypeMap(sds);
        if (slotTypeMap.isEmpty()) {
            return "";
        }
        // Used counts come only from cards placed directly in this device; slots inside nested
        // devices are not counted here.
        Map<String, Integer> usedSlotTypeMap = getUsedSlotTypeMap(device);
        String slotTable = "Slot Information\n";
        slotTable += getSlotTableHead();

        for (Map.Entry<String, Integer> entry : slotTypeMap.entrySet()) {
            String currentType = entry.getKey();
            Integer currentTotal = entry.getValue();
            // A type with no placed cards has no entry in usedSlotTypeMap, so its free count
            // equals its total and its utilization stays 0.00.
            Integer currentUsed = usedSlotTypeMap.get(currentType);
            Integer currentFree = currentTotal;
            Double currentUtilization = 0.0;
            if (null != currentUsed) {
                currentFree = currentTotal - currentUsed;
                // Example: total 4 and used 1 give free 3 and 25.00. Used types that the model
                // does not list are never shown, because the loop runs over the model's types.
                currentUtilization = (double)currentUsed / (double)currentTotal * 100;
            }
            slotTable +=
                    formatSlotTableRow(currentType, currentTotal.toString(), currentFree.toString(),
                                       String.format("%.2f", currentUtilization));
        }
        slotTable += getSlotTableFooter();
        return slotTable;
    }

    @Override
    public double slotUtilization(Device device)
    {
        double utilization = 0;
        int slotsInUse = 0;

        DeviceModel model = (DeviceModel) device.getModel();
        if (model == null) {
            return 0.0;
        }
        // The total comes from getSlotCount, while each directly placed Card adds 1 even if it
        // also takes a second slot. The result is a ratio, not a percentage: 2 cards in 8 slots
        // gives 0.25.
        int totalSlots = model.getSlotCount();
        for (VfdItemPlacement itemPlacement : device.getContent()) {
            VfdItem item = itemPlacement.getItem();
            if (item instanceof Card) {

            slotsInUse++;
            }
        }
        utilization = (totalSlots == 0) ? 0 : (double)slotsInUse / (double) totalSlots;
        return utilization;
    }


    @Override
    public Set<PortDescription> getPorts(Device device)
    {
        DeviceModel cm = (DeviceModel) device.getModel();
        // Returns null rather than an empty set when there is no model, so callers such as
        // numPortsInUse and addPortsToTypeMap test for null.
        return (cm == null) ? null : cm.getPorts();
    }

    @Override
    public Set<SlotDescription> getSlots(Device device)
    {
        DeviceModel cm = (DeviceModel) device.getModel();
        return (cm == null) ? null : cm.getSlots();
    }

    /*
     * returns all of the ports in the device and any cards/subcards
     */
    @Override
    public int getAllPortCount(Device device)
    {
        DeviceModel model = (DeviceModel) device.getModel();
        // A device without a model returns 0 before its contents are visited, so ports on cards
        // inside it are not counted either.
        if (model == null) {
            return 0;
        }
        // Declared ports of this model, plus a recursive count for every nested Device at any
        // depth, for example 24 + 2 cards of 4 gives 32.
        int totalPorts = model.getPortCount();
        for (VfdItemPlacement itemPlacement : device.getContent()) {
            VfdItem item = itemPlacement.getItem();
            if (item instanceof Device) {
                totalPorts += getAllPortCount((Device)item);
            }
        }
        return totalPorts;
    }


    @Override
    public boolean isConnected(Device d, Connector c)
    {
        // A-side matings are tested only against their A connector and Z-side matings only against
        // their Z connector, and equals decides the match; the first match ends the search.
        for(Mating m:d.getAMatings())
        {
            if(m.getAConnector().equals(c))
            {
                return true;
            }
        }
        for(Mating m:d.getZMatings())
        {
            if(m.getZConnector().equals(c))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public Equipment getConnectedEquipment(Device d, Connector c)
    {
        // Same search order as isConnected, but returns the equipment at the opposite end: a match
        // on the A side yields the Z equipment, and a match on the Z side yields the A equipment.
        // Returns null when no mating uses the connector.
        for(Mating m:d.getAMatings())
        {
            if(m.getAConnector().equals(c))
            {
                return m.getZEquipment();
            }
        }
        for(Mating m:d.getZMatings())
        {
            if(m.getZConnector().equals(c))
            {
                return m.getAEquipment();
            }
        }

        return null;
    }


    /**
     * Counts ports with a connected connector in this device and all nested devices. A port with
     * two mated connectors adds 1.
     */
    private int numPortsInUse(Device device)
    {
        int portsInUse = 0;
        for (VfdItemPlacement itemPlacement : device.getContent()) {
            VfdItem item = itemPlacement.getItem();
            if (item instanceof Device) {
                portsInUse += numPortsInUse((Device)item);
            }
        }
        // use the connector calculation in case this is not a port.
        Set<PortDescription> ports = getPorts(device);
        // Unlike getAllPortCount, a device without a model still adds its nested devices' counts,
        // because the recursion above runs before this check.
        if (ports == null) {
            return portsInUse;
        }
        for (PortDescription pd : ports) {
            List<PortConnectorAsg> asgs = new ArrayList<>(pd.getPortConnectorAsgs());
            for (PortConnectorAsg asg : asgs) {
                PortConnector pc = asg.getPortConnector();
                if (isConnected(device, pc)) {
                    portsInUse++;
                    break;
                }
            }
        }
        return portsInUse;
    }

    @Override
    public double portUtilization(Device device)
    {
        double utilization = 0;
        // Both the numerator and the denominator recurse through nested devices; 6 ports in use
        // out of 24 gives 0.25, a ratio rather than a percentage.
        int portsInUse = numPortsInUse(device);
        int totalPorts = getAllPortCount(device);
        utilization = (totalPorts == 0) ? 0 : (double) portsInUse / (double) totalPorts;
        return utilization;
    }

    /**
     * creates the head of the slot type table
     */
    private String getSlotTableHead()
    {
        return "<table><thead>" +
                    "<tr><th>Type</th><th>Total</th><th>Free</th><th>Utilization</th></tr>" +
                "</thead>" + "<tbody>";
    }

    private String getSlotTableFooter()
    {
        return "</tbody></table>";
    }

    /**
     * Same four columns as the slot table; both row builders must emit four cells in this order.
     */
    private String getPortTableHead()
    {
        return "<table><thead>" +
                    "<tr><th>Type</th><th>Total</th><th>Free</th><th>Utilization</th></tr>" +
                "</thead>" + "<tbody>";
    }

    private String getPortTableFooter()
    {
        return "</tbody></table>";
    }

    /**
     * Only the type cell is escaped; the three numeric strings are inserted as given.
     */
    private String formatPortTableRow(String type, String total, String free, String utilization)
    {
        String row = "<tr>";

        row += "<td>" + escapeHtml(type) + "</td>";
        row += "<td class='number'>" + total + "</td>";
        row += "<td class='number'>" + free + "</td>";
        row += "<td class='number'>" + utilization + "</td>";

        row += "</tr>";
        return row;

    }

    private String formatSlotTableRow(String type, String total, String free, String utilization)
    {
        String row = "<tr>";

        row += "<td>" + escapeHtml(type) + "</td>";
        row += "<td class='number'>" + total + "</td>";
        row += "<td class='number'>" + free + "</td>";
        row += "<td class='number'>" + utilization + "</td>";

        row += "</tr>";
        return row;

    }

    /**
     * Generate the slot information map for the given slot descriptions. The key of the map is the slot type.
     */
    private Map<String, Integer> getSlotTypeMap(Set<SlotDescription> sds)
    {
        Map<String, Integer> slotMap = new HashMap<>(20);

        for (SlotDescription slotDesc : sds) {
            String slotType = slotDesc.getType().getName();
            // Example: slot types A, A, B produce {A=2, B=1}.
            Integer typeCount = slotMap.get(slotType);
            if (typeCount != null) {
                typeCount = typeCount + 1;
            }
            else {
                typeCount = new Integer(1);
            }
            slotMap.put(slotType, typeCount);
        }

        return slotMap;
    }

    /**
     * Create a map of slot type to number used.
     */
    private Map<String, Integer> getUsedSlotTypeMap(Device device)
    {
        Map<String, Integer> usedSlotTypeMap = new HashMap<>(20);

        for (VfdItemPlacement itemPlacement : device.getContent()) {
            VfdItem item = itemPlacement.getItem();
            // Only Card items count, and the cast below requires each card's placement to be a
            // DevicePlacement.
            if (item instanceof Card) {
                Card card = (Card)item;
                card.getModel().getLibraryReference();
                DevicePlacement dp = (DevicePlacement)itemPlacement;
                // A card adds 1 for its first slot's type and another 1 for its second slot's type
                // when it has one, so a card spanning two A slots adds 2 to A.
                String currentSlotType = dp.getFirstSlot().getType().getName();

                if (null != currentSlotType) {
                    Integer count = usedSlotTypeMap.get(currentSlotType);
                    if (count != null) {
                        count = count + 1;
                    }
                    else {
                        count = new Integer(1);
                    }
                    usedSlotTypeMap.put(currentSlotType, count);
                    if (null != dp.getSecondSlot()) {
                        currentSlotType = dp.getSecondSlot().getType().getName();
                        count = usedSlotTypeMap.get(currentSlotType);
                        if (count != null) {
                            count = count + 1;
                        }
                        else {
                            count = new Integer(1);
                        }
                        usedSlotTypeMap.put(currentSlotType, count);
                    }

                }
            }
        }

        return usedSlotTypeMap;
    }

    /**
     * Container class to measure the various statistics around port utilization.
     */
    private class PortTypeUtilization
    {
        /**
         * count is the number of port descriptions of one type; used is the number of them with a
         * connected connector.
         */
        private int count;
        private int used;
        private String type;

        /**
         * addPortsToTypeMap creates each entry with count 1 and used 0; later port descriptions of
         * the same type raise the count through addCount, and mated ones raise used through
         * addUsed.
         */
        PortTypeUtilization(String type, int count, int used)
        {
            this.type = type;
            this.count = count;
            this.used = used;
        }

        public int getCount()
        {
            return this.count;
        }

        public void addCount()
        {
            this.count++;
        }

        public String getType()
        {
            return this.type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        public int getUsed()
        {
            return this.used;
        }

        public void addUsed()
        {
            this.used++;
        }

    }

    /**
     * Depth first: this device's ports are added before each nested Device's, all into the one
     * shared map, which is returned unchanged as an object. Children are visited even when this
     * device has no model.
     */
    private Map<String, PortTypeUtilization> getPortUtilizationMap(Device dev,
                                                                               Map<String, PortTypeUtilization> portMap)
    {
        // get the ports that are part of this device.
        portMap = addPortsToTypeMap(portMap, dev);
        // need to look for cards being used as well.
        for (VfdItemPlacement itemPlacement : dev.getContent()) {
            VfdItem item = itemPlacement.getItem();
            if (item instanceof Device) {
                Device child = (Device)item;
                portMap = getPortUtilizationMap(child, portMap);
            }
        }

        return portMap;
    }


    private Map<String, PortTypeUtilization> addPortsToTypeMap(Map<String, PortTypeUtilization> portMap, Device device)
    {
        // a device without a model has no ports
        Set<PortDescription> ports = getPorts(device);
        if (ports == null) {
            return portMap;
        }
        for (PortDescription pd : ports) {
            // The key is the combined types string, so ports whose type strings are the same share
            // one row; two ports "X" with one of them mated give count 2 and used 1.
            String portType = pd.getTypesAsString();
            PortTypeUtilization pu = portMap.get(portType);
            if (pu != null) {
                pu.addCount();
            }
            else {
                pu = new PortTypeUtilization(portType, 1, 0);
            }
            // Needed for a newly created entry; for an existing one it stores the same object
            // again.
            portMap.put(portType, pu);

            List<PortConnectorAsg> asgs = new ArrayList<>(pd.getPortConnectorAsgs());
            for (PortConnectorAsg asg : asgs) {
                PortConnector pc = asg.getPortConnector();
                // Counted per port, so a port with several mated connectors adds 1 to used.
                if (isConnected(device, pc)) {
                    pu.addUsed();
                    break;
                }
            }

        }
        return portMap;
    }
}
