package com.dalvevan.vfd;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.JunctionArray;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vfd.entity.equipment.Path;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.equipment.RacewayPath;
import com.dalvevan.vfd.entity.equipment.VerticalRaceway;
import com.dalvevan.vfd.entity.facility.Elevation;
import com.dalvevan.vfd.entity.facility.IRaceway;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.Region;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.CableConnector;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.Junction;
import com.dalvevan.vfd.entity.model.JunctionConnector;
import com.dalvevan.vfd.entity.model.PortConnector;
import com.dalvevan.vfd.entity.model.PortConnectorAsg;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.placement.CablePlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vfd.polygon.PolygonCalc;
import com.dalvevan.vfd.polygon.PolylineTransition;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.entity.facility.ElevationFacadeLocal;
import com.dalvevan.vnd.entity.facility.PathFacadeLocal;
import com.dalvevan.vnd.entity.facility.RegionFacadeLocal;
import com.dalvevan.vnd.entity.network.IfDeviceTie;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkCableTie;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

/**
 * Stateless bean answering cable, raceway, mating and port queries by entity key. Lookups that do
 * not match the expected type return null or "N/A".
 */
@Stateless
public class VfdCommands implements VfdCommandsLocal {

	private static final Logger log = Logger.getLogger(VfdCommands.class);

	@EJB private RegionFacadeLocal regionFacade;
	@EJB private ElementDesignerLocal elementDesignerBean;
	@EJB private ElevationFacadeLocal elevationFacade;
	@EJB private PluginRegistryLocal pluginRegistry;
	@EJB private CableRouterLocal cableRouter;
	@EJB private RacewayAnalysisLocal racewayAnalysis;
	@EJB private PolygonCalc polygonCalc;
	@EJB private PathFacadeLocal pathFacade;

	/**
	 * Builds the views-tree path root-first by recursing through containers. Items that are hidden
	 * from the tree are left out, but their ancestors are still included. Containment must be
	 * acyclic or the recursion never ends.
	 */
	private List<NamedKey> findViewPath(VfdItem item, Map<Key, Key> preferedParents) {
		if(item.getContainers().isEmpty()) {
			List<NamedKey> list = new ArrayList<>();
			if(item.showInViewsTree()) {
				list.add(new NamedKey(item.getKey(), item.getPartialName()));
			}
			return list;			
		}
		// When an item has several containers, the preferred parent picks one. If it is absent or
		// not among the containers, the first container in iteration order is used.
		Key pkey = preferedParents.get(item.getKey());
		if(item.getContainers().size() == 1 || pkey == null) {
			VfdItem parent = item.getContainers().iterator().next().getContainer();
			List<NamedKey> list = findViewPath(parent, preferedParents);
			if(item.showInViewsTree()) {
				list.add(new NamedKey(item.getKey(), item.getPartialName()));
			}
			return list;
		}
		else {
			VfdItem parent0 = null;
			for(VfdItemPlacement placement : item.getContainers()) {
				VfdItem parent = placement.getContainer();
				if(pkey.equals(parent.getKey())) {
					List<NamedKey> list = findViewPath(parent, preferedParents);
					if(item.showInViewsTree()) {
						list.add(new NamedKey(item.getKey(), item.getPartialName()));
					}
					return list;
				}
				else if(parent0 == null) {
					parent0 = parent;
				}
			}
			List<NamedKey> list = findViewPath(parent0, preferedParents);
			if(item.showInViewsTree()) {
				list.add(new NamedKey(item.getKey(), item.getPartialName()));
			}
			return list;
		}
	}
	
	@java.lang.Override
	public RacewayAnalysis.RacewayAnalysisResults getRacewaySpaceUtilization(Key key, Point3d point) {
		// A placement key is resolved to the placed item, so either key can be passed. Anything
		// other than a Raceway or VerticalRaceway, including a missing entity, is logged and gives
		// null.
		Keyed ent = elementDesignerBean.findEntity(key);
		if(ent instanceof VfdItemPlacement) {
			ent = ((VfdItemPlacement)ent).getItem();			
		}
		if(!(ent instanceof Raceway) && !(ent instanceof VerticalRaceway)) {
			log.warn(ent + " is not a Raceway");
			return null;
		}
		IRaceway r = (IRaceway) ent;
		RacewayAnalysis.RacewayAnalysisResults results = racewayAnalysis.getResults(r, point);
		log.debug(results);
		return results;
	}
	
	@java.lang.Override
	public Set<Key> getAllMatings(Key equipment) {
		// The key must name Equipment. The cast fails for any other entity.
		Equipment eq = (Equipment) pluginRegistry.findEntity(equipment);
		Set<Key> keys = new HashSet<>(20);
		Set<Mating> matings = eq.getAllMatings();
		for(Mating m : matings) {
			keys.add(m.getKey());
		}
		return keys;
	}
	
	@java.lang.Override
	public Set<Key> getAMatings(Key equipment) {
		Equipment eq = (Equipment) pluginRegistry.findEntity(equipment);
		Set<Key> keys = new HashSet<>(20);
		Set<Mating> matings = eq.getAMatings();
		for(Mating m : matings) {
			keys.add(m.getKey());
		}
		return keys;
	}
	
	@java.lang.Override
	public Set<Key> getZMatings(Key equipment) {
		Equipment eq = (Equipment) pluginRegistry.findEntity(equipment);
		Set<Key> keys = new HashSet<>(20);
		Set<Mating> matings = eq.getZMatings();
		for(Mating m : matings) {
			keys.add(m.getKey());
		}
		return keys;
	}

	@java.lang.Override
	public List<PolylineTransition> getTransitionsAlongCable(Key key) {
		Keyed ent = pluginRegistry.findEntity(key);
		if(ent != null && ent instanceof Cable) {
			return getTransitionsAlongCable((Cable)ent);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Returns null unless the cable has exactly two endpoints, one of them is placed on a Plan,
	 * and the router yields at least one segment. Otherwise the transitions are ordered by
	 * parameter along the first segment, raceway spans are spliced in, and adjacent repeats are
	 * dropped.
	 */
	@java.lang.Override
	public List<PolylineTransition> getTransitionsAlongCable(Cable cable) {
	    if(cable.getEndpointEquipment().size() != 2) {
	        return null;
	    }
	    Plan plan = null;
	    VfdItem placedItem = null;
	    // The first endpoint whose placement chain reaches a Plan decides the plan. Only the first
	    // placement found is used.
	    for(Equipment eq : cable.getEndpointEquipment().values()) {
	        VfdItemPlacement[] p = findPlacementInContainer(eq, new VfdItemFilter.ByClass(Plan.class));
	        if(p != null) {
	            plan = (Plan) p[0].getContainer();
	            placedItem = p[0].getItem();
	            break;
	        }
	    }
	    if (plan == null) {
	        return null;
	    }
		CableGeometry geom = cableRouter.getCableGeometry(cable, CableRouterLocal.CableRouteMode.FULL_ROUTE, 0.020);
		if(geom.getAllSegments().size() < 1) {
		    return null;
		}
		// The view range comes from the elevation holding the first point of the first segment.
		// With no range, all regions on the plan are searched.
		double z = geom.getAllSegments().get(0).get(0).z;
		double[] hiLo = elevationFacade.getViewRange(elevationFacade.getElevationContainingZ(plan, z));
		List<Point3d> poly = geom.getAllSegments().get(0);
		List<Region> regions = (hiLo == null ? regionFacade.findOnPlan(plan, 0) : regionFacade.findByPlanAndElevation(plan, hiLo[0], hiLo[1]));
		
		log.debug("Plan " + plan + " has " + regions.size() + " regions:");
		
		for(Region r : regions) {
		    log.debug("    " + r);
		}

		List<PolylineTransition> list = polygonCalc.findRegionsAlongPolyline(regions, poly, 0.05);
		
		log.debug("Found " + list.size() + " transitions:");
		for(PolylineTransition tr : list) {
            log.debug("    " + tr.getPoint() + " p=" + tr.getParameter() + " r=" + tr.getRegion());
        }
		
		if(geom.getPathDetails() == null) {
            log.debug("Found no paths:");
        }
		else {
    		log.debug("Found " + geom.getPathDetails().size() + " paths:");
   		
    		for(CableGeometry.PathDetail detail : geom.getPathDetails()) {
    		    Path path = pathFacade.find(detail.getPathId());
    		    if(!(path instanceof RacewayPath)) {
                    continue;
                }
    		    VfdItem raceway = ((RacewayPath)path).getRaceway();
    		    if(raceway == null) {
    		        raceway = ((RacewayPath)path).getVerticalRaceway();
    		    }
    		    Point3d ptA = poly.get(detail.getEnter());
    		    Point3d ptZ = poly.get(detail.getExit());
    		    
    		    double paramA = polygonCalc.findParameterForPointAlongPolyline(poly, ptA);
                double paramZ = polygonCalc.findParameterForPointAlongPolyline(poly, ptZ);
                
                log.debug(String.format("    raceway %s from %s [%.2f] to %s [%.2f]", raceway, ptA, paramA, ptZ, paramZ));
    		    
    		    // first add start point
    		    int t = 1;
    		    while(t < list.size()) {
                    if(list.get(t).getParameter() >= paramA) {
                        break;
                    }
                    ++t;
                }
    		    PolylineTransition newPt = new PolylineTransition(list.get(t-1).getRegion(), ptA, paramA);
    		    newPt.setRaceway((IRaceway)raceway);
    		    list.add(t, newPt);
                t += 1;
                
                // Transitions strictly between entry and exit inherit the raceway. The exit point
                // is inserted without setRaceway, so the run ends there. Continuing the example
                // with paramZ 0.9, the 0.7 transition is marked and the exit goes to the end of
                // the list.
                while(t < list.size()) {
                    if(list.get(t).getParameter() >= paramZ) {
                        break;
                    }
                    list.get(t).setRaceway((IRaceway)raceway);
                    ++t;
                }
                newPt = new PolylineTransition(list.get(t-1).getRegion(), ptZ, paramZ);
                list.add(t, newPt);
    		}
		}
		   
		// remove duplicates
	    for(int i = 1; i < list.size(); ++i) {
	        PolylineTransition pt1 = list.get(i-1);
	        PolylineTransition pt2 = list.get(i);
	        if(pt1.getRegion() == pt2.getRegion() && pt1.getRaceway() == pt2.getRaceway()) {
	            list.remove(i);
	            --i;
	        }
	    }
	    return list;
	}

	@java.lang.Override
	public String describeCablePath(Key key) {
		Keyed ent = pluginRegistry.findEntity(key);
		if(ent != null && ent instanceof Cable) {
			return describeCablePath((Cable)ent);
		}
		return "N/A";
	}
	
	@java.lang.Override
	public String describeCablePath(Cable cable) {
		if(cable.getConnectedEquipment().size() != 2) {
			return "N/A";
		}
		// Which connected equipment is reported as the start and which as the end follows this
		// collection's iteration order.
		Iterator<Equipment> iter = cable.getConnectedEquipment().iterator();
		Equipment equipA = iter.next();
		Equipment equipZ = iter.next();
		
		List<PolylineTransition> list = getTransitionsAlongCable(cable);
		
		StringBuilder buf = new StringBuilder();
		// A single transition means the whole cable lies in one region, so the description is one
		// sentence.
		if(list.size() == 1) {
			PolylineTransition trans = list.get(0);
			buf.append("Starts at ");
			buf.append(equipA.getName());
			buf.append(" and ends at ");
			buf.append(equipZ.getName());
			if(trans.getRegion() != null) {
				buf.append(", in region ");
				buf.append(trans.getRegion().getName());
			}
			buf.append(".");
			return buf.toString();
		}
		
		PolylineTransition first = list.get(0);
		PolylineTransition last = list.get(list.size()-1);
		IRaceway curRw = null;
		List<Region> curRegList = new ArrayList<>();
		
		// First and last are matched by identity. Middle transitions collect regions for the
		// current raceway run, or the run without a raceway. When the raceway changes, the
		// collected run is written out and the list restarts. The last transition flushes the
		// pending run before "Ends at".
		for(PolylineTransition trans : list) {
			if(trans == first) {
				buf.append("Starts at ");
				buf.append(equipA.getName());
				if(trans.getRegion() != null) {
					buf.append(" in region ");
					buf.append(trans.getRegion().getName());
				}
				buf.append(".\n");
			}
			else if(trans == last) {
				if(curRw != null) {
					buf.append("Carried by raceway ");
					buf.append(((VfdItem)curRw).getName());
					if(!curRegList.isEmpty()) {
						buf.append(" through ");
						buf.append(nameRegions(curRegList));
					}
					buf.append(".");
				}
				else if(!curRegList.isEmpty()) {
					buf.append("Passes through ");
					buf.append(nameRegions(curRegList));
					buf.append(".\n");
				}
				buf.append("Ends at ");
				buf.append(equipZ.getName());
				if(trans.getRegion() != null) {
					buf.append(" in region ");
					buf.append(trans.getRegion().getName());
				}
				buf.append(".\n");
			}
			else {
				if(trans.getRaceway() != curRw) {
					if(curRw != null) {
						buf.append("Carried by raceway ");
						buf.append(((VfdItem)curRw).getName());
						if(!curRegList.isEmpty()) {
							buf.append(" through ");
							buf.append(nameRegions(curRegList));
						}
						buf.append(".\n");
					}
					else if(!curRegList.isEmpty()) {
						buf.append("Passes through ");
						buf.append(nameRegions(curRegList));
						buf.append(".\n");
					}
					curRw = trans.getRaceway();
					curRegList.clear();
				}
				if(trans.getRegion() != null && !curRegList.contains(trans.getRegion())) {
					curRegList.add(trans.getRegion());
				}
			}
		}
		
		// Trims the trailing newline left by the final sentence.
		return buf.toString().trim();
	}
	
	/**
	 * Joins region names for the description. Empty, one and two regions have fixed wording.
	 */
	private String nameRegions(List<Region> list) {
		if(list.isEmpty()) {
			return "no regions";
		}
		else if(list.size() == 1) {
			return "region " + list.get(0).getName();
		}
		else if(list.size() == 2) {
			return "regions " + list.get(0).getName() + " and " + list.get(1).getName();
		}
		else {
			StringBuilder buf = new StringBuilder("regions ");
			Region last = list.get(list.size()-1);
			for(Region r : list) {
				if(r == last) {
					buf.append(" and ");
				}
				buf.append(r.getName());
				if(r != last) {
					buf.append(", ");
				}
			}
			return buf.toString();
		}
	}

	@java.lang.Override
	public NamedKey getCableAEnd(Key cableKey) {
		Keyed entity = elementDesignerBean.findEntity(cableKey);
		if(entity instanceof Cable) {
		    Cable cable = (Cable)entity;
			Set<Mating> aMatings = cable.getAMatings();
			for(Mating m : aMatings) {
				Equipment aEnd = m.getAEquipment();
				Equipment zEnd = m.getZEquipment();
				if(!aEnd.getKey().equals(cable.getKey())) {
				    return new NamedKey(aEnd.getKey(), aEnd.getName());
				}
				if(!zEnd.getKey().equals(cable.getKey())) {
                    return new NamedKey(zEnd.getKey(), zEnd.getName());
                }
			}
		}
		return null;
	}

	@java.lang.Override
	public NamedKey getCableZEnd(Key cableKey) {
		Keyed entity = elementDesignerBean.findEntity(cableKey);
		if(entity instanceof Cable) {
            Cable cable = (Cable)entity;
            Set<Mating> zMatings = cable.getZMatings();
            for(Mating m : zMatings) {
                Equipment aEnd = m.getAEquipment();
                Equipment zEnd = m.getZEquipment();
                if(!aEnd.getKey().equals(cable.getKey())) {
                    return new NamedKey(aEnd.getKey(), aEnd.getName());
                }
                if(!zEnd.getKey().equals(cable.getKey())) {
                    return new NamedKey(zEnd.getKey(), zEnd.getName());
                }
            }
        }
		return null;
	}
	
	/**
	 * For each mating, describes the connector on the side that is not this cable. That is a
	 * device port as "label : number" from the first port assignment, a junction as "label [row :
	 * column]", or a cable connector label. If the A side is another item but yields nothing, that
	 * mating's Z side is not examined.
	 */
	private NamedKey getPortInfo(Cable cable, Set<Mating> matings) {
		for(Mating m : matings) {
			Equipment aEnd = m.getAEquipment();
			Equipment zEnd = m.getZEquipment();
			if(!aEnd.getKey().equals(cable.getKey())) {
				Connector aConn = m.getAConnector();
				if(aEnd instanceof Device) {
					if(aConn  instanceof PortConnector) {
						List<PortConnectorAsg> pcAsgs = new ArrayList<>(((PortConnector)aConn).getPortConnectorAsgs());
						if(!pcAsgs.isEmpty()) {
							PortDescription port = pcAsgs.get(0).getPortDescription();
							return new NamedKey(port.getKey(), port.getLabel() + " : " + Integer.toString(port.getNumber()));								
						}
					}					
				}
				else if(aEnd instanceof JunctionArray) {
					if(aConn instanceof JunctionConnector) {
						JunctionConnector jc = (JunctionConnector)aConn;					
						Junction junction = ((JunctionConnector)aConn).getJunction();
						if(junction != null) {
							String name = jc.getLabel() + " [" + Integer.toString(junction.getRow()) + " : " + Integer.toString(junction.getColumn()) + "]";
							return new NamedKey(junction.getKey(), name);																		
						}
					}
				}
				else if(aEnd instanceof Cable && aConn instanceof CableConnector) {
					CableConnector cc = (CableConnector)aConn;
					return new NamedKey(cc.getKey(), cc.getLabel());
				}
				continue;
			}
			if(!zEnd.getKey().equals(cable.getKey())) {
				Connector zConn = m.getZConnector();
				if(zEnd instanceof Device) {
					if(zConn  instanceof PortConnector) {
						List<PortConnectorAsg> pcAsgs = new ArrayList<>(((PortConnector)zConn).getPortConnectorAsgs());
						if(!pcAsgs.isEmpty()) {
							PortDescription port = pcAsgs.get(0).getPortDescription();
							return new NamedKey(port.getKey(), port.getLabel() + " : " + Integer.toString(port.getNumber()));								
						}
					}					
				}
				else if(zEnd instanceof JunctionArray) {
					if(zConn instanceof JunctionConnector) {
						JunctionConnector jc = (JunctionConnector)zConn;					
						Junction junction = ((JunctionConnector)zConn).getJunction();
						if(junction != null) {
							String name = jc.getLabel() + " [" + Integer.toString(junction.getRow()) + " : " + Integer.toString(junction.getColumn()) + "]";
							return new NamedKey(junction.getKey(), name);												
						}
					}
				}
				else if(zEnd instanceof Cable && zConn instanceof CableConnector) {
					CableConnector cc = (CableConnector)zConn;
					return new NamedKey(cc.getKey(), cc.getLabel());
				}
			}
		}
		return null;
	}
	
	@java.lang.Override
	public NamedKey getCableAPort(Key cableKey) {
		Keyed entity = elementDesignerBean.findEntity(cableKey);
		if(entity instanceof Cable) {
		    Cable cable = (Cable)entity;
		    return getPortInfo(cable, cable.getAMatings());
		}
		return null;
	}

	@java.lang.Override
	public NamedKey getCableZPort(Key cableKey) {
		Keyed entity = elementDesignerBean.findEntity(cableKey);
		if(entity instanceof Cable) {
		    Cable cable = (Cable)entity;
		    return getPortInfo(cable, cable.getZMatings());
		}
		return null;
	}

	@java.lang.Override
	public NamedKey getNodeForDevice(Key devKey, Key portDescKey) {
		Keyed devEntity = elementDesignerBean.findEntity(devKey);
		Keyed portEntity = elementDesignerBean.findEntity(portDescKey);
		if(devEntity instanceof Device && portEntity instanceof PortDescription) {			
			Device dev = (Device)devEntity;
			Set<IfDeviceTie> ties = dev.getIfDeviceTies();
			for(IfDeviceTie tie : ties) {
				// Ties are filtered by device key again before the port is matched. Returns the
				// node of the first matching interface.
				if(tie.getDevice().getKey().equals(devKey)) {
					if(tie.getPortDescription().getKey().equals(portDescKey)) {
						return new NamedKey(tie.getNetworkInterface().getNode().getKey(), tie.getNetworkInterface().getNode().getName());
					}
				}
			}
		}
		return null;
	}

	@java.lang.Override
	public NamedKey getNetworkInterface(Key deviceKey, Key portDescriptionKey) {
		Keyed thing1 = elementDesignerBean.findEntity(deviceKey);
		Keyed thing2 = elementDesignerBean.findEntity(portDescriptionKey);
		if(thing1 instanceof Device) {			
			Device device = (Device)thing1;
			if(thing2 instanceof PortDescription) {
				PortDescription port = (PortDescription) thing2;				
				Set<IfDeviceTie> ties = device.getIfDeviceTies();
				log.debug("VfdCommands: getNetworkInterface(" + device.getName() + ", " + port.getLabel() + ") -> ties: " + ties.size());				
				for(IfDeviceTie tie : ties) {
					// Only the port is compared. The ties already belong to this device.
					if(tie.getPortDescription().getKey().equals(port.getKey())) {
						return new NamedKey(tie.getNetworkInterface().getKey(), tie.getNetworkInterface().getName());
					}
				}
			}
		}
		return null;
	}

	@java.lang.Override
	public NamedKey getLinkForCable(Key cableKey, Key aIfKey, Key zIfKey) {
		Keyed cableEntity = elementDesignerBean.findEntity(cableKey);
		Keyed aIfEntity = elementDesignerBean.findEntity(aIfKey);
		Keyed zIfEntity = elementDesignerBean.findEntity(zIfKey);
		if(cableEntity instanceof Cable && aIfEntity instanceof NetworkInterface && zIfEntity instanceof NetworkInterface) {
		    Cable cable = (Cable)cableEntity;
			Set<LinkCableTie> ties = cable.getLinkCableTies();
			for(LinkCableTie tie : ties) {
				Link link = tie.getLink();
				// A link matches in either direction, so the A and Z interfaces may be passed in
				// either order.
				if(link.getFirstInterface().getKey().equals(aIfKey) && link.getLastInterface().getKey().equals(zIfKey)) {
					return new NamedKey(link.getKey(), link.getName());
				}
				if(link.getLastInterface().getKey().equals(aIfKey) && link.getFirstInterface().getKey().equals(zIfKey)) {
					return new NamedKey(link.getKey(), link.getName());
				}
			}
		}
		return null;
	}

	@java.lang.Override
	public void createRacewayPathInCablePaths(int pathIndex, int pointIndex, Key cableKey, Key racewayKey) {
		Keyed ent = pluginRegistry.findEntity(cableKey);
		// A cable placement key is resolved to its cable.
		if(ent instanceof CablePlacement) {
			ent = ((CablePlacement)ent).getItem();
		}
		if(!(ent instanceof Cable)) {
			log.warn(ent + " is not a Cable");
			return;
		}
		Cable cable = (Cable)ent;		
		// The raceway key must name a horizontal Raceway. A VerticalRaceway fails this cast.
		Raceway racewayEntity = (Raceway)elementDesignerBean.findEntity(racewayKey);
		cableRouter.createRacewayPathInCablePaths(pathIndex, pointIndex, cable, racewayEntity);		
	}
	
	@java.lang.Override
	public double[] getViewRange(NamedKey elevationKey) {
		// The key must name an Elevation.
		Elevation elevation = (Elevation) elementDesignerBean.findEntity(elevationKey);
		return elevationFacade.getViewRange(elevation);
	}
	
}
