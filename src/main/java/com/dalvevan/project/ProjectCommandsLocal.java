package com.dalvevan.project;

import com.dalvevan.api.project.dto.DetachedChangeImpact;
import com.dalvevan.api.project.dto.DetachedProject;
import com.dalvevan.api.project.dto.DetachedTask;
import com.dalvevan.api.project.dto.TaskStatus;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.project.entity.Project;
import com.dalvevan.project.entity.Task;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleObject;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface ProjectCommandsLocal
{
    /**
     * Creates a new project
     * 
     * @param projectName
     *            The name of the project
     * @param projectId
     *            The ID of the project
     * @param description
     *            The description
     * @param owner
     *            The owner
     * @return The project key
     */
    NamedKey createProject( String projectName, String projectId, String description, String owner );

    /**
     * Creates a task at the end of the project's sequence. The status argument replaces the
     * PENDING status set at creation.
     */
    NamedKey createTask( Long projectEntityId, String taskName, String taskId, String description, TaskStatus status,
            double duration, Date startedAt, String startedBy, Date finishedAt, String finishedBy, String assignedTo );

    /**
     * Does nothing if the project no longer exists.
     */
    void deleteProject( DetachedProject detachedProject );

    void deleteTask( DetachedTask detachedTask );

    /**
     * Distinct names of project owners and task starters, finishers and assignees, sorted.
     */
    List<String> getPeopleNames();

    List<NamedKey> getProjectKeys();

    /**
     * @return A list of all the projects known to the system
     */
    List<Project> getProjects();

    List<NamedKey> getTaskKeys( Key projectKey );

    List<Task> getTasks( DetachedProject detachedProject );

    /**
     * Updates a project
     * 
     * @param entityId
     *            The entity ID
     * @param projectName
     *            The name of the project
     * @param projectId
     *            The ID of the project
     * @param description
     *            The description
     * @param owner
     *            The owner
     * @return The project key
     */
    NamedKey updateProject( long entityId, String projectName, String projectId, String description, String owner );

    /**
     * Updates a task
     * 
     * @param taskEntityId
     *            The task entity ID
     * @param taskName
     *            The task name
     * @param taskId
     *            The task ID
     * @param description
     *            The task description
     * @param status
     *            The task status
     * @param duration
     *            The task duration
     * @param startedAt
     *            The task started at date
     * @param startedBy
     *            The task started by user
     * @param finishedAt
     *            The task finished at date
     * @param finishedBy
     *            The task finished by user
     * @param assignedTo
     *            The task assigned to user
     * @return The task key
     */
    NamedKey updateTask( Long taskEntityId, String taskName, String taskId, String description, TaskStatus status,
            double duration, Date startedAt, String startedBy, Date finishedAt, String finishedBy, String assignedTo );

    /**
     * Returns the highest task sequence in the project plus one, or 1 if no task has a sequence.
     */
    int nextTaskSequence( long projectId );

    /**
     * Swaps the task with the one before it, then renumbers all tasks of the project from 1.
     */
    void moveTaskUp( long projectId, long taskId );

    /**
     * Accepts "cloud_element", "vfd_item" and "vfd_portDescription" keys; any other type yields an
     * empty list.
     */
    List<NamedKey> getTasksForEntity( Key key );

    List<NamedKey> getTasksForView( Key viewKey );

    Set<LifeCycleObject> getLifeCycleObjectsForTask( DetachedTask detachedTask );

    Set<LifeCycleObject> getLifeCycleObjectsForProject( DetachedProject detachedProject );

    void moveTaskDown( long projectId, long taskId );

    /**
     * Works for any status; tasks with no status count as PENDING.
     */
    int countTasksInState( DetachedProject project, TaskStatus started );

    void changeTaskStatus( DetachedTask task, TaskStatus status );

    /**
     * Links the entity behind key to the task behind the second key. Throws if an identical link
     * exists or if the entity is neither a cloud element nor a facility item.
     */
    void addToTask( Key key, Key keys, String purpose ) throws Exception;

    long getChangeImpactCount( Key key );

    void deleteChangeImpact( DetachedChangeImpact detachedCi );

    void updateChangeImpact( DetachedChangeImpact detachedCi, String purpose );

    /**
     * Retrieves a list of {@link ChangeImpactDto} for a task.
     */
    List<ChangeImpactDto> getChangeImpactDtos( DetachedTask detachedTask );
}
