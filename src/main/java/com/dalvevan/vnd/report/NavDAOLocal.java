/*
 * Local EJB view of the cloud and link navigation queries that ReportBean passes to report
 * templates as the navDAO parameter.
 */
package com.dalvevan.vnd.report;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.NamedKey;

import java.util.List;

import javax.ejb.Local;

@Local
public interface NavDAOLocal {
	
	public List<NamedKey> getNodesInCloud(Key cloud);

	public List<NamedKey> getSubcloudsInCloud(Key cloud);

	public List<NamedKey> getLinksInCloud(Key cloud);
	
	public Key getAInterfaceForLink(Key link);

	public Key getZInterfaceForLink(Key link);

	public Key getNodeForInterface(Key iface);
}
