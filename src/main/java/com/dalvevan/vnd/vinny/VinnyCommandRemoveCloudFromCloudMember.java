package com.dalvevan.vnd.vinny;

import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudMember;

import javax.persistence.EntityManager;

/**
 * Takes a cloud out of a cloud member's clouds.
 */
public class VinnyCommandRemoveCloudFromCloudMember extends VinnyCommand
{
    private final Cloud cloud;
    private final CloudMember cloudMember;

    /**
     * @param cloud the cloud removed.
     * @param cloudMember the member it is removed from.
     */
    public VinnyCommandRemoveCloudFromCloudMember(Cloud cloud, CloudMember cloudMember)
    {
        this.cloud = cloud;
        this.cloudMember = cloudMember;
    }

    @Override
    public void execute(EntityManager em)
    {
        cloudMember.removeFromClouds(cloud);
    }

    @Override
    public String toString()
    {
        return "RemoveCloudFromCloudMember " + cloud + " from " + cloudMember;
    }
}
