/*
 * Local EJB view that adds two overloads for creating a Node in a Cloud, by Template object or by
 * template name, to the simulation provider contract.
 */
package com.dalvevan.vnd;

import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.Template;
import com.dalvevan.vnd.entity.network.Node;

import javax.ejb.Local;

@Local
public interface DrmSimulationLocal extends DrmSimulationProvider {
	Node myCreateNode(Cloud cloud, String name, Template tmpl);
	Node myCreateNode(Cloud cloud, String name, String templateName);
}
