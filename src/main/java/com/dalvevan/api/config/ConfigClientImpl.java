package com.dalvevan.api.config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * HTTP client of the config service. A setting is read with GET &lt;service url&gt;/config/&lt;key&gt;
 * (the key URL-encoded): status 200 gives the value as plain UTF-8 text, trimmed; status 404 means
 * the service has no such setting. Any other status or a connection failure throws.
 */
public class ConfigClientImpl implements ConfigClient {

    private static final Logger log = Logger.getLogger(ConfigClientImpl.class);

    private static final int CONNECT_TIMEOUT_MILLIS = 2000;
    private static final int READ_TIMEOUT_MILLIS = 5000;

    private final String url;

    /**
     * @param url base URL of the config service, e.g. http://localhost:4567
     */
    public ConfigClientImpl(String url) {
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    @Override
    public String getString(String key) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url + "/config/" + encode(key)).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            conn.setReadTimeout(READ_TIMEOUT_MILLIS);
            conn.setRequestMethod("GET");
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                log.debug("getString: no value for " + key);
                return null;
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("Config service at " + url + " answered " + status + " for " + key);
            }
            try (InputStream in = conn.getInputStream()) {
                String value = read(in).trim();
                log.debug("getString: " + key + " = " + value);
                return value;
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + key + " from config service at " + url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Null when the service has no value; a value that is not a whole number throws
     * NumberFormatException.
     */
    @Override
    public Long getLong(String key) {
        String value = getString(key);
        return value == null ? null : Long.valueOf(value);
    }

    @Override
    public Properties getProperties(String[] keys) {
        Properties properties = new Properties();
        for (String key : keys) {
            String value = getString(key);
            if (value != null) {
                properties.setProperty(key, value);
            }
        }
        return properties;
    }

    private static String encode(String key) throws UnsupportedEncodingException {
        return URLEncoder.encode(key, "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
