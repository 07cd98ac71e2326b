/*
 * Exposes the connectivity operations of ConnectivityApiLocal as a remote stateless session bean,
 * with SecuredApiInterceptor declared at class level so it runs around each business method. Each
 * method takes an extra leading String marked @NrmAuthToken, which the method body never reads.
 * The remaining arguments go in the same order to the injected local delegate, and its result
 * comes back unchanged. The bean keeps no state besides the container-injected delegate reference,
 * so calls need no particular order and any pooled instance can serve any caller. All link,
 * circuit and connection-point logic, including any validation, happens in the delegate.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.SecuredApi;
import com.dalvevan.api.annotation.NrmAuthToken;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.equipment.DetachedJunctionArray;
import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;
import com.dalvevan.api.vnd.TraceApi;
import com.dalvevan.api.vnd.cloudelement.ConnectivityApiLocal;
import com.dalvevan.api.vnd.cloudelement.SecuredConnectivityApiRemote;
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

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

/**
 * Clients look the bean up under the mapped name given here, which is the remote interface's name.
 */
@Stateless(name = "SecuredConnectivityApi", mappedName = "com.dalvevan.api.vnd.cloudelement.SecuredConnectivityApiRemote")
@Interceptors(SecuredApiInterceptor.class)
public class SecuredConnectivityApiImpl implements SecuredApi,
        SecuredConnectivityApiRemote {
    /**
     * The container injects this before any business method runs. It is the only collaborator, and
     * each method below reads it without ever reassigning it.
     */
    @EJB
    private ConnectivityApiLocal delegateForSecuredConnectivityApiRemote;

    /**
     * The EJB container creates session beans through a public no-argument constructor and injects
     * the delegate afterwards, so nothing may use the delegate here.
     */
    public SecuredConnectivityApiImpl() {
    }

    /**
     * Endpoint-by-node overload. The token is neither read nor forwarded, and linkType and
     * kmLength pass through unchecked, so a kmLength of -1.0 reaches the delegate as is.
     */
    public DetachedLink createNapkinLink(@NrmAuthToken String nrmAuthToken, DetachedNode sourceNode, DetachedNode targetNode, String linkName, long linkType, double kmLength)
            throws NrmAuthenticationException, VndPersistenceException {
        return delegateForSecuredConnectivityApiRemote.createNapkinLink(sourceNode, targetNode, linkName, linkType, kmLength);
    }

    /**
     * The same operation keyed on two network interfaces. Java picks between this and the node
     * overload at compile time from the static types of the endpoint arguments.
     */
    public DetachedLink createNapkinLink(@NrmAuthToken String nrmAuthToken, DetachedNetworkInterface firstEndDevice, DetachedNetworkInterface secondEndDevice, String linkName, long linkType, double kmLength)
            throws NrmAuthenticationException, VndPersistenceException {
        return delegateForSecuredConnectivityApiRemote.createNapkinLink(firstEndDevice, secondEndDevice, linkName, linkType, kmLength);
    }

    /**
     * Builds the path from a TraceApi.TracePath rather than from explicit endpoints, and unlike
     * createNapkinLink it takes no length.
     */
    public DetachedLinkPath createNapkinLinkPath(@NrmAuthToken String nrmAuthToken, TraceApi.TracePath detailedLinks, String linkName, long linkType)
            throws NrmAuthenticationException, VndPersistenceException {
        return delegateForSecuredConnectivityApiRemote.createNapkinLinkPath(detailedLinks, linkName, linkType);
    }

    /**
     * All five arguments, including any null, go to the delegate unchanged, and the circuit it
     * returns is handed straight back.
     */
    public DetachedCircuit createCircuit(@NrmAuthToken String nrmAuthToken, DetachedCircuit containingCircuit, String circuitName, DetachedChannel channel, DetachedCircuitBinding source, DetachedCircuitBinding sink)
            throws NrmAuthenticationException, VndPersistenceException {
        return delegateForSecuredConnectivityApiRemote.createCircuit(containingCircuit, circuitName, channel, source, sink);
    }

    /**
     * Nothing is returned, so a caller learns of failure only through the declared exceptions.
     */
    public void addCircuitPath(@NrmAuthToken String nrmAuthToken, DetachedCircuit circuit, String circuitPathName, List<DetachedCircuitPath> circuitPaths)
            throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredConnectivityApiRemote.addCircuitPath(circuit, circuitPathName, circuitPaths);
    }

    /**
     * The delegate decides whether the cloud is found or created; this wrapper returns its object
     * either way.
     */
    public DetachedCloud findOrCreateCloudForCircuit(@NrmAuthToken String nrmAuthToken, DetachedCircuit circuit)
            throws NrmAuthenticationException, VndPersistenceException {
        return delegateForSecuredConnectivityApiRemote.findOrCreateCloudForCircuit(circuit);
    }

    /**
     * Junction-array form. The termination, patch side and row and column bounds are plain ints
     * with no range check here, so for example rowStart 5 with rowEnd 2 reaches the delegate as
     * given. Unlike the create methods above, it declares no VndPersistenceException.
     */
    public List<DetachedJunctionArrayConnectionPoint> createConnectionPoint(@NrmAuthToken String nrmAuthToken, DetachedSublink sublink, int termination, DetachedJunctionArray device, int patchSide, int rowStart, int rowEnd, int columnStart)
            throws NrmAuthenticationException {
        return delegateForSecuredConnectivityApiRemote.createConnectionPoint(sublink, termination, device, patchSide, rowStart, rowEnd, columnStart);
    }

    /**
     * Device-port form, selected by the static type of the device argument. The port description
     * list is passed through as given.
     */
    public List<DetachedDevicePortConnectionPoint> createConnectionPoint(@NrmAuthToken String nrmAuthToken, DetachedSublink sublink, int termination, DetachedDevice device, List<DetachedPortDescription> ports)
            throws NrmAuthenticationException {
        return delegateForSecuredConnectivityApiRemote.createConnectionPoint(sublink, termination, device, ports);
    }

    /**
     * Whether a path already exists is decided inside the delegate, not here.
     */
    public DetachedLinkPath createLinkPathWithOneSublinkIfMissing(@NrmAuthToken String nrmAuthToken, DetachedLink link, String pathName)
            throws NrmAuthenticationException {
        return delegateForSecuredConnectivityApiRemote.createLinkPathWithOneSublinkIfMissing(link, pathName);
    }

    /**
     * The boolean comes straight from the delegate; this wrapper adds no meaning to true or false.
     */
    public boolean removeConnectionPoint(@NrmAuthToken String nrmAuthToken, DetachedConnectionPoint connectionPoint)
            throws NrmAuthenticationException {
        return delegateForSecuredConnectivityApiRemote.removeConnectionPoint(connectionPoint);
    }

    public List<DetachedConnectionPoint> getConnectionPoints(@NrmAuthToken String nrmAuthToken, DetachedSublink sublink)
            throws NrmAuthenticationException {
        return delegateForSecuredConnectivityApiRemote.getConnectionPoints(sublink);
    }

    /**
     * The path is addressed by link plus path name, the same way getPathForLink addresses it.
     */
    public boolean setConnectionPoints(@NrmAuthToken String nrmAuthToken, DetachedLink link, String pathName, List<DetachedConnectionPoint> connectionPoints)
            throws NrmAuthenticationException {
        return delegateForSecuredConnectivityApiRemote.setConnectionPoints(link, pathName, connectionPoints);
    }

    /**
     * The declared Set type promises callers no ordering of the paths.
     */
    public Set<DetachedLinkPath> getAllPathsForLink(@NrmAuthToken String nrmAuthToken, DetachedLink link)
            throws NrmAuthenticationException {
        return delegateForSecuredConnectivityApiRemote.getAllPathsForLink(link);
    }

    public DetachedLinkPath getPathForLink(@NrmAuthToken String nrmAuthToken, DetachedLink link, String pathName)
            throws NrmAuthenticationException {
        return delegateForSecuredConnectivityApiRemote.getPathForLink(link, pathName);
    }

    /**
     * The delegate's list is returned as is, so whatever sublink order it produces is what the
     * caller sees.
     */
    public List<DetachedSublink> getSublinksForPath(@NrmAuthToken String nrmAuthToken, DetachedLinkPath path)
            throws NrmAuthenticationException {
        return delegateForSecuredConnectivityApiRemote.getSublinksForPath(path);
    }
}
