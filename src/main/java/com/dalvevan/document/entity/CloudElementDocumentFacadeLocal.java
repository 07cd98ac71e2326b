/*
 * Local EJB view of the CloudElementDocument facade: create, merge, find by id, list all, and
 * single lookups on a CloudElement by file-store id or by filename.
 */
package com.dalvevan.document.entity;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vnd.entity.cloud.CloudElement;

import java.util.List;

import javax.ejb.Local;

@Local
public interface CloudElementDocumentFacadeLocal extends KeyedFacade {
	public CloudElementDocument create();

	public CloudElementDocument edit(CloudElementDocument d);

	public CloudElementDocument find(Object id);

	public List<CloudElementDocument> findAll();
	
	public CloudElementDocument findOnElementByFileStoreId (CloudElement element, long id);
	
	public CloudElementDocument findOnElementByFilename (CloudElement element, String filename, boolean ignoreCase);
}
