package com.dalvevan.api.vfd.dto.model;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of a connector of a model: its connector type, gender and label.
 */
public interface DetachedConnector extends DetachedEntity, Keyed {

    Gender getGender();

    String getLabel();
}
