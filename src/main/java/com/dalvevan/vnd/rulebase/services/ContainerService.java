package com.dalvevan.vnd.rulebase.services;

import com.dalvevan.api.vfd.dto.equipment.FramePosition;

import java.util.List;

import javax.ejb.Local;

/**
 * Interface for handling container relationships.
 * 
 */
@Local
public interface ContainerService {

	/**
	 * Get list of elements containing this child element.
	 * <p>
	 * Containers are listed from the outermost container down to the
	 * container directly holding the child.
	 * 
	 * @param child
	 *            The item to be used for checking containers
	 * @return A list of containers, from top to bottom, where the last element
	 *         in the list is the child container containing the child
	 */
	List<Parent> getContainerList(Object child);

	/**
	 * Returns the child's position in the first frame found among its containers, or null when no
	 * frame holds it.
	 */
	FramePosition getPlacementInFrame(Object child);

}
