package com.dalvevan.vnd.entity.cloud;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

/**
 * Local view of CloudFacade. findByName comes from SearchableFacade, narrowed here to return
 * clouds.
 */
@Local
public interface CloudFacadeLocal extends EntityFacade, SearchableFacade {

    Cloud create();

    Cloud edit(Cloud cloud);

    Cloud find(Object id);

    List<Cloud> findAll();

    @Override
    List<Cloud> findByName(String name, int maxItems, boolean ignoreCase);
    
    /**
     * Returns the member of the cloud, including CloudMembers
     * that are added due to rule-based filters.
     * 
     * @param cloud
     * @param recursionSet A set of objects used by the finite recursive lookup.
     * @return 
     */
    Set<CloudMember> getRuleBasedCloudMembers(Cloud cloud, Set<Object> recursionSet);

    /**
     * Returns true if the given CloudMember is a member of the given Cloud
     * (i.e. in the list of members or specified by rules)
     * 
     * @param cloud 
     * @param member
     * @return 
     */
    boolean isRuleBasedCloudMember(Cloud cloud, CloudMember member);

    /**
     * Returns the set of clouds to which this entity belongs.
     * 
     * @param member
     * @return 
     */
    Set<Cloud> getRuleBasedCloudsContainingMember(CloudMember member);

    /**
     * Returns the set of Links that have members in the given set.
     * 
     * @param cloud
     * @param members The set of CloudMembers in this cloud (including rules)
     * @return 
     */
    Set<Link> getLinksToNodesInCloud(Cloud cloud, Set<CloudMember> members);

    /**
     * Deletion-plan hook for removing a doomed cloud from a member. It yields commands that unlink
     * both sides.
     */
    SpecialTriggerResult reverseCascadeRemoveCloudFromCloudMember(DeletionPlanContext context, CloudMember cloudMember, Cloud doomedCloud);

    /**
     * Links between primary nodes of two different clouds in the given set.
     */
    Set<Link> getLinksBetweenPrimaryNodesInClouds(Set<Cloud> clouds);

    /**
     * Clouds one link away from this cloud's primary nodes.
     */
    Set<Cloud> getLinkedClouds(Cloud cloud);
}
