/*
 * Implements FileStore with fixed return values and no storage access: put and size give 0, get
 * gives null, exists gives false, and delete does nothing.
 */
package com.dalvevan.filestore;

import java.io.InputStream;

public class TransferAgentFileStore implements TransferAgentFileStoreLocal {

	private static final int TIMEOUT = 30000;
	private String transferAgentFeUrl;

	@Override
	public long put(InputStream data) throws FileStoreException {
		return 0;
	}

	@Override
	public InputStream get(long id) throws FileStoreException {
		return null;
	}

	@Override
	public boolean exists(long id) {
		return false;
	}

	@Override
	public void delete(long id) {

	}

	@Override
	public int size(long id) throws FileStoreException {
		return 0;
	}

}
