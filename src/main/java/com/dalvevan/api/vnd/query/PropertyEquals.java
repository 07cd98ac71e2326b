package com.dalvevan.api.vnd.query;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.FindApiLocal;

/**
 * Criteria keeping an entity when its property, as {@link FindApiLocal#getProperty} reads it,
 * equals the value.
 */
public class PropertyEquals implements Match {

    private static final long serialVersionUID = 1L;

    private final String property;
    private final Object value;

    public PropertyEquals(String property, Object value) {
        this.property = property;
        this.value = value;
    }

    public boolean applyCriteria(DetachedEntity entity, FindApiLocal findApi) {
        return value.equals(findApi.getProperty(entity, property));
    }
}
