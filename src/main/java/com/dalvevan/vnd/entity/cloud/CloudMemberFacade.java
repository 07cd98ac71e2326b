/*
 * Persists and looks up cloud members and settles which cloud is a member's primary one.
 * pickPrimaryCloud keeps the current primary only while CloudFacadeLocal still counts the member
 * in it, otherwise clears it and falls back to the member's first directly listed cloud.
 */
package com.dalvevan.vnd.entity.cloud;

import com.dalvevan.api.vnd.CascadeBehaviorEnum;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class CloudMemberFacade implements CloudMemberFacadeLocal {

    private static final Logger log = Logger.getLogger(CloudMemberFacade.class);

    @PersistenceContext
    private EntityManager em;

    @EJB
    private CloudFacadeLocal cloudFacade;

    @Override
    public CloudMember create() {
        CloudMember x = new CloudMember();
        em.persist(x);
        return x;
    }

    @Override
    public CloudMember edit(CloudMember cloudMember) {
        return em.merge(cloudMember);
    }

    @Override
    public CloudMember find(Object id) {
        return em.find(CloudMember.class, id);
    }

    @Override
    public List<CloudMember> findAll() {
        Query qry = em.createNamedQuery("CloudMember.getAll");
        return qry.getResultList();
    }

    @Override
    public SpecialTriggerResult reverseCascadeRemoveCloudFromCloudMember(DeletionPlanContext context, CloudMember member, Cloud doomedCloud) {
        // Answers with CASCADEDELETE and no trigger result; the context and cloud arguments are
        // not used.
        return new SpecialTriggerResult(CascadeBehaviorEnum.CASCADEDELETE, null);
    }

    @Override
    public Cloud pickPrimaryCloud(CloudMember cm) {
        if (cm.getPrimaryCloud() != null) {
            Cloud parentCloud = cm.getPrimaryCloud();
            // This check includes rule-based membership, so a cloud that selects the member only
            // by rule stays primary.
            if (cloudFacade.isRuleBasedCloudMember(parentCloud, cm)) {
                //nothing to do here
                return parentCloud;
            } else {
                //The parent cloud cannot possibly be the primary
                //Hard erase primary
                cm.withPrimary(null);
            }
        }
        //If it wasn't specified, pick in order
        if (cm.getClouds().isEmpty()) {
            //member belongs to no cloud
            return null;
        } else {
            //TAKE THE FIRST
            Cloud parentCloud = (Cloud) cm.getClouds().iterator().next();
            // The fallback draws only from directly listed clouds, taking the first in the
            // iteration order of getClouds; with no clouds the primary stays cleared and null is
            // returned.
            cm.withPrimary(parentCloud);
            return parentCloud;
        }
    }
}
