/*
 * Runs a single-threaded request/reply loop for mixin data. start() prepares the persist dir once,
 * binds a REP socket and hands it to a daemon thread running serve(). serve() polls with a timeout
 * so that it sees the running flag cleared by stop(). Each request is a JSON object {method, args}
 * that Handler.answer parses and dispatches in call(); the reply is {result} or {error}. Requests
 * carry entity ids and selectors, which WireEntity wraps so that Store takes selectors from the
 * request. start and stop are synchronized over the static url, thread and running state.
 */
package com.dalvevan.mixin;

import com.dalvevan.api.config.ConfigClientImpl;
import com.dalvevan.api.mixin.AttrDef;
import com.dalvevan.api.mixin.Mixin;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.mixin.MixinManagerHelper;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.svenson.JSON;
import org.svenson.JSONParser;
import org.zeromq.SocketType;
import org.zeromq.ZMQ;

/**
 * The mixin database service: a ZeroMQ REP server at mixin_db.fe_url (default
 * tcp://localhost:5750) that answers the requests of {@link MixinManagerHelper} (wire format in
 * its Javadoc) with the store of {@link MixinManagerTokyoImpl}: definitions and assignments from
 * mixinDefinition.json and mixinAssignment.json, values in ${VND-PERSIST-DIR}/stores/mixinData.tdb.
 * On start the persist dir gets the stores folder, without the values of an earlier run, and, when
 * missing, the two files shipped on the class path.
 */
public final class MixinDbService {

    private static final Logger log = Logger.getLogger(MixinDbService.class);

    /** The address, set by the first start. */
    private static String url;
    /**
     * Non-null while the service runs; start() and stop() test it to decide what to do.
     */
    private static Thread thread;
    /**
     * Volatile so that the serving thread sees the false written by stop() on another thread.
     */
    private static volatile boolean running;

    /**
     * Only static members are used, so no instances are made.
     */
    private MixinDbService() {
    }

    /** Starts the service; the first start also prepares the persist dir. */
    public static synchronized void start() throws Exception {
        // A second start while running does nothing.
        if (thread != null) {
            return;
        }
        // Persist-dir preparation and the config lookup run only until url is set. A restart after
        // stop() in the same JVM keeps the values saved by the earlier run.
        if (url == null) {
            // Without the property, the working directory is used.
            String persistDir = System.getProperty("VND-PERSIST-DIR");
            File dir = new File(persistDir == null ? "." : persistDir);
            new File(dir, "stores").mkdirs();
            // The entities live in Start's in-memory database and their ids begin again at each
            // start, so the values stored in an earlier run would land on new entities: they are
            // dropped.
            new File(dir, "stores/mixinData.tdb").delete();
            // Files are copied only when missing, so definition or assignment files already in the
            // persist dir are kept.
            for (String name : new String[] {"mixinDefinition.json", "mixinAssignment.json"}) {
                File file = new File(dir, name);
                if (!file.exists()) {
                    try (InputStream in = MixinDbService.class.getResourceAsStream("/" + name)) {
                        Files.copy(in, file.toPath());
                    }
                }
            }
            // Stays null when the lookup throws; the fallback below also covers a null answer from
            // the config service.
            String configured = null;
            try {
                configured = new ConfigClientImpl(System.getProperty("CONFIG_SERVICE_URL", "http://localhost:4567"))
                        .getString("mixin_db.fe_url");
            } catch (RuntimeException e) {
                log.warn("start: config service not reached, using tcp://localhost:5750", e);
            }
            url = configured == null ? "tcp://localhost:5750" : configured;
        }
        final ZMQ.Context context = ZMQ.context(1);
        final ZMQ.Socket socket = context.socket(SocketType.REP);
        // Linger 0 lets close() drop unsent replies, so context.term() in serve() does not block.
        socket.setLinger(0);
        // recv() returns null after 200 ms without a request, so the loop rechecks running and
        // stop() waits at most about that long.
        socket.setReceiveTimeOut(200);
        // If bind throws, thread stays null and a later start() may try again.
        socket.bind(url);
        running = true;
        // After bind, the socket is used only by this thread, because ZeroMQ sockets are not
        // thread-safe.
        thread = new Thread(() -> serve(context, socket), "mixin-db-service");
        // Daemon, so a service that was never stopped does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        log.info("Mixin database service at " + url);
    }

    /** Stops the service; start() starts it again. */
    public static synchronized void stop() throws InterruptedException {
        if (thread != null) {
            // The flag is cleared before join(). The loop then exits within one receive timeout
            // and closes the socket, which frees the address for the next start().
            running = false;
            thread.join();
            thread = null;
        }
    }

    /**
     * Each serve run makes its own Handler and so its own Store.
     */
    private static void serve(ZMQ.Context context, ZMQ.Socket socket) {
        Handler handler = new Handler();
        try {
            while (running) {
                byte[] request = socket.recv(0);
                // Null means the timeout passed with no request.
                if (request != null) {
                    // A REP socket must alternate receive and send. Every request gets exactly one
                    // reply here, because answer() turns failures into an error reply.
                    socket.send(handler.answer(new String(request, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8), 0);
                }
            }
        } finally {
            socket.close();
            context.term();
        }
    }

    /**
     * The entity of a request: its id and the selectors the client gave for it.
     */
    static final class WireEntity implements Keyed {
        private final Key key;
        private final List<String> selectors;

        WireEntity(Object id, List<String> selectors) {
            // The key has no type, only the numeric id. A non-number id throws ClassCastException
            // and yields an error reply; a fractional id is truncated, so 3.7 becomes 3.
            this.key = new Key(null, ((Number) id).longValue());
            // Null selectors become an empty list, so Store yields an empty selector set.
            this.selectors = selectors == null ? new ArrayList<String>() : selectors;
        }

        @Override
        public Key getKey() {
            return key;
        }
    }

    /**
     * The Tokyo store, taking an entity's selectors from the request instead of from its class.
     */
    static final class Store extends MixinManagerTokyoImpl {
        @Override
        Set<String> getSelectorsForObject(Keyed entity) {
            // The store is only ever given WireEntity objects by Handler. The copy turns the
            // selector list into a set, so duplicate selectors collapse.
            return new HashSet<String>(((WireEntity) entity).selectors);
        }
    }

    /**
     * Decodes one request, calls the store and encodes its answer.
     */
    static final class Handler {
        private final Store store = new Store();
        /** Only its normalizeData is used, to turn the values as they travel into typed values. */
        private final MixinManagerHelper values = new MixinManagerHelper(null, 0L, 0);

        @SuppressWarnings("unchecked")
        String answer(String json) {
            // Insertion order keeps the key first in the JSON. A reply holds either result or
            // error, never both.
            Map<String, Object> reply = new LinkedHashMap<>();
            try {
                Map<String, Object> request = (Map<String, Object>) JSONParser.defaultJSONParser().parse(json);
                List<Object> args = (List<Object>) request.get("args");
                // A missing args becomes an empty list, so a method that reads args fails with an
                // index error. A missing method makes the switch throw. Both end in an error
                // reply.
                reply.put("result", call((String) request.get("method"), args == null ? new ArrayList<Object>() : args));
            } catch (Exception e) {
                log.warn("request failed: " + json, e);
                // String.valueOf gives the exception class name and message.
                reply.put("error", String.valueOf(e));
            }
            return JSON.defaultJSON().forValue(reply);
        }

        @SuppressWarnings("unchecked")
        private Object call(String method, List<Object> args) {
            switch (method) {
                // Result shape: mixin name → attribute name → store.fromAttrDef for that
                // attribute.
                case "getDefinitions": {
                    Map<String, Object> defs = new HashMap<>();
                    for (Mixin mixin : store.getAllMixinDefinitions()) {
                        Map<String, Object> attrs = new HashMap<>();
                        for (AttrDef ad : mixin.getAttrDefs().values()) {
                            attrs.put(ad.getName(), store.fromAttrDef(ad));
                        }
                        defs.put(mixin.getName(), attrs);
                    }
                    return defs;
                }
                case "getAssignments": {
                    List<String> names = new ArrayList<>();
                    // args[0] is the selector list; the entity is built with id 0.
                    for (Mixin mixin : store.getMixinDefinitionsForObject(new WireEntity(0L, (List<String>) args.get(0)))) {
                        names.add(mixin.getName());
                    }
                    return names;
                }
                case "getData": {
                    // args are [entityId, mixinName]. With a name, that mixin is returned only
                    // when the store has data for it. With a null name, every defined mixin with
                    // non-empty stored values is returned.
                    WireEntity entity = new WireEntity(args.get(0), null);
                    String name = (String) args.get(1);
                    Map<String, Object> result = new HashMap<>();
                    if (name != null) {
                        MixinData data = store.getMixinDataForObject(entity, name);
                        if (data != null) {
                            result.put(name, toWire(data));
                        }
                    } else {
                        for (Mixin mixin : store.getAllMixinDefinitions()) {
                            Map<String, Object> stored = toWire(store.getMixinDataForObject(entity, mixin.getName()));
                            if (!stored.isEmpty()) {
                                result.put(mixin.getName(), stored);
                            }
                        }
                    }
                    return result;
                }
                case "getAllData": {
                    Map<String, Object> result = new HashMap<>();
                    // args are [entityId, selectors].
                    for (MixinData data : store.getAllMixinDataForObject(new WireEntity(args.get(0), (List<String>) args.get(1)))) {
                        result.put(data.getName(), toWire(data));
                    }
                    return result;
                }
                case "saveData": {
                    // args are [entityId, mixinName, values]. An unknown mixin name ends in an
                    // error reply and saves nothing.
                    Mixin mixin = store.getMixinDefinition((String) args.get(1));
                    if (mixin == null) {
                        throw new IllegalArgumentException("no mixin " + args.get(1));
                    }
                    MixinData data = new MixinData(mixin, (Map<String, Object>) args.get(2));
                    // Converts the values as parsed from JSON into typed values before the store
                    // saves them.
                    values.normalizeData(Collections.singleton(data));
                    store.saveMixinDataForObject(new WireEntity(args.get(0), null), data);
                    return null;
                }
                case "copyData":
                    // args are [sourceId, sourceSelectors, targetId]; only the source needs
                    // selectors.
                    store.copyAllMixinDataForObject(new WireEntity(args.get(0), (List<String>) args.get(1)),
                            new WireEntity(args.get(2), null));
                    return null;
                case "deleteData": {
                    List<Keyed> entities = new ArrayList<>();
                    // args[0] is a list of entity ids.
                    for (Object id : (List<Object>) args.get(0)) {
                        entities.add(new WireEntity(id, null));
                    }
                    store.deleteAllMixinDataForObjects(entities, false);
                    return null;
                }
                case "dumpData": {
                    Map<String, Object> result = new HashMap<>();
                    // The ids become strings because JSON object keys are text. Each value is the
                    // getData answer with a null name, that is, all non-empty mixins of the
                    // entity.
                    for (Long id : store.getStoredEntityIds()) {
                        result.put(id.toString(), call("getData", Arrays.<Object>asList(id, null)));
                    }
                    return result;
                }
                case "deleteAll":
                    // Reuses deleteData with every stored id, wrapped as the single argument
                    // deleteData expects; the list copy avoids iterating the store's own
                    // collection while deleting.
                    return call("deleteData", Collections.<Object>singletonList(new ArrayList<Object>(store.getStoredEntityIds())));
                default:
                    throw new IllegalArgumentException("unknown method " + method);
            }
        }

        /**
         * The stored (non-default) values, dates as text.
         */
        private static Map<String, Object> toWire(MixinData data) {
            Map<String, Object> wire = new HashMap<>();
            for (Map.Entry<String, Object> e : data.getPersistentData().entrySet()) {
                Object value = e.getValue();
                // Dates go out to whole seconds, with no zone, in the JVM's default time zone.
                // Other values pass through unchanged.
                wire.put(e.getKey(), value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format((Date) value) : value);
            }
            return wire;
        }
    }
}
