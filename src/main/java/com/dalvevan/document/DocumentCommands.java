/*
 * Attaches, copies, removes and replaces named documents on VfdItems, on VfdModels reached through
 * Equipment, and on CloudElements. Each NamedKey is resolved through edb, and keys that resolve to
 * nothing are logged and skipped. New files go into the file store through addDocumentToFileStore,
 * while existing documents are reused by cloning their file-store entry, so every owner gets its
 * own entry. Per-owner facades check whether a document name is already attached, documentFacade
 * finds documents by name across all owner types, and every removal goes through
 * edb.deleteElement.
 */
package com.dalvevan.document;

import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.document.entity.CloudElementDocument;
import com.dalvevan.document.entity.CloudElementDocumentFacadeLocal;
import com.dalvevan.document.entity.Document;
import com.dalvevan.document.entity.DocumentFacadeLocal;
import com.dalvevan.document.entity.VfdItemDocument;
import com.dalvevan.document.entity.VfdItemDocumentFacadeLocal;
import com.dalvevan.document.entity.VfdModelDocument;
import com.dalvevan.document.entity.VfdModelDocumentFacadeLocal;
import com.dalvevan.filestore.AdaptiveFileStoreLocal;
import com.dalvevan.filestore.FileStoreException;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.VfdModel;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.entity.cloud.CloudElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Container-managed stateless bean; its only instance state is the injected beans.
 */
@Stateless
public class DocumentCommands implements DocumentCommandsLocal {
    
    private static final Logger log = Logger.getLogger(DocumentCommands.class);

    
    /**
     * Searches documents by filename regardless of owner; results are later split by instanceof
     * into cloud element, item and model documents.
     */
    @EJB
    private DocumentFacadeLocal documentFacade;

    @EJB
    private CloudElementDocumentFacadeLocal cloudElementDocumentFacade;

    @EJB
    private VfdItemDocumentFacadeLocal vfdItemDocumentFacade;
    
    @EJB
    private VfdModelDocumentFacadeLocal vfdModelDocumentFacade;

    /**
     * Used both to resolve entity keys and to delete document entities by key.
     */
    @EJB
    private ElementDesignerLocal edb;
    
    @EJB
    AdaptiveFileStoreLocal fileStore;

    
    /**
     * Returns the new file-store id, or -1 when the file cannot be opened or the store rejects it;
     * the stream is closed after the put whatever its outcome.
     */
    private long addDocumentToFileStore(String filePath) {
        FileInputStream fis = null;
        try {
            // Opening sits outside the second try, so the finally below only runs once the stream
            // exists.
            fis = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            log.error("createDocument: failed to open file " + filePath + ": ", e);
            return -1;
        }
        try {
            return fileStore.put(fis);
        } catch (FileStoreException e) {
            log.error("createDocument: failed to put " + filePath + " into file store: ", e);
            return -1;
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
        
    /**
     * Takes the first document returned for the name, whichever owner type it belongs to; -1 tells
     * callers the name is unknown.
     */
    private long getFileStoreIdForName(String documentName) {
        // find existing document
        List<Document> documents = documentFacade.findByFilename(documentName, 1, false);
        if (documents.size() <= 0) {
            log.error("getFileStoreIdForName: unable to find document " + documentName);
            return -1;
        }
        return documents.get(0).getFileStoreId();
    }
    
    @Override
    public void addDocumentToEntities(String filePath, String documentName, Set<NamedKey> entKeys) {
        // entKeys must be non-null, since its size is read before the loop.
        log.debug("addDocumentToEntities: document = " + documentName + ", num keys = " + entKeys.size());
        // get each of the entities
        for (NamedKey entKey : entKeys) {
            Keyed ent = edb.findEntity(entKey);
            if (ent == null) {
                log.warn("addDocumentToEntities: could not find entity for " + entKey);
                continue;
            }
            
            // Only items and cloud elements are handled here; models go through
            // addDocumentToModels.
            if (ent instanceof VfdItem) {
                VfdItem item = (VfdItem) ent;
                log.debug("addDocumentToEntities: item = " + item.toString());
                // check if document already added to item
                if (vfdItemDocumentFacade.findOnItemByFilename(item, documentName, false) == null) {
                    log.debug("addDocumentToEntities: add document to item");
                    // upload file into file store
                    long fileStoreId = addDocumentToFileStore(filePath);
                    
                    // associate new document with entity
                    VfdItemDocument doc = vfdItemDocumentFacade.create().with(documentName, fileStoreId, item);
                    // The new document is also added to the item's own document collection.
                    item.addToDocuments(doc);
                } else {
                    log.debug("addDocumentToEntities: document is already on item");
                }
            } else if (ent instanceof CloudElement) {
                CloudElement element = (CloudElement) ent;
                // Same duplicate check as for items: only an element without a document of this
                // name gets an upload.
                if (cloudElementDocumentFacade.findOnElementByFilename(element, documentName, false) == null) {
                    // upload file into file store
                    long fileStoreId = addDocumentToFileStore(filePath);

                    // associate new document with entity
                    CloudElementDocument doc = cloudElementDocumentFacade.create().with(documentName, fileStoreId, element);
                    element.addToDocuments(doc);
                 }
            } else {
                // Any other entity type is logged and skipped.
                log.warn("addDocumentToEntities: unsupported entity type: " + ent.getClass().getSimpleName());
            }
        }
    }
    
    @Override
    public void addDocumentToModels(String filePath, String documentName, Set<NamedKey> entKeys) {
        log.debug("addDocumentToModels: document = " + documentName + ", num keys = " + entKeys.size());
        // get each of the entities
        Set<VfdModel> modelsDone = new HashSet<VfdModel>();
        for (NamedKey entKey : entKeys) {
            Keyed ent = edb.findEntity(entKey);
            if (ent == null) {
                log.error("addDocumentToModels: could not find entity for " + entKey);
                continue;
            }
            if (ent instanceof Equipment) {
                VfdModel model = ((Equipment) ent).getModel();
                // Equipment without a model is skipped without a log entry.
                if (model != null && !modelsDone.contains(model)) {
                    modelsDone.add(model);
                    // check if document already added to model
                    if (vfdModelDocumentFacade.findOnModelByFilename(model, documentName, false) == null) {
                        // upload file into file store
                        long fileStoreId = addDocumentToFileStore(filePath);
                        
                        // associate new document with entity
                        VfdModelDocument doc = vfdModelDocumentFacade.create().with(documentName, fileStoreId, model);
                        model.addToDocuments(doc);
                    }
                }
            } else {
                log.warn("addDocumentToModels: unsupported entity type: " + ent.getClass().getSimpleName());
            }
        }
    }
    
    /**
     * @param documentName
     * @param entKeys
     * @return false if the source document could not be found, true otherwise
     */
    @Override
    public boolean addExistingDocumentToVfdItems(String documentName, Set<NamedKey> entKeys) {
        // Returns false before any entity is resolved when no document has this name.
        long sourceFileStoreId = getFileStoreIdForName(documentName);
        if (sourceFileStoreId < 0)
            return false;
        
        // Each VfdItem without a document of this name gets a clone of the source entry rather
        // than a shared file-store id.
        for (NamedKey entKey : entKeys) {
            Keyed ent = edb.findEntity(entKey);
            if (ent == null) {
                log.warn("addExistingDocumentToVfdItems: could not find entity for " + entKey);
                continue;
            }
            
            if (ent instanceof VfdItem) {
                VfdItem item = (VfdItem) ent;
                log.debug("addExistingDocumentToVfdItems: item = " + item.toString());
                // check if document already added to item
                if (vfdItemDocumentFacade.findOnItemByFilename(item, documentName, false) == null) {
                    log.debug("addExistingDocumentToVfdItems: add document to item");

                    // clone file store entry
                    long fsId = fileStore.cloneDocument(sourceFileStoreId);
                    // Only a positive clone id is attached; zero or below is logged and the item
                    // is left without the document.
                    if (fsId > 0) {
                        // associate new document with entity
                        VfdItemDocument doc = vfdItemDocumentFacade.create().with(documentName, fsId, item);
                        item.addToDocuments(doc);
                    } else {
                        log.warn("addExistingDocumentToVfdItems: failed to clone file store id " + sourceFileStoreId);
                    }
                } else {
                    log.debug("addExistingDocumentToVfdItems: document is already on item");
                }
            } else {
                log.warn("addExistingDocumentToVfdItems: unsupported entity type: " + ent.getClass().getSimpleName());
            }
        }
        // True even when some keys were missing, of the wrong type, or failed to clone.
        return true;
    }
    
    
    /**
     * @param documentName
     * @param entKeys
     * @return false if the source document could not be found, true otherwise
     */
    @Override
    public boolean addExistingDocumentToVfdModels(String documentName, Set<NamedKey> entKeys) {
        // Same name lookup as for items: false means nothing was attached.
        long sourceFileStoreId = getFileStoreIdForName(documentName);
        if (sourceFileStoreId < 0)
            return false;
        
        // Deduplicates models shared by several Equipment keys, as in addDocumentToModels.
        Set<VfdModel> modelsDone = new HashSet<VfdModel>();
        for (NamedKey entKey : entKeys) {
            Keyed ent = edb.findEntity(entKey);
            if (ent == null) {
                log.warn("addExistingDocumentToVfdModels: could not find entity for " + entKey);
                continue;
            }
            if (ent instanceof Equipment) {
                VfdModel model = ((Equipment) ent).getModel();
                if (model != null && !modelsDone.contains(model)) {
                    modelsDone.add(model);
                    log.debug("addExistingDocumentToVfdModels: model = " + model.toString());
                    // check if document already added to model
                    if (vfdModelDocumentFacade.findOnModelByFilename(model, documentName, false) == null) {
                        log.debug("addExistingDocumentToVfdModels: add document to model");
                        // clone file store entry
                        long fsId = fileStore.cloneDocument(sourceFileStoreId);
                        // A clone id of zero or below counts as failure and leaves this model
                        // without the document.
                        if (fsId > 0) {
                            // associate new document with entity
                            VfdModelDocument doc = vfdModelDocumentFacade.create().with(documentName, fsId, model);
                            model.addToDocuments(doc);
                        } else {
                            log.warn("addExistingDocumentToVfdModels: failed to clone file store id " + sourceFileStoreId);
                        }
                    } else {
                        log.debug("addExistingDocumentToVfdModels: document is already on model");
                    }
                }
            } else {
                log.warn("addExistingDocumentToVfdModels: unsupported entity type: " + ent.getClass().getSimpleName());
            }
        }
        // True once the source document exists, whatever happened per model.
        return true;
    }

    
    @Override
    public boolean addExistingDocumentToCloudElements(String documentName, Set<NamedKey> entKeys) {
        // Same source lookup: a missing document name returns false before any key is resolved.
        long sourceFileStoreId = getFileStoreIdForName(documentName);
        if (sourceFileStoreId < 0)
            return false;

        for (NamedKey entKey : entKeys) {
            Keyed ent = edb.findEntity(entKey);
            if (ent == null) {
                log.warn("addExistingDocumentToCloudElements: could not find entity for " + entKey);
                continue;
            }

            if (ent instanceof CloudElement) {
                CloudElement element = (CloudElement) ent;
                log.debug("addExistingDocumentToCloudElements: element = " + element.toString());
                // check if document already added to element
                if (cloudElementDocumentFacade.findOnElementByFilename(element, documentName, false) == null) {
                    log.debug("addExistingDocumentToCloudElements: add document to element");

                    // clone file store entry
                    long fsId = fileStore.cloneDocument(sourceFileStoreId);
                    // Only a positive clone id is attached to the element.
                    if (fsId > 0) {
                        // associate new document with entity
                        CloudElementDocument doc = cloudElementDocumentFacade.create().with(documentName, fsId, element);
                        element.addToDocuments(doc);
                    } else {
                        log.warn("addExistingDocumentToCloudElements: failed to clone file store id " + sourceFileStoreId);
                    }
                } else {
                     log.debug("addExistingDocumentToCloudElements: document is already on element");
                 }
            } else {
                log.warn("addExistingDocumentToCloudElements: unsupported entity type: " + ent.getClass().getSimpleName());
            }
        }
        // True even when some elements were skipped or their clone failed.
        return true;
    }


    /**
     * Removes only the document with this name from each listed item or cloud element; documents
     * of the same name on other owners are kept.
     */
    @Override
    public void removeDocumentFromEntities(String documentName, Set<NamedKey> entKeys) {
        log.debug("removeDocumentFromEntities: documentName = " + documentName + ", num keys = " + entKeys.size());
        // get each of the entities
        for (NamedKey entKey : entKeys) {
            Keyed ent = edb.findEntity(entKey);
            if (ent == null) {
                log.error("removeDocumentFromEntities: could not find entity for " + entKey);
                continue;
            } else if (ent instanceof CloudElement) {
                // The cloud element case is tested before the item case.
                CloudElementDocument doc = cloudElementDocumentFacade.findOnElementByFilename((CloudElement)ent, documentName, false);
                // A listed entity without this document is logged as an error and the loop goes
                // on.
                if (doc != null) {
                    // remove from element
                    edb.deleteElement(doc.getKey());
                } else {
                    log.error("removeDocumentFromEntities: could not find document " + documentName);
                }
            }  else if (ent instanceof VfdItem) {
                VfdItemDocument doc = vfdItemDocumentFacade.findOnItemByFilename((VfdItem)ent, documentName, false);
                if (doc != null) {
                    // remove from item
                    edb.deleteElement(doc.getKey());
                } else {
                    log.error("removeDocumentFromEntities: could not find document " + documentName);
                }
            } else {
                // Other entity types, including Equipment, are logged and skipped here.
                log.warn("removeDocumentFromEntities: unsupported entity type: " + ent.getClass().getSimpleName());
            }
        }
    }

    @Override
    public void removeDocumentFromModels(String documentName, Set<NamedKey> entKeys) {
        log.debug("removeDocumentFromModels: documentName = " + documentName + ", num keys = " + entKeys.size());
        // get each of the entities
        Set<VfdModel> modelsDone = new HashSet<VfdModel>();
        for (NamedKey entKey : entKeys) {
            Keyed ent = edb.findEntity(entKey);
            if (ent == null) {
                log.error("removeDocumentFromModels: could not find entity for " + entKey);
                continue;
            } else if (ent instanceof Equipment) {
                VfdModel model = ((Equipment)ent).getModel();
                // Each model is searched once per call, however many Equipment keys point to it.
                if (model != null && !modelsDone.contains(model)) {
                    modelsDone.add(model);
                    VfdModelDocument doc = vfdModelDocumentFacade.findOnModelByFilename(model, documentName, false);
                    if (doc != null) {
                        // delete from model
                        edb.deleteElement(doc.getKey());
                    } else {
                        // A model without this document is logged as an error; the remaining keys
                        // are still processed.
                        log.error("removeDocumentFromModels: could not find document " + documentName);
                    }
                }
            } else {
                log.warn("removeDocumentFromModels: unsupported entity type: " + ent.getClass().getSimpleName());
            }
        }
    }

    /**
     * Deletes every document with this name on any owner type; a name with no match does nothing.
     */
    @Override
    public void removeDocumentFromEverything(String documentName) {
        log.debug("removeDocumentFromEverything: documentName = " + documentName);
        // remove all documents with specified name
        for (Document doc : documentFacade.findByFilename(documentName, -1, false)) {
            edb.deleteElement(doc.getKey());
        }
    }
    
    /**
     * Returns the stored content of the first document with this name, or null when there is none.
     */
    @Override
    public InputStream getDocumentInputStream(String filename) throws FileStoreException {
        log.debug("getDocumentInputStream(" + filename + ")");
        List<Document> documents = documentFacade.findByFilename(filename, 1, false);
        if (documents.size() > 0) {
            return fileStore.get(documents.get(0).getFileStoreId());
        }
        log.warn("getDocumentInputStream: unable to find document " + filename);
        return null;
    }

    @Override
    public List<Document> getDocumentsByFilename(String filename) {
        // Returns all documents with this name, possibly an empty list.
        List<Document> documents = documentFacade.findByFilename(filename, -1, false);
        log.debug("getDocumentsByFilename: filename = " + filename + ", num documents = " + documents.size());
        return documents;
    }

    @Override
    public String getFileMd5(String filePath) {
        log.debug("getFileMd5(" + filePath + ")");
        try {
            // Any exception, including a missing file, makes the method return an empty string
            // instead of throwing.
            String md5 = fileStore.calcMd5(new File(filePath));
            log.debug("getFileMd5: md5 = " + md5);
            return md5;
        } catch (Exception e) {
            log.warn("getFileMd5: unable to get md5 from file " + filePath, e);
            return "";
        }
    }

    /**
     * @param doc
     * @param md5
     * @return true if doc file is identical to file with specified md5
     */
    @Override
    public boolean isDocumentIdentical(Document doc, String md5) {
        log.debug("isDocumentIdentical(" + doc.getFilename() + ":" + doc.getFileStoreId() + ", " + md5 + ")");
        // The stored checksum for the document's file-store id is compared with the given one by
        // exact string equality.
        String storedMd5 = fileStore.getMd5(doc.getFileStoreId());
        log.debug("isDocumentIdentical: storedMd5 = " + storedMd5);
        return storedMd5.equals(md5);
    }
    
    /**
     * Every document with this name is replaced. The file is uploaded again for each owner, so N
     * matches store N copies, and only then is the old document entity deleted; when the upload
     * fails the old document is kept.
     */
    @Override
    public void replaceDocumentWithNewFile(String documentName, String filePath) {
        
        // The list is fetched once before any deletion, so the documents created in this loop are
        // not revisited.
        for (Document doc : documentFacade.findByFilename(documentName, -1, false)) {
            
            if (doc instanceof CloudElementDocument) {
                // get old document, remove from element and delete, add new document to element
                
                CloudElement element = ((CloudElementDocument)doc).getCloudElement();
        
                // upload file into file store
                long fileStoreId = addDocumentToFileStore(filePath);
        
                if (fileStoreId < 0) {
                    log.error("replaceDocumentWithNewFile: unable to store " + filePath + ", keeping document " + documentName);
                    continue;
                }
                // The owner was read from the old document before this delete, so the new document
                // can still be attached to it afterwards.
                edb.deleteElement(doc.getKey());

                // associate new document with entity
                CloudElementDocument newDoc = cloudElementDocumentFacade.create().with(documentName, fileStoreId, element);
                element.addToDocuments(newDoc);
                
            } else if (doc instanceof VfdItemDocument) {
                // get old document, remove from element and delete, add new document to element
                
                VfdItem item = ((VfdItemDocument)doc).getVfdItem();
        
                // upload file into file store
                long fileStoreId = addDocumentToFileStore(filePath);
        
                if (fileStoreId < 0) {
                    log.error("replaceDocumentWithNewFile: unable to store " + filePath + ", keeping document " + documentName);
                    continue;
                }
                // Same order as for cloud elements: the item was read first, then the old document
                // is deleted by key.
                edb.deleteElement(doc.getKey());

                // associate new document with entity
                VfdItemDocument newDoc = vfdItemDocumentFacade.create().with(documentName, fileStoreId, item);
                item.addToDocuments(newDoc);
                
            } else if (doc instanceof VfdModelDocument) {
                // get old document, remove from element and delete, add new document to element
                
                VfdModel model = ((VfdModelDocument)doc).getVfdModel();
        
                // upload file into file store
                long fileStoreId = addDocumentToFileStore(filePath);
        
                if (fileStoreId < 0) {
                    log.error("replaceDocumentWithNewFile: unable to store " + filePath + ", keeping document " + documentName);
                    continue;
                }
                // The model was read before the delete, so the replacement attaches to the same
                // model.
                edb.deleteElement(doc.getKey());

                // associate new document with entity
                VfdModelDocument newDoc = vfdModelDocumentFacade.create().with(documentName, fileStoreId, model);
                model.addToDocuments(newDoc);
                
            }else {
                // Documents of any other type are logged and left untouched.
                log.error("replaceEmAll: not implemented for document type = " + doc.getClass().getSimpleName());
            }
        }
    }

}
