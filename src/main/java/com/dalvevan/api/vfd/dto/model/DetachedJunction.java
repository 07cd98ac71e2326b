package com.dalvevan.api.vfd.dto.model;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of a junction of a junction array model, at a row and column.
 */
public interface DetachedJunction extends DetachedEntity, Keyed {

    int getRow();

    int getColumn();
}
