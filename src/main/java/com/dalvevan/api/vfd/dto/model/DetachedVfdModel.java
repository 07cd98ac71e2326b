package com.dalvevan.api.vfd.dto.model;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;

/**
 * A library model of facility equipment, as remote callers see it.
 */
public interface DetachedVfdModel extends DetachedEntity, Keyed {

    String getName();

    double getWidth();

    double getDepth();

    double getHeight();
}
