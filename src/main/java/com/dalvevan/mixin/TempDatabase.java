/*
 * Keeps documents as JSON strings in a HashMap keyed by document id, overriding the Database
 * methods for create, update, read, delete and keyed queries so that they work only on that map.
 * Every write serializes the object with svenson, and every read parses a new object from the
 * stored string. A returned document is therefore detached from the store until it is written
 * back. Ids missing on create are generated from a per-instance counter as test-1, test-2 and so
 * on.
 */
package com.dalvevan.mixin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jcouchdb.db.Database;
import org.jcouchdb.db.Options;
import org.jcouchdb.document.BaseDocument;
import org.jcouchdb.document.DocumentInfo;
import org.jcouchdb.document.ValueAndDocumentRow;
import org.jcouchdb.document.ViewAndDocumentsResult;
import org.svenson.JSON;
import org.svenson.JSONParser;

/**
 * In-memory database implementation, only to be used for debugging, not production. It does not support all
 * queries.
 * 
 */
class TempDatabase extends Database {

    private Map<String, String> datastore = new HashMap<String, String>();
    private int nextId = 1;

    public TempDatabase() {
        super("localhost", "dummy-db-name");
    }

    @Override
    public void createOrUpdateDocument(Object doc) {
        // Both create paths assign an id only when it is absent and then overwrite any existing
        // entry, so creating and updating behave the same here and no revision is checked.
        if (((BaseDocument) doc).getId() == null) {
            ((BaseDocument) doc).setId("test-" + nextId++);
        }

        String json = JSON.defaultJSON().forValue(doc);
        datastore.put(((BaseDocument) doc).getId(), json);
    }

    @Override
    public void createDocument(Object doc) {
        if (((BaseDocument) doc).getId() == null) {
            ((BaseDocument) doc).setId("test-" + nextId++);
        }

        String json = JSON.defaultJSON().forValue(doc);
        datastore.put(((BaseDocument) doc).getId(), json);
    }

    @Override
    public void updateDocument(Object doc) {
        // Documents without an id are ignored rather than given one.
        if (((BaseDocument) doc).getId() == null) {
            return;
        }

        String json = JSON.defaultJSON().forValue(doc);
        datastore.put(((BaseDocument) doc).getId(), json);
    }

    @Override
    public <D> D getDocument(Class<D> cls, String docId) {
        String json = datastore.get(docId);
        if (json == null) {
            return null;
        }

        // A fresh object is parsed on each call, so two reads of the same id return separate
        // instances.
        return JSONParser.defaultJSONParser().parse(cls, json);
    }

    @Override
    public void delete(Object doc) {
        if (((BaseDocument) doc).getId() == null) {
            return;
        }

        datastore.remove(((BaseDocument) doc).getId());
    }

    public String dump() {
        return datastore.toString();
    }

    public <V, D> ViewAndDocumentsResult<V, D> queryDocumentsByKeys(Class<V> valueType,
            Class<D> documentClass, List<?> keys, Options options, JSONParser parser) {
        List<ValueAndDocumentRow<V, D>> rows = new ArrayList<ValueAndDocumentRow<V, D>>(keys.size());

        for (Object key : keys) {
            ValueAndDocumentRow<V, D> row = new ValueAndDocumentRow<V, D>();
            row.setId(key.toString());

            // Each key yields one row in input order; a key with nothing stored gets a row with
            // only its id set, and totalRows counts every key, found or not.
            String json = datastore.get(key.toString());
            if (json != null) {
                D doc = JSONParser.defaultJSONParser().parse(documentClass, json);
                row.setDocument(doc);
            }

            rows.add(row);
        }

        ViewAndDocumentsResult<V, D> results = new ViewAndDocumentsResult<V, D>();
        results.setRows(rows);
        results.setTotalRows(rows.size());

        return results;
    }

    public List<DocumentInfo> bulkDeleteDocuments(List<? extends Object> documents) {
        for (Object doc : documents) {
            delete(doc);
        }
        // Returns null instead of per-document results.
        return null;
    }
}
