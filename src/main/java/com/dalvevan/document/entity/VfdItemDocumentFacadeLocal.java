/*
 * Local EJB view of the VfdItemDocument facade, including single lookups on a VfdItem by
 * file-store id or by filename.
 */
package com.dalvevan.document.entity;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.facility.VfdItem;

import java.util.List;

import javax.ejb.Local;

@Local
public interface VfdItemDocumentFacadeLocal extends KeyedFacade {
	public VfdItemDocument create();

	public VfdItemDocument edit(VfdItemDocument d);

	public VfdItemDocument find(Object id);

	public List<VfdItemDocument> findAll();
	
	public VfdItemDocument findOnItemByFileStoreId (VfdItem item, long id);
	
	public VfdItemDocument findOnItemByFilename (VfdItem item, String filename, boolean ignoreCase);
}
