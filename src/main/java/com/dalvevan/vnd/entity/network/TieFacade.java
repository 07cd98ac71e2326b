/*
 * Persists and queries Tie entities through JPA named queries, and converts tie property values
 * between strings and typed values. New ties come from findUnlinkedOrCreateForInterfaceAndTag,
 * while the public create is refused. That method reuses an unlinked tie that the interface
 * already holds under the same tag, or has the link tag factory build one and attaches it to the
 * interface. The format and parse helpers pair up for bandwidth, percentages, addresses and
 * booleans.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.CascadeBehaviorEnum;
import com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApiLocal;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class TieFacade implements TieFacadeLocal {

    private static final Logger  log = Logger.getLogger(TieFacade.class);
    @PersistenceContext
    private EntityManager em;

    /**
     * Builds a fresh Tie for a tag when no unlinked one can be reused.
     */
    @EJB LinkTagFactoryApiLocal linkTagFactoryApi; 
    @EJB private AddressFacadeLocal addressFacade;
    
    /**
     * Always throws UnsupportedOperationException, so callers must use
     * findUnlinkedOrCreateForInterfaceAndTag, or _create for a bare persisted tie.
     */
    @Override
    public Tie create() {
        throw new UnsupportedOperationException("Tie cannot be created, use findUnlinkedOrCreateForInterfaceAndTag instead.");
    }

    /**
     * Persists a bare Tie and returns it managed.
     */
    @Override
    public Tie _create() {
        Tie x = new Tie();
        em.persist(x);
        return x;
    }

    /**
     * Returns the managed copy from merge; when the argument is detached, further changes must go
     * to the returned object.
     */
    @Override
    public Tie edit(Tie tie) {
        return em.merge(tie);
    }

    @Override
    public Tie find(Object id) {
        return em.find(Tie.class, id);
    }
    
    @Override
    public Tie findByNetworkInterfaceAndLink(NetworkInterface networkInterface, Link link) {
        // Zero rows become null; more than one row lets NonUniqueResultException reach the caller.
        try {
	    Query q = em.createNamedQuery("Tie.findByNetworkInterfaceAndLink");
	    q.setParameter("networkInterface", networkInterface);
            q.setParameter("link", link);
	    return (Tie) q.getSingleResult();  
        } catch (NoResultException e) {
            return null;
        }
    }

    @Override
    public Set<Tie> findUnlinkedByNetworkInterfaceAndTag(NetworkInterface networkInterface, String tag) {
        Query q = em.createNamedQuery("Tie.findUnlinkedByNetworkInterfaceAndTag");
        q.setParameter("networkInterface", networkInterface);
        q.setParameter("tag", tag);
        List result = q.getResultList();
        // Unlike the other set-returning finders, an empty result gives null rather than an empty
        // set, so callers must test for null.
        if (result.size() == 0) {
            return null;
        }
        Set<Tie> ties = new HashSet<Tie>();
        ties.addAll(result);
        return ties;
    }

    @Override
    public Set<Tie> findByNetworkInterfaceAndTag(NetworkInterface networkInterface, String tag) {
        Set<Tie> ties = new HashSet<Tie>();
	Query q = em.createNamedQuery("Tie.findByNetworkInterfaceAndTag");
	q.setParameter("networkInterface", networkInterface);
        q.setParameter("tag", tag);
	ties.addAll(q.getResultList());
        return ties;
    }

    @Override
    public Set<Tie> findByNetworkInterfaceAndProtocol(NetworkInterface networkInterface, String protocol) {
        Set<Tie> ties = new HashSet<Tie>();
	Query q = em.createNamedQuery("Tie.findByNetworkInterfaceAndProtocol");
	q.setParameter("networkInterface", networkInterface);
        q.setParameter("protocol", protocol);
	ties.addAll(q.getResultList());
        return ties;
    }

    @Override
    public Tie findUnlinkedOrCreateForInterfaceAndTag(NetworkInterface ni, String tag) {
	Set<Tie> ties = findUnlinkedByNetworkInterfaceAndTag(ni, tag);
	Tie tie = null;
	// retrieve the existing Tie if possible
	if (ties != null && !ties.isEmpty()) {
	    tie = ties.iterator().next();
	} else {
    	    // The new tie is linked both ways: the tie points at the interface, and the
    	    // interface's tie collection gains the tie.
    	    tie = linkTagFactoryApi.createTie(tag);
	    tie.setNetworkInterface(ni);
            ni.addToTies(tie);
	}
        return tie;
    }

    @Override
    public List<Tie> findAll() {
        Query qry = em.createNamedQuery("Tie.getAll");
        return (List<Tie>) qry.getResultList();
    }
    
    /**
     *  Called on the 'target' (existNew) Tie to copy all properties required for a split
     * @param target
     * @param source 
     */
    @Override
    public void copyPropertiesForSplit(Object target, Object source) {
        // Either cast throws ClassCastException for a non-Tie; only the five properties below are
        // copied.
        Tie targetTie = (Tie)target;
        Tie sourceTie = (Tie)source;
        
        targetTie.setInboundBandwidth(sourceTie.getInboundBandwidth());
        targetTie.setOutboundBandwidth(sourceTie.getOutboundBandwidth());        
        targetTie.setOrderInLink(sourceTie.getOrderInLink());        
        targetTie.setOversubscription(sourceTie.getOversubscription());
        targetTie.setProtocol(sourceTie.getProtocol());
    }
    
    @Override
    public String formatBandwidthProperty(Long bw) {
        return bw == null ? null : Bandwidth.asString(bw);
    }
    
    @Override
    public Long parseBandwidthProperty(String value) {
        return Bandwidth.parseBandwidth(value);
    }

    @Override
    public String formatPercentProperty(Double val) {
        // Multiplies the fraction by 100 and rounds to a whole percent: 0.756 gives "76%", and
        // null gives null.
        return val == null ? null : String.format("%.0f%%", val * 100.0);
    }

    @Override
    public Double parsePercentProperty(String value) throws NumberFormatException {
        // Cuts at the first '%' and trims, then divides by 100: "75 %" gives 0.75, but "0.75"
        // gives 0.0075; non-numeric text throws NumberFormatException.
        int index = value.indexOf('%');
        if (index >= 0) {
            value = value.substring(0, index).trim();
        }
        return Double.parseDouble(value) / 100.0;
    }

    @Override
    public String formatAddressProperty(Address address) {
        return address == null ? null : address.getDisplayString();
    }

    @Override
    public Address parseAddressProperty(String value) {
        // An empty string maps to null; any other text is resolved through the address facade.
        return value.isEmpty() ? null : addressFacade.findOrCreateAddress(value);
    }

    @Override
    public boolean parseBooleanProperty(String value) {
        // Yields true only for "true" in any letter case; everything else, null included, yields
        // false.
        return Boolean.parseBoolean(value);
    }

    @Override
    public SpecialTriggerResult reverseCascadeOnSublink(DeletionPlanContext context, Tie tie, Sublink doomedSublink) {
        // Nullify this relationship when Sublink is deleted
        return new SpecialTriggerResult(CascadeBehaviorEnum.NULLIFY, null);
    }
}
