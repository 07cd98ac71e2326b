/*
 * Contract for storing byte streams under numeric ids, then reading, checking, sizing or deleting
 * them by id.
 */
package com.dalvevan.filestore;

import java.io.InputStream;

public interface FileStore {
	public long put(InputStream data) throws FileStoreException;
	public InputStream get(long id) throws FileStoreException;
	public boolean exists(long id);
	public void delete(long id);
	public int size(long id) throws FileStoreException;
}
