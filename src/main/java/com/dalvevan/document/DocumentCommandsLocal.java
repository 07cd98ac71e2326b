/*
 * Local bean view of the document commands: attaching a file or an already stored document to
 * entities, removing documents by name, reading stored content, and checking or replacing files by
 * checksum.
 */
package com.dalvevan.document;

import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.document.entity.Document;
import com.dalvevan.filestore.FileStoreException;

import java.io.InputStream;
import java.util.List;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface DocumentCommandsLocal {
    public void addDocumentToEntities(String filePath, String documentName, Set<NamedKey> entKeys);
    public void addDocumentToModels(String filePath, String documentName, Set<NamedKey> entKeys);
    /**
     * The three addExisting methods return false only when no document of that name exists;
     * per-entity failures still give true.
     */
    public boolean addExistingDocumentToVfdItems(String documentName, Set<NamedKey> entKeys);
    public boolean addExistingDocumentToVfdModels(String documentName, Set<NamedKey> entKeys);
    public boolean addExistingDocumentToCloudElements(String documentName, Set<NamedKey> entKeys);
    public void removeDocumentFromEntities(String documentName, Set<NamedKey> entKeys);
    public void removeDocumentFromModels(String documentName, Set<NamedKey> entKeys);
    public void removeDocumentFromEverything(String documentName);
    /**
     * Returns null when no document has that name; FileStoreException comes from reading the
     * stored file.
     */
    public InputStream getDocumentInputStream(String filename) throws FileStoreException;
    public List<Document> getDocumentsByFilename(String filename);
    /**
     * Returns an empty string when the checksum cannot be computed.
     */
    public String getFileMd5(String filePath);
    public boolean isDocumentIdentical(Document doc, String md5);
    /**
     * Replaces every document with the given name, uploading the file once per owner.
     */
    public void replaceDocumentWithNewFile(String filename, String filePath);
}
