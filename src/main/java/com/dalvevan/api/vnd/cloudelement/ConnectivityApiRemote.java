/*
 * Declares the remote business interface for the same link, link-path, circuit and
 * connection-point operations as ConnectivityApiLocal, with identical signatures and declared
 * exceptions. Arguments and results must be serializable DTOs for remote calls. Clients outside
 * the server's module reach the bean through this view.
 */
package com.dalvevan.api.vnd.cloudelement;

import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.equipment.DetachedJunctionArray;
import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;
import com.dalvevan.api.vnd.TraceApi;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.network.DetachedChannel;
import com.dalvevan.api.vnd.dto.network.DetachedCircuit;
import com.dalvevan.api.vnd.dto.network.DetachedCircuitBinding;
import com.dalvevan.api.vnd.dto.network.DetachedCircuitPath;
import com.dalvevan.api.vnd.dto.network.DetachedConnectionPoint;
import com.dalvevan.api.vnd.dto.network.DetachedDevicePortConnectionPoint;
import com.dalvevan.api.vnd.dto.network.DetachedJunctionArrayConnectionPoint;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedLinkPath;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.dto.network.DetachedSublink;
import com.dalvevan.api.vnd.exception.VndPersistenceException;

import java.util.List;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Remote view of the connectivity API: napkin links and link paths, circuits and their paths, and
 * connection points.
 */
@Remote
public interface ConnectivityApiRemote {

    /**
     * Node-based overload. Its sibling takes two DetachedNetworkInterface endpoints, so an uncast
     * null for both endpoints does not compile.
     */
    DetachedLink createNapkinLink(DetachedNode startNode, DetachedNode endNode, String linkTag, long bandwidth, double oversubscription) throws VndPersistenceException;

    DetachedLink createNapkinLink(DetachedNetworkInterface startInterface, DetachedNetworkInterface endInteface, String linkTag, long bandwidth, double oversubscription) throws VndPersistenceException;

    /**
     * Takes a TraceApi.TracePath together with a protocol string and a primitive long, so that
     * value cannot be passed as null.
     */
    DetachedLinkPath createNapkinLinkPath(TraceApi.TracePath tracePath, String protocol, long bandwidth) throws VndPersistenceException;

    DetachedCircuit createCircuit(DetachedCircuit dCircuit, String circuitTypeName, DetachedChannel dChannel, DetachedCircuitBinding aBinding, DetachedCircuitBinding zBinding) throws VndPersistenceException;

    DetachedCloud findOrCreateCloudForCircuit(DetachedCircuit dCircuit) throws VndPersistenceException;

    /**
     * Overloaded with the device and port-list form below. The two are told apart by the third
     * parameter's type: DetachedJunctionArray here, DetachedDevice there.
     */
    List<DetachedJunctionArrayConnectionPoint> createConnectionPoint(DetachedSublink dSublink, int orderInSublink, DetachedJunctionArray dJunctionArray, int connPositionARow, int connPositionACol, int connPositionBRow, int connPositionBCol);

    List<DetachedDevicePortConnectionPoint> createConnectionPoint(DetachedSublink dSublink, int orderInSublink, DetachedDevice dDevice, List<DetachedPortDescription> dPortDescriptionList);

    DetachedLinkPath createLinkPathWithOneSublinkIfMissing(DetachedLink dLink, String purpose);

    boolean removeConnectionPoint(DetachedConnectionPoint dConnectionPoint);

    /**
     * Returns the base connection-point type for both kinds of point.
     */
    List<DetachedConnectionPoint> getConnectionPoints(DetachedSublink dSublink);

    /**
     * Identifies the path by link plus name string, not by a DetachedLinkPath.
     */
    boolean setConnectionPoints(DetachedLink dLink, String linkPathName, List<DetachedConnectionPoint> dConnectionPointList);

    /**
     * Set-typed result, so no order is implied.
     */
    Set<DetachedLinkPath> getAllPathsForLink(DetachedLink dLink);

    DetachedLinkPath getPathForLink(DetachedLink dLink, String purpose);

    List<DetachedSublink> getSublinksForPath(DetachedLinkPath dLinkPath);

    /**
     * Returns nothing, and it declares VndPersistenceException like the other creating calls.
     */
    void addCircuitPath(DetachedCircuit dCircuit, String purpose, List<DetachedCircuitPath> dCircuitPaths) throws VndPersistenceException;
}
