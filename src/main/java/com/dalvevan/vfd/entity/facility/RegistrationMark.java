package com.dalvevan.vfd.entity.facility;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.facility.DetachedRegistrationMark;

/**
 * A registration mark on a plan: a horizontal or vertical reference line used to line up
 * drawings.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "RegistrationMark.getAll", query = "SELECT o FROM RegistrationMark o"),
    @NamedQuery(name = "RegistrationMark.findByName",
            query = "SELECT o FROM RegistrationMark o WHERE o.name = :name"),
    @NamedQuery(name = "RegistrationMark.findByNameIgnoreCase",
            query = "SELECT o FROM RegistrationMark o WHERE lower(o.name) = lower(:name)"),
    @NamedQuery(name = "RegistrationMark.findOnPlan",
            query = "SELECT DISTINCT o FROM RegistrationMark o JOIN o.containers p WHERE p.container = :plan"),
    @NamedQuery(name = "RegistrationMark.findOnPlanByNameIC",
            query = "SELECT DISTINCT o FROM RegistrationMark o JOIN o.containers p WHERE p.container = :plan"
                    + " AND lower(o.name) = lower(:name)")
})
public class RegistrationMark extends VfdItem implements DetachedRegistrationMark {

    private static final long serialVersionUID = 1L;

    private boolean horizontal;

    /**
     * Names the mark (its auto display name).
     */
    public RegistrationMark with(String name) {
        setAutoDisplayName(name);
        return this;
    }

    /**
     * Copies the user's names and the orientation from a detached copy.
     */
    public RegistrationMark with(DetachedRegistrationMark mark) {
        copyUserNames(mark);
        horizontal = mark.isHorizontal();
        return this;
    }

    @Override
    public boolean isHorizontal() {
        return horizontal;
    }

    /**
     * Whether the mark is vertical (the opposite of horizontal).
     */
    public boolean isVertical() {
        return !horizontal;
    }

    public void toHorizontal() {
        horizontal = true;
    }

    public void toVertical() {
        horizontal = false;
    }
}
