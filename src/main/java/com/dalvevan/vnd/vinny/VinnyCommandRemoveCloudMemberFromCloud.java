package com.dalvevan.vnd.vinny;

import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudMember;

import javax.persistence.EntityManager;

/**
 * Takes a cloud member out of a cloud's members.
 */
public class VinnyCommandRemoveCloudMemberFromCloud extends VinnyCommand
{
    private final CloudMember cloudMember;
    private final Cloud cloud;

    /**
     * @param cloudMember the member removed.
     * @param cloud the cloud it is removed from.
     */
    public VinnyCommandRemoveCloudMemberFromCloud(CloudMember cloudMember, Cloud cloud)
    {
        this.cloudMember = cloudMember;
        this.cloud = cloud;
    }

    @Override
    public void execute(EntityManager em)
    {
        cloud.removeFromCloudMembers(cloudMember);
    }

    @Override
    public String toString()
    {
        return "RemoveCloudMemberFromCloud " + cloudMember + " from " + cloud;
    }
}
