/*
 * Local EJB view of the Document facade; findByFilename takes a result cap and a flag choosing the
 * case-insensitive query.
 */
package com.dalvevan.document.entity;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface DocumentFacadeLocal extends KeyedFacade {
	public Document create();
	public Document edit(Document d);
	public Document find(Object id);
	public List<Document> findAll();
	public List<Document> findByFilename(String filename, int limit, boolean ignoreCase);	
}
