package com.dalvevan.api.zeromq;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.zeromq.SocketType;
import org.zeromq.ZMQ;

/**
 * A request/reply client for a ZeroMQ service. Each call sends one JSON request
 * {"method": name, "params": [args]} over a REQ socket connected to the service's URL and blocks
 * for the JSON reply {"result": value} or {"error": message}.
 */
public class ZeroMqRequestor {

    private static final Logger log = Logger.getLogger(ZeroMqRequestor.class);

    private final ZMQ.Context context;
    private final String url;

    public ZeroMqRequestor(ZMQ.Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Calls the method of the service with the given arguments and returns the result: a
     * String, Number, Boolean, Map, List or null, as the reply's JSON holds it.
     *
     * @throws IOException when the service answers with an error or an unreadable reply
     */
    public Object call(String method, Object[] params) throws IOException {
        JSONObject request = new JSONObject();
        request.put("method", method);
        JSONArray args = new JSONArray();
        if (params != null) {
            for (Object p : params) {
                args.put(JSONObject.wrap(p));
            }
        }
        request.put("params", args);

        ZMQ.Socket socket = context.socket(SocketType.REQ);
        try {
            socket.connect(url);
            log.debug("call " + url + ": " + request);
            socket.send(request.toString());
            String reply = socket.recvStr();
            log.debug("reply " + url + ": " + reply);
            if (reply == null) {
                throw new IOException("No reply from " + url + " to " + method);
            }
            JSONObject response;
            try {
                response = new JSONObject(reply);
            } catch (RuntimeException e) {
                throw new IOException("Unreadable reply from " + url + " to " + method + ": " + reply, e);
            }
            if (!response.isNull("error")) {
                throw new IOException("Error from " + url + " on " + method + ": " + response.get("error"));
            }
            return toJava(response.opt("result"));
        } finally {
            socket.close();
        }
    }

    private static Object toJava(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return ((JSONObject) value).toMap();
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).toList();
        }
        return value;
    }
}
