/*
 * Local EJB contract that syncs a layout's icons and arcs with its cloud, or places one member's
 * icon.
 */
package com.dalvevan.vnd;

import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.graphic.Layout;

import javax.ejb.Local;

@Local
public interface LayoutUpdaterLocal {
	
	/**
	 * Deletes orphaned graphics, refits existing ones, and adds missing ones at (0, 0).
	 */
	void updateContents(long layoutId);
	
	void addGraphicsForCloudMember(Layout layout, CloudMember cloudMember, boolean pinned, double xInches, double yInches);

}
