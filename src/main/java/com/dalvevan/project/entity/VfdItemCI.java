/*
 * Records a change impact on one facility item: with sets the item, then passes the task and
 * purpose to init of ChangeImpact and returns this instance for chaining.
 */
package com.dalvevan.project.entity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.project.dto.DetachedVfdItemCI;
import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.vfd.entity.facility.VfdItem;

/**
 * A change impact on a facility item.
 */
@Entity
@NamedQueries({
    // Loads every stored VfdItemCI row, with no filter or ordering.
    @NamedQuery(name = "VfdItemCI.getAll", query = "SELECT o FROM VfdItemCI o")
})
public class VfdItemCI extends ChangeImpact implements DetachedVfdItemCI {

    private static final long serialVersionUID = 1L;

    @Cascade
    @ManyToOne
    private VfdItem vfdItem;

    public VfdItemCI with(Task task, VfdItem vfdItem, String purpose) {
        this.vfdItem = vfdItem;
        init(task, purpose);
        return this;
    }

    public VfdItem getVfdItem() {
        return vfdItem;
    }
}
