package com.dalvevan.api.vfd.dto.facility;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.Named;

/**
 * Detached view of an elevation (a level) of a plan.
 */
public interface DetachedElevation extends DetachedEntity, Keyed, Named {

    DetachedPlan getPlan();

    double getZ();
}
