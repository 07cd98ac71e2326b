package com.dalvevan.api.dto;

import java.io.Serializable;

/**
 * An entity as remote callers see it: detached from the persistence context and known by its id.
 */
public interface DetachedEntity extends Serializable {

    Long getId();
}
