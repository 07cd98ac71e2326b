/*
 * Builds a point of presence once, then provisions services against it through the provisioning
 * and VLAN remote views. The setup creates POP and Home sites and a cloud with a PE router and an
 * SW switch, both in POP. It gives the PE and its interface ptp the Internet capability, links SW
 * to PE, and puts an IPv4 address on the switch end, access, which it reads back through find. The
 * tests share these static fields and the container state, so CPE devices, links and VLAN numbers
 * made by one test remain while the others run.
 */
package com.dalvevan.vnd.api.impl;

import static com.dalvevan.vnd.api.impl.NetworkTest.GIG;
import static com.dalvevan.vnd.api.impl.NetworkTest.HUNDRED_MEG;
import static com.dalvevan.vnd.api.impl.NetworkTest.api;
import static com.dalvevan.vnd.api.impl.NetworkTest.nif;
import static com.dalvevan.vnd.api.impl.NetworkTest.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvevan.Container;
import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.provisioning.ProvisioningApiRemote;
import com.dalvevan.api.vlan.VlanApiRemote;
import com.dalvevan.api.vnd.FindApiRemote;
import com.dalvevan.api.vnd.TraceApi;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;
import com.dalvevan.api.vnd.dto.network.DetachedAddress;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.dto.network.DetachedSite;
import com.dalvevan.api.vnd.exception.NotFoundException;
import com.dalvevan.api.vnd.exception.TemplateNotFoundException;
import com.dalvevan.api.vnd.exception.VlanException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;
import com.dalvevan.vnd.entity.network.Link;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Service provisioning through the provisioning API's Remote view: a point of presence (a PE with
 * the "Internet" capability, and an access switch wired to it) and customer sites.
 */
public class ProvisioningTest {

    /**
     * All set in pointOfPresence and read by every test.
     */
    static ProvisioningApiRemote prov;
    static VlanApiRemote vlans;
    static DetachedSite pop, home;
    static DetachedNode pe, sw;
    static DetachedNetworkInterface ptp, access;
    static DetachedAddress address;
    /**
     * 10,000,000, one tenth of HUNDRED_MEG, used as the narrower bandwidth of a VLAN connection.
     */
    static final long TEN_MEG = 10000000L;
    /**
     * The capability list passed to provisioning calls. Only the PE, ptp and CPE1 carry this
     * capability.
     */
    static final List<String> INTERNET = Collections.singletonList("Internet");

    @BeforeClass
    public static void pointOfPresence() throws Exception {
        // Fills NetworkTest's static api and connectivity, which the statically imported node, nif
        // and api use below.
        NetworkTest.lookUp();
        prov = Container.lookup("com.dalvevan.api.provisioning.ProvisioningApiRemote");
        vlans = Container.lookup("com.dalvevan.api.vlan.VlanApiRemote");
        // The capability is created before addCapabilities names it on the PE and on ptp.
        api.createCapability("Internet");
        pop = api.createSite("POP");
        home = api.createSite("Home");
        DetachedCloud cloud = api.createCloud("Provider net");
        pe = node(cloud, "PE", "Router");
        sw = node(cloud, "SW", "Switch");
        api.addNodesToSite(pop, pe, sw);
        api.addCapabilities(pe, "Internet");
        ptp = nif(pe, GIG);
        api.addCapabilities(ptp, "Internet");
        // SW is the first node given, so getFirstInterface is the switch's end of the new link;
        // that end is named access.
        access = ((Link) NetworkTest.connectivity.createNapkinLink(sw, pe, "Ethernet", GIG, 1.0)).getFirstInterface();
        api.addIpv4AddressToInterface(access, "10.0.0.1");
        FindApiRemote find = Container.lookup("com.dalvevan.api.vnd.FindApiRemote");
        // Run from access, the primaryAddress relationship yields the address just added. The
        // first related entity under the single root is kept for the VLAN tests.
        Query addresses = Query.find(DetachedAddress.class);
        addresses.setRelationship("primaryAddress");
        FindResult found = find.find(access, addresses);
        address = (DetachedAddress) found.getRelatedEntities(found.getRootEntities().iterator().next(), "primaryAddress")
                .iterator().next();
    }

    @Test
    public void aCpeDeviceAtASiteIsConnectedToAPtpWithTheServiceCapability() throws Exception {
        assertTrue(prov.getNodeTypes().contains("Router"));
        // Within POP only ptp is an interface with Internet, so the result is exactly its id; Home
        // has none.
        assertEquals(Collections.singleton(ptp.getId()), ids(prov.getPtpsWithServiceCapabilitiesInSite(pop, INTERNET)));
        assertTrue(prov.getPtpsWithServiceCapabilitiesInSite(home, INTERNET).isEmpty());
        DetachedNode cpe = prov.createCpeDevice(home, "CPE1", "Router", "crm", "c-1", INTERNET);
        // The CPE connection runs from the CPE's end to ptp, so the CPE is the link's first node
        // and ptp its last interface.
        Link link = (Link) prov.createCpeConnection(cpe, ptp, "Ethernet", 0L, null);
        assertEquals(cpe.getId(), link.getFirstNode().getId());
        assertEquals(ptp.getId(), link.getLastInterface().getId());
        try {
            // An unknown node type fails with TemplateNotFoundException, and the message names the
            // type.
            prov.createCpeDevice(home, "CPE0", "Toaster", null, null, INTERNET);
            fail("no such node type");
        } catch (TemplateNotFoundException refused) {
            assertTrue(refused.getMessage().contains("Toaster"));
        }
    }

    @Test
    public void aCpeDeviceIsDeletedByItsKeyOnce() throws Exception {
        DetachedNode cpe = prov.createCpeDevice(home, "CPE3", "Router", null, null, Collections.<String>emptyList());
        // Deletion is by key; the second delete of the same key throws NotFoundException.
        prov.deleteCpeDevice(cpe.getKey());
        try {
            prov.deleteCpeDevice(cpe.getKey());
            fail("deleted twice");
        } catch (NotFoundException gone) {
        }
    }

    @Test
    public void aPvcConnectionMakesItsAalAndPvcLinks() throws Exception {
        DetachedNode cpe = prov.createCpeDevice(home, "CPE2", "Router", null, null, Collections.<String>emptyList());
        // The returned PVC link carries the tag "pvc". Tracing with the "aal" protocol from the
        // CPE to the PE finds a first hop tagged "aal".
        Link pvc = (Link) prov.createPvcConnection(cpe, pe, "atm", HUNDRED_MEG, 1.0, "svc");
        assertEquals("pvc", pvc.getTag());
        List<TraceApi.TracePath> aal = NetworkTest.traces.trace(Collections.<DetachedCloudElement>singleton(cpe),
                new TraceApi.SingleEndGoal(pe), new TraceApi.TraceCriteria("aal", HUNDRED_MEG), 4, 10);
        assertEquals("aal", ((Link) aal.get(0).getDirectedLinks().get(0).getLink()).getTag());
    }

    @Test
    public void vlanConnectionsTakeTheLowestFreeVlansAndAreDeletedWithThem() throws Exception {
        // The first connection on access gets VLAN 2. The A to Z bandwidth equals the second
        // bandwidth argument, TEN_MEG.
        DetachedLink first = prov.createVlanConnection(access, address, pop, null, null, INTERNET,
                HUNDRED_MEG, TEN_MEG, "IP", "Service 1");
        assertEquals("Service 1", first.getName());
        assertEquals(TEN_MEG, ((Link) first).getAToZBandwidth());
        assertEquals(Collections.singleton(2), vlans.findUsedVlanNumbers(access));
        // The second connection takes the next free number, so VLANs 2 and 3 are in use.
        prov.createVlanConnection(access, address, pop, "crm", "s-2", INTERNET, HUNDRED_MEG, HUNDRED_MEG, "IP", "Service 2");
        assertEquals(new HashSet<Integer>(Arrays.asList(2, 3)), vlans.findUsedVlanNumbers(access));

        // Deleting the first connection frees VLAN 2, so only 3 remains and the lowest free number
        // in 2 to 4095 is 2 again.
        prov.deleteVlanConnection(first.getKey());
        assertEquals(Collections.singleton(3), vlans.findUsedVlanNumbers(access));
        assertEquals(2, vlans.findNextAvailableVlanNumber(access, 2, 4095));
    }

    @Test
    public void aVlanConnectionToASiteWithoutTheCapabilityIsRefused() throws Exception {
        try {
            // Home has no PE with the Internet capability, so the request fails with VlanException
            // before any VLAN is used.
            prov.createVlanConnection(access, address, home, null, null, INTERNET, HUNDRED_MEG, HUNDRED_MEG, "IP", "Nowhere");
            fail("no PE with the capability in the site");
        } catch (VlanException refused) {
            assertTrue(refused.getMessage().contains("No VLAN connection is possible"));
        }
    }

    /**
     * Accepts subtypes of DetachedEntity, since the provisioning API returns typed sets.
     */
    static Set<Long> ids(Set<? extends DetachedEntity> entities) {
        Set<Long> ids = new HashSet<Long>();
        for (DetachedEntity e : entities) {
            ids.add(e.getId());
        }
        return ids;
    }
}
