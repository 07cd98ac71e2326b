/*
 * Stores a link between a network Site and a facility Plan, with named queries that find these
 * ties by site, by plan or by both. A tie is built with with(site, plan), which sets both
 * references and adds the tie to the site's tie collection. The plan side is not updated, so in
 * memory only the site can walk to its ties.
 */
package com.dalvevan.vnd.entity.network;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.vfd.entity.facility.Plan;

/**
 * Ties a network site to a facility floor plan of the place it stands for.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    // The finder queries order their results by id, so repeated lookups return ties in a stable
    // order.
    @NamedQuery(name = "SitePlanTie.getAll", query = "SELECT t FROM SitePlanTie t"),
    @NamedQuery(name = "SitePlanTie.findBySite", query = "SELECT t FROM SitePlanTie t WHERE t.site = :site ORDER BY t.id"),
    @NamedQuery(name = "SitePlanTie.findByPlan", query = "SELECT t FROM SitePlanTie t WHERE t.plan = :plan ORDER BY t.id"),
    @NamedQuery(name = "SitePlanTie.findBySitePlan",
            query = "SELECT t FROM SitePlanTie t WHERE t.site = :site AND t.plan = :plan ORDER BY t.id")
})
public class SitePlanTie implements Serializable, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @Cascade
    @ManyToOne
    private Site site;

    @Cascade
    @ManyToOne
    private Plan plan;

    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // The id stays null until the provider generates it, so a tie that has not been saved yet
        // uses 0 as the id in its key.
        return new Key("site_plan_tie", id == null ? 0 : id);
    }

    public Site getSite() {
        return site;
    }

    public Plan getPlan() {
        return plan;
    }

    /**
     * Ties the site to the plan and adds the tie to the site's ties.
     */
    public SitePlanTie with(Site site, Plan plan) {
        this.site = site;
        this.plan = plan;
        if (site != null) {
            site.getSitePlanTies().add(this);
        }
        return this;
    }
}
