package com.dalvevan.api.vnd.dto.cloud;

import com.dalvevan.api.dto.DetachedEntity;

/**
 * Detached view of one item of a claim, tying a cloud element to the claim in some role.
 */
public interface DetachedClaimItem extends DetachedEntity {
}
