/*
 * Declares the remote, token-authenticated interface for link, link-path, circuit and
 * connection-point operations. Every method takes the token first and declares
 * NrmAuthenticationException. The creating calls for napkin links and paths, circuits, circuit
 * paths and the circuit's cloud also declare VndPersistenceException. The connection-point and
 * path calls declare only the authentication exception.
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
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;

import java.util.List;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Remote view of the connectivity API: napkin links and link paths, circuits and their paths, and
 * connection points, for callers authenticated by a session token.
 */
@Remote
public interface SecuredConnectivityApiRemote {

    /**
     * Node-endpoint overload. The next one takes two interfaces, so uncast null endpoints are
     * ambiguous.
     */
    DetachedLink createNapkinLink(String nrmAuthToken, DetachedNode sourceNode, DetachedNode targetNode, String linkName, long linkType, double kmLength) throws NrmAuthenticationException, VndPersistenceException;

    DetachedLink createNapkinLink(String nrmAuthToken, DetachedNetworkInterface firstEndDevice, DetachedNetworkInterface secondEndDevice, String linkName, long linkType, double kmLength) throws NrmAuthenticationException, VndPersistenceException;

    DetachedLinkPath createNapkinLinkPath(String nrmAuthToken, TraceApi.TracePath detailedLinks, String linkName, long linkType) throws NrmAuthenticationException, VndPersistenceException;

    /**
     * The circuit DTO comes first, then a name string, the channel, and two bindings named source
     * and sink.
     */
    DetachedCircuit createCircuit(String nrmAuthToken, DetachedCircuit containingCircuit, String circuitName, DetachedChannel channel, DetachedCircuitBinding source, DetachedCircuitBinding sink) throws NrmAuthenticationException, VndPersistenceException;

    void addCircuitPath(String nrmAuthToken, DetachedCircuit circuit, String circuitPathName, List<DetachedCircuitPath> circuitPaths) throws NrmAuthenticationException, VndPersistenceException;

    DetachedCloud findOrCreateCloudForCircuit(String nrmAuthToken, DetachedCircuit circuit) throws NrmAuthenticationException, VndPersistenceException;

    /**
     * The junction-array form takes four ints, row and column for A then B. The device form below
     * takes a port description list.
     */
    List<DetachedJunctionArrayConnectionPoint> createConnectionPoint(String nrmAuthToken, DetachedSublink sublink, int termination, DetachedJunctionArray device, int connPositionARow, int connPositionACol, int connPositionBRow, int connPositionBCol) throws NrmAuthenticationException;

    List<DetachedDevicePortConnectionPoint> createConnectionPoint(String nrmAuthToken, DetachedSublink sublink, int termination, DetachedDevice device, List<DetachedPortDescription> ports) throws NrmAuthenticationException;

    DetachedLinkPath createLinkPathWithOneSublinkIfMissing(String nrmAuthToken, DetachedLink link, String pathName) throws NrmAuthenticationException;

    boolean removeConnectionPoint(String nrmAuthToken, DetachedConnectionPoint connectionPoint) throws NrmAuthenticationException;

    /**
     * Elements are of the base connection-point type whichever overload created them.
     */
    List<DetachedConnectionPoint> getConnectionPoints(String nrmAuthToken, DetachedSublink sublink) throws NrmAuthenticationException;

    /**
     * The path is chosen by name string within the given link.
     */
    boolean setConnectionPoints(String nrmAuthToken, DetachedLink link, String pathName, List<DetachedConnectionPoint> connectionPoints) throws NrmAuthenticationException;

    /**
     * Returns a Set, so no order is implied.
     */
    Set<DetachedLinkPath> getAllPathsForLink(String nrmAuthToken, DetachedLink link) throws NrmAuthenticationException;

    DetachedLinkPath getPathForLink(String nrmAuthToken, DetachedLink link, String pathName) throws NrmAuthenticationException;

    /**
     * Takes the path object itself, not a link and name.
     */
    List<DetachedSublink> getSublinksForPath(String nrmAuthToken, DetachedLinkPath path) throws NrmAuthenticationException;
}
