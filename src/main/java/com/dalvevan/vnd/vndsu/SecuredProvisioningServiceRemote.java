package com.dalvevan.vnd.vndsu;

import com.dalvevan.api.RealmKey;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;

import java.util.List;

import javax.ejb.Remote;

/**
 * arg0 is always the authentication token. The remaining argNs follow the parameter order of
 * SecuredProvisioningServiceBean. In createVlanConnection, arg5 is the VLAN bandwidth and arg6 the
 * service bandwidth, both long. In createConnection, arg5 is a Double that may be null. getSites
 * and getNodeTypes throw only NrmAuthenticationException. Every other method can also throw
 * Exception, so remote callers must handle both.
 */
@Remote
public interface SecuredProvisioningServiceRemote {

    /**
     * Returns a list of known sites.  This will get names for each site in VND.
     *
     * @param arg0
     * @return List<String>
     * @throws NrmAuthenticationException
     */
    public List<String> getSites(String arg0) throws NrmAuthenticationException;

    /**
     * Returns a list of known node types.  This will return node type names as defined by the
     * NrmNode methods.
     *
     * @param arg0
     * @return List<String>
     * @throws NrmAuthenticationException
     */
    public List<String> getNodeTypes(String arg0) throws NrmAuthenticationException;

    /**
     * Returns a list of physical termination points that match a given set of service parameters
     * in a given site.   The service parameters are specified by listing required physical and/or
     * logical capabilities.
     *
     *
     * @param arg0
     * @param arg1
     * @param arg2
     * @return List<RealmKey>
     * @throws NrmAuthenticationException
     * @throws Exception
     */
    public List<RealmKey> getPtpsWithServiceCapabilitiesInSite(String arg0, String arg1, List<String> arg2) throws NrmAuthenticationException, Exception;

    /**
     * Creates a device.
     *
     *
     * @param arg0
     * @param arg1
     * @param arg2
     * @param arg3
     * @param arg4
     * @param arg5
     * @return RealmKey
     * @throws NrmAuthenticationException
     * @throws Exception
     */
    public RealmKey createDevice(String arg0, String arg1, String arg2, String arg3, RealmKey arg4, List<String> arg5) throws NrmAuthenticationException, Exception;

    /**
     * Creates a new connection between the specified CPE and the specified PTP.  The
     * minimum port is chosen on the CPE.  The new connection may have any protocol as
     * long as it is compatible with the CPE port and also is native to the network into
     * which the PTP connects.
     *
     *
     * @param arg0
     * @param arg1
     * @param arg2
     * @param arg3
     * @param arg4
     * @param arg5
     * @param arg6
     * @return RealmKey
     * @throws NrmAuthenticationException
     * @throws Exception
     */
    public RealmKey createConnection(String arg0, RealmKey arg1, RealmKey arg2, RealmKey arg3, long arg4, Double arg5, String arg6) throws NrmAuthenticationException, Exception;

    /**
     * Creates a VLAN-isolated service from the specified customer CPE to the
     * specified PE.
     *
     *
     * @param arg0
     * @param arg1
     * @param arg2
     * @param arg3
     * @param arg4
     * @param arg5
     * @param arg6
     * @param arg7
     * @param arg8
     * @param arg9
     * @return RealmKey
     * @throws NrmAuthenticationException
     * @throws Exception
     */
    public RealmKey createVlanConnection(String arg0, RealmKey arg1, String arg2, String arg3, List<String> arg4, long arg5, long arg6, String arg7, String arg8, RealmKey arg9) throws NrmAuthenticationException, Exception;

    /**
     * Deletes the specified device along with all its connections.
     *
     *
     * @param arg0
     * @param arg1
     * @throws NrmAuthenticationException
     * @throws Exception
     */
    public void deleteDevice(String arg0, RealmKey arg1) throws NrmAuthenticationException, Exception;

    /**
     * Deletes the connection associated with the specified external key.
     *
     *
     * @param arg0
     * @param arg1
     * @throws NrmAuthenticationException
     * @throws Exception
     */
    public void deleteConnection(String arg0, RealmKey arg1) throws NrmAuthenticationException, Exception;

    /**
     * Deletes the VLAN associated with the specified external key.
     *
     *
     * @param arg0
     * @param arg1
     * @throws NrmAuthenticationException
     * @throws Exception
     */
    public void deleteVlanConnection(String arg0, RealmKey arg1) throws NrmAuthenticationException, Exception;
}
