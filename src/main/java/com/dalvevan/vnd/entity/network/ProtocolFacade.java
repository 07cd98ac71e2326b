/*
 * Persists and looks up Protocol entities through the injected EntityManager, using named queries
 * for listing and lookup by name. isProtocolMultiPoint builds on findByName, so both share its
 * rule for missing or ambiguous names.
 */
package com.dalvevan.vnd.entity.network;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class ProtocolFacade implements ProtocolFacadeLocal {
    private static final Logger log = Logger.getLogger(ProtocolFacade.class);
    @PersistenceContext
    private EntityManager em;
    
    @Override
    public Protocol create() {
        // The new Protocol is persisted with default field values; callers set its fields on the
        // returned managed instance.
        Protocol x = new Protocol();
        em.persist(x);
        return x;
    }
    
    @Override
    public Protocol edit(Protocol protocol) {
        return em.merge(protocol);
    }
    
    @Override
    public Protocol find(Object id) {
        return em.find(Protocol.class, id);
    }
    @Override    
    public List<Protocol> findAll() {
        Query qry = em.createNamedQuery("Protocol.getAll");
        return qry.getResultList();
    }
    @Override
    public Protocol findByName(String name) {
        List<Protocol> list = em.createNamedQuery("Protocol.findByName").setParameter("protocolName", name).getResultList();
        
        log.debug("findByName: found " + list.size() + " results for name " + name);
        
        // Only an exact single match is returned: zero or several rows with that name both give
        // null, and the debug log shows which case occurred.
        if (list.size() == 1) {
            return list.get(0);
        } else {
            return null;
        }
    }
    
    @Override
    public boolean isProtocolMultiPoint(String protocolName) {
        Protocol protocol = findByName(protocolName);
        // An unknown or ambiguous name counts as not multi-point instead of raising an error.
        if (protocol != null) {
            return protocol.isMultiPoint();
        }
        return false;
    }
        
}
