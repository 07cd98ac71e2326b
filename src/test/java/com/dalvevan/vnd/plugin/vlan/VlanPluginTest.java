/*
 * Builds two switches joined by one link, then makes a VLAN over the first traced path between
 * them through the VLAN API's Remote view. It checks the VLAN's name and the numbers in use on the
 * link's first interface, then renumbers and renames the VLAN and checks both changes.
 */
package com.dalvevan.vnd.plugin.vlan;

import static org.junit.Assert.assertEquals;

import com.dalvevan.Container;
import com.dalvevan.api.vlan.VlanApiRemote;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.vnd.api.impl.NetworkTest;
import com.dalvevan.vnd.entity.network.Link;

import java.util.Collections;

import org.junit.Test;

/**
 * VLANs through the VLAN API's Remote view, provisioned by the vlan plugin.
 */
public class VlanPluginTest {

    @Test
    public void aVlanIsMadeOverASwitchPathRenamedAndRenumbered() throws Exception {
        NetworkTest.lookUp();
        VlanApiRemote vlans = Container.lookup("com.dalvevan.api.vlan.VlanApiRemote");
        DetachedCloud cloud = NetworkTest.api.createCloud("Vlan net");
        DetachedNode a = NetworkTest.node(cloud, "A", "Switch"), b = NetworkTest.node(cloud, "B", "Switch");
        DetachedLink ab = NetworkTest.connectivity.createNapkinLink(a, b, "Ethernet", NetworkTest.HUNDRED_MEG, 1.0);
        // The link is cast to the Link entity to reach its first interface, on which the VLAN
        // numbers are counted below.
        DetachedNetworkInterface aEnd = ((Link) ab).getFirstInterface();

        // Takes the first candidate path traced from A to B and creates a VLAN with bandwidth
        // 1,000,000 and number 100. The first link of the returned collection is kept.
        DetachedLink vlan = vlans.createVlanFromCandidate(NetworkTest.trace(a, b).get(0), "VLAN", 1000000L, 100)
                .iterator().next();
        // The name joins the given "VLAN" and the number 100.
        assertEquals("VLAN 100", vlan.getName());
        assertEquals(Collections.singleton(100), vlans.findUsedVlanNumbers(aEnd));
        // The search runs from 100 up to 4095 and skips 100, which is in use, so it returns 101.
        assertEquals(101, vlans.findNextAvailableVlanNumber(aEnd, 100, 4095));

        vlans.changeVlanNumber(vlan, 200);
        vlans.renameVlan(vlan, "Blue");
        // After renumbering, 200 replaces 100 as the only number in use on that interface.
        assertEquals(Collections.singleton(200), vlans.findUsedVlanNumbers(aEnd));
        // The rename reaches the VLAN's links, and the first of them is read back as "Blue".
        assertEquals("Blue", vlans.getVlanLinks(vlan).iterator().next().getName());
    }
}
