package com.dalvevan.vnd.entity.cloud;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.dto.cloud.DetachedCloudMember;

/**
 * A cloud element that can belong to clouds; one of those clouds may be its primary cloud.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "CloudMember.getAll", query = "SELECT o FROM CloudMember o")
})
public class CloudMember extends CloudElement implements DetachedCloudMember {

    private static final long serialVersionUID = 1L;

    @ManyToMany(mappedBy = "cloudMembers")
    private Set<Cloud> clouds = new HashSet<>();

    @ManyToOne
    private Cloud primaryCloud;

    public Set<Cloud> getClouds() {
        return clouds;
    }

    public void addToClouds(Cloud cloud) {
        clouds.add(cloud);
    }

    public void removeFromClouds(Cloud cloud) {
        clouds.remove(cloud);
    }

    public Cloud getPrimaryCloud() {
        return primaryCloud;
    }

    /**
     * Sets the primary cloud (null clears it).
     */
    public CloudMember withPrimary(Cloud primaryCloud) {
        this.primaryCloud = primaryCloud;
        return this;
    }
}
