package com.dalvevan.vnd;

import static org.junit.Assert.assertEquals;

import com.dalvevan.Start;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The maintenance run compacts the library databases: old revisions are gone afterwards.
 */
public class MaintenanceTest {

    private static final String DOC = "http://localhost:5984/vis-library/maintenance-probe";

    @Test
    public void aMaintenanceRunCompactsTheLibrary() throws Exception {
        MaintenanceLocal maintenance = (MaintenanceLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/MaintenanceBean!com.dalvevan.vnd.MaintenanceLocal");
        String rev1 = put("{\"n\":1}");
        put("{\"n\":2,\"_rev\":\"" + rev1 + "\"}");
        assertEquals(200, status(DOC + "?rev=" + rev1));
        maintenance.doMaintenanceNow();
        for (int i = 0; i < 50 && status(DOC + "?rev=" + rev1) == 200; i++) {
            Thread.sleep(100);
        }
        assertEquals(404, status(DOC + "?rev=" + rev1));
        assertEquals(200, status(DOC));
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
        return answer.replaceAll(".*\"rev\":\"([^\"]+)\".*", "$1").trim();
    }

    private static int status(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }
}
