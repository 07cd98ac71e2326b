package com.dalvevan.project.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.project.dto.DetachedChangeImpact;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Cascade;

/**
 * An object that a task changes, with the purpose of the change; the subclasses say which kind of
 * object.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "ChangeImpact.getAll", query = "SELECT o FROM ChangeImpact o"),
    @NamedQuery(name = "ChangeImpact.findByPurpose", query = "SELECT o FROM ChangeImpact o WHERE o.purpose = :purpose"),
    @NamedQuery(name = "ChangeImpact.findByPurposeIgnoreCase",
            query = "SELECT o FROM ChangeImpact o WHERE lower(o.purpose) = lower(:purpose)")
})
public abstract class ChangeImpact implements DetachedChangeImpact {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @Cascade
    @ManyToOne
    private Task task;

    private String purpose;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("change_impact", id == null ? 0 : id);
    }

    /**
     * Attaches this impact to the task (both sides of the association) with its purpose.
     */
    protected void init(Task task, String purpose) {
        this.task = task;
        this.purpose = purpose;
        if (task != null) {
            task.getChangeImpacts().add(this);
        }
    }

    /**
     * Copies the editable value (the purpose) from a detached change impact.
     */
    public ChangeImpact with(DetachedChangeImpact detached) {
        this.purpose = detached.getPurpose();
        return this;
    }

    public Task getTask() {
        return task;
    }

    @Override
    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }
}
