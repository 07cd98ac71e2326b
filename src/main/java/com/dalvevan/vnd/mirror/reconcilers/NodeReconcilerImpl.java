/*
 * Reconciles one stored node against mirror device data. It sets the name and the address in
 * place, then passes the node's top-level interfaces to an InterfaceListReconcilerImpl with a null
 * parent interface. The logs are joined in that order.
 */
package com.dalvevan.vnd.mirror.reconcilers;

import com.dalvevan.api.vnd.mirror.MirrorDeviceNodeData;
import com.dalvevan.vnd.LinkabilityLocal;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.network.Address;
import com.dalvevan.vnd.entity.network.AddressFacadeLocal;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.mirror.CorrelationConflictException;
import com.dalvevan.vnd.mirror.MirrorReconLocal;
import com.dalvevan.vnd.mirror.Reconciler;

public class NodeReconcilerImpl extends AbstractReconcilerImpl {
    private Node node;
    private MirrorDeviceNodeData mirrorData;
    private AddressFacadeLocal addressFacade;
    private MirrorReconLocal mirrorRecon;
    private VinnyLocal vinny;
    private LinkabilityLocal linkabilityBean;

    public NodeReconcilerImpl(Node node, MirrorDeviceNodeData mirrorData, MirrorReconLocal mirrorRecon, VinnyLocal vinny,
                              AddressFacadeLocal addressFacade, LinkabilityLocal linkabilityBean) {
        this.node = node;
        this.mirrorData = mirrorData;
        this.mirrorRecon = mirrorRecon;
        this.vinny = vinny;
        this.addressFacade = addressFacade;
        this.linkabilityBean = linkabilityBean;
    }

    @Override
    public String merge() throws CorrelationConflictException {
        return mergeMirrorDeviceNodeData(node, mirrorData);
    }

    /**
     * The interface reconciler runs last, and the CorrelationConflictException it declares
     * propagates from here; both setters change the node before it runs.
     */
    private String mergeMirrorDeviceNodeData(Node node, MirrorDeviceNodeData mirrorData) throws CorrelationConflictException {
        StringBuilder sb = new StringBuilder();
        sb.append(setNameIfMismatch(mirrorData.getName(), node));
        sb.append(setAddressIfMismatch(mirrorData, node));
        Reconciler ifReconciler = new InterfaceListReconcilerImpl(node, null, mirrorData.getInterfaces(), mirrorRecon,
                vinny, addressFacade, linkabilityBean);
        sb.append(ifReconciler.merge());
        return sb.toString();
    }

    private String setNameIfMismatch(String nameToSet, Node node) {
        // Skips null and the "Unnamed" placeholder, so mirror data without a real name leaves the
        // stored name unchanged.
        if (nameToSet != null && !nameToSet.equals("Unnamed")) {
            if (!nameToSet.equals(node.getName())) {
                String oldName = node.getName();
                node.setName(nameToSet);
                return "MODIFIED: 'Name' FROM: '" + oldName + "' TO: '" + nameToSet + "' FOR: '" + node + "'\n";
            }
        }
        return "";
    }

    /**
     * The mirror address string is resolved through findOrCreateAddress. The node's address is
     * replaced only when the result is non-null and differs, and the log shows the old address,
     * which may be null.
     */
    private String setAddressIfMismatch(MirrorDeviceNodeData mirrorData, Node node) {
        Address mirrorAddress = this.addressFacade.findOrCreateAddress(mirrorData.getAddress());
        if (mirrorAddress != null && !mirrorAddress.equals(node.getAddress())) {
                Address oldNodeAddress = node.getAddress();
                node.setAddress(mirrorAddress);
                return "MODIFIED: 'Address' FROM: '" + oldNodeAddress + "' TO: '" + mirrorAddress + "' FOR: '" + node + "'\n";
            }
        return "";
    }
}
