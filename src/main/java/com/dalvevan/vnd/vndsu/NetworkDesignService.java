/*
 * Declares getting and setting a tooltip string for a Key's entity.
 */
package com.dalvevan.vnd.vndsu;

import com.dalvevan.api.vnd.Key;

public interface NetworkDesignService {
	
	public String getTooltip (Key k) throws Exception;
	
    public boolean setToolTip(Key k, String tooltip) throws Exception;
}
