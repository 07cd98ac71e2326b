/*
 * Reconciles the stored interfaces under a node, or under one parent interface, against a list of
 * mirror interface data, working down through sub-interfaces, and returns a text log of the
 * changes made and refused. Stored and mirror interfaces are paired by interface number. Each pair
 * gets its name, bandwidth and address set copied from the mirror, and then its sub-interfaces are
 * reconciled the same way. Whatever stays unpaired is handled afterwards: stored interfaces are
 * deleted in one batch and mirror entries are created through mirrorRecon. Pairing must therefore
 * finish before any deletion or creation, since the leftover sets are what remains once the paired
 * items are removed.
 */
package com.dalvevan.vnd.mirror.reconcilers;

import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vnd.mirror.MirrorInterfaceData;
import com.dalvevan.vnd.LinkabilityLocal;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.network.Address;
import com.dalvevan.vnd.entity.network.AddressFacadeLocal;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.mirror.CorrelationConflictException;
import com.dalvevan.vnd.mirror.MirrorReconLocal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One instance covers one level of the interface tree; deeper levels are handled by recursive
 * calls that pass each matched interface as the new parent.
 */
public class InterfaceListReconcilerImpl extends AbstractReconcilerImpl {
    private Node parentNode;
    private NetworkInterface parentInterface;
    /**
     * May be null, which is treated like an empty list, so every stored interface at this level
     * gets deleted.
     */
    private List<MirrorInterfaceData> mirrorInterfaces;
    private MirrorReconLocal mirrorRecon;
    private VinnyLocal vinny;
    private AddressFacadeLocal addressFacade;
    private LinkabilityLocal linkabilityBean;

    public InterfaceListReconcilerImpl(Node parentNode, NetworkInterface parentInterface, List<MirrorInterfaceData> mirrorInterfaces,
                                       MirrorReconLocal mirrorRecon, VinnyLocal vinny, AddressFacadeLocal addressFacade, LinkabilityLocal linkabilityBean) {
        this.parentNode = parentNode;
        this.parentInterface = parentInterface;
        this.mirrorInterfaces = mirrorInterfaces;
        this.mirrorRecon = mirrorRecon;
        this.vinny = vinny;
        this.addressFacade = addressFacade;
        this.linkabilityBean = linkabilityBean;
    }

    @Override
    public String merge() throws CorrelationConflictException {
        return mergeMirrorInterfaceData(parentNode, parentInterface, mirrorInterfaces);
    }

    /**
     * Works on copies of both sides so that removing matched items never changes the caller's list
     * or the entity's own collection; the string returned is the log for this level followed by
     * the logs of all levels below it.
     */
    private String mergeMirrorInterfaceData(Node node, NetworkInterface parentInterface, List<MirrorInterfaceData> mirrorInterfaces) {
        StringBuilder sb = new StringBuilder();

        Set<MirrorInterfaceData> nonMatchingMirrorIfs = new HashSet<MirrorInterfaceData>();
        if (mirrorInterfaces != null) {
            nonMatchingMirrorIfs.addAll(mirrorInterfaces);
        }
        Set<NetworkInterface> nonMatchingNrmIfs = new HashSet<NetworkInterface>();
        // With no parent interface, the candidates are the node's top-level interfaces, so the
        // node reconciler enters here with null.
        if (parentInterface == null) {
            // essentially we're at the top-level
            nonMatchingNrmIfs.addAll(node.getTopLevelInterfaces());
        } else {
            nonMatchingNrmIfs.addAll(parentInterface.getSubInterfaces());
        }

        List<Pair<MirrorInterfaceData, NetworkInterface>> matchingPairs = matchInterfaces(nonMatchingMirrorIfs, nonMatchingNrmIfs);
        for (Pair<MirrorInterfaceData, NetworkInterface> matchingPair : matchingPairs) {
            MirrorInterfaceData matchingMirrorIf = matchingPair.getA();
            NetworkInterface matchingNrmIf = matchingPair.getB();
            sb.append(copyValues(matchingMirrorIf, matchingNrmIf));
            nonMatchingMirrorIfs.remove(matchingMirrorIf);
            nonMatchingNrmIfs.remove(matchingNrmIf);
            // Recurses with the matched stored interface as parent, so its sub-interfaces are
            // compared with the mirror's sub-interfaces; a null mirror sub-list deletes all of
            // them.
            sb.append(mergeMirrorInterfaceData(node, matchingNrmIf, matchingMirrorIf.getSubInterfaces()));
        }

        // Runs after all pairs are processed, so only the stored interfaces that no mirror entry
        // claimed are deleted.
        sb.append(deleteNetworkInterfaces(nonMatchingNrmIfs, node, parentInterface));
        // for each entry in nonMatchingMirrorInteraces, create NetworkInterface entities, add to interfaces
        for (MirrorInterfaceData mirrorIfToAdd : nonMatchingMirrorIfs) {
            // A null parentInterface makes the new interface top-level on the node, matching how
            // candidates were chosen above.
            NetworkInterface createdInterface = this.mirrorRecon.createInterface(mirrorIfToAdd, node, parentInterface);
            sb.append("ADDED: '" + createdInterface + "' TO: '" + ((parentInterface == null) ? node.toString() : parentInterface.toString()) + "'\n");
        }

        return sb.toString();
    }

    /**
     * Greedy first-fit: each mirror entry takes the first unclaimed stored interface with its
     * number, and each stored interface is claimed at most once. With mirror numbers {1, 1} and
     * one stored interface numbered 1, one pair is formed and the other mirror entry is left over
     * to be created. HashSet iteration order decides which mirror entry wins.
     */
    private List<Pair<MirrorInterfaceData, NetworkInterface>> matchInterfaces(Set<MirrorInterfaceData> mirrorIfs,
                                                                              Set<NetworkInterface> nrmIfs) {
        List<Pair<MirrorInterfaceData, NetworkInterface>> matchingPairs =
                new ArrayList<Pair<MirrorInterfaceData, NetworkInterface>>();
        if (mirrorIfs != null && nrmIfs != null && !mirrorIfs.isEmpty() && !nrmIfs.isEmpty()) {
            Set<NetworkInterface> matchedNrmIfs = new HashSet<NetworkInterface>();
            for (MirrorInterfaceData mirrorIf : mirrorIfs) {
                for (NetworkInterface nrmIf : nrmIfs) {
                    if (networkInterfaceMatches(mirrorIf, nrmIf) && !matchedNrmIfs.contains(nrmIf)) {
                        matchedNrmIfs.add(nrmIf);
                        matchingPairs.add(new Pair(mirrorIf, nrmIf));
                        break;
                    }
                }
            }
        }
        return matchingPairs;
    }

    /**
     * The mirror number is boxed as a Long so that equals compares like types; a stored interface
     * with a null number never matches and so ends up deleted.
     */
    private boolean networkInterfaceMatches(MirrorInterfaceData mif, NetworkInterface nif) {
        // interfaces match on their interface number
        if (nif.getIfNumber() != null && nif.getIfNumber().equals(Long.valueOf(mif.getNumber()))) {
            return true;
        }
        return false;
    }

    /**
     * Every interface is logged first, and then all of them are deleted in one whackAll call,
     * which takes a List, hence the copy. The FROM label is the parent interface when there is
     * one, otherwise the node.
     */
    private String deleteNetworkInterfaces(Set<NetworkInterface> nrmIfsToRemove, Node node, NetworkInterface parentIf) {
        String parent = node.toString();
        if (parentIf != null) {
            parent = parentIf.toString();
        }
        List<NetworkInterface> nrmIfsToRemoveList = new ArrayList<NetworkInterface>(nrmIfsToRemove.size());
        nrmIfsToRemoveList.addAll(nrmIfsToRemove);
        StringBuilder sb = new StringBuilder();
        for (NetworkInterface removedIf : nrmIfsToRemove) {
            sb.append("DELETED: '" + removedIf + "' FROM: '" + parent + "'\n");
        }
        this.vinny.whackAll(nrmIfsToRemoveList);

        return sb.toString();
    }

    /**
     * The new bandwidth is applied only if it differs and the linkability check accepts it; if the
     * check fails, the stored value stays and a COULD NOT MODIFY line is returned instead.
     */
    private String setBandwidthIfMismatch(long bandwidthToSet, NetworkInterface nif) {
        if (bandwidthToSet != nif.getBandwidth()) {
            Long oldBandwidth = nif.getBandwidth();
            if (!this.linkabilityBean.validateBandwidthOnInterface(nif, bandwidthToSet)) {
                return "COULD NOT MODIFY: 'Bandwidth' FROM: '" + oldBandwidth + "' TO: '" + bandwidthToSet + "' FOR: '"
                        + nif + "' REASON:'Cumulative bandwidth of links on the interface is higher'\n";
            }
            nif.setBandwidth(bandwidthToSet);
            return "MODIFIED: 'Bandwidth' FROM: '" + oldBandwidth + "' TO: '" + bandwidthToSet + "' FOR: '" + nif + "'\n";
        }
        return "";
    }

    /**
     * Makes the address set equal to the mirror's. All current addresses start as removal
     * candidates; mirror addresses already present are taken off that list, and missing ones are
     * added. For example, stored {A, B} and mirror {B, C} gives C added, B kept and A removed. A
     * null mirror list removes every address.
     */
    private String copyValues(MirrorInterfaceData mirrorIf, NetworkInterface nrmIf) {
        StringBuilder sb = new StringBuilder();
        sb.append(setNameIfMismatch(mirrorIf.getName(), nrmIf));
        sb.append(setBandwidthIfMismatch(mirrorIf.getBandwidth(), nrmIf));
        // for addresses, we want to bring the sets in line
        Set<Address> nrmIfAddressesToRemove = new HashSet<Address>();
        // The candidate list is taken before anything is added, so addresses added below are never
        // removed in the same pass.
        nrmIfAddressesToRemove.addAll(nrmIf.getAddresses());
        if (mirrorIf.getAddresses() != null) {
            for (String mirrorIfAddress : mirrorIf.getAddresses()) {
                Address mirrorIfAddressObj = addressFacade.findOrCreateAddress(mirrorIfAddress);
                if (!nrmIf.getAddresses().contains(mirrorIfAddressObj)) {
                    nrmIf.addToAddresses(mirrorIfAddressObj);
                    sb.append("ADDED: '" + mirrorIfAddressObj + "' TO: '" + nrmIf + "'\n");
                } else {
                    nrmIfAddressesToRemove.remove(mirrorIfAddressObj);
                }
            }
        }
        for (Address addressToRemove : nrmIfAddressesToRemove) {
            nrmIf.removeFromAddresses(addressToRemove);
            sb.append("REMOVED: '" + addressToRemove + "' FROM: '" + nrmIf + "'\n");
        }

        return sb.toString();
    }

    private String setNameIfMismatch(String nameToSet, NetworkInterface nrmIf) {
        // A null or "Unnamed" mirror name never overwrites the stored name.
        if (nameToSet != null && !nameToSet.equals("Unnamed")) {
            if (!nameToSet.equals(nrmIf.getName())) {
                String oldName = nrmIf.getName();
                nrmIf.setName(nameToSet);
                return "MODIFIED: 'Name' FROM: '" + oldName + "' TO: '" + nameToSet + "' FOR: '" + nrmIf + "'\n";
            }
        }
        return "";
    }
}
