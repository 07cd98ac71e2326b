/*
 * Holds one task of a project: its identity, status, timing, people and place in the project's
 * order, plus the change impacts that name it. with(project, …) links both sides of the project
 * association. with(detached) and the setters update only the task's own values. The named queries
 * find tasks by name, task id or assignee, and, through change impacts, by the item, device, cloud
 * element, layout or container they affect.
 */
package com.dalvevan.project.entity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.dalvevan.api.project.dto.DetachedTask;
import com.dalvevan.api.project.dto.TaskStatus;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Cascade;

/**
 * A task of a project, at position seq in the project's order, with its status, timing, the
 * people involved and the change impacts (objects it changes).
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    // The queries ending in FromVfdItemCI, FromPortCI or FromCloudElementCI start at the change
    // impacts and return each task once thanks to DISTINCT. A task can still appear in both the
    // VfdItemCI and the PortCI result for the same item. The PortCI variants compare the device id
    // with :vfdItemId. The layout query joins through graphic elements and the container queries
    // through item placements.
    @NamedQuery(name = "Task.getAll", query = "SELECT o FROM Task o"),
    @NamedQuery(name = "Task.findByName", query = "SELECT o FROM Task o WHERE o.name = :name"),
    @NamedQuery(name = "Task.findByNameIgnoreCase", query = "SELECT o FROM Task o WHERE lower(o.name) = lower(:name)"),
    @NamedQuery(name = "Task.findByTaskId", query = "SELECT o FROM Task o WHERE o.taskId = :taskId"),
    @NamedQuery(name = "Task.findByTaskIdIgnoreCase",
            query = "SELECT o FROM Task o WHERE lower(o.taskId) = lower(:taskId)"),
    @NamedQuery(name = "Task.findByAssignedTo", query = "SELECT o FROM Task o WHERE o.assignedTo = :assignedTo"),
    @NamedQuery(name = "Task.findByAssignedToIgnoreCase",
            query = "SELECT o FROM Task o WHERE lower(o.assignedTo) = lower(:assignedTo)"),
    @NamedQuery(name = "Task.findByVfdItemIdFromVfdItemCI",
            query = "SELECT DISTINCT ci.task FROM VfdItemCI ci WHERE ci.vfdItem.id = :vfdItemId"),
    @NamedQuery(name = "Task.findByVfdItemIdFromPortCI",
            query = "SELECT DISTINCT ci.task FROM PortCI ci WHERE ci.device.id = :vfdItemId"),
    @NamedQuery(name = "Task.findByCloudElementIdFromCloudElementCI",
            query = "SELECT DISTINCT ci.task FROM CloudElementCI ci WHERE ci.cloudElement.id = :cloudElementId"),
    @NamedQuery(name = "Task.findByLayoutIdFromCloudElementCI",
            query = "SELECT DISTINCT ci.task FROM CloudElementCI ci, GraphicElement ge"
                    + " WHERE ge.cloudElement = ci.cloudElement AND ge.layout.id = :layoutId"),
    @NamedQuery(name = "Task.findByVfdContainerIdFromVfdItemCI",
            query = "SELECT DISTINCT ci.task FROM VfdItemCI ci, VfdItemPlacement p"
                    + " WHERE p.item = ci.vfdItem AND p.container.id = :vfdContainerId"),
    @NamedQuery(name = "Task.findByVfdContainerIdFromPortCI",
            query = "SELECT DISTINCT ci.task FROM PortCI ci, VfdItemPlacement p"
                    + " WHERE p.item = ci.device AND p.container.id = :vfdContainerId")
})
public class Task implements DetachedTask {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    private String taskId;

    @Column(length = 4000)
    private String description;

    // Stored as the constant's name, so renaming a TaskStatus constant leaves existing rows
    // unreadable as that status.
    @Enumerated(EnumType.STRING)
    private TaskStatus status;

    // A primitive, so a task with no duration set holds 0.
    private double duration;

    // Kept with both date and time.
    @Temporal(TemporalType.TIMESTAMP)
    private Date startedAt;

    @Temporal(TemporalType.TIMESTAMP)
    private Date finishedAt;

    private String startedBy;

    private String finishedBy;

    private String assignedTo;

    // Nullable, while with() always stores a value. Values are not checked against other tasks of
    // the project, so two tasks can share a seq.
    private Integer seq;

    // This side owns the project link; Project.tasks mirrors it.
    @Cascade
    @ManyToOne
    private Project project;

    // Filled by ChangeImpact.init, which adds each impact that names this task.
    @OneToMany(mappedBy = "task")
    private Set<ChangeImpact> changeImpacts = new HashSet<>();

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // Until the id is generated, the key uses 0, so every unsaved task has the same key.
        return new Key("task", id == null ? 0 : id);
    }

    /**
     * Makes this task the seq-th task of the project (both sides of the association).
     */
    public Task with(Project project, String name, String taskId, TaskStatus status, int seq) {
        this.project = project;
        this.name = name;
        this.taskId = taskId;
        this.status = status;
        this.seq = seq;
        // With a null project only the fields are set, and the task belongs to no project's set.
        if (project != null) {
            project.getTasks().add(this);
        }
        return this;
    }

    /**
     * Copies the editable values from a detached task; the project and the sequence are kept.
     */
    public Task with(DetachedTask detached) {
        // Copies every editable value as given, nulls included. The project, seq and change
        // impacts stay untouched.
        this.name = detached.getName();
        this.taskId = detached.getTaskId();
        this.description = detached.getDescription();
        this.status = detached.getStatus();
        // The duration is copied like the other values.
        this.duration = detached.getDuration();
        this.startedAt = detached.getStartedAt();
        this.finishedAt = detached.getFinishedAt();
        this.startedBy = detached.getStartedBy();
        this.finishedBy = detached.getFinishedBy();
        this.assignedTo = detached.getAssignedTo();
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public TaskStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(TaskStatus status) {
        this.status = status;
    }

    @Override
    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    @Override
    public Date getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    @Override
    public Date getFinishedAt() {
        return finishedAt;
    }

    public void setFinishedAt(Date finishedAt) {
        this.finishedAt = finishedAt;
    }

    @Override
    public String getStartedBy() {
        return startedBy;
    }

    public void setStartedBy(String startedBy) {
        this.startedBy = startedBy;
    }

    @Override
    public String getFinishedBy() {
        return finishedBy;
    }

    public void setFinishedBy(String finishedBy) {
        this.finishedBy = finishedBy;
    }

    @Override
    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public Integer getSeq() {
        return seq;
    }

    // Changing seq does not renumber the project's other tasks.
    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public Project getProject() {
        return project;
    }

    // Returns the live set, so changes to it change the entity's collection.
    public Set<ChangeImpact> getChangeImpacts() {
        return changeImpacts;
    }
}
