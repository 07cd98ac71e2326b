/*
 * Local EJB contract for Node entities, combining EntityFacade and SearchableFacade with
 * node-specific lookups, interface-number allocation and device-list HTML.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vnd.entity.cloud.SearchableFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface NodeFacadeLocal extends EntityFacade, SearchableFacade {

    Node create();
    Node edit(Node node);
    Node find(Object id);
    List<Node> findAll();
    List<String> findAllNodeTypes();
	/**
	 * Returns at least 1000 and throws IllegalArgumentException for a null node.
	 */
	long getNextInterfaceNumber(Node node);
	String formatDeviceListProperty(String name, Node node);
	/**
	 * Implements the search method inherited from a parent interface, so search callers reach
	 * NodeFacade.findByName.
	 */
	@Override
	List<Node> findByName(String partialName, int maxResults, boolean ignoreCase);
	Node findByNcmDeviceKey(String ncmDeviceKey);

}
