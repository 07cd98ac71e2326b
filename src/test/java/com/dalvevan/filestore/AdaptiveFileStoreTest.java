/*
 * Checks the file store through its local view against the files it leaves on disk. Content is
 * stored under its lowercase MD5 hex name. Two puts of equal content get different ids but share
 * one file, which goes only with the last id. A top directory holding more than 100 files splits
 * into subdirectories.
 */
package com.dalvevan.filestore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dalvevan.Start;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/**
 * The file store's rules: files named by MD5, shared between ids, in directories that split when
 * they hold more than 100 files.
 */
public class AdaptiveFileStoreTest {

    private static AdaptiveFileStoreLocal store() throws Exception {
        return (AdaptiveFileStoreLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/AdaptiveFileStore!com.dalvevan.filestore.AdaptiveFileStoreLocal");
    }

    private static File repository() {
        // The repository is VND-FILESTORE-DIR when set, else filestore under VND-PERSIST-DIR; the
        // on-disk checks only hold if this matches the store's own location.
        String dir = System.getProperty("VND-FILESTORE-DIR");
        return dir != null ? new File(dir) : new File(System.getProperty("VND-PERSIST-DIR"), "filestore");
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // b & 0xff gives 0 to 255, so each byte prints as exactly two lowercase digits, e.g.
            // -1 as ff.
            s.append(String.format("%02x", b & 0xff));
        }
        return s.toString();
    }

    private static byte[] read(InputStream in) throws Exception {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    @Test
    public void sameContentTwiceSharesOneFileUntilTheLastIdIsDeleted() throws Exception {
        AdaptiveFileStoreLocal store = store();
        // A random UUID makes the content new, so the file counted at the end belongs to this test
        // alone.
        byte[] data = UUID.randomUUID().toString().getBytes("UTF-8");
        long a = store.put(new ByteArrayInputStream(data));
        long b = store.put(new ByteArrayInputStream(data));
        assertNotEquals(a, b);
        assertEquals(md5(data), store.getMd5(a));
        assertEquals(md5(data), store.getMd5(b));

        store.delete(a);
        assertFalse(store.exists(a));
        // The shared file outlives the first delete, so b still reads back the whole content.
        assertArrayEquals(data, read(store.get(b)));
        store.delete(b);
        assertFalse(store.exists(b));
        assertEquals(0, countFiles(repository(), md5(data)));
    }

    @Test
    public void aDirectoryWithMoreThanAHundredFilesSplits() throws Exception {
        AdaptiveFileStoreLocal store = store();
        List<byte[]> contents = new ArrayList<byte[]>();
        // About one MD5 in 256 starts with 7f, so roughly 26,000 draws give 102 contents in one
        // top directory, more than the 100 that make it split.
        while (contents.size() < 102) {
            byte[] data = UUID.randomUUID().toString().getBytes("UTF-8");
            if (md5(data).startsWith("7f")) {
                contents.add(data);
            }
        }
        List<Long> ids = new ArrayList<Long>();
        for (byte[] data : contents) {
            ids.add(store.put(new ByteArrayInputStream(data)));
        }
        File split = new File(repository(), "7f");
        assertTrue(new File(split, "00").isDirectory() && new File(split, "ff").isDirectory());
        for (int i = 0; i < contents.size(); i++) {
            String md5 = md5(contents.get(i));
            // A file sits in the subdirectory named by its third and fourth hex digits, e.g.
            // 7fa3... in 7f/a3.
            assertTrue(new File(new File(split, md5.substring(2, 4)), md5).isFile());
            assertArrayEquals(contents.get(i), read(store.get(ids.get(i))));
            store.delete(ids.get(i));
            assertFalse(new File(new File(split, md5.substring(2, 4)), md5).exists());
        }
    }

    private static int countFiles(File dir, String name) {
        int n = 0;
        for (File f : dir.listFiles()) {
            n += f.isDirectory() ? countFiles(f, name) : f.getName().equals(name) ? 1 : 0;
        }
        return n;
    }
}
