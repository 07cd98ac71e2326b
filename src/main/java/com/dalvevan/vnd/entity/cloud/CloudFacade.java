/*
 * Stores and looks up Cloud entities and works out a cloud's members, counting both its stored
 * member list and the members chosen by its filled-out bound rules. getRuleBasedCloudMembers
 * evaluates each rule through the helper registered for the rule's class, and
 * isRuleBasedCloudMember and getLinksToNodesInCloud build on it. The link queries walk Node
 * members through their interfaces to their links and compare the primary clouds of the nodes at
 * each end. For deletion it returns commands that detach a cloud and a member from each other.
 */
package com.dalvevan.vnd.entity.cloud;

import com.dalvevan.api.vnd.BoundRuleFacade;
import com.dalvevan.api.vnd.CascadeBehaviorEnum;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vnd.EntityHelperManagerLocal;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.rule.AbstractBoundRule;
import com.dalvevan.vnd.entity.rule.AbstractBoundRuleFacadeLocal;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;
import com.dalvevan.vnd.vinny.TriggerResult;
import com.dalvevan.vnd.vinny.VinnyCommandRemoveCloudFromCloudMember;
import com.dalvevan.vnd.vinny.VinnyCommandRemoveCloudMemberFromCloud;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class CloudFacade implements CloudFacadeLocal {

    private static final Logger log = Logger.getLogger(CloudFacade.class);

    @PersistenceContext
    private EntityManager em;

    /**
     * Maps a rule's class to the facade that evaluates it; that facade must also be a
     * BoundRuleFacade for the rule to yield members.
     */
    @EJB
    private EntityHelperManagerLocal entityHelper;

    @EJB
    private AbstractBoundRuleFacadeLocal abstractBoundRuleFacade;

    @Override
    public Cloud create() {
        Cloud x = new Cloud();
        em.persist(x);
        return x;
    }

    @Override
    public Cloud edit(Cloud cloud) {
        return em.merge(cloud);
    }

    @Override
    public Cloud find(Object id) {
        return em.find(Cloud.class, id);
    }

    @Override
    public List<Cloud> findAll() {
        Query qry = em.createNamedQuery("Cloud.getAll");
        return qry.getResultList();
    }

    /**
     * @param name       the name of the desired entity
     * @param maxItems   the maximum number of entities to be returned
     * @param ignoreCase determines whether to do a case-sensitive match on name 
     * @return           entities whose name matches the supplied name
     */
    @Override
    public List<Cloud> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("Cloud.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("Cloud.findByName");
        }

        // Zero or less leaves the result count unlimited; 5 caps the list at five clouds.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("cloudName", name);

        List<Cloud> list = q.getResultList();
        log.debug("findByName: found " + list.size() + " results for name " + name);
        return list;
    }

    @Override
    public Set<CloudMember> getRuleBasedCloudMembers(Cloud cloud, Set<Object> recursionSet) {
        // Copying the stored members means adding rule results never changes the cloud's own
        // collection.
        Set<CloudMember> cloudMembers = new HashSet<CloudMember>(cloud.getCloudMembers());
    
        // One recursion set is shared by all rules evaluated in this call; null starts an empty
        // one.
        if (recursionSet == null) {
            recursionSet = new HashSet<Object>();
        }

        //now calculate based on rules
        for (AbstractBoundRule abr : cloud.getAbstractBoundRules()) {

            if (!abr.isFilledOut()) {
                continue;
            }

            EntityFacade facade = entityHelper.getHelperFor(abr.getClass());
            log.debug("abr class: " + abr.getClass().getCanonicalName());

            BoundRuleFacade ruleFacade = null;
            try {
                // A helper that is not a BoundRuleFacade fails this cast and the rule is skipped
                // with a debug message; other failures are logged as errors, so one broken rule
                // does not stop the rest. A null result counts as no members.
                ruleFacade = (BoundRuleFacade) facade;
                Collection<? extends CloudMember> collection = ruleFacade.getCloudMembers(abr, recursionSet);
                if (collection != null) {
                    cloudMembers.addAll(collection);
                }
            } catch (ClassCastException cce) {
                log.debug("ruleFacade cast exception");
                log.debug(facade.getClass().getCanonicalName());
            } catch (Exception e) {
                log.error("rule evaluation failed for " + abr.getClass().getCanonicalName(), e);
            }
        }

        return cloudMembers;
    }

    @Override
    public boolean isRuleBasedCloudMember(Cloud cloud, CloudMember member) {
        // Direct members answer without evaluating rules; otherwise the full set is computed with
        // a fresh recursion set.
        if (cloud.getCloudMembers().contains(member)) {
            return true;
        }
        Set<CloudMember> members = getRuleBasedCloudMembers(cloud, null);

        return members.contains(member);
    }

    @Override
    public Set<Cloud> getRuleBasedCloudsContainingMember(CloudMember member) {
        Set<Cloud> clouds = new HashSet<Cloud>(member.getClouds());
        for (AbstractBoundRule abr : abstractBoundRuleFacade.findAll()) {
            // Rules of a cloud already in the result are not evaluated, so each cloud is added at
            // most once.
            if (abr.isFilledOut() && !clouds.contains(abr.getCloud())) {
                EntityFacade facade = entityHelper.getHelperFor(abr.getClass());
                try {
                    BoundRuleFacade ruleFacade = (BoundRuleFacade) facade;
                    // Each rule gets its own empty recursion set, and any exception, a failed cast
                    // included, is logged and that rule skipped.
                    Set<Object> members = ruleFacade.getCloudMembers(abr, new HashSet<Object>());
                    if (members != null && members.contains(member)) {
                        clouds.add(abr.getCloud());
                    }
                } catch (Exception e) {
                    log.error("rule evaluation failed for " + abr.getClass().getCanonicalName(), e);
                    continue;
                }
            }
        }
        return clouds;
    }

    @Override
    public Set<Link> getLinksToNodesInCloud(Cloud cloud, Set<CloudMember> members) {
        // The cloud is only used to compute members when none are passed.
        if (members == null) {
            members = getRuleBasedCloudMembers(cloud, null);
        }
        Set<Link> links = new HashSet<Link>();
        // Every link on every interface of a Node member is kept, including links whose far end is
        // outside the cloud; a node with two interfaces carrying one link each adds two links.
        for (CloudMember cm : members) {
            if (cm instanceof Node) {
                for (NetworkInterface nif : ((Node) cm).getInterfaces()) {
                    links.addAll(nif.getLinks());
                }
            }
        }
        return links;
    }

    @Override
    public Set<Link> getLinksBetweenPrimaryNodesInClouds(Set<Cloud> clouds) {
        Set<Link> links = new HashSet<Link>();
        for (Cloud cloud : clouds) {
            for (CloudMember cm : cloud.getPrimaryCloudMembers()) {
                if (cm instanceof Node) {
                    for (NetworkInterface nif : ((Node) cm).getInterfaces()) {
                        for (Link link : nif.getLinks()) {
                            for (Node n : link.getNodes()) {
                                Cloud other = n.getPrimaryCloud();
                                // A link counts when any node on it has a primary cloud other than
                                // this one, compared by reference, that is also requested. With
                                // clouds A and B, a link between a node primary in A and one
                                // primary in B is found from both sides and kept once.
                                if (other != null && other != cloud && clouds.contains(other)) {
                                    links.add(link);
                                    // The link is already kept, so the rest of its nodes need no
                                    // check.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return links;
    }

    @Override
    public Set<Cloud> getLinkedClouds(Cloud cloud) {
        Set<Cloud> clouds = new HashSet<Cloud>();
        for (CloudMember cm : cloud.getPrimaryCloudMembers()) {
            if (cm instanceof Node) {
                for (NetworkInterface nif : ((Node) cm).getInterfaces()) {
                    for (Link link : nif.getLinks()) {
                        for (Node n : link.getNodes()) {
                            Cloud other = n.getPrimaryCloud();
                            // Unlike getLinksBetweenPrimaryNodesInClouds, any other primary cloud
                            // reached from this cloud's primary Node members is kept; nodes with
                            // no primary cloud are ignored.
                            if (other != null && other != cloud) {
                                clouds.add(other);
                            }
                        }
                    }
                }
            }
        }
        return clouds;
    }

    @Override
    public SpecialTriggerResult reverseCascadeRemoveCloudFromCloudMember(DeletionPlanContext context, CloudMember cloudMember, Cloud doomedCloud) {

        // The two commands remove the association from each side, and the result is paired with
        // CascadeBehaviorEnum.NOOP; the context is not used.
        TriggerResult triggerResult = new TriggerResult(doomedCloud);
        triggerResult.addCommand(new VinnyCommandRemoveCloudMemberFromCloud(cloudMember, doomedCloud));
        triggerResult.addCommand(new VinnyCommandRemoveCloudFromCloudMember(doomedCloud, cloudMember));

        return new SpecialTriggerResult(CascadeBehaviorEnum.NOOP, triggerResult);
    }
}
