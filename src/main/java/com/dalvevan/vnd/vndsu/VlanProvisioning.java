/*
 * Contract for the VLAN plugin, which the provisioning bean obtains from the plugin registry and
 * casts to this type. It covers creating VLANs from a traced link path, finding and naming VLAN
 * links, renumbering and renaming them, and tracking which VLAN numbers an interface already uses.
 */
package com.dalvevan.vnd.vndsu;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.Property;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.exception.LinkingException;
import com.dalvevan.vnd.apimanagement.InterceptorChain;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkPath;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.Sublink;
import com.dalvevan.vnd.entity.network.Tie;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface VlanProvisioning {
    /**
     * The shown caller treats a null or empty result as failure, and it reads the VLAN tag through
     * the link path named by one of the returned keys.
     */
    public Set<Key> createVlanFromCandidate(LinkPath candidate, String vlanName, long bandwidth, int vlanNumber);
    
    public Set<Link> getVlanLinks(DetachedLink detachedCPEEndPoint);
    
    public String generateVlanLinkName(Link link);
    
    public Set<Link> getVlansForLayout(Key endPointKey);

    public Link getVlanLinkfromKey(long linkId);
    
    public void handleSplitSublink(Node inlineNode, Sublink sublink, Tie aTie, Tie zTie, Map<NetworkInterface,NetworkInterface> facadeToSubInterfaceMap, InterceptorChain chain) throws LinkingException;

    /**
     * The shown caller passes the range 2 to 4095 and treats a result of 0 as meaning no number is
     * free.
     */
    public int findNextAvailableVlanNumber(NetworkInterface networkInterface, int minVlan, int maxVlan);
    
    public Set<Integer> findUsedVlanNumbers(NetworkInterface networkInterface);
    
    public void changeVlanNumber(DetachedLink handle, int number);

    public void renameVlan(DetachedLink link, String newName);
    
    public Object updateElementProperties(Keyed keyed, Collection<Property> property, InterceptorChain chain);

}
