package com.dalvevan.vnd;

import com.dalvevan.api.vnd.EntityFacade;

import javax.ejb.Local;

/**
 * Interface to a bean to hook up helper instances
 */
@Local
public interface EntityHelperManagerLocal {
    /**
     * Returns null when no plugin supplies a facade for the class.
     */
    public EntityFacade getHelperFor(Class entityClass);
}
