package com.dalvevan.api.vnd.query;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.FindApiLocal;

import java.io.Serializable;

/**
 * The criteria of a {@link Query}: decides, for each entity found, whether it is kept. The values
 * of the entity's fields are read through {@link FindApiLocal#getProperty(DetachedEntity, String)}.
 */
public interface Match extends Serializable {

    /**
     * Whether the entity meets the criteria.
     */
    boolean applyCriteria(DetachedEntity entity, FindApiLocal findApi);
}
