package com.dalvevan.api.project.dto;

/**
 * The progress of a project task.
 */
public enum TaskStatus {
    PENDING,
    STARTED,
    FINISHED
}
