package com.dalvevan.api.vfd.dto.equipment;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of the attachment of one end of a cable (usually a fiber bundle) to a piece of
 * equipment, without a mating on a connector.
 */
public interface DetachedCableAttachment extends DetachedEntity, Keyed {
}
