package com.dalvevan.api.vnd.dto.cloud;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of a cloud element, the root of the logical network model.
 */
public interface DetachedCloudElement extends DetachedEntity, Keyed {

    String getName();
}
