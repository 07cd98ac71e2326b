/*
 * Fetches the list afresh over HTTP on each getList call. It opens a connection to the fixed URL
 * with short timeouts, asks for JSON, accepts only status 200, reads the whole body, parses it
 * with svenson's JSONParser and turns each non-null element into its string form. Failures leave
 * as IllegalStateException, either thrown directly or wrapping an IOException. The connection is
 * disconnected on every path.
 */
package com.dalvevan.api.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.svenson.JSONParser;

/**
 * HTTP client of a list service: GET on the list's URL must answer 200 with a JSON array. Each
 * element becomes one value, as text; null elements are skipped.
 */
public class ListServiceClientImpl implements ListServiceClient {

    /**
     * Used only for the debug line that reports how many values a call produced.
     */
    private static final Logger log = Logger.getLogger(ListServiceClientImpl.class);

    /**
     * Two seconds to establish the TCP connection.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 2000;
    /**
     * Five seconds, applied to each blocking read rather than to the whole transfer.
     */
    private static final int READ_TIMEOUT_MILLIS = 5000;

    /**
     * Fixed per instance, so one client serves one list. Each getList opens a new connection.
     */
    private final String url;

    /**
     * @param url the full URL of the list, macros already filled in
     */
    public ListServiceClientImpl(String url) {
        // The URL is not checked here. A malformed string surfaces only in getList, as
        // MalformedURLException, which is an IOException and so is wrapped at the catch below.
        this.url = url;
    }

    @Override
    public List<Object> getList() {
        // Declared outside the try so that the finally block can disconnect it.
        HttpURLConnection conn = null;
        try {
            // The cast holds for http and https URLs. Another scheme yields a different connection
            // type, and the resulting ClassCastException is not caught by the IOException handler.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            conn.setReadTimeout(READ_TIMEOUT_MILLIS);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");
            // Sends the request. A timeout here raises SocketTimeoutException, an IOException,
            // which the catch below wraps.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // Thrown inside the try but not caught by the IOException handler, so it
                // propagates after the finally block disconnects.
                throw new IllegalStateException("List service " + url + " answered " + status);
            }
            String body;
            try (InputStream in = conn.getInputStream()) {
                body = read(in);
            }
            // A JSON object parses to a Map rather than a List and is rejected next, with the
            // whole body in the message.
            Object parsed = JSONParser.defaultJSONParser().parse(body);
            if (!(parsed instanceof List)) {
                throw new IllegalStateException("List service " + url + " did not answer a JSON array: " + body);
            }
            List<Object> values = new ArrayList<>();
            // For example, the body ["a", null, 3] gives two values, "a" and "3". An empty array
            // gives an empty list, not an error.
            for (Object element : (List<?>) parsed) {
                if (element != null) {
                    values.add(element.toString());
                }
            }
            log.debug("getList: " + url + " gave " + values.size() + " values");
            return values;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read list service " + url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Collects every byte before decoding, so a multi-byte UTF-8 character split across two
     * 4096-byte reads still decodes correctly. The loop ends when read returns -1 at end of
     * stream.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // Always decodes as UTF-8, whatever charset the response header names.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
