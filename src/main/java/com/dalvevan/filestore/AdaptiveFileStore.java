package com.dalvevan.filestore;

import com.google.inject.Inject;
import com.dalvevan.vfd.entity.filestore.FileStoreRef;
import com.dalvevan.vnd.entity.filestore.FileStoreRefFacadeLocal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;

/**
 * Files are named by their MD5 hex and stored in a directory tree keyed by successive slices of
 * that hash. FileStoreRef rows map numeric ids to MD5s, so several ids can share one file.
 */
@Stateless
public class AdaptiveFileStore implements AdaptiveFileStoreLocal {


	private static final Logger log = Logger.getLogger(AdaptiveFileStore.class);

	// property keys
	private static final String MD5_TRIE = "md5-trie"; // implement keys are
														// like a trie but with
														// md5 hashes
	private static final String FILE_COUNT_LIMIT = "file-count-limit"; // keep
																		// the
																		// number
																		// of
																		// files
																		// in
																		// any
																		// directory
																		// low
	private static final String SLICE_SIZE = "slice-size"; // size of the keys
															// the index uses
	private static final String ALGORITHM = "algorithm";

	// managed directory structure
	private static final String FILESTORE_SUBDIR = "filestore";
	private static final String VND_PERSIST_DIR = "VND-PERSIST-DIR";
	private static final String VND_FILESTORE_DIR = "VND-FILESTORE-DIR";
	private static final String FILESTORE_PROPERTIES = "filestore.properties";
	/**
	 * The search path has six entries: the repository root plus five slices. With slice size 2,
	 * the first 10 of the 32 hex digits are used.
	 */
	private static final int MAX_DEPTH = 6;

	private File repository;
	private File control;

	// private members
	private Properties properties;

	@EJB
	@Inject
	private FileStoreRefFacadeLocal fileStoreRefFacade;

	@Inject
	@PersistenceContext
	private EntityManager em;

	@PostConstruct
	public void init() throws FileStoreException {
		repository = getRepositoryDir();
		control = new File(repository, FILESTORE_PROPERTIES);
		// The directory must exist before the control file can be written inside it.
		createRepositoryDirectory();
		createControlFile();
	}

	private void createControlFile() throws FileStoreException {

		Properties defaultProperties = new Properties();
		defaultProperties.setProperty(ALGORITHM, "md5-trie");
		defaultProperties.setProperty(SLICE_SIZE, "2");
		defaultProperties.setProperty(FILE_COUNT_LIMIT, "100");

		// An existing control file is never overwritten, so the settings a store was created with
		// survive restarts.
		if (!control.exists()) {
			try {
				FileOutputStream fs = new FileOutputStream(control);
				defaultProperties.store(fs, "default settings");
				fs.close();
			} catch (Exception e) {
				throw new FileStoreException("Unable to create repository: "
						+ e.getMessage());
			}
		}

		try {
			// The defaults back any key that is missing from the file.
			properties = new Properties(defaultProperties);
			FileInputStream fs = new FileInputStream(control);
			properties.load(fs);
			fs.close();
		} catch (Exception e) {
			throw new FileStoreException("Unable to create repository: "
					+ e.getMessage());
		}

	}

	private int getSliceSize() {
		return Integer.parseInt(properties.getProperty(SLICE_SIZE));
	}

	/**
	 * Returns 16 to the power of the slice size; slice size 2 gives 256 child directories.
	 */
	private int getNumFolders() {

		int n = 1;
		int sliceSize = getSliceSize();
		for (int i = 0; i < sliceSize; i++) {
			n *= 16;
		}
		return n;
	}

	private int getFileCountLimit() {
		return Integer.parseInt(properties.getProperty(FILE_COUNT_LIMIT));
	}

	private void createRepositoryDirectory() throws FileStoreException {
		if (!repository.exists()) {
			// mkdir creates only the last level, so the parent directory must already exist.
			if (!repository.mkdir()) {
				throw new FileStoreException(
						"Cannot create file store directory: "
								+ repository.getAbsolutePath());
			}
		}

	}

	/**
	 * Put incoming data stream into a temporary file
	 * 
	 * @param data
	 *            -- input file to place in the file store
	 * @return temporary file handle for storing in the repository
	 * @throws IOException
	 */
	File putTempFile(InputStream data) throws IOException {
		// Created inside the repository so the later renameTo stays within the same directory
		// tree.
		File tmp = File.createTempFile("filestore", "tmp", repository);
		// Once renamed, the registered path no longer exists, so the exit hook only removes files
		// that were never moved.
		tmp.deleteOnExit();
		FileOutputStream os = new FileOutputStream(tmp);
		try {
			byte[] buf = new byte[1024];
			int n = data.read(buf);
			while (n != -1) {
				os.write(buf, 0, n);
				n = data.read(buf);
			}
		} finally {
			os.close();
		}
		return tmp;
	}

	/**
	 * Remove a temporary file from the file store. Removal happens anyway when
	 * the file store is shutdown, but we shouldn't leave strays around during
	 * runtime.
	 * 
	 * @param tmp
	 *            -- handle of file to remove
	 */
	void removeTempFile(File tmp) {
		tmp.delete();
	}

	/**
	 * Convert a byte array message digest into a hex string
	 * 
	 * @param digest
	 * @return
	 */
	String digestToString(byte[] digest) {
		StringBuffer hexString = new StringBuffer();
		for (byte element : digest) {
			// Masking stops sign extension, so each byte gives two lowercase hex digits: -1
			// becomes "ff" and 10 becomes "0a". An MD5 digest yields 32 characters.
			hexString.append(String.format("%02x", 0xff & element));
		}
		return hexString.toString();
	}

	/**
	 * Calculate MD5 string for a given file
	 * 
	 * @param file
	 * @return
	 * @throws Exception
	 */
	@Override
	public String calcMd5(File file) throws Exception {
		FileInputStream is = new FileInputStream(file);

		MessageDigest md = MessageDigest.getInstance("MD5");
		md.reset();
		byte[] buf = new byte[1024];
		int n = is.read(buf);
		while (n != -1) {
			md.update(buf, 0, n);
			n = is.read(buf);
		}
		is.close();
		return digestToString(md.digest());
	}


	/**
	 * Look up the MD5 for a given id in the file store reference table
	 * @param id
	 * @return
	 */
	@Override
	public String getMd5(long id) {
		FileStoreRef ref;
		try {
			ref = fileStoreRefFacade.find(id);
		} catch (Exception e) {
			ref = null;
		}
		if (ref == null) {
			// An empty string means no record; cloneDocument checks for it.
			return "";
		} else {
			return ref.getMd5();
		}
	}

	@Override
	public void delete(long id) {
		FileStoreRef ref;
		try {
			ref = fileStoreRefFacade.find(id);
		} catch (Exception e) {
			ref = null;
		}
		if (ref == null) {
			return;
		}
		// The reference is removed before the count, so findByMd5 lists only the other ids sharing
		// the file. The file is deleted only when none remain.
		em.remove(ref);

	//  If no more references to this file, then remove it from the file store
		List<FileStoreRef> list = fileStoreRefFacade.findByMd5(ref.getMd5());
		if (list.isEmpty()) {
            File file = findFile(ref.getMd5());
            if (file != null) {
            	file.delete();
            }
		}

	}


	@Override
	public boolean exists(long id) {
		FileStoreRef ref;
		try {
			ref = fileStoreRefFacade.find(id);
		} catch (Exception e) {
			ref = null;
		}
		if (ref == null) {
			return false;
		} else {
			return true;
	
		}
	}

	@Override
	public InputStream get(long id) throws FileStoreException {
		FileStoreRef ref;
		try {
			ref = fileStoreRefFacade.find(id);
		} catch (Exception e) {
			ref = null;
		}
		if (ref == null) {
			throw new FileStoreException("Missing record for id " + id);
		}
		// The file is located by its MD5, not by the id.
		File file = findFile(ref.getMd5());
		if (file == null) {
			throw new FileStoreException("Missing file " + ref.getMd5());
		}
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			throw new FileStoreException("Unable to read file "
					+ file.getAbsolutePath() + ": " + e.getMessage());
		}
	}

	/**
	 * Controlling properties
	 * 
	 * @return
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Calculate the search path for a given md5 key
	 * 
	 * @param md5
	 * @return
	 */
	String[] getSearchPath(String md5) {
		String[] path = new String[MAX_DEPTH];
		int sliceSize = getSliceSize();
		path[0] = repository.getAbsolutePath();
		for (int i = 1; i < MAX_DEPTH; i++) {
			// With slice size 2 and an MD5 starting "abcdef0123", the path is root, ab, cd, ef,
			// 01, 23. The five slices must fit in 32 digits, or substring throws.
			path[i] = md5.substring((i - 1) * sliceSize, i * sliceSize);
		}
		return path;
	}

	/**
	 * Traverse the directory structure to find the "rightmost" sub directory in
	 * the path matching the key
	 * 
	 * @param md5
	 * @return
	 */
	File findDirectory(String md5) {
		// Returns the deepest existing directory on the path. Because a split pre-creates every
		// child, a new file lands one level below a split directory.
		String[] path = getSearchPath(md5);
		File dir = null;
		for (String element : path) {
			File subdir = dir == null ? new File(element) : new File(dir,
					element);
			if (!subdir.exists()) {
				return dir;
			}
			dir = subdir;
		}
		return dir;
	}

	/**
	 * Scan path for the file with the exact MD5 key
	 * 
	 * @param md5
	 * @return
	 */
	File findFile(String md5) {
		// Every level is checked because a file stays where it was placed until its directory is
		// split.
		String[] path = getSearchPath(md5);
		File dir = null;
		for (String element : path) {
			File subdir = dir == null ? new File(element) : new File(dir,
					element);
			if (!subdir.exists()) {
				return null;
			}
			File file = new File(subdir, md5);
			if (file.exists()) {
				return file;
			}
			dir = subdir;
		}
		return null;
	}

	/**
	 * Format a folder name (or rather key) from a given integer
	 * 
	 * @param i
	 * @return
	 */
	private String getFolderName(int i) {
		// Slice size 2 builds "%02x", so 10 becomes "0a" and 255 becomes "ff", matching the hash
		// slices.
		String format = String.format("%%0%dx", getSliceSize());
		String name = String.format(format, i);
		return name;
	}

	/**
	 * Move a file into a given directory with a specified new name
	 * 
	 * @param file
	 * @param dir
	 * @param newName
	 */
	void moveFile(File file, File dir, String newName) {
		file.renameTo(new File(dir, newName));
	}

	/**
	 * Redistribute the contents of this directory to its child directories.
	 * 
	 * @param dir
	 */
	void explodeDirectory(File dir) {

		// Pre-create child subdirectories

		int n = getNumFolders();
		// All children are created first, so findDirectory sends each relocated file exactly one
		// level deeper.
		for (int i = 0; i < n; i++) {
			File subdir = new File(dir, getFolderName(i));
			subdir.mkdir();
		}

		// Redistribute files in the current directory

		File[] files = dir.listFiles(new Md5FileFilter());

		for (File f : files) {
			String name = f.getName();
			File subdir = findDirectory(name);
			moveFile(f, subdir, name);
		}
	}

	/**
	 * Check whether a directory has more files than specified in the file count
	 * limit
	 * 
	 * @param dir
	 * @return
	 */
	boolean isTooCrowded(File dir) {
		// Only entries accepted by Md5FileFilter count. With the default limit 100, the 101st file
		// causes a split.
		return dir.listFiles(new Md5FileFilter()).length > getFileCountLimit();
	}

	/**
	 * Insert the file to the file store. Duplicates are okay.
	 * 
	 * 1. Create a temporary place for the file in the repository. 2. Calculate
	 * an MD5 signature for the file. 3. Place the file in an appropriate
	 * sub-directory under the file store. 4. Make an entry in the database for
	 * the file-store reference. 5. Split the file store sub-directory if it is
	 * too full.
	 * 
	 * @param data
	 * @throws FileStoreException
	 */
	@Override
	public long put(InputStream data) throws FileStoreException {
		File tmp;
		String md5;
		File dir;

		try {
			// The hash must be known before placement, because both the file name and the
			// directory come from it.
			tmp = putTempFile(data);
			md5 = calcMd5(tmp);
			dir = findDirectory(md5);
			moveFile(tmp, dir, md5);
		} catch (Exception e) {

			throw new FileStoreException("Unable to put file: " + e.getMessage());
		}

		// The reference row is created only after the file is in place, so a failed copy leaves no
		// row.
		FileStoreRef ref = fileStoreRefFacade.create();
		ref.setMd5(md5);

		// The split runs after insertion, so a directory can briefly hold one file over the limit.
		if (isTooCrowded(dir)) {
			explodeDirectory(dir);
		}

		return ref.getId();
	}


	@Override
	public long cloneDocument(long id) {
		// Cloning adds another reference to the same MD5 without copying content. An unknown id
		// gives -1.
		String md5 = getMd5(id);
		if (md5.isEmpty()) {
			return -1;
		}
        FileStoreRef ref = fileStoreRefFacade.create();
        ref.setMd5(md5);
		return ref.getId();
	}


	@Override
	public int size(long id) throws FileStoreException {
		FileStoreRef ref;
		try {
			ref = fileStoreRefFacade.find(id);
		} catch (Exception e) {
			ref = null;
		}
		if (ref == null) {
			throw new FileStoreException("Missing record for id " + id);
		}
		File file = findFile(ref.getMd5());
		if (file == null) {
			throw new FileStoreException("Missing file " + ref.getMd5());
		}
		return (int) file.length();
	}


    public File getRepositoryDir() throws FileStoreException {

		// VND-FILESTORE-DIR takes precedence; otherwise the filestore subdirectory of
		// VND-PERSIST-DIR is used.
		String dir = System.getProperty(VND_FILESTORE_DIR);
		if (dir != null) {
			return new File(dir);
		}
		dir = System.getProperty(VND_PERSIST_DIR);
		if (dir != null) {
			return new File(dir, FILESTORE_SUBDIR);
		}

		throw new FileStoreException(VND_FILESTORE_DIR + " or " + VND_PERSIST_DIR
				+ " must be set");
	}

}
