package com.dalvevan.vnd.gui.api;

import javax.ejb.Local;

/**
 * The equipment cart of the facility designer (bean "VfdCartBean").
 */
@Local
public interface VfdCartLocal
{
}
