package com.dalvevan.api.project.dto;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of a change impact: an object a task changes, and why.
 */
public interface DetachedChangeImpact extends DetachedEntity, Keyed {

    String getPurpose();
}
