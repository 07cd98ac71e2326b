package com.dalvevan.vnd.gui.api;

import javax.ejb.Local;

/**
 * The view area of the facility designer (bean "VfdViewArea").
 */
@Local
public interface VfdViewAreaLocal
{
    /**
     * @return the height at which new equipment is placed in the shown plan, in metres.
     */
    double getDefaultZCoord();
}
