/*
 * Resolves keys into entities of the network model through the plugin registry and answers
 * questions about them as NamedKey pairs (key plus display name): the equipment, connector and
 * plan behind a connection point, the nodes, interfaces and carrying link of a sublink, the device
 * and port behind a network interface, and the paths and sublinks of a link. Every lookup goes
 * through findEntity, so all methods depend on pluginRegistry for key resolution. When a key
 * resolves to nothing or to an entity of another type, the query methods return null, false or an
 * empty list. The move and remove operations only resolve the key and hand the connection point to
 * connectionPointLogic. getLink can write data, because it may create a path through
 * linkabilityBean before it answers.
 */
package com.dalvevan.vnd;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.JunctionArray;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.Junction;
import com.dalvevan.vfd.entity.model.JunctionConnector;
import com.dalvevan.vfd.entity.model.PortConnector;
import com.dalvevan.vfd.entity.model.PortConnectorAsg;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.entity.network.ConnectionPoint;
import com.dalvevan.vnd.entity.network.DevicePortConnectionPoint;
import com.dalvevan.vnd.entity.network.IfDeviceTie;
import com.dalvevan.vnd.entity.network.JunctionArrayConnectionPoint;
import com.dalvevan.vnd.entity.network.JunctionArrayConnectionPointFacadeLocal;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkPath;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Sublink;
import com.dalvevan.vnd.entity.network.Tie;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Bean to retrieve related entities from a connection point
 */
@Stateless
public class ConnectionPointAssignmentBean implements ConnectionPointsAssignmentLocal {

    private static Logger log = Logger.getLogger(ConnectionPointAssignmentBean.class);

    /**
     * Resolves every Key handled here into its entity; see findEntity.
     */
    @EJB
    private PluginRegistryLocal pluginRegistry;

    /**
     * Used only by getLink, to give a link a path with one sublink when it has none.
     */
    @EJB
    private LinkabilityLocal linkabilityBean;

    /**
     * Receives the connection point for moves and removals, which do the reordering, deletion and
     * renumbering.
     */
    @EJB
    private ConnectionPointLogicLocal connectionPointLogic;

    @EJB
    private JunctionArrayConnectionPointFacadeLocal jacpFacade;

    /**
     * Only the two connection point subtypes lead to equipment: a device-port point gives its
     * device and a junction-array point gives its junction array. Other entities, or a point with
     * no equipment, give null.
     */
    @Override
    public NamedKey getEquipmentForConnectionPoint(Key connectionPointKey) {

        Keyed cp = findEntity(connectionPointKey);
        if (cp != null && cp instanceof DevicePortConnectionPoint) {

            Device equipment = ((DevicePortConnectionPoint) cp).getDevice();
            if (equipment != null) {
                return new NamedKey(equipment.getKey(), equipment.getName());
            }
        } else if (cp != null && cp instanceof JunctionArrayConnectionPoint) {

            JunctionArray equipment = ((JunctionArrayConnectionPoint) cp).getJunctionArray();
            if (equipment != null) {
                return new NamedKey(equipment.getKey(), equipment.getName());
            }
        }

        return null;
    }

    /**
     * Works for any ConnectionPoint subtype, and builds the display name with getConnectorName
     * rather than taking the connector's own label.
     */
    @Override
    public NamedKey getConnectorForConnectionPoint(Key connectionPointKey) {
        Keyed ent = findEntity(connectionPointKey);
        if (ent instanceof ConnectionPoint) {
            Connector connector = ((ConnectionPoint) ent).getConnector();
            if (connector != null) {
                return new NamedKey(connector.getKey(), getConnectorName(connector));
            }
        }
        return null;
    }

    /**
     * Gets connector name
     *
     * @param connector connector
     * @return connector name
     */
    private String getConnectorName(Connector connector) {
        // The name is always "type-label", extended by connector kind. A port connector of type T
        // whose port description has label "eth" and number 2 gives "T-eth-2". A junction
        // connector of type T with label "A" at row 1, column 3 gives "T-A[1,3]".
        String connectorName;
        if (connector instanceof PortConnector) {
            // For port connector we would want to show the port label first
            PortConnector portConnector = (PortConnector) connector;
            // The first assignment in getPortConnectorAsgs iteration order that has a port
            // description decides the name. Assignments without one are skipped, and if none has
            // one the name falls back to type-label.
            for (PortConnectorAsg asg : portConnector.getPortConnectorAsgs()) {
                PortDescription pd = asg.getPortDescription();
                if (pd != null) {
                    return connector.getConnectorTypeName() + "-" + pd.getLabel() + "-"
                            + pd.getNumber();
                }
            }
            connectorName = connector.getConnectorTypeName() + "-" + connector.getLabel();
        } else if (connector instanceof JunctionConnector) {
            JunctionConnector junctionConnector = (JunctionConnector) connector;
            // Without a junction the row and column suffix is left off.
            if (junctionConnector.getJunction() != null) {
                Junction junction = junctionConnector.getJunction();

                connectorName = junctionConnector.getConnectorTypeName() + "-" + junctionConnector.getLabel() + "["
                        + junction.getRow() + "," + junction.getColumn() + "]";
            } else {
                connectorName = junctionConnector.getConnectorTypeName() + "-" + junctionConnector.getLabel();
            }
        } else {
            connectorName = connector.getConnectorTypeName() + "-" + connector.getLabel();
        }

        return connectorName;
    }

    /**
     * Passes the equipment NamedKey on as the key for getPlanForEquipment, so the plan can only be
     * found through equipment that getEquipmentForConnectionPoint resolves.
     */
    @Override
    public NamedKey getPlanForConnectionPoint(Key connectionPointKey) {
        NamedKey equipment = getEquipmentForConnectionPoint(connectionPointKey);
        return getPlanForEquipment(equipment);
    }

    /**
     * Returns the A node's key and name. The result is null when the key is not a sublink or the
     * sublink has no A node; the logging is trace level only.
     */
    @Override
    public NamedKey getNodeAForSublink(Key sublinkKey) {
        log.trace("getNodeAForSublink - called with " + sublinkKey);
        Keyed ent = findEntity(sublinkKey);
        if (ent instanceof Sublink) {
            log.trace("getNodeAForSublink - sublink entity found");
            Sublink sublink = (Sublink) ent;
            if (sublink.getANode() != null) {
                log.trace("getNodeAForSublink - sublink nodeA is not null " + sublink.getANode());
                return new NamedKey(sublink.getANode().getKey(), sublink.getANode().getName());
            }
        }
        log.trace("getNodeAForSublink - not found returning null");

        return null;
    }

    /**
     * Mirror of getNodeAForSublink for the Z node.
     */
    @Override
    public NamedKey getNodeZForSublink(Key sublinkKey) {
        log.trace("getNodeZForSublink - called with " + sublinkKey);
        Keyed ent = findEntity(sublinkKey);
        if (ent instanceof Sublink) {
            log.trace("getNodeZForSublink - sublink entity found");
            Sublink sublink = (Sublink) ent;
            if (sublink.getZNode() != null) {
                log.trace("getNodeZForSublink - sublink nodeZ is not null " + sublink.getZNode());
                return new NamedKey(sublink.getZNode().getKey(), sublink.getZNode().getName());
            }
        }
        log.trace("getNodeZForSublink - not found returning null");
        return null;
    }

    /**
     * Prefers the A node and falls back to the Z node. The result is null only for a non-sublink
     * key or a sublink with neither node.
     */
    @Override
    public NamedKey getNonEmptyNodeForSublink(Key sublinkKey) {
        log.trace("getNonEmptyNodeForSublink - called with " + sublinkKey);
        Keyed ent = findEntity(sublinkKey);
        if (ent instanceof Sublink) {
            log.trace("getNonEmptyNodeForSublink - sublink entity found");
            Sublink sublink = (Sublink) ent;
            if (sublink.getANode() != null) {
                log.trace("getNonEmptyNodeForSublink - sublink nodeA is not null " + sublink.getANode());
                return new NamedKey(sublink.getANode().getKey(), sublink.getANode().getName());
            } else if (sublink.getZNode() != null) {
                log.trace("getNonEmptyNodeForSublink - sublink nodeZ is not null " + sublink.getZNode());
                return new NamedKey(sublink.getZNode().getKey(), sublink.getZNode().getName());
            }
        }
        log.trace("getNonEmptyNodeForSublink - not found returning null");
        return null;
    }

    /**
     * Reads the network interface from the sublink's A-side tie. The result is null when that tie
     * has no interface.
     */
    @Override
    public NamedKey getInterfaceAForSublink(Key sublinkKey) {
        Keyed ent = findEntity(sublinkKey);
        if (ent instanceof Sublink) {
            Sublink sublink = (Sublink) ent;
            Tie tie = sublink.getATie();
            if (tie.getNetworkInterface() != null) {
                return new NamedKey(tie.getNetworkInterface().getKey(), tie.getNetworkInterface().getName());
            }
        }
        return null;
    }

    /**
     * Mirror of getInterfaceAForSublink, using the Z-side tie.
     */
    @Override
    public NamedKey getInterfaceZForSublink(Key sublinkKey) {
        Keyed ent = findEntity(sublinkKey);
        if (ent instanceof Sublink) {
            Sublink sublink = (Sublink) ent;
            Tie tie = sublink.getZTie();
            if (tie.getNetworkInterface() != null) {
                return new NamedKey(tie.getNetworkInterface().getKey(), tie.getNetworkInterface().getName());
            }
        }
        return null;
    }

    /**
     * The device comes from the interface's device ties. When several ties have a device, the
     * iteration order of the Set decides which one is returned.
     */
    @Override
    public NamedKey getDeviceForInterface(Key interfaceKey) {
        Keyed ent = findEntity(interfaceKey);
        if (ent instanceof NetworkInterface) {
            NetworkInterface ni = (NetworkInterface) ent;
            Set<IfDeviceTie> ties = ni.getIfDeviceTies();
            // first tie with a device wins
            for (IfDeviceTie tie : ties) {
                if (tie.getDevice() != null) {
                    return new NamedKey(tie.getDevice().getKey(), tie.getDevice().getName());
                }
            }
        }
        return null;
    }

    /**
     * Climbs the containment chain from the equipment up to the enclosing Plan. For example, a
     * device inside a rack inside a room inside a plan takes three steps. The result is null when
     * the key is not Equipment or the climb reaches an item with no containers.
     */
    @Override
    public NamedKey getPlanForEquipment(Key equipmentKey) {
        Keyed equipEnt = findEntity(equipmentKey);
        if (equipEnt instanceof Equipment) {
            Equipment equipment = (Equipment) equipEnt;
            // find plan
            VfdItem item = equipment;
            while (!(item instanceof Plan)) {
                if (item.getContainers().isEmpty()) {
                    // top level object
                    return null;
                }
                // get container
                item = ((VfdItemPlacement) item.getContainers().iterator().next()).getContainer();
            }
            return new NamedKey(((Plan) item).getKey(), ((Plan) item).getName());

        }
        return null;
    }

    /**
     * Both keys must resolve, one to a NetworkInterface and one to a Device. Ties are matched to
     * the device by key, and the name joins the port label and number: label "eth" and number 2
     * give "eth : 2".
     */
    @Override
    public NamedKey getPortForInterface(Key interfaceKey, Key deviceKey) {
        Keyed niEntity = findEntity(interfaceKey);
        Keyed devEntity = findEntity(deviceKey);

        if (niEntity instanceof NetworkInterface && devEntity instanceof Device) {
            NetworkInterface ni = (NetworkInterface) niEntity;
            Device device = (Device) devEntity;
            Set<IfDeviceTie> ties = ni.getIfDeviceTies();
            for (IfDeviceTie tie : ties) {
                if (tie.getDevice().getKey().equals(device.getKey())) {
                    return new NamedKey(tie.getPortDescription().getKey(), tie.getPortDescription().getLabel() + " : "
                            + Integer.toString(tie.getPortDescription().getNumber()));
                }
            }
        }
        return null;
    }

    /**
     * Also returns false for keys that are not sublinks, so false alone does not prove that a
     * sublink exists uncarried.
     */
    @Override
    public boolean isCarried(Key sublinkKey) {

        Keyed ent = findEntity(sublinkKey);
        if (ent != null && ent instanceof Sublink) {
            Sublink sublinkEnt = (Sublink) ent;
            return sublinkEnt.getCarryingLink() != null;
        }
        return false;
    }

    /**
     * Returns the link carrying the sublink, or null when the key is not a sublink or nothing
     * carries it.
     */
    @Override
    public NamedKey getCarryingLink(Key sublinkKey) {
        Keyed ent = findEntity(sublinkKey);
        if (ent != null && ent instanceof Sublink) {
            Sublink sublinkEnt = (Sublink) ent;
            if (sublinkEnt.getCarryingLink() != null) {
                return new NamedKey(sublinkEnt.getCarryingLink().getKey(), sublinkEnt.getCarryingLink().getName());
            }
        }
        return null;
    }

    /**
     * The names are positional and numbered from 1 in iteration order; they are not taken from the
     * points. Three interim points become "Interim Connection Point 1" to "Interim Connection
     * Point 3". The post-increment makes the first number 1.
     */
    @Override
    public List<NamedKey> getInterimConnectionPoints(Key sublinkKey) {
        Keyed ent = findEntity(sublinkKey);
        if (ent != null && ent instanceof Sublink) {
            Sublink sublinkEnt = (Sublink) ent;
            List<NamedKey> interimCPs = new ArrayList<>(sublinkEnt.getInterimConnectionPoints().size());
            int i = 1;
            for (ConnectionPoint cp : sublinkEnt.getInterimConnectionPoints()) {
                interimCPs.add(new NamedKey(cp.getKey(), "Interim Connection Point " + i++));
            }
            return interimCPs;
        }
        return new ArrayList<>();
    }

    /**
     * Each sublink is named by its A and Z node names joined with "-". A sublink from "R1" with no
     * Z node is therefore named "R1--", since the placeholder "-" follows the separator.
     */
    @Override
    public List<NamedKey> getSublinksForPath(Key pathKey) {
        Keyed ent = findEntity(pathKey);
        if (ent != null && ent instanceof LinkPath) {
            LinkPath linkPathEnt = (LinkPath) ent;
            List<NamedKey> sublinksForPath = new ArrayList<>(linkPathEnt.getSublinks().size());
            for (Sublink sublink : linkPathEnt.getSublinks()) {
                // the name is built from the A and Z node names, "-" for a missing node
                String sublinkANodeName = sublink.getANode() != null ? sublink.getANode().getName() : "-";
                String sublinkZNodeName = sublink.getZNode() != null ? sublink.getZNode().getName() : "-";
                sublinksForPath.add(new NamedKey(sublink.getKey(), sublinkANodeName + "-" + sublinkZNodeName));
            }
            return sublinksForPath;
        }
        return new ArrayList<>();
    }

    /**
     * Lists the link's paths in getPaths iteration order, each under its own name. A key that is
     * not a link gives an empty list.
     */
    @Override
    public List<NamedKey> getPathsForLink(Key linkKey) {
        Keyed ent = findEntity(linkKey);
        if (ent != null && ent instanceof Link) {
            Link linkEnt = (Link) ent;
            List<NamedKey> pathsForLink = new ArrayList<>(linkEnt.getPaths().size());
            for (LinkPath path : linkEnt.getPaths()) {
                pathsForLink.add(new NamedKey(path.getKey(), path.getName()));
            }
            return pathsForLink;
        }
        return new ArrayList<>();
    }

    /**
     * Also returns false when the key is not a sublink, so false does not prove that an A node
     * exists.
     */
    @Override
    public boolean isANodeNull(Key sublinkKey) {
        Keyed ent = findEntity(sublinkKey);
        if (ent != null && ent instanceof Sublink) {
            return ((Sublink) ent).getANode() == null;
        }
        return false;
    }

    /**
     * Same rule as isANodeNull, applied to the Z node.
     */
    @Override
    public boolean isZNodeNull(Key sublinkKey) {
        Keyed ent = findEntity(sublinkKey);
        if (ent != null && ent instanceof Sublink) {
            return ((Sublink) ent).getZNode() == null;
        }
        return false;
    }

    /**
     * A lookup with a side effect: a link without a path first gets one with a single sublink. The
     * key comes from the entity first found, and the name from the link that linkabilityBean
     * returns.
     */
    @Override
    public NamedKey getLink(Key linkKey) {
        Keyed ent = findEntity(linkKey);
        if (ent != null && ent instanceof Link) {
            Link linkEnt = (Link) ent;
            // create a path with one sublink if the link has no path yet
            linkEnt = linkabilityBean.createPathWithOneSublinkIfMissing(linkEnt);
            return new NamedKey(ent.getKey(), linkEnt.getName());
        }
        return null;
    }

    /**
     * The single lookup point. Every other method here resolves its keys through it, and therefore
     * through the plugin registry.
     */
    @Override
    public Keyed findEntity(Key key) {
        return pluginRegistry.findEntity(key);
    }

    /**
     * positions is passed on unchanged, and keys that are not connection points are ignored
     * without any error.
     */
    @Override
    public void moveConnectionPoint(Key connectionPointKey, int positions) {
        Keyed ent = findEntity(connectionPointKey);
        if (ent instanceof ConnectionPoint) {
            connectionPointLogic.moveConnectionPoint((ConnectionPoint) ent, positions);
        }
    }

    /**
     * Remove connection point entity from a sublink
     *
     * @param connectionPointKey KEY of a connection point
     */
    @Override
    public void removeConnectionPoint(Key connectionPointKey) {
        // Only the type check happens here; detaching, deleting and renumbering are done by
        // connectionPointLogic.
        Keyed ent = findEntity(connectionPointKey);
        if (ent instanceof ConnectionPoint) {
            connectionPointLogic.removeConnectionPoint((ConnectionPoint) ent);
        }
    }
}
