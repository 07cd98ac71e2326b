package com.dalvevan.api.project.dto;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of a project, a named and owned set of tasks.
 */
public interface DetachedProject extends DetachedEntity, Keyed {

    String getName();

    String getProjectId();

    String getDescription();

    String getOwnedBy();
}
