/*
 * Local EJB view exposing the FileStore operations unchanged, with no methods added.
 */
package com.dalvevan.filestore;

import javax.ejb.Local;

@Local
public interface TransferAgentFileStoreLocal extends FileStore {

}
