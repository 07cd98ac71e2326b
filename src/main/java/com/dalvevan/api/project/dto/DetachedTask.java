package com.dalvevan.api.project.dto;

import java.util.Date;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of a task of a project, with its status, timing and people.
 */
public interface DetachedTask extends DetachedEntity, Keyed {

    String getName();

    String getTaskId();

    String getDescription();

    TaskStatus getStatus();

    void setStatus(TaskStatus status);

    double getDuration();

    Date getStartedAt();

    Date getFinishedAt();

    String getStartedBy();

    String getFinishedBy();

    String getAssignedTo();
}
