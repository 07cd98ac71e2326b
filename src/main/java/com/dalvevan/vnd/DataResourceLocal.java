package com.dalvevan.vnd;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.ejb.Local;

/**
 * Paths are '/'-delimited and relative to one data root; leading and trailing slashes and
 * backslashes are tolerated, but a path containing ".." is rejected with a RuntimeException. An
 * empty path means the root and is accepted only by the listing methods. Stream and File methods
 * return null or false on failure instead of throwing, and callers must close the streams they get
 * back. writeStream opens only an existing stream and replaces its content, while createStream
 * opens only a new one, and neither creates missing parent folders. Listings return full paths
 * from the root, not bare names. Every folder from copyFileSet must be handed back to
 * deleteFileSet, which ignores any other File.
 */
@Local
public interface DataResourceLocal {

	/**
	 * Attemts to create an input stream to the data resource, defined by a normalized path. May return
	 * <code>null</code>, if the resource does not exist.
	 * @param path		The normalized path ('/' delimited, not beginning or ending with '/')
	 * @return			Stream to read from, or null if there is no resoure for the given path
	 */
	public InputStream readStream(String path);
	
	/**
	 * Attemts to create an outpustream to the data resource, defined by a normalized path. May return
	 * <code>null</code>, if the resource does not exist. Allowed to write existing streams only!
	 * @param path		The normalized path ('/' delimited, not beginning or ending with '/')
	 * @return			Stream to write to, or null if there is no resource for the given path or it is a folder
	 */
	public OutputStream writeStream(String path);

	/**
	 * Attemts to create an outpustream to the data resource, defined by a normalized path. May return
	 * <code>null</code>, if the resource already exists
	 * @param path		The normalized path ('/' delimited, not beginning or ending with '/')
	 * @return			Stream to write to, or null of the resource exists already for this path
	 */
	public OutputStream createStream(String path);
	
	/**
	 * Returns <code>true</code> if a node exists, has type accessible as stream type.
	 * @param path		The normalized path ('/' delimited, not beginning or ending with '/')
	 * @return			<code>true</code> if exists and it is a stream, false otherwise 
	 */
	public boolean streamExists(String path);
	
	/**
	 * Returns <code>true</code> if a node exists, maps to a folder, which is accessible
	 * @param path		The normalized path ('/' delimited, not beginning or ending with '/')
	 * @return			<code>true</code> if exists and it is a folder, false otherwise 
	 */
	public boolean folderExists(String path);
	
	/**
	 * Creates a folder with the speciifed path. If the folder exists already, this counts as success.
	 * @param path		The normalized path ('/' delimited, not beginning or ending with '/'), to the new folder
	 * @return			<code>true</code> if successful
	 */
	public boolean createFolder(String path);
	
	/**
	 * Deletes a stream. If the stream does not exist already, or is locked, returns <code>false</code>
	 * for failure
	 * @param path		The normalized path ('/' delimited, not beginning or ending with '/'), to the stream
	 * @return			<code>true</code> for success
	 */
	public boolean deleteStream(String path);

	/**
	 * Deletes a folder. If the folder does not exist already, or is locked, it returns <code>false</code> for
	 * failure. If the <code>recurse</code> parameter is not set, the folder must not have any 
	 * stream/folder child entries. 
	 * @param path		The normalized path ('/' delimited, not beginning or ending with '/'), to the folder
	 * @param recurse	<code>true</code> to delete the contents of the folder, too
	 * @return			<code>true</code> for success, or <code>false</code> for folder not empty, or lock, etc.
	 */
	public boolean deleteFolder(String path, boolean recurse);

	/**
	 * Lists streams. Streams (and folders) returned by this method must be either readable/writable 
	 * streams, or folders. If the node accepts an InputStream from <code>readStream()</code> then
	 * it is returned in the list of streams. 
	 * @param folder	The folder to list streams of entries for
	 * @return			List of entries, the last components included, relative to the data root.
	 */
	public List<String> listStreams(String folder);
	
	/**
	 * Lists streams according to a filter. Streams (and folders) returned by this method must be 
	 * either readable/writable streams, or folders. If the node accepts an InputStream from 
	 * <code>readStream()</code> then it is added to the list of streams. Note that the 
	 * FilenameFilter is used to filter only streams.
	 * @param folder	The folder to list streams of entries for
	 * @param filter	A filter which returns true for a file if it shall be included in the list
	 * @return			List of entries, the last components included, of all objects for which 
	 * 					the <code>accept</code> method of the <code>filter</code> returned 
	 * 					<code>true</code>, relative to the data root.
	 */
	public List<String> listStreams(String folder, FilenameFilter filter);
	
	/**
	 * Lists existing subdirectories (folders). Folders (a.k.a. directories) represent nodes which accept a traversal 
	 * without parameters or children. 
	 * @param folder	The folder to list folders of entries for
	 * @return			List of entries, the last components included of all child folders of <code>folder</code>,
	 * 					relative to the data root.  
	 */
	public List<String> listFolders(String folder);
	
	/**
	 * Lists existing subdirectories (folders) according to a filter. Folders (a.k.a. directories) represent nodes 
	 * which accept a traversal without parameters or children. 
	 * @param folder	The folder to list folders of entries for
	 * @param filter	A filter which returns true for a folder if it shall be included in the list
	 * @return			List of entries, the last components included, of all folders for which  
	 * 					the <code>accept</code> method of the <code>filter</code> returned 
	 * 					<code>true</code>, relative to the data root.
	 */
	public List<String> listFolders(String folder, FilenameFilter filter);

	/**
	 * Returns a concatenated path of two normalized elements
	 * @param folder	A normalized folder (maybe empty)
	 * @param name		The last component
	 * @return			Fully qualified path
	 */
	public String appendPath(String folder, String name);
	
	/**
	 * Splits a normalized path into folder and path elements and returns the two of them
	 * @param path		A normalized path, to be split
	 * @return			Two-element array, first the folder part, then the name part of the original path
	 */
	public String[] splitPath(String path);

	/**
	 * An internal interface to the current content of a set of paths. Create a file/directory with the content
	 * of the specified paths, so symlink, traversal and other resolutions (appending ZIP files, etc.) are performed
	 * by the underlying provider.
	 * 
	 * Note that the resulting path must be cleaned up with a call to @link(deleteFileSet), otherwise temp storage
	 * on the system may be exhausted.
	 * 
	 * @param paths		The array of paths to deal with 
	 * @return			A filesystem path where the contents of the requiested paths are copied, or <code>null</code> if 
	 * 					there was a problem
	 */
	public File copyFileSet(String[] paths);

	/**
	 * Deletes the result of an earlier call to @link(copyFileSet). Do NOT give arbitrary files to this (I mean,
	 * any filesystem file), but exactly what you got!  
	 * @param dir		The result of an earlier call to @link(copyFileSet)
	 */
	public void deleteFileSet(File dir);

	
	/**
	 * Called to set the content of a folder or file based on a filesystem object
	 * @param path		The relative path, to read from
	 * @param tgt		A path to a file or folder to write the contents of the source to
	 * @return			<code>true</code> if successful, <code>false</code> else
	 */
	public boolean readToFile(String path, File tgt);

	/**
	 * Called to set the content of a folder or file based on a filesystem object
	 * @param path		The relative path, to write to
	 * @param src		A path to a file or folder to read the contents of the source from
	 * @return			<code>true</code> if successful, <code>false</code> else
	 */
	public boolean writeFromFile(String path, File src);
	
}
