/*
 * Local EJB view adding MD5 lookup, MD5 calculation and reference cloning to FileStore.
 */
package com.dalvevan.filestore;

import java.io.File;

import javax.ejb.Local;

@Local
public interface AdaptiveFileStoreLocal extends FileStore {
	public String getMd5(long id);
	public String calcMd5(File file) throws Exception;
	public long cloneDocument(long id);
}
