/*
 * Two tests run the maintenance bean's doMaintenanceNow. The first writes two revisions of one
 * document to a document database over plain HTTP. It then polls until the first revision answers
 * 404 while the document itself still answers 200. The second builds a temporary tree with four
 * dated log files and points the system property NRM-SCRIPTS-DIR at it for the run only.
 * Afterwards it expects the two latest file names to remain.
 */
package com.dalvevan.vnd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalvevan.Start;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * The maintenance run compacts the library databases: old revisions are gone afterwards.
 * It also keeps only the two newest rotated server logs.
 */
public class MaintenanceTest {

    /**
     * The probe document; put creates it or, given a revision, updates it.
     */
    private static final String DOC = "http://localhost:5984/vis-library/maintenance-probe";

    @Test
    public void aMaintenanceRunCompactsTheLibrary() throws Exception {
        MaintenanceLocal maintenance = (MaintenanceLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/MaintenanceBean!com.dalvevan.vnd.MaintenanceLocal");
        String rev1 = put("{\"n\":1}");
        // The second write names the first revision in "_rev", so it stores a new revision of the
        // same document rather than being turned down.
        put("{\"n\":2,\"_rev\":\"" + rev1 + "\"}");
        // Before maintenance the old revision is still readable, so the 404 below comes from the
        // run.
        assertEquals(200, status(DOC + "?rev=" + rev1));
        maintenance.doMaintenanceNow();
        // Up to 50 checks 100 ms apart, about 5 seconds, for the old revision to disappear; the
        // loop stops at the first status other than 200.
        for (int i = 0; i < 50 && status(DOC + "?rev=" + rev1) == 200; i++) {
            Thread.sleep(100);
        }
        assertEquals(404, status(DOC + "?rev=" + rev1));
        // Compaction drops only old revisions; the current document still answers 200.
        assertEquals(200, status(DOC));
    }

    @Test
    public void aMaintenanceRunKeepsTheTwoNewestLogs() throws Exception {
        File dir = Files.createTempDirectory("maintenance").toFile(), logs = new File(dir, "var/log/dalvevan");
        logs.mkdirs();
        for (String month : new String[] {"01", "02", "03", "04"}) {
            // Four files one month apart; their names sort by month, so 03 and 04 are the newest.
            new File(logs, "glassfish.log_2024-" + month + "-01").createNewFile();
        }
        // Set before the run and cleared in finally, so later tests never see it, even if the run
        // throws.
        System.setProperty("NRM-SCRIPTS-DIR", dir.getPath());
        try {
            ((MaintenanceLocal) Start.boot().getContext()
                    .lookup("java:global/dalvevan/MaintenanceBean!com.dalvevan.vnd.MaintenanceLocal")).doMaintenanceNow();
        } finally {
            System.clearProperty("NRM-SCRIPTS-DIR");
        }
        String[] kept = logs.list();
        // File.list gives no set order, so the names are sorted before the array comparison.
        Arrays.sort(kept);
        assertArrayEquals(new String[] {"glassfish.log_2024-03-01", "glassfish.log_2024-04-01"}, kept);
    }

    private static String put(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(DOC).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The regex keeps only the value of the "rev" field from the reply; a reply without that
        // field comes back whole, only trimmed.
        return answer.replaceAll(".*\"rev\":\"([^\"]+)\".*", "$1").trim();
    }

    private static int status(String url) throws Exception {
        // getResponseCode returns 404 as a number instead of throwing, which the polling loop and
        // the assertions rely on.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }
}
