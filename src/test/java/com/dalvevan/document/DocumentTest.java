/*
 * Drives documents attached to a freshly created rack. The rack comes from the remote facility
 * view and the documents from the local DocumentCommands view. The first test adds a file, reads
 * it back, replaces it, tries a replacement from a missing path and removes it. The second adds
 * from a missing path and checks that the document keeps no content.
 */
package com.dalvevan.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedRack;
import com.dalvevan.api.vfd.dto.model.DetachedRackModel;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.filestore.FileStoreException;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;

import org.junit.Test;

/**
 * Documents attached to a rack, as the web tier does through DocumentCommandsLocal.
 */
public class DocumentTest {

    @Test
    public void aDocumentOnARackIsReadReplacedAndRemoved() throws Exception {
        FacilityApiRemote facility = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        // A Local view is only callable in-process, so it is looked up in the context that
        // Start.boot() returns rather than through Container's remote context.
        DocumentCommandsLocal documents = (DocumentCommandsLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/DocumentCommands!com.dalvevan.document.DocumentCommandsLocal");
        // A new rack built from the library model core-rack-42u gives the document an owner that
        // no other test shares.
        DetachedRack rack = facility.createRack((DetachedRackModel) facility.getModelFromLibraryKey(
                new SpecDescriptionKey("rack", null, "core-rack-42u", "1", null, null, null, false)), null);
        Set<NamedKey> keys = Collections.singleton(new NamedKey(rack.getKey(), rack.getName()));
        File file = File.createTempFile("manual", ".txt");
        Files.write(file.toPath(), "rack manual, first edition".getBytes("UTF-8"));

        documents.addDocumentToEntities(file.getPath(), "rack-manual.txt", keys);
        assertArrayEquals(Files.readAllBytes(file.toPath()), read(documents.getDocumentInputStream("rack-manual.txt")));
        // isDocumentIdentical compares the stored document with the MD5 of the temp file just
        // written.
        assertTrue(documents.isDocumentIdentical(documents.getDocumentsByFilename("rack-manual.txt").get(0),
                documents.getFileMd5(file.getPath())));

        Files.write(file.toPath(), "rack manual, second edition".getBytes("UTF-8"));
        documents.replaceDocumentWithNewFile("rack-manual.txt", file.getPath());
        // Replacing keeps one document under the filename instead of adding a second one.
        assertEquals(1, documents.getDocumentsByFilename("rack-manual.txt").size());
        assertArrayEquals(Files.readAllBytes(file.toPath()), read(documents.getDocumentInputStream("rack-manual.txt")));
        // A replacement path with no file behind it leaves the second edition in place, as the
        // next assertion checks.
        documents.replaceDocumentWithNewFile("rack-manual.txt", new File("target/no-such-dir/manual.txt").getAbsolutePath());
        assertArrayEquals(Files.readAllBytes(file.toPath()), read(documents.getDocumentInputStream("rack-manual.txt")));

        documents.removeDocumentFromEntities("rack-manual.txt", keys);
        assertTrue(documents.getDocumentsByFilename("rack-manual.txt").isEmpty());
        // Once removed, a filename yields null here, whereas a document without content throws in
        // the second test.
        assertNull(documents.getDocumentInputStream("rack-manual.txt"));
    }

    @Test
    public void aMissingFilePathLeavesADocumentWithoutContent() throws Exception {
        FacilityApiRemote facility = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        DocumentCommandsLocal documents = (DocumentCommandsLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/DocumentCommands!com.dalvevan.document.DocumentCommandsLocal");
        DetachedRack rack = facility.createRack((DetachedRackModel) facility.getModelFromLibraryKey(
                new SpecDescriptionKey("rack", null, "core-rack-42u", "1", null, null, null, false)), null);
        String missing = new File("target/no-such-dir/manual.pdf").getAbsolutePath();

        documents.addDocumentToEntities(missing, "missing-manual.pdf",
                Collections.singleton(new NamedKey(rack.getKey(), rack.getName())));
        assertEquals("", documents.getFileMd5(missing));
        // With nothing to store, the document records file store id -1, and reading it fails with
        // the store's missing-record error.
        assertEquals(-1, documents.getDocumentsByFilename("missing-manual.pdf").get(0).getFileStoreId());
        try {
            documents.getDocumentInputStream("missing-manual.pdf");
            fail();
        } catch (FileStoreException e) {
            assertEquals("Missing record for id -1", e.getMessage());
        }
    }

    /**
     * Closes the stream in finally, so a failed read still releases it.
     */
    private static byte[] read(InputStream in) throws Exception {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}
