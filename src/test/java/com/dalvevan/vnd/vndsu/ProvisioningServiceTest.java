/*
 * Provisioning by realm keys, through ProvisioningServiceRemote, on a network built with the
 * statically imported NetworkTest helpers. The test lists sites and finds the one point-to-point
 * interface that carries the Transit capability. It creates a device in the Office site and
 * connects it to that interface. It then makes a VLAN connection on a napkin-link interface,
 * deletes it, and makes it again through the temp bean, checking the used VLAN numbers with
 * VlanApiRemote after each step.
 */
package com.dalvevan.vnd.vndsu;

import static com.dalvevan.vnd.api.impl.NetworkTest.GIG;
import static com.dalvevan.vnd.api.impl.NetworkTest.HUNDRED_MEG;
import static com.dalvevan.vnd.api.impl.NetworkTest.api;
import static com.dalvevan.vnd.api.impl.NetworkTest.nif;
import static com.dalvevan.vnd.api.impl.NetworkTest.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.RealmKey;
import com.dalvevan.api.vlan.VlanApiRemote;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.dto.network.DetachedSite;
import com.dalvevan.vnd.api.impl.NetworkTest;
import com.dalvevan.vnd.entity.network.Link;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Provisioning by realm keys through the provisioning service's Remote view.
 */
public class ProvisioningServiceTest {

    @Test
    public void aDeviceConnectionAndVlansAreMadeByKeyAndAVlanIsFreedOnDelete() throws Exception {
        // Fills the static fields that api, node, nif and connectivity come from; they are used
        // only after this call.
        NetworkTest.lookUp();
        ProvisioningServiceRemote service = Container.lookup("com.dalvevan.vnd.vndsu.ProvisioningServiceRemote");
        VlanApiRemote vlans = Container.lookup("com.dalvevan.api.vlan.VlanApiRemote");
        List<String> transit = Collections.singletonList("Transit");
        api.createCapability("Transit");
        DetachedSite exchange = api.createSite("Exchange");
        api.createSite("Office");
        DetachedCloud cloud = api.createCloud("Exchange net");
        DetachedNode pe = node(cloud, "PE-X", "Router"), sw = node(cloud, "SW-X", "Switch");
        api.addNodesToSite(exchange, pe, sw);
        api.addCapabilities(pe, "Transit");
        DetachedNetworkInterface ptp = nif(pe, GIG);
        api.addCapabilities(ptp, "Transit");
        // The napkin link runs between the switch and the router; the test keeps its first
        // interface as the access port for the VLAN steps.
        DetachedNetworkInterface access = ((Link) NetworkTest.connectivity.createNapkinLink(sw, pe, "Ethernet", GIG, 1.0))
                .getFirstInterface();

        assertTrue(service.getSites().containsAll(java.util.Arrays.asList("Exchange", "Office")));
        // Exactly one result is expected. The router also carries Transit but is a node, and the
        // access interface has no capability.
        assertEquals(Collections.singletonList(ptp.getKey().toRealmKey()),
                service.getPtpsWithServiceCapabilitiesInSite("Exchange", transit));
        // ("crm", "x-1") is passed as the device's outside key; the returned realm key is used as
        // the first end of the connection below.
        RealmKey cpe = service.createDevice("Office", "CPE-X", "Router", new RealmKey("crm", "x-1"), transit);
        assertNotNull(service.createConnection(cpe, ptp.getKey().toRealmKey(), null, 0, null, "Ethernet"));

        RealmKey vlan = service.createVlanConnection(access.getKey().toRealmKey(), "10.9.0.1", "Exchange", transit,
                HUNDRED_MEG, HUNDRED_MEG, "IP", "Transit 1", null);
        // After one VLAN connection, the access interface is expected to use exactly VLAN number
        // 2, and none after the delete.
        assertEquals(Collections.singleton(2), vlans.findUsedVlanNumbers(access));
        service.deleteVlanConnection(vlan);
        assertTrue(vlans.findUsedVlanNumbers(access).isEmpty());

        ProvisioningServiceTempLocal temp = (ProvisioningServiceTempLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/ProvisioningServiceTempBean!com.dalvevan.vnd.vndsu.ProvisioningServiceTempLocal");
        // The temp request names the same access interface through a RealmKeyTemp: id 42 would
        // give "NetworkInterface:42". Number 2 is expected again, so the freed number is handed
        // out once more.
        assertNotNull(temp.createVlanConnectionOperation(new CreateVlanConnectionTemp(
                new RealmKeyTemp("com.dalvevan.vnd", "NetworkInterface:" + access.getId()), null, "Exchange", transit, null)));
        assertEquals(Collections.singleton(2), vlans.findUsedVlanNumbers(access));
    }
}
