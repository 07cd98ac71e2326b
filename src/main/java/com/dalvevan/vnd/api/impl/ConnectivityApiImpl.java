/*
 * Exposes connectivity operations as a stateless EJB: linking nodes or interfaces, building link
 * paths from traced links, creating circuits and circuit paths, and managing connection points on
 * sublinks. Each public method looks up persistent entities by the ids carried in its detached
 * arguments through the injected facades. It then hands the real work to the linkability,
 * element-designer or circuit-logic beans and returns the entities typed as their detached
 * interfaces. Circuit creation and circuit-path creation share a private helper that turns a
 * detached circuit binding into a location binding DTO. Failure handling differs by method: some
 * wrap errors in VndPersistenceException, others log them and return null or false.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.vfd.dto.equipment.DetachedCard;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevicePort;
import com.dalvevan.api.vfd.dto.equipment.DetachedJunctionArray;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;
import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;
import com.dalvevan.api.vnd.TraceApi;
import com.dalvevan.api.vnd.cloudelement.ConnectivityApiLocal;
import com.dalvevan.api.vnd.cloudelement.ConnectivityApiRemote;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.network.DetachedChannel;
import com.dalvevan.api.vnd.dto.network.DetachedCircuit;
import com.dalvevan.api.vnd.dto.network.DetachedCircuitBinding;
import com.dalvevan.api.vnd.dto.network.DetachedCircuitPath;
import com.dalvevan.api.vnd.dto.network.DetachedCircuitPathChannelAssignment;
import com.dalvevan.api.vnd.dto.network.DetachedConnectionPoint;
import com.dalvevan.api.vnd.dto.network.DetachedDevicePortConnectionPoint;
import com.dalvevan.api.vnd.dto.network.DetachedJunctionArrayConnectionPoint;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedLinkPath;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.dto.network.DetachedSite;
import com.dalvevan.api.vnd.dto.network.DetachedSublink;
import com.dalvevan.api.vnd.exception.LinkingException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.JunctionArray;
import com.dalvevan.vfd.entity.model.JunctionArrayModel;
import com.dalvevan.vfd.entity.model.PortConnector;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.LinkabilityLocal;
import com.dalvevan.vnd.circuit.CircuitLogicLocal;
import com.dalvevan.vnd.circuit.dto.BaseChannelDto;
import com.dalvevan.vnd.circuit.dto.BaseChannelizationDto;
import com.dalvevan.vnd.circuit.dto.CardDto;
import com.dalvevan.vnd.circuit.dto.CarrierDto;
import com.dalvevan.vnd.circuit.dto.CarrierInfoDto;
import com.dalvevan.vnd.circuit.dto.ChannelDto;
import com.dalvevan.vnd.circuit.dto.CircuitDto;
import com.dalvevan.vnd.circuit.dto.DeviceDto;
import com.dalvevan.vnd.circuit.dto.InterfaceDto;
import com.dalvevan.vnd.circuit.dto.LocationBindingDto;
import com.dalvevan.vnd.circuit.dto.NodeDto;
import com.dalvevan.vnd.circuit.dto.PathDetailsDto;
import com.dalvevan.vnd.circuit.dto.PathSegmentDto;
import com.dalvevan.vnd.circuit.dto.PlanDto;
import com.dalvevan.vnd.circuit.dto.PortDto;
import com.dalvevan.vnd.circuit.dto.SiteDto;
import com.dalvevan.vnd.entity.cloud.CloudFacadeLocal;
import com.dalvevan.vnd.entity.facility.CardFacadeLocal;
import com.dalvevan.vnd.entity.facility.DeviceFacadeLocal;
import com.dalvevan.vnd.entity.facility.PortConnectorFacadeLocal;
import com.dalvevan.vnd.entity.facility.PortDescriptionFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdItemFacadeLocal;
import com.dalvevan.vnd.entity.network.Channel;
import com.dalvevan.vnd.entity.network.ChannelFacadeLocal;
import com.dalvevan.vnd.entity.network.Circuit;
import com.dalvevan.vnd.entity.network.CircuitFacadeLocal;
import com.dalvevan.vnd.entity.network.ConnectionPoint;
import com.dalvevan.vnd.entity.network.ConnectionPointFacadeLocal;
import com.dalvevan.vnd.entity.network.DevicePortConnectionPoint;
import com.dalvevan.vnd.entity.network.DevicePortConnectionPointFacadeLocal;
import com.dalvevan.vnd.entity.network.JunctionArrayConnectionPoint;
import com.dalvevan.vnd.entity.network.JunctionArrayConnectionPointFacadeLocal;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkFacadeLocal;
import com.dalvevan.vnd.entity.network.LinkPath;
import com.dalvevan.vnd.entity.network.LinkPathFacadeLocal;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.NetworkInterfaceFacadeLocal;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeFacadeLocal;
import com.dalvevan.vnd.entity.network.Sublink;
import com.dalvevan.vnd.entity.network.SublinkFacadeLocal;
import com.dalvevan.vnd.util.DtoUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.apache.log4j.Logger;

/**
 *
 * Implements ConnectivityApi interfaces 
 * com.dalvevan.api.vnd.cloudelement.ConnectivityApiLocal and 
 * com.dalvevan.api.vnd.cloudelement.ConnectivityApiRemote
 *
 */
@Stateless(name = "ConnectivityApi", mappedName = "com.dalvevan.api.vnd.cloudelement.ConnectivityApiRemote")
@Interceptors({UnsecuredApiInterceptor.class})
public class ConnectivityApiImpl implements ConnectivityApiLocal, ConnectivityApiRemote {

    // Receives the fatal, error and debug messages written by the methods below; error logging
    // records only the message and the cause, not a stack trace.
    private static final Logger log = Logger.getLogger(ConnectivityApiImpl.class);

    // Container-injected facades; each find call in this class passes the id taken from a detached
    // argument.
    @EJB
    NodeFacadeLocal nodeFacade;
    @EJB
    LinkFacadeLocal linkFacade;
    @EJB
    LinkPathFacadeLocal linkPathFacade;
    @EJB
    NetworkInterfaceFacadeLocal networkInterfaceFacade;

    // Performs the actual connect between nodes or interfaces, and finds or creates a named path
    // on a link with a sublink added.
    @EJB
    private LinkabilityLocal linkabilityBean;
    // Used only by createNapkinLinkPath, to turn the unsaved candidate LinkPath built there into
    // the returned path.
    @EJB
    private ElementDesignerLocal edb;
    // Does the circuit work: creating circuits and circuit paths, populating diagram clouds, and
    // giving slot paths and chassis devices for cards.
    @EJB
    private CircuitLogicLocal circuitLogic;
    @EJB
    private CircuitFacadeLocal circuitFacade;
    @EJB
    private ChannelFacadeLocal channelFacade;
    @EJB
    private CloudFacadeLocal cloudFacade;
    @EJB
    private CardFacadeLocal cardFacade;
    @EJB
    private ConnectionPointFacadeLocal connectionPointFacade;
    @EJB
    private SublinkFacadeLocal sublinkFacade;
    @EJB
    private VfdItemFacadeLocal vfdItemFacade;
    @EJB
    private DeviceFacadeLocal deviceFacade;
    @EJB
    private PortConnectorFacadeLocal portConnectorFacade;
    @EJB
    private PortDescriptionFacadeLocal portDescriptionFacade;
    @EJB
    private JunctionArrayConnectionPointFacadeLocal junctionArrayConnectionPointFacade;
    @EJB
    private DevicePortConnectionPointFacadeLocal devicePortConnectionPointFacade;

    // Both nodes are re-read by id and connected by linkabilityBean with the final flag set to
    // true; the resulting Link is returned as its detached type. A LinkingException is logged at
    // fatal level and rethrown wrapped in VndPersistenceException, unlike the interface overload
    // below.
    @Override
    public DetachedLink createNapkinLink(DetachedNode startNode, DetachedNode endNode, String linkTag, long bandwidth, double oversubscription) throws VndPersistenceException {
        Node node1 = nodeFacade.find(startNode.getId());
        Node node2 = nodeFacade.find(endNode.getId());
        try {
            Link realLink = linkabilityBean.connect(bandwidth, oversubscription, linkTag, node1, node2, true);
            return realLink;
        } catch (LinkingException e) {
            log.fatal("createNapkinLink: Unable to connect: " + e.getMessage());
            throw new VndPersistenceException("Unable to create Link", e);
        }
    }

    // Any exception other than LinkingException, including one from the interface lookups, reaches
    // the outer catch and is wrapped in VndPersistenceException.
    @Override
    public DetachedLink createNapkinLink(DetachedNetworkInterface startInterface, DetachedNetworkInterface endInteface, String linkTag, long bandwidth, double oversubscription) throws VndPersistenceException {
        Link realLink;
        try {
            NetworkInterface aInt = networkInterfaceFacade.find(startInterface.getId());
            NetworkInterface zInt = networkInterfaceFacade.find(endInteface.getId());
            try {
                realLink = linkabilityBean.connect(bandwidth, oversubscription, linkTag, aInt, zInt, true);
                return realLink;
            } catch (LinkingException e) {
                // A failed connect yields null rather than an exception
                log.fatal("createNapkinLink: Unable to connect: " + e.getMessage());
                return null;
            }
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to create Link", e);
        }
    }

    // Builds an unsaved LinkPath with one Sublink per directed link in trace order, then has it
    // created with the given protocol and bandwidth and two null trailing arguments. Any
    // exception, from a lookup or from the creation, is wrapped in VndPersistenceException.
    @Override
    public DetachedLinkPath createNapkinLinkPath(TraceApi.TracePath tracePath, String protocol, long bandwidth) throws VndPersistenceException {
        LinkPath lp;
        LinkPath realLinkPath = null;
        try {
            lp = new LinkPath();
            List<Sublink> sublinks = new ArrayList<Sublink>();
            // Positions count up from zero in trace order, so a three-link trace gives sublinks at
            // positions 0, 1 and 2.
            int position = 0;
            for (TraceApi.DirectedLink dl : tracePath.getDirectedLinks()) {
                Sublink localSublink = new Sublink();
                // Each sublink points back to the candidate path before the full list is attached
                // to the path after the loop.
                localSublink.setLinkPath(lp);
                localSublink.setPathPosition(position);
                Link l = linkFacade.find(dl.getLink().getId());
                // The trace direction decides the tie orientation. For A_TO_Z the link's first tie
                // becomes the sublink's A tie. Any other direction swaps them, so a link L crossed
                // backwards gives A = L's last tie and Z = L's first tie.
                if (dl.getTraceDirection() == TraceApi.TraceDirectionEnum.A_TO_Z) {
                    localSublink.setATie(l.getFirstTie());
                    localSublink.setZTie(l.getLastTie());
                } else {
                    localSublink.setZTie(l.getFirstTie());
                    localSublink.setATie(l.getLastTie());
                }
                sublinks.add(localSublink);
                position++;
            }
            lp.setSublinks(sublinks);
            realLinkPath = edb.createLinkPathFromCandidate(lp, protocol, bandwidth, null, null);
            return realLinkPath;
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to create Link", e);
        }
    }

    // Copies the name, circuit id, channel count and type name into a CircuitDto, adds the
    // resolved channel and both converted bindings, and hands the DTO to circuitLogic. The
    // persisted Circuit is then re-read by the id on the returned DTO.
    @Override
    public DetachedCircuit createCircuit(DetachedCircuit dCircuit, String circuitTypeName, DetachedChannel dChannel, DetachedCircuitBinding aBinding, DetachedCircuitBinding zBinding) throws VndPersistenceException {
        CircuitDto circuitDto = new CircuitDto();
        circuitDto.setCircuitName(dCircuit.getName());
        circuitDto.setCircuitId(dCircuit.getCircuitId());
        circuitDto.setNumberOfChannels(dCircuit.getNumberOfChannels());
        circuitDto.setCircuitType(circuitTypeName);
        Channel channel = channelFacade.find(dChannel.getId());
        // Only the channel is checked for absence; the bindings go straight to the helper, which
        // dereferences them.
        if (channel == null) {
            throw new VndPersistenceException("Unable to find channel id = " + dChannel.getId());
        }
        ChannelDto channelDto = DtoUtil.createChannelDto(channel);
        circuitDto.setChannel(channelDto);
        circuitDto.setABinding(makeLocationBindingDtoFromDetachedCircuitBinding(aBinding));
        circuitDto.setZBinding(makeLocationBindingDtoFromDetachedCircuitBinding(zBinding));
        CircuitDto newCircuitDto = circuitLogic.createCircuit(circuitDto);
        return circuitFacade.find(newCircuitDto.getId());
    }

    // circuitLogic fills in the diagram cloud for the circuit id and returns the cloud's id, which
    // is then loaded and returned as the detached cloud.
    @Override
    public DetachedCloud findOrCreateCloudForCircuit(DetachedCircuit dCircuit) throws VndPersistenceException {
        long cloudId = circuitLogic.populateDiagramCloudForCircuit(dCircuit.getId());
        return cloudFacade.find(cloudId);
    }

    // Creates two junction-array connection points on one sublink at consecutive orders. For
    // example, orderInSublink 3 puts the A junction at 3 and the B junction at 4. The looked-up
    // item must be a JunctionArray whose model is a JunctionArrayModel. A failed cast or any other
    // exception is logged and null is returned, so callers must check for null.
    @Override
    public List<DetachedJunctionArrayConnectionPoint> createConnectionPoint(DetachedSublink dSublink, int orderInSublink, DetachedJunctionArray dJunctionArray, int connPositionARow, int connPositionACol, int connPositionBRow, int connPositionBCol) {
        log.debug("create connection point with a junctionarray");
        try {
            Sublink sublink = sublinkFacade.find((dSublink.getId()));
            JunctionArray junctionArray = (JunctionArray) vfdItemFacade.find(((dJunctionArray.getId())));
            JunctionArrayModel junctionArrayModel = (JunctionArrayModel) junctionArray.getModel();
            List<DetachedJunctionArrayConnectionPoint> junctionArrayConnectionPoints = new ArrayList<>();
            // The A position uses the front connector, the B position the back connector
            junctionArrayConnectionPoints.add(junctionArrayConnectionPointFacade.create()
                    .with(sublink, orderInSublink)
                    .with(junctionArray, junctionArrayModel.getJunction(connPositionARow, connPositionACol).getConnectorOnFace(Face.FRONT)));
            junctionArrayConnectionPoints.add(junctionArrayConnectionPointFacade.create()
                    .with(sublink, orderInSublink + 1)
                    .with(junctionArray, junctionArrayModel.getJunction(connPositionBRow, connPositionBCol).getConnectorOnFace(Face.BACK)));

            return junctionArrayConnectionPoints;
        } catch (Exception e) {
            log.error(e.getMessage() + "\n" + e.getCause());
            return null;
        }
    }

    // Creates two device-port connection points at orderInSublink and orderInSublink + 1. They
    // come from the first and second port descriptions in the list; later entries are ignored.
    @Override
    public List<DetachedDevicePortConnectionPoint> createConnectionPoint(DetachedSublink dSublink, int orderInSublink, DetachedDevice dDevice, List<DetachedPortDescription> dPortDescriptionList) {
        log.debug("createConnectionPoint with a device");
        try {
            // The size check only logs. With fewer than two entries, get(1) throws, the catch
            // below logs it, and the method returns null.
            if (dPortDescriptionList.size() < 2) {
                log.debug("Insufficient number of port descriptions. At least two are required");
            }
            Sublink sublink = sublinkFacade.find(dSublink.getId());
            Device device = deviceFacade.find(dDevice.getId());
            PortDescription portDescription = portDescriptionFacade.find(dPortDescriptionList.get(0).getId());

            // next() takes whichever connector the collection's iterator yields first. A
            // description with no connectors throws NoSuchElementException, which ends in a null
            // result.
            Iterator<PortConnector> iterator = portDescription.getPortConnectors().iterator();
            List<DetachedDevicePortConnectionPoint> devicePortConnectionPoints = new ArrayList<>();
            devicePortConnectionPoints.add(devicePortConnectionPointFacade.create()
                    .with(sublink, orderInSublink).with(device, iterator.next()));

            portDescription = portDescriptionFacade.find(dPortDescriptionList.get(1).getId());
            iterator = portDescription.getPortConnectors().iterator();
            devicePortConnectionPoints.add(devicePortConnectionPointFacade.create()
                    .with(sublink, orderInSublink + 1).with(device, iterator.next()));
            return devicePortConnectionPoints;
        } catch (Exception e) {
            log.error(e.getMessage() + "\n" + e.getCause());
            return null;
        }
    }

    // Returns null when the link id is not found. Otherwise it ensures a path with this purpose
    // exists and has a sublink added, then looks that path up by purpose on the returned link.
    @Override
    public DetachedLinkPath createLinkPathWithOneSublinkIfMissing(DetachedLink dLink, String purpose) {
        Link link = linkFacade.find(dLink.getId());
        if (link == null) {
            log.debug("link with name " + dLink.getName() + " was not found.");
            return null;
        }
        return getPathForLink(linkabilityBean.findOrCreatePathAndAddSublink(link, purpose), purpose);
    }

    @Override
    public boolean removeConnectionPoint(DetachedConnectionPoint dConnectionPoint) {
        if (dConnectionPoint instanceof DetachedJunctionArrayConnectionPoint) {
            junctionArrayConnectionPointFacade.deleteJunctionArrayConnectionPoint(dConnectionPoint.getId());
            return true;
        } else if (dConnectionPoint instanceof DetachedDevicePortConnectionPoint) {
            devicePortConnectionPointFacade.deleteDevicePortConnectionPoint(dConnectionPoint.getId());
            return true;
        }
        return false;
    }

    @Override
    public List<DetachedConnectionPoint> getConnectionPoints(DetachedSublink dSublink) {
        Iterator<ConnectionPoint> iterator = (sublinkFacade.find(dSublink.getId())).getInterimConnectionPoints().iterator();
        List<DetachedConnectionPoint> dConnectionPointList = new ArrayList<>();
        while (iterator.hasNext()) {
            dConnectionPointList.add(iterator.next());
        }
        return dConnectionPointList;
    }

    // Replaces the interim connection points on sublink 0 of the path named linkPathName, found or
    // created first. The points keep the order of the given list. Any failure is logged and
    // returns false.
    @Override
    public boolean setConnectionPoints(DetachedLink dLink, String linkPathName, List<DetachedConnectionPoint> dConnectionPointList) {
        try {
            Link link = linkFacade.find(dLink.getId());
            // The link variable is replaced by the Link that findOrCreatePathAndAddSublink
            // returns.
            link = linkabilityBean.findOrCreatePathAndAddSublink(link, linkPathName);
            List<ConnectionPoint> connectionPoints = new ArrayList<>();
            // Each point is looked up by its own id; the list is built in input order, so the
            // interim points end up in the caller's order.
            for (DetachedConnectionPoint dConnectionPoint : dConnectionPointList) {
                connectionPoints.add(connectionPointFacade.find(dConnectionPoint.getId()));
            }
            // The path is looked up by name on the link findOrCreatePathAndAddSublink returned.
            ((LinkPath) getPathForLink(link, linkPathName)).getSublinks().get(0).setInterimConnectionPoints(connectionPoints);
            return true;
        } catch (Exception e) {
            log.error(e.getMessage() + "\n" + e.getCause());
            return false;
        }
    }

    // Collects every path of the link into a HashSet, so iteration order is not kept and paths
    // equal under equals appear once.
    @Override
    public Set<DetachedLinkPath> getAllPathsForLink(DetachedLink dLink) {
        Link link = linkFacade.find(dLink.getId());
        Iterator<LinkPath> iterator = link.getPaths().iterator();
        Set<DetachedLinkPath> detachedLinkPathSet = new HashSet<>();
        while (iterator.hasNext()) {
            detachedLinkPathSet.add(iterator.next());
        }
        return detachedLinkPathSet;
    }

    // Re-reads the link by id and scans its paths in iteration order, returning the first whose
    // purpose equals the argument, or null if none does. Because getPurpose() is called on each
    // path, a path with a null purpose ahead of the match throws NullPointerException.
    @Override
    public DetachedLinkPath getPathForLink(DetachedLink dLink, String purpose) {
        Link link = linkFacade.find(dLink.getId());
        Iterator<LinkPath> iterator = link.getPaths().iterator();
        while (iterator.hasNext()) {
            LinkPath linkPath = iterator.next();
            if (linkPath.getPurpose().equals(purpose)) {
                return linkPath;
            }
        }
        return null;
    }

    @Override
    public List<DetachedSublink> getSublinksForPath(DetachedLinkPath dLinkPath) {
        LinkPath linkPath = linkPathFacade.find(dLinkPath.getId());
        List<DetachedSublink> detachedSublinkList = new ArrayList<>();
        for (Sublink sublink : linkPath.getSublinks()) {
            detachedSublinkList.add(sublink);
        }
        return detachedSublinkList;
    }

    // Fills only the LocationBindingDto fields whose detached counterpart is present; an absent
    // plan, card, device, port, site, node or interface leaves that field unset. An explicit card
    // wins over the device. A device that is itself a DetachedCard is handled the same way,
    // setting both the card with its slot path and the chassis device.
    private LocationBindingDto makeLocationBindingDtoFromDetachedCircuitBinding(DetachedCircuitBinding dBinding) {
        LocationBindingDto bindingDto = new LocationBindingDto();
        DetachedPlan dPlan = dBinding.getPlan();
        if (dPlan != null) {
            bindingDto.setPlan(new PlanDto(dPlan));
        }

        DetachedCard dCard = dBinding.getCard();
        if (dCard != null) {
            // The card is loaded as an entity because circuitLogic needs it to work out the slot
            // path and the chassis. The chassis, not the binding's own device, becomes the DTO's
            // device.
            Card card = cardFacade.find(dCard.getId());
            String slotPath = circuitLogic.getSlotPathForCard(card);
            bindingDto.setCard(new CardDto(card, slotPath));
            Device device = circuitLogic.cardToChassis(card);
            bindingDto.setDevice(new DeviceDto(device));
        } else {
            DetachedDevice dDevice = dBinding.getDevice();
            if (dDevice != null) {
                if (dDevice instanceof DetachedCard) {
                    Card card = cardFacade.find(dDevice.getId());
                    String slotPath = circuitLogic.getSlotPathForCard(card);
                    bindingDto.setCard(new CardDto(card, slotPath));
                    Device device = circuitLogic.cardToChassis(card);
                    bindingDto.setDevice(new DeviceDto(device));
                } else {
                    // A plain device is wrapped directly, without a lookup.
                    bindingDto.setDevice(new DeviceDto(dDevice));
                }
            }
        }
        DetachedDevicePort dPort = dBinding.getPort();
        if (dPort != null) {
            // The port DTO is built from the port's description rather than from the port itself.
            bindingDto.setPort(new PortDto(dPort.getPortDescription()));
        }
        DetachedSite dSite = dBinding.getSite();
        if (dSite != null) {
            bindingDto.setSite(new SiteDto(dSite));
        }
        DetachedNode dNode = dBinding.getNode();
        if (dNode != null) {
            bindingDto.setNode(new NodeDto(dNode));
        }
        DetachedNetworkInterface dNetworkInterface = dBinding.getNetworkInterface();
        if (dNetworkInterface != null) {
            bindingDto.setNetworkInterface(new InterfaceDto(dNetworkInterface));
        }
        return bindingDto;
    }

    // Turns each detached circuit path, in list order, into one PathSegmentDto with converted
    // bindings, segment type and optional carrier info. All segments go to circuitLogic under the
    // given purpose and circuit id. Exceptions raised while building segments, such as from
    // lookups or DTO constructors, propagate unwrapped; only the final creation call is wrapped.
    @Override
    public void addCircuitPath(DetachedCircuit dCircuit, String purpose, List<DetachedCircuitPath> dCircuitPaths) throws VndPersistenceException {
        long circuitId = dCircuit.getId();
        // Pre-sized to the number of input paths, one segment each.
        List<PathSegmentDto> segments = new ArrayList<PathSegmentDto>(dCircuitPaths.size());

        for (DetachedCircuitPath dCircuitPath : dCircuitPaths) {
            // This builds a complete PathSegmentDto 
            List<BaseChannelizationDto> channelAssignments = new ArrayList<BaseChannelizationDto>(dCircuitPath.getCircuitPathChannelAssignments().size());
            for (DetachedCircuitPathChannelAssignment dAssignment : dCircuitPath.getCircuitPathChannelAssignments()) {
                // Each assignment keeps its depth and channel number, paired with a DTO of its
                // channel.
                BaseChannelDto channelDto = new BaseChannelDto(dAssignment.getChannel());
                BaseChannelizationDto channelAssignment = new BaseChannelizationDto(dAssignment.getDepth(), dAssignment.getChannelNumber(), channelDto);
                channelAssignments.add(channelAssignment);
            }
            LocationBindingDto aBindingDto = makeLocationBindingDtoFromDetachedCircuitBinding(dCircuitPath.getABinding());
            LocationBindingDto zBindingDto = makeLocationBindingDtoFromDetachedCircuitBinding(dCircuitPath.getZBinding());
            // carrier
            CarrierDto carrierDto = null;
            // A carrier circuit takes precedence over a carrier link. With neither, the segment
            // has no carrier and its channel assignments are not passed on.
            if (dCircuitPath.getCarrierCircuit() != null) {
                // The carrier circuit is loaded so that its channel can be converted through
                // DtoUtil. Its DTO carries the id, name, type name, circuit id, channel and
                // channel count, while a carrier link's DTO below carries only the id, name and
                // protocol.
                Circuit carrierCircuit = circuitFacade.find(dCircuitPath.getCarrierCircuit().getId());
                CarrierDto carrierCircuitDto = new CarrierDto(carrierCircuit.getId(), carrierCircuit.getName(), carrierCircuit.getCircuitTypeName(), carrierCircuit.getCircuitId(), DtoUtil.createChannelDto(carrierCircuit.getChannel()), carrierCircuit.getNumberOfChannels());
                carrierDto = carrierCircuitDto;
            } else if (dCircuitPath.getCarrierLink() != null) {
                Link carrierLink = linkFacade.find(dCircuitPath.getCarrierLink().getId());
                CarrierDto carrierLinkDto = new CarrierDto(
                    carrierLink.getId(),
                    carrierLink.getName(),
                    carrierLink.getProtocol()
                );
                carrierDto = carrierLinkDto;
            }
            // No assignments are handed on as null, so the first free slot is taken.
            CarrierInfoDto carrierInfoDto = carrierDto == null ? null
                    : new CarrierInfoDto(carrierDto, channelAssignments.isEmpty() ? null : channelAssignments);
            // A segment with a carrier link and no assignments gets CarrierInfoDto(carrier, null).
            // One with assignments but no carrier gets a null carrier info. The segment type is
            // passed through unchanged.
            PathSegmentDto pathSegmentDto = new PathSegmentDto(aBindingDto, zBindingDto, dCircuitPath.getSegmentType(), carrierInfoDto);
            segments.add(pathSegmentDto);
        }
        // The first argument is left null; the details tie the purpose and the boxed circuit id to
        // the segment list.
        PathDetailsDto pathDetails = new PathDetailsDto(null, purpose, Long.valueOf(circuitId), segments);
        try {
            circuitLogic.createCircuitPath(circuitId, pathDetails);
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to add circuit path", e);
        }
    }
}
