/*
 * Local interface for the per-session view state: set the key, fetch diffs, or render the full
 * SVG.
 */
package com.dalvevan.nrm.view;

import com.dalvevan.api.vnd.Key;

import javax.ejb.Local;

@Local
public interface GraphViewStateLocal 
{
	public void setViewKey(Key key);

	public Key getViewKey();

	public Object[] getViewUpdates(Key viewKey);

	public Object[] getViewUpdates(Key viewKey, Key elevKey);

	public String getViewAsString(Key viewKey, Key elevKey);
}
