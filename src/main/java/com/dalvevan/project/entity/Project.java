/*
 * Holds a project's identity, text and owner, and the set of its tasks. The task side owns the
 * link: Task.with sets the task's project and adds the task to this set. with() overwrites the
 * four editable values, directly or from a detached copy. The named queries look projects up by
 * name or project id, exactly or ignoring case.
 */
package com.dalvevan.project.entity;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

import com.dalvevan.api.project.dto.DetachedProject;
import com.dalvevan.api.vnd.Key;

/**
 * A project: a named piece of work, identified by the user's project id and owned by a person,
 * made of ordered tasks.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    // The IgnoreCase queries lowercase both sides, so "Alpha" finds "ALPHA". Names and project ids
    // are not declared unique, so a lookup can return several projects.
    @NamedQuery(name = "Project.getAll", query = "SELECT o FROM Project o"),
    @NamedQuery(name = "Project.findByName", query = "SELECT o FROM Project o WHERE o.name = :name"),
    @NamedQuery(name = "Project.findByNameIgnoreCase",
            query = "SELECT o FROM Project o WHERE lower(o.name) = lower(:name)"),
    @NamedQuery(name = "Project.findByProjectId", query = "SELECT o FROM Project o WHERE o.projectId = :projectId"),
    @NamedQuery(name = "Project.findByProjectIdIgnoreCase",
            query = "SELECT o FROM Project o WHERE lower(o.projectId) = lower(:projectId)")
})
public class Project implements DetachedProject {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    private String projectId;

    // The description column holds up to 4000 characters.
    @Column(length = 4000)
    private String description;

    private String ownedBy;

    // mappedBy makes Task.project the owning side: adding a task only to this set does not set the
    // task's project.
    @OneToMany(mappedBy = "project")
    private Set<Task> tasks = new HashSet<>();

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // Until the id is generated, the key uses 0, so every unsaved project has the same key.
        return new Key("project", id == null ? 0 : id);
    }

    // All four values are replaced, nulls included; the tasks are left as they are.
    public Project with(String name, String projectId, String description, String ownedBy) {
        this.name = name;
        this.projectId = projectId;
        this.description = description;
        this.ownedBy = ownedBy;
        return this;
    }

    /**
     * Copies the editable values (name, project id, description, owner) from a detached project.
     */
    public Project with(DetachedProject detached) {
        // The copy goes through the four-argument with(), so the detached and the direct edit
        // behave alike.
        return with(detached.getName(), detached.getProjectId(), detached.getDescription(), detached.getOwnedBy());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getProjectId() {
        return projectId;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getOwnedBy() {
        return ownedBy;
    }

    // Returns the live set, so changes to it change the entity's collection.
    public Set<Task> getTasks() {
        return tasks;
    }
}
