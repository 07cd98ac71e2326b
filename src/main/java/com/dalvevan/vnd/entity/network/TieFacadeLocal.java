/*
 * Local EJB contract for Tie persistence, lookup and property conversion, inheriting EntityFacade
 * and CopyPropertiesForSplit; TieFacade implements it.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.CopyPropertiesForSplit;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface TieFacadeLocal extends EntityFacade, CopyPropertiesForSplit {

    /**
     * The implementation always throws; use findUnlinkedOrCreateForInterfaceAndTag or _create
     * instead.
     */
    Tie create();

    Tie _create();

    Tie edit(Tie tie);

    Tie find(Object id);

    Tie findUnlinkedOrCreateForInterfaceAndTag(NetworkInterface ni, String tag);

    List<Tie> findAll();

    Set<Tie> findByNetworkInterfaceAndTag(NetworkInterface networkInterface, String tag);

    Set<Tie> findByNetworkInterfaceAndProtocol(NetworkInterface networkInterface, String protocol);

    /**
     * Returns null, not an empty set, when nothing matches, unlike the two finders above.
     */
    Set<Tie> findUnlinkedByNetworkInterfaceAndTag(NetworkInterface networkInterface, String tag);

    /**
     * Returns null when no tie matches; several matches throw NonUniqueResultException.
     */
    Tie findByNetworkInterfaceAndLink(NetworkInterface networkInterface, Link link);

    String formatAddressProperty(Address address);

    String formatBandwidthProperty(Long bw);

    String formatPercentProperty(Double val);

    Address parseAddressProperty(String value);

    Long parseBandwidthProperty(String value);

    boolean parseBooleanProperty(String value);

    /**
     * Returns a fraction, so "50%" parses to 0.5.
     */
    Double parsePercentProperty(String value) throws NumberFormatException;

    SpecialTriggerResult reverseCascadeOnSublink(DeletionPlanContext context, Tie tie, Sublink doomedSublink);
    
}
