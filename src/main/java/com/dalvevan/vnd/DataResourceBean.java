package com.dalvevan.vnd;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Stateless bean; the root directory is static, so every instance of this bean works under the
 * same root.
 */
@Stateless
public class DataResourceBean implements DataResourceLocal {
	private static final Logger log = Logger.getLogger(DataResourceBean.class); 

	
	/**
	 * Read once from the VND-PERSIST-DIR system property on first use and cached; later changes to
	 * the property are not seen.
	 */
	private static String rootDir = null;
	public static final String separator = "/";
	public static final char separatorChar = '/';
	public static final char altSeparatorChar = '\\';

	private static String getRootDir() {
		if(rootDir == null) {
			rootDir = System.getProperty("VND-PERSIST-DIR");
			// if it doesn't exist yet, create it
			try { new File(rootDir).mkdirs(); } catch(Exception ex) { log.debug("mkdirs failed."); }
			// normalize, drop any trailing slash(es)
			rootDir = rootDir.replace('\\', '/');
			// Trailing slashes are dropped so toPath can cut the root off as a plain prefix, e.g.
			// "/data/vnd/" becomes "/data/vnd".
			while(rootDir.endsWith("/"))
				rootDir = rootDir.substring(0,  rootDir.length()-1);
		
			// Stored with the native separator so it matches what File.getPath() returns for files
			// built from it.
			if(File.separatorChar != '/')
				rootDir = rootDir.replace('/', File.separatorChar);
		}
		return rootDir;
	}

	/**
	 * Translate a normalized path (relative, with slashes and without meaning dots, :'s or leading or
	 * trailing slashes) into a native File pointer
	 * @param path			The path, normalized as above
	 * @param allowRoot		<code>true</code> if an empty path may denote the root directory
	 * @return				A File recognized by the runtime environment specified by path
	 */
	private File toFile(String path, boolean allowRoot) {
		// Paths are normalized here too, so "/a/b/" and "a\b" both resolve to root/a/b.
		String root = getRootDir();

		// translate Windows directory separators to slashes, and drop any leading slashes
		path = path.replace('\\', '/');
		while(path.startsWith("/"))
			path = path.substring(1);
		// and the trailing ones, too
		while(path.endsWith("/"))
			path = path.substring(0, path.length()-1);
		// now translate
		if(File.separatorChar != '/')
			path = path.replace('/', File.separatorChar);

		// Checked after normalizing, so both separators are covered; any name containing two dots,
		// such as "a..b", is rejected as well.
		if(path.contains("..")) {	// no references to parent folders
			throw new RuntimeException("Invalid path for PersistentDataBean: '"+path+"'");
		}

		// An empty path after stripping ("" or "/") denotes the root, and only listing calls
		// accept it.
		if(path.isEmpty()) {
			if(allowRoot)
				return new File(root);
			else
				throw new RuntimeException("Path cannot be empty for PersistentDataBean");
		} else
			return new File(root, path);
	}
	
	/**
	 * Every call but the listings uses this form, so the root itself can never be created,
	 * deleted, read or written.
	 */
	private File toFile(String path) {
		return toFile(path, false);
	}
	
	/**
	 * Translate a native File pointer to normalized path
	 * @param f				A File recognized by the runtime environment pointing to this data resource
	 * @return				The normalized path
	 */

	private String toPath(File f) {
		String root = getRootDir();
		String path = f.getPath();
		
		if(File.separatorChar != '/') {
			path = path.replace(File.separatorChar, '/');
			root = root.replace(File.separatorChar, '/');
		}
		
		// Compared with '/' on both sides so native separators do not break the match; e.g. root
		// "/data/vnd" and file "/data/vnd/a/b" give "a/b".
		if(path.equals(root))	// the file denotes the root, return an empty path
			return "";
		if(!path.startsWith(root)) {
			throw new RuntimeException("File is not in PersistentDataBean folder: '"+path+"'");
		}
		path = path.substring(root.length());
		// drop any leading slash(es)
		while(path.startsWith("/"))
			path = path.substring(1);
	
		return path;
	}

	/**
	 * Splits a path into a folder (parent) and a name (last component) part.
	 * 
	 * Translates windows-style separators to slashes and drops any leading and trailing slashes (normalize).
	 * No drive letters are accepted, just UNIX-style relative paths, separated by / 
	 * 
	 * @param path		The path to split
	 * @return			Two-element array, first the parent folder (maybe ""), then the last component
	 */
	@Override
	public String[] splitPath(String path) {
		// translate windows-style separators and drop any leading and trailing slashes (normalize)
		path = path.replace('\\', '/');
		while(path.startsWith("/"))
			path = path.substring(1);
		while(path.endsWith("/"))
			path = path.substring(0, path.length()-1);
		// Example: "/a/b/c/" gives {"a/b", "c"}, and "c" gives {"", "c"}.
		int i = path.lastIndexOf('/');
		if(i < 0)
			return new String[] { "", path };
		else
			return new String[] { path.substring(0, i), path.substring(i+1) };
	}	
	
	/**
	 * Appends a normalized path and a last compontent to form a new path
	 * @param folder	May be empty
	 * @param name		Name of the last element, if it contains slashes/windows separators, these are translated to forward slashses
	 * @return			Combined path
	 */
	@Override
	public String appendPath(String folder, String name) {
		// translate windows-style separators, drop trailing slashes of the folder and leading slashes of the name
		folder = folder.replace('\\', '/');
		while(folder.endsWith("/"))
			folder = folder.substring(0, folder.length()-1);
		name = name.replace('\\', '/');
		while(name.startsWith("/"))
			name = name.substring(1);
		// An empty folder yields a leading slash, e.g. ("", "x") gives "/x"; toFile strips it
		// again.
		return folder + "/" + name;
	}
	
	@Override
	public boolean createFolder(String path) {
		// mkdir, not mkdirs, so the parent must already exist; false if a plain file already has
		// this name.
		File f = toFile(path);
		if(f.isDirectory())
			return true;	// folder already exists as a folder..
		return f.mkdir();
	}

	@Override
	public OutputStream createStream(String path) {
		File f = toFile(path);
		try {
			// createNewFile returns false if anything already exists at the path, so existing
			// content is never truncated here; the caller closes the stream.
			if(!f.createNewFile())
				return null;
			return new FileOutputStream(f);
		} catch(Exception ex) {
			log.warn("createStream('"+path+"') failed", ex);
			return null;
		}
	}

	/**
	 * Children are deleted depth-first; the first failure stops the walk and leaves the folder
	 * partly cleared.
	 */
	private boolean clearFolder(File dir) {
		// empty a folder
		for(File f: dir.listFiles()) {
			if(f.isDirectory())
				if(!clearFolder(f))
					return false;
			if(!f.delete())
				return false;
		}
		return true;
	}

	@Override
	public boolean deleteFolder(String path, boolean recurse) {
		// delete folder, recurse, if allowed to
		File f = toFile(path);
		try {
			if(!f.isDirectory())
				return false;	// not a folder
			// Without recurse, File.delete fails on a non-empty folder and false is returned.
			if(recurse) {
				if(!clearFolder(f))
					return false;
			}
			return f.delete();
		} catch(Exception ex) {
			log.warn("deleteFolder('"+path+"') failed", ex);
			return false;
		}
	}

	@Override
	public boolean deleteStream(String path) {
		// delete a stream, just a file here
		File f = toFile(path);
		try {
			if(f.isDirectory())
				return false;
			return f.delete();
		} catch(Exception ex) {
			log.warn("deleteStream('"+path+"') failed", ex);
			return false;
		}
	}

	@Override
	public boolean folderExists(String path) {
		File f = toFile(path);
		return (f.exists() && f.isDirectory());
	}
	
	/**
	 * With dirs false, anything that is not a directory counts as a stream.
	 */
	class DirFileFilter implements FileFilter {
		boolean dirs;
		DirFileFilter(boolean dirs) { this.dirs = dirs; }
		@Override
		public boolean accept(File pathname) { return pathname.isDirectory() == dirs; }
	}

	class DirFilterFileFilter implements FileFilter {
		FilenameFilter fnFilter;
		boolean dirs;
		DirFilterFileFilter(boolean dirs, FilenameFilter fnFilter) { 
			this.fnFilter = fnFilter;
			this.dirs = dirs; 
		}
		@Override
		public boolean accept(File pathname) { 
			// The name filter gets the parent folder and the name, as File.list would pass them.
			return (pathname.isDirectory() == dirs) && fnFilter.accept(pathname.getParentFile(), pathname.getName());
		}
	}
	
	@Override
	public List<String> listFolders(String folder) {
		File f = toFile(folder, true);
		List<String> list = new ArrayList<>();
		// The folder must be an existing directory, since listFiles returns null otherwise;
		// listing order is not defined.
		for(File ch: f.listFiles(new DirFileFilter(true)))
			list.add(toPath(ch));
		return list;
	}

	@Override
	public List<String> listFolders(String folder, FilenameFilter filter) {
		File f = toFile(folder, true);
		List<String> list = new ArrayList<>();
		for(File ch: f.listFiles(new DirFilterFileFilter(true, filter)))
			list.add(toPath(ch));
		return list;
	}

	@Override
	public List<String> listStreams(String folder) {
		File f = toFile(folder, true);
		List<String> list = new ArrayList<>();
		for(File ch: f.listFiles(new DirFileFilter(false)))
			list.add(toPath(ch));
		return list;
	}

	@Override
	public List<String> listStreams(String folder, FilenameFilter filter) {
		File f = toFile(folder, true);
		List<String> list = new ArrayList<>();
		for(File ch: f.listFiles(new DirFilterFileFilter(false, filter)))
			list.add(toPath(ch));
		return list;
	}

	@Override
	public InputStream readStream(String path) {
		File f = toFile(path);
		if(!f.exists() || !f.isFile()) 
			return null;
		try {
			return new FileInputStream(f);
		} catch(Exception ex) {
			log.warn("readStream('"+path+"') failed", ex);
			return null;
		}
	}

	@Override
	public boolean streamExists(String path) {
		File f = toFile(path);
		return (f.exists() && f.isFile());
	}

	@Override
	public OutputStream writeStream(String path) {
		File f = toFile(path);
		// FileOutputStream truncates the existing content before writing.
		if(!f.exists() || f.isDirectory())	// only an existing stream, not a directory, can be written
			return null;
		try {
			return new FileOutputStream(f);
		} catch(Exception ex) {
			log.warn("writeStream('"+path+"') failed", ex);
			return null;
		}
	}

	/**
	 * Recurses into folders; on failure, whatever was already copied stays in place.
	 */
	private boolean copyFile(File src, File tgt) {
		if(src.isFile()) {
			FileInputStream in = null; 
			FileOutputStream out = null;
			try {
				tgt.getParentFile().mkdirs();	// make sure the target folder exists
				in = new FileInputStream(src);
				out = new FileOutputStream(tgt);
				byte[] buf = new byte[4096];
				int cb;
				// read returns -1 at end of stream, which ends the loop.
				while((cb = in.read(buf)) > 0)
					out.write(buf, 0, cb);
				return true;
			} catch(Exception ex) {
				log.warn("copyFile '"+src+"' to '"+tgt+"' failed", ex);
				return false;
			} finally {
				if(in != null)
					try { in.close(); } catch(Exception ex) { }
				if(out != null)
					try { out.close(); } catch(Exception ex) { }
			}
		} else if(src.isDirectory()) {
			try {
				// Top-level folder targets need an existing parent; nested ones sit inside the
				// target just created.
				tgt.mkdir();
				for(File f: src.listFiles())
					if(!copyFile(f, new File(tgt, f.getName())))
						return false;
				return true;
			} catch(Exception ex) {
				log.warn("copyFile '"+src+"' to '"+tgt+"' failed", ex);
				return false;
			}
		} else 
			return false;	// neither a file nor a folder
	}
	
	/**
	 * Called to fill a file with existing content. The content is read from a relative path (into the PersistentDataBean
	 * root directory), to a filesystem object, which can be a file or a folder. 
	 * @param path		The relative path, to read from
	 * @param tgt		A path to a file or folder to write the contents of the destination to
	 * @return			<code>true</code> if successful, <code>false</code> else
	 */
	@Override
	public boolean readToFile(String path, File tgt) {
		return copyFile(toFile(path), tgt);
	}

	/**
	 * Called to set the content of a folder or file based on a filesystem object
	 * @param path		The relative path, to write to
	 * @param src		A path to a file to be copied
	 * @return			<code>true</code> if successful, <code>false</code> else
	 */
	@Override
	public boolean writeFromFile(String path, File src) {
		return copyFile(src, toFile(path));
	}
	
	
	
	
	/**
	 * Registry of temp folders handed out by copyFileSet; deleteFileSet deletes only folders found
	 * here.
	 */
	private static Set<File> allFileSets = Collections.synchronizedSet(new HashSet<File>()); 
	
	/**
	 * Creates a temporary copy from the given file set for the specified relative paths... 
	 * @param paths			The relative paths of the sources 
	 * @return				A filesystem path with the content, or <code>null</code> if there was a problem
	 */
	@Override
	public File copyFileSet(String[] paths) {
		File dir = null;
		try {
			// create a temp file, remove it, create a folder with that name..
			dir = File.createTempFile("vndpdb", ".tmp");
			// Registered before the temp file becomes a folder, so the catch below can still
			// remove it through deleteFileSet.
			allFileSets.add(dir);
			dir.delete();
			if(!dir.mkdir())
				return null;
			for(String path: paths) {
				File f = toFile(path);
				// Targets are named by last component only, so paths sharing one land on the same
				// target; missing paths are skipped.
				if(f.exists() && !copyFile(f, new File(dir, f.getName()))) {
					// a failed copy is ignored, the rest is still copied
				}
			}
			return dir;
		} catch(Exception ex) {
			log.warn("copyFileSet failed", ex);
			if(dir != null) {
				try { this.deleteFileSet(dir); } catch(Exception ex2) {}
			}
			return null;
		}
	}

	/**
	 * Deletes a file set, which had been created by @link(copyFileSet), with every single token returned!
	 * @param dir			The file token, created earlier with @link(copyFileSet)
	 */
	@Override
	public void deleteFileSet(File dir) {
		try {
			// A File that was not returned by copyFileSet is ignored, never deleted.
			if(allFileSets.remove(dir)) {
				if(dir.isDirectory()) {
					clearFolder(dir);
					dir.delete();
				}
			}
		} catch(Exception ex) {
			log.info("copyFileSet failed for "+dir, ex);
		}
	}
}
