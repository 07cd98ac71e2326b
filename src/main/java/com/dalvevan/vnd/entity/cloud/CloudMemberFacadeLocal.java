/*
 * Local contract for storing, editing and finding cloud members, choosing a member's primary cloud
 * and answering the reverse cascade for a cloud being removed.
 */
package com.dalvevan.vnd.entity.cloud;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;

import java.util.List;

import javax.ejb.Local;

@Local
public interface CloudMemberFacadeLocal extends EntityFacade {

    CloudMember edit(CloudMember cloudMember);

    SpecialTriggerResult reverseCascadeRemoveCloudFromCloudMember(DeletionPlanContext context, CloudMember member, Cloud doomedCloud);

    CloudMember find(Object id);

    List<CloudMember> findAll();

    Cloud pickPrimaryCloud(CloudMember cm);
}
