/*
 * Local view of the Link facade: create, edit, find and list, text conversion of typed link
 * properties, copy support for splits, and deletion-plan hooks. Those hooks react when a tie or
 * link path used by a link is being deleted.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.CopyPropertiesForSplit;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;

import java.util.List;

import javax.ejb.Local;

@Local
public interface LinkFacadeLocal extends EntityFacade, CopyPropertiesForSplit {

    Link create();
    Link edit(Link link);
    Link find(Object id);
    List<Link> findAll();

    String formatBandwidthProperty(Long bw);
    Long parseBandwidthProperty(String text);
    String formatAddressProperty(Address address);
    Address parseAddressProperty(String text);
    boolean parseBooleanProperty(String text);
    String formatPercentProperty(Double val);
    /**
     * Only this parser declares NumberFormatException, so callers should be ready for bad percent
     * text to throw rather than return a value.
     */
    Double parsePercentProperty(String text) throws NumberFormatException;

    SpecialTriggerResult reverseCascadeProcessLinkOnDoomedTie(DeletionPlanContext context, Link link, Tie doomedTie);

    String formatCableListProperty(String text, Link link);

    SpecialTriggerResult reverseCascadeOnLinkPath(DeletionPlanContext context,
            Link link, LinkPath doomedLinkPath);
}
