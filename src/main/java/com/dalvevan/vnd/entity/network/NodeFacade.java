/*
 * Stateless EJB for Node entities: creation in the sketch life-cycle state, lookups by name, type
 * and NCM device key, allocation of interface numbers, and HTML listing of the devices tied to a
 * node. formatDeviceListProperty builds its markup from three private helpers called in a fixed
 * order, head then one row per device then footer, because the head leaves a nested table and a
 * cell open that only the footer closes.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateFacadeLocal;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Session Bean implementation class NodeFacade
 */
@Stateless(name="NodeFacade")
public class NodeFacade implements NodeFacadeLocal {

	private static final Logger log = Logger.getLogger(NodeFacade.class);

	@PersistenceContext
	private EntityManager em;

	// SLSB
	@EJB private LifeCycleStateFacadeLocal lifeCycleStateFacade;

	@Override
	public Node create() {
		Node node = new Node();
		// Every new node starts in the sketch state looked up from lifeCycleStateFacade, and this
		// is set before persist.
		node.setLifeCycleState(lifeCycleStateFacade.findSketchState());

		em.persist( node );
		return node;
	}

	@Override
	public Node edit(Node node) {
		return em.merge(node);
	}

	@Override
	public Node find(Object id) {
		return em.find(Node.class, id);
	}

	@Override
	public List<Node> findAll() {
		Query qry = em.createNamedQuery("Node.getAll");
		return qry.getResultList();
	}

	@Override
	public List<String> findAllNodeTypes() {
		Query qry = em.createNamedQuery("Node.getAllNodeTypes");
		return qry.getResultList();
	}

	@Override
	public List<Node> findByName(String name, int maxItems, boolean ignoreCase) {
		// ignoreCase chooses between two named queries; whether the match is exact or partial
		// depends on those queries.
		Query q;
		if(ignoreCase)
			q = em.createNamedQuery("Node.findByNameIgnoreCase");
		else
			q = em.createNamedQuery("Node.findByName");
		// maxItems caps the number of rows returned.
		q.setMaxResults(maxItems);
		q.setParameter("nodeName", name);
		List<Node> list = q.getResultList();
		log.debug("findByName: found "+list.size()+" results for name "+name);
		return list;
	}

	@Override
	public long getNextInterfaceNumber(final Node node) {

		if(node==null) {
			log.error("getNextInterfaceNumber called without a node");
			throw new IllegalArgumentException("getNextInterfaceNumber without a node");
		}

		// Takes the highest internal interface number already used on this node; max returns null
		// when the node has no interfaces.
		Query q = em.createQuery("select max(nif.ifNumber_internal) from NetworkInterface as nif where nif.node = :node");
		q.setParameter("node", node);
		Long number = (Long)q.getSingleResult();
		// Next number is highest plus one, never below 1000: no interfaces gives null, then 0,
		// then 1000; a highest of 20 gives 21, raised to 1000; a highest of 1005 gives 1006.
		long nextNumber = (number==null) ? 0 : (number+1);
		if(nextNumber<1000)
			nextNumber = 1000;
		return nextNumber;
	}

	@Override
	public String formatDeviceListProperty(String data, Node node) {

		// The data argument is not read; the output depends only on the node's tied devices.
		List<Device> devices = node.getTiedDevices();

		// A node with no tied devices yields an empty string, not an empty table.
		if(devices.isEmpty()) {
			return "";
		}

		String table = "<hr/><b>Devices</b>\n"+getRestLinkTableHead();
		int id = 0;
		for (Device device : devices) {
			String name = device.getName();
			// A device with no name is labelled by class and id, e.g. "Router #42".
			if(name==null||name.isEmpty())
				name = device.getClass().getSimpleName()+" #"+device.getId();
			// Each row shows the device key, links to it, and shows the escaped name.
			table += formatRestLinkTableRow(name,
				device.getClass().getSimpleName(),
				device.getKey().toString(),
				id);
			id++;
		}

		table+=getRestLinkTableFooter();

		return table;
	}

	private String getRestLinkTableHead() {
		return		"<table style=\"border:0px;border-collapse: collapse;margin:0px;border-spacing:0px;width:100%;\">"+
					"<tr>" +
					// Left hand side of panel
					"<td style=\"vertical-align:top;border:0px\">"+
					"<div style='position:relative;'>" +
					"<div id='vmxtt_left' class='hide_ttblock vmxTooltip' style='position:absolute;top:0;'>"+
					// Tooltip is inserted here.
					"Loading..."+
					"</div></div>"+
					"</td>" +
					// Link-table.
					"<td style='width:99%'><table style='width:100%'><tbody>";
	}

	private String getRestLinkTableFooter() {
		return "</tbody></table></td>" +
		// Right hand side of panel.
		"<td style=\"vertical-align:top;border:0px\">"+
		"<div style='position:relative;'>"+
		"<div id='vmxtt_right' class='hide_ttblock vmxTooltip' style='position:absolute;top:0;'>"+
		// Tooltip is inserted here.
		"Loading..."+
		"</div></div>"+
		"</td>" +
		"</tr>" +
		"</table>";
	}

	private String formatRestLinkTableRow(String nameText, String nameSymbol, String destinationKey,
			int id) {
		// The row and its key cell take ids built from the device key, and the row's click
		// navigates to a path ending in that key.
		String rid = "vmx_indicator_" ;

		String row = "<tr class='vis-has-tooltip' style='cursor:pointer;' symbol='Chassis' onclick=\"cleanupTooltips();location.href='/nrm/FacilitiesDesigner/" + destinationKey + "';\" "+
				"id='"+destinationKey+"' > ";
		row += "<td id='"+rid+destinationKey+"' class='hide_ttcell' style=\"white-space:nowrap;\">"+destinationKey+"</td>";
		row += "<td style=\"white-space:nowrap;\">"+escapeHtml(nameText)+"</td>";
		row += "</tr>";

		return row;
	}

	// escapes markup characters so device names render as plain text
	private static String escapeHtml(String text) {
		// Null passes through as null; each of & < > " ' becomes an entity, e.g. a<b becomes
		// a&lt;b.
		if(text==null)
			return null;
		// Starts at the input's length and grows as entities are appended.
		StringBuilder sb = new StringBuilder(text.length());
		for(int i=0; i<text.length(); i++) {
			char c = text.charAt(i);
			switch(c) {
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
	public Node findByNcmDeviceKey(String ncmDeviceKey) {
	    // If several nodes share the key, the first row returned is used; no match gives null.
	    Query q = em.createNamedQuery("Node.findByNcmDeviceKey");
	    q.setParameter("ncmDeviceKey", ncmDeviceKey);
	    List<Node> list = q.getResultList();
	    if(list.isEmpty()) {
	        return null;
	    } else {
	        return list.get(0);
	    }
	}

}
