/*
 * Stateless EJB that looks up junction arrays through JPA and reports how their ports are used.
 * The lookup methods run named queries on the injected EntityManager, and the array lists they
 * return are sorted by the entity's natural order. The utilization methods take the grid size and
 * junction set from the array's model, then match each junction's front or back connector against
 * the array's matings. The summary method counts total and connected ports for each front/back
 * connector type pair in a map, then renders one HTML table for each map entry.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.vfd.entity.equipment.CableJunctionArrayMating;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.JunctionArray;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.Junction;
import com.dalvevan.vfd.entity.model.JunctionArrayModel;
import com.dalvevan.vfd.entity.model.JunctionConnector;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class JunctionArrayFacade implements JunctionArrayFacadeLocal {
    @PersistenceContext
    private EntityManager em;

    /**
     * Always throws, so junction arrays are never created through this facade.
     */
    public JunctionArray create() 
    {
        throw new UnsupportedOperationException(
                "JunctionArray is an abstract class, and cannot be created.");
    }

    public JunctionArray find(Object id) {
        // Returns null when no row has this id.
        return em.find(JunctionArray.class, id);
    }

    public List<JunctionArray> findAll() {
        Query qry = em.createNamedQuery("JunctionArray.getAll");
        List<JunctionArray> list = qry.getResultList();
        // Sorts the query's result list in place, so the order comes from JunctionArray's
        // compareTo rather than from the database.
        Collections.sort(list);
        return list;
    }

    public JunctionArray edit(JunctionArray item) {
        // merge returns a managed copy and the passed item stays detached, so callers should keep
        // using the returned instance.
        return em.merge(item);
    }

    public List<JunctionArray> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("JunctionArray.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("JunctionArray.findByName");
        }
        // A maxItems of zero or less leaves the result unbounded. The cap is applied by the query
        // before sorting, so it keeps whichever rows the query yields first.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<JunctionArray> list = q.getResultList();
        Collections.sort(list);
        return list;
    }
    
    @Override
    public int getJunctionCount(JunctionArray junctionArray){
    	// The count comes from the model's grid size, not from the junction set: 4 rows by 6
    	// columns gives 24 even if fewer junctions are stored.
    	int cols = junctionArray.getModel().getNumColumns();
    	int rows = junctionArray.getModel().getNumRows();
    	return rows * cols;
    }
    
    @Override
    public Set<Junction> getJunctions(JunctionArray junctionArray){
    	return junctionArray.getModel().getJunctions();
    }

    @Override
    public double FrontPortUtilization(JunctionArray junctionArray) {
        double utilization = 0;
        int portsInUse = 0;
        // The denominator is the grid size from getJunctionCount. If that is zero, the double
        // division below gives NaN or infinity rather than throwing.
        int totalPorts = getJunctionCount(junctionArray);
        Set<Mating> am = junctionArray.getAllMatings();
        Set<Junction> junctions = getJunctions(junctionArray);
        // Each junction is checked against every mating, so the cost grows with junctions times
        // matings. Only cable-to-array matings count, and each end whose connector compares equal
        // to this junction's front connector adds one.
        for (Junction junc : junctions) {
            JunctionConnector jc = junc.getConnectorOnFace(Face.FRONT);
            for (Mating m : am) {
                if (m instanceof CableJunctionArrayMating) {
                    if (m.getAConnector() instanceof JunctionConnector && jc.compareTo(m.getAConnector()) == 0) {
                        portsInUse++;
                    }
                    if (m.getZConnector() instanceof JunctionConnector && jc.compareTo(m.getZConnector()) == 0) {
                        portsInUse++;
                    }
                }
            }
        }
        // Gives a fraction, not the percentage the summary table prints: 6 matched ends on a
        // 24-port grid gives 0.25.
        utilization = (double) portsInUse / totalPorts;
        return utilization;
    }

    @Override
    public double BackPortUtilization(JunctionArray junctionArray) {
        double utilization = 0;
        int portsInUse = 0;
        int totalPorts = getJunctionCount(junctionArray);
        Set<Mating> am = junctionArray.getAllMatings();
        Set<Junction> junctions = getJunctions(junctionArray);
        for (Junction junc : junctions) {
            JunctionConnector jc = junc.getConnectorOnFace(Face.BACK);
            for (Mating m : am) {
                if (m instanceof CableJunctionArrayMating) {
                    if (m.getAConnector() instanceof JunctionConnector && jc.compareTo(m.getAConnector()) == 0) {
                        portsInUse++;
                    }
                    if (m.getZConnector() instanceof JunctionConnector && jc.compareTo(m.getZConnector()) == 0) {
                        portsInUse++;
                    }
                }
            }
        }
        utilization = (double) portsInUse / totalPorts;
        return utilization;
    }

    @Override
    public String formatJunctionArrayUtilizationSummaryProperty(String unusedVal, JunctionArray junctionArray) {
        String portTable = "Port Information\n";
        Map<String, JunctionArrayTypeUtilization> portMap = new HashMap<String, JunctionArrayTypeUtilization>(50);
        // The map is filled in place for each connector type pair. HashMap iteration gives the
        // tables below no fixed order.
        portMap = getJunctionUtilizationMap(junctionArray, portMap);
       
        //Iterate over portMap and print information for all port types
        for (Map.Entry<String, JunctionArrayTypeUtilization> entry : portMap.entrySet())
        {
            JunctionArrayTypeUtilization ju = entry.getValue();
            String currentFrontType = ju.getFrontType();
            String currentBackType = ju.getBackType();
            int currentFrontTotal  = ju.getFrontCount();
            int currentBackTotal  = ju.getBackCount();
            int currentFrontUsed = ju.getFrontUsed();
            int currentBackUsed = ju.getBackUsed();
            int currentFrontFree = currentFrontTotal - currentFrontUsed;
            int currentBackFree = currentBackTotal - currentBackUsed;
            double currentFrontUtilization = 0.0;
            double currentBackUtilization = 0.0;
            // A percentage is only computed for a non-zero total, so an empty side prints 0.00; 3
            // of 12 ports used prints 25.00, with 9 free.
            if (currentFrontTotal > 0) {
            	currentFrontUtilization = (double)currentFrontUsed/currentFrontTotal * 100;
            } 
            if (currentBackTotal > 0) {
            	currentBackUtilization = (double)currentBackUsed/currentBackTotal * 100;
            } 
            //Generate table information
            portTable += getJunctionTableHead();
            portTable += formatJunctionTableRow(currentFrontType, 
                                                Integer.toString(currentFrontTotal),
                                                Integer.toString(currentFrontFree),
                                                String.format("%.2f", currentFrontUtilization));
            portTable += formatJunctionTableRow(currentBackType, 
                                                Integer.toString(currentBackTotal),
                                                Integer.toString(currentBackFree),
                                                String.format("%.2f", currentBackUtilization));
            portTable += getJunctionTableFooter();
        }
        return portTable;
    }
    
    private String getJunctionTableHead()
    {
        return "<table><thead><tr><th>Type</th><th>Total</th><th>Free</th><th>Utilization</th></tr></thead><tbody>";
    }
    
    private String getJunctionTableFooter()
    {
        return "</tbody></table>";
    }
    
    private String formatJunctionTableRow(String type, String total, String free, String utilization){
        String row = "<tr>";
            row += "<td>"+type+"</td>";
            row += "<td class='number'>"+total+"</td>";
            row += "<td class='number'>"+free+"</td>";
            row += "<td class='number'>"+utilization+"</td>";
            row += "</tr>";
            return row;
    }
    
    /**
     * Delegates to addJunctionsToTypeMap; the passed map is filled in place and is also returned.
     */
    private Map<String, JunctionArrayTypeUtilization> getJunctionUtilizationMap(JunctionArray jArray, Map<String, JunctionArrayTypeUtilization> junctionMap) {
    	junctionMap = addJunctionsToTypeMap(junctionMap, jArray);
    	return junctionMap;
	}
    
    private Map<String, JunctionArrayTypeUtilization> addJunctionsToTypeMap(Map<String, JunctionArrayTypeUtilization> junctionMap, JunctionArray jArray) {
    	JunctionArrayModel jModel = jArray.getModel();
    	Set<Junction> junctions = jModel.getJunctions();
    	//Loop through all junctions, increasing their "overall total port count" count and if connected, the used port count
        for (Junction junction: junctions)
        {
        	String frontType = junction.getConnectorOnFace(Face.FRONT).getConnectorType().getName();
        	String backType = junction.getConnectorOnFace(Face.BACK).getConnectorType().getName();
        	// The key joins the two type names with no separator, so front LC and back SC give
        	// LCSC.
        	String key = frontType + backType;
        	JunctionArrayTypeUtilization ju = junctionMap.get(key);
        	// A new pair starts at one front and one back port with none used. Each later junction
        	// of the same pair adds one to both totals.
        	if (null == ju)
            {
                ju = new JunctionArrayTypeUtilization(frontType, backType, 1,1,0,0);
            } else
            {
                ju.addFrontCount();
                ju.addBackCount();
            }
        	
        	JunctionConnector jcf = junction.getConnectorOnFace(Face.FRONT);
        	JunctionConnector jcb = junction.getConnectorOnFace(Face.BACK);
            
        	// Used counts come from isConnected, which matches any A- or Z-side mating, not only
        	// the cable matings the ratio methods count.
        	if (isConnected(jArray, jcf)) {
        		ju.addFrontUsed();
        	}
        	
        	if (isConnected(jArray, jcb)) {
        		ju.addBackUsed();
        	}
            // The put is needed for a newly created entry; for an existing entry it stores the
            // same object again.
            junctionMap.put(key, ju);
        }
        return junctionMap;
    }
    
    @Override
    public boolean isConnected(JunctionArray junctionArray, Connector connector) {
    	// Checks A-side matings by their A connector, then Z-side matings by their Z connector,
    	// using equals. The first match returns true; false means the connector appears in neither
    	// set.
    	for (Mating m: junctionArray.getAMatings()) {
    		if (m.getAConnector().equals(connector)) {
    			return true;
    		}
    	}
 
    	for (Mating m : junctionArray.getZMatings()) {
    		if (m.getZConnector().equals(connector)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    @Override
    public Equipment getConnectedEquipment(JunctionArray junctionArray, Connector connector) {
    	if (null != junctionArray) {
	    	for (Mating m: junctionArray.getAMatings()) {
	    		// Returns the equipment at the opposite end: a match on the A connector gives the
	    		// Z equipment, and below, a match on the Z connector gives the A equipment. A-side
	    		// matings are searched first and the first hit wins. A null array gives null.
	    		if (m.getAConnector().equals(connector)) {
	    			return m.getZEquipment();
	    		}
	    	}
	 
	    	for (Mating m : junctionArray.getZMatings()) {
	    		if (m.getZConnector().equals(connector)) {
	    			return m.getAEquipment();
	    		}
	    	}
    	}
    	return null;
    }
    
    /**
     * Tally for one connector type pair, read only by the summary. Totals grow through
     * addFrontCount and addBackCount, and connections through addFrontUsed and addBackUsed.
     */
    private class JunctionArrayTypeUtilization{
        
    	private int frontCount, backCount, frontUsed, backUsed;
        private String frontType;
        private String backType;

        JunctionArrayTypeUtilization(String frontType, String backType, int frontCount, int backCount, int frontUsed, int backUsed)
        {
            this.frontType = frontType;
            this.frontCount = frontCount;
            this.frontUsed = frontUsed;
            this.backType = backType;
            this.backCount = backCount;
            this.backUsed = backUsed;
        }
        public int getFrontCount(){
            return frontCount;
        }

        public void addFrontCount(){
            this.frontCount++;
        }

        public int getBackCount(){
            return backCount;
        }
        public void addBackCount(){
            this.backCount++;
        }
        public String getFrontType()
        {
            return frontType;
        }
        public void setFrontType(String type)
        {
            this.frontType = type;
        }
        public String getBackType()
        {
            return backType;
        }
        public int getFrontUsed()
        {
            return frontUsed;
        }
        public int getBackUsed()
        {
            return backUsed;
        }
        public void addFrontUsed()
        {
            this.frontUsed++;
        }
        public void addBackUsed()
        {
            this.backUsed++;
        }
    }
}
