package com.dalvevan.api.mixin;

import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.vnd.entity.network.Circuit;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.Node;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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
import org.zeromq.ZMQ;

/**
 * Client of the mixin database service, which holds the mixin definitions, their assignments to
 * entity selectors and the stored mixin values of every entity.
 *
 * <p>Each call is one request/reply over a ZeroMQ REQ socket. The request is the JSON object
 * {"method": name, "args": [...]}, the reply either {"result": value} or {"error": message}.
 * A request that gets no reply within the timeout is sent again on a fresh socket, up to
 * retries more times. The service (com.dalvevan.mixin.MixinDbService, on the store of
 * MixinManagerTokyoImpl) offers these methods:
 * <ul>
 * <li>getDefinitions() gives {mixin name: {attribute name: definition}}, where a definition is
 * {"type": "INT"|"FLOAT"|"BOOL"|"STRING"|"DATETIME", "default": value, "allowNull": bool,
 * "noCopy": bool, "index": bool, "pickList": [values], "svcList": the URL of a list service};</li>
 * <li>getAssignments([selectors]) gives the names of the defined mixins assigned to any of the
 * selectors;</li>
 * <li>getData(entityId, mixinName or null) gives {mixin name: {attribute name: value}} with the
 * stored values of the entity (of the one mixin when a name is given);</li>
 * <li>getAllData(entityId, [selectors]) gives {mixin name: {attribute name: value}} with the
 * stored values of every mixin assigned to the entity's selectors (empty when none is stored);</li>
 * <li>saveData(entityId, mixinName, {attribute name: value}) stores that mixin of the entity: the
 * given values and the defaults of the others;</li>
 * <li>copyData(sourceId, [source selectors], targetId) gives the target the source's stored values
 * of the mixins assigned to the source, but for attributes marked noCopy;</li>
 * <li>deleteData([entityIds]) removes every stored value of those entities;</li>
 * <li>dumpData() gives {entity id: {mixin name: {attribute name: value}}} with the stored values
 * of every entity;</li>
 * <li>deleteAll() removes every stored value of every entity.</li>
 * </ul>
 * Any other method is answered with an error.
 * Values travel as JSON; date values as text in the form yyyy-MM-dd'T'HH:mm:ss (local time).
 *
 * <p>Entities are matched to assignments by their selectors, as MixinManagerTokyoImpl makes them:
 * the simple class names from the entity's class up to Object, plus "nodeType:&lt;type&gt;" for
 * nodes, "protocol:&lt;name&gt;" for links, and "circuitType:&lt;name&gt;" for circuits.
 */
public class MixinManagerHelper {

    private static final Logger log = Logger.getLogger(MixinManagerHelper.class);

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private final String url;
    private final long timeoutMillis;
    private final int retries;

    private ZMQ.Context context;
    private ZMQ.Socket socket;

    public MixinManagerHelper(String url, long timeoutMillis, int retries) {
        this.url = url;
        this.timeoutMillis = timeoutMillis;
        this.retries = retries;
    }

    // ------------------------------------------------------------------ definitions

    /**
     * All mixin definitions by mixin name.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Mixin> getMixinDefinitionsFromService() {
        Map<String, Object> defs = (Map<String, Object>) call("getDefinitions");
        Map<String, Mixin> mixins = new HashMap<>();
        if (defs != null) {
            for (Map.Entry<String, Object> e : defs.entrySet()) {
                mixins.put(e.getKey(), toMixin(e.getKey(), (Map<String, Object>) e.getValue()));
            }
        }
        return mixins;
    }

    /**
     * The names of the mixins assigned to any of the selectors, without duplicates.
     */
    @SuppressWarnings("unchecked")
    public List<String> getMixinAssignmentsForSelectors(List<String> selectors) {
        List<Object> names = (List<Object>) call("getAssignments", new ArrayList<Object>(selectors));
        List<String> result = new ArrayList<>();
        if (names != null) {
            for (Object name : names) {
                if (name != null && !result.contains(name.toString())) {
                    result.add(name.toString());
                }
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ reading

    /**
     * The named mixin's values for the entity, or null when there is no such mixin. The mixin
     * need not be assigned to the entity.
     */
    public MixinData getMixinDataForObject(Keyed entity, String mixinName) {
        Mixin mixin = getMixinDefinitionsFromService().get(mixinName);
        if (mixin == null) {
            return null;
        }
        Map<String, Object> stored = getRawMixinData(entity.getKey().getId(), mixinName);
        MixinData data = new MixinData(mixin, fromWire(mixin, stored));
        data.setId(entity.getKey().getId());
        return data;
    }

    /**
     * One MixinData for each mixin assigned to the entity's selectors, holding the stored values
     * and defaults for the rest. Stored values of mixins no longer assigned are left out.
     */
    @SuppressWarnings("unchecked")
    public Set<MixinData> getAllMixinDataForObject(Keyed entity) {
        Set<MixinData> result = new HashSet<>();
        Map<String, Object> stored = (Map<String, Object>) call("getAllData", entity.getKey().getId(),
                getSelectorsForObject(entity));
        if (stored == null || stored.isEmpty()) {
            return result;
        }
        Map<String, Mixin> defs = getMixinDefinitionsFromService();
        for (Map.Entry<String, Object> e : stored.entrySet()) {
            Mixin mixin = defs.get(e.getKey());
            if (mixin == null) {
                continue;
            }
            MixinData data = new MixinData(mixin, fromWire(mixin, (Map<String, Object>) e.getValue()));
            data.setId(entity.getKey().getId());
            result.add(data);
        }
        return result;
    }

    /**
     * One MixinData, with default values only, for each mixin assigned to any of the selectors.
     */
    public Set<MixinData> getAllMixinDataForObject(List<String> selectors) {
        Set<MixinData> result = new HashSet<>();
        List<String> names = getMixinAssignmentsForSelectors(selectors);
        if (names.isEmpty()) {
            return result;
        }
        Map<String, Mixin> defs = getMixinDefinitionsFromService();
        for (String name : names) {
            Mixin mixin = defs.get(name);
            if (mixin != null) {
                result.add(new MixinData(mixin, null));
            }
        }
        return result;
    }

    /**
     * The stored values of one mixin of an entity as they travel (dates as text), or an empty map.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getRawMixinData(long entityId, String mixinName) {
        Map<String, Object> data = (Map<String, Object>) call("getData", entityId, mixinName);
        Map<String, Object> values = data == null ? null : (Map<String, Object>) data.get(mixinName);
        return values == null ? new HashMap<String, Object>() : values;
    }

    /**
     * The stored values of an entity by mixin name, or with a null id those of all entities by
     * entity id and mixin name. Values are as they travel (dates as text).
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getAllRawMixinData(Long entityId) {
        Map<String, Object> data;
        if (entityId == null) {
            data = (Map<String, Object>) call("dumpData");
        } else {
            data = (Map<String, Object>) call("getData", entityId, null);
        }
        return data == null ? new HashMap<String, Object>() : data;
    }

    /**
     * Logs the raw data with the message at INFO level, as JSON.
     */
    public void dumpMixinData(String msg, Map<String, Object> mixinData) {
        log.info(msg + "\n" + JSON.defaultJSON().forValue(mixinData));
    }

    // ------------------------------------------------------------------ writing

    /**
     * Replaces the stored values of the data's mixin for the entity with its non-default values.
     */
    public void saveMixinDataForObject(Keyed entity, MixinData data) {
        call("saveData", entity.getKey().getId(), data.getName(), toWire(data.getPersistentData()));
    }

    /**
     * Saves each mixin as saveMixinDataForObject does. All are tried; the first failure is
     * thrown after the last one.
     */
    public void saveAllMixinDataForObject(Keyed entity, Set<MixinData> dataSet) {
        RuntimeException failure = null;
        for (MixinData data : dataSet) {
            try {
                saveMixinDataForObject(entity, data);
            } catch (RuntimeException e) {
                log.warn("saveAllMixinDataForObject: saving " + data.getName() + " failed", e);
                if (failure == null) {
                    failure = e;
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * Gives the target the source's values for each mixin of the source, leaving out defaults and
     * attributes marked noCopy.
     */
    public void copyAllMixinDataForObject(Keyed source, Keyed target) {
        call("copyData", source.getKey().getId(), getSelectorsForObject(source), target.getKey().getId());
    }

    public void deleteAllMixinDataForObject(Keyed entity) {
        List<Object> ids = new ArrayList<>(1);
        ids.add(entity.getKey().getId());
        call("deleteData", ids);
    }

    /**
     * Deletes the stored values of the Keyed elements; other elements are skipped, and nothing is
     * sent when none is Keyed.
     */
    public void deleteAllMixinDataForObjects(Collection<? extends Object> entities) {
        List<Object> ids = new ArrayList<>(entities.size());
        for (Object entity : entities) {
            if (entity instanceof Keyed) {
                ids.add(((Keyed) entity).getKey().getId());
            }
        }
        if (!ids.isEmpty()) {
            call("deleteData", ids);
        }
    }

    /**
     * Removes every stored value of every entity.
     */
    public void deleteAll() {
        call("deleteAll");
    }

    /**
     * Converts every value to its attribute's type: text to numbers, booleans and dates, and
     * numbers to Long (INT) or Double (FLOAT). Empty text becomes null. A value that does not
     * convert is refused with an IllegalArgumentException naming the attribute and its type.
     * Returns the given set.
     */
    public Set<MixinData> normalizeData(Set<MixinData> dataSet) {
        for (MixinData data : dataSet) {
            for (Map.Entry<String, Object> e : data.entrySet()) {
                AttrDef ad = data.getAttrDef(e.getKey());
                if (ad != null) {
                    // setValue keeps the attribute's default flag as it was.
                    e.setValue(convert(ad, e.getValue()));
                }
            }
        }
        return dataSet;
    }

    // ------------------------------------------------------------------ selectors

    /**
     * The simple class names from the entity's class up to Object, plus the node type, protocol or
     * circuit type selector that applies.
     */
    List<String> getSelectorsForObject(Keyed entity) {
        List<String> selectors = new ArrayList<>();
        if (entity instanceof Node) {
            selectors.add("nodeType:" + ((Node) entity).getNodeType());
        }
        if (entity instanceof Link) {
            selectors.add("protocol:" + ((Link) entity).getProtocol());
        }
        if (entity instanceof Circuit && ((Circuit) entity).getCircuitType() != null) {
            selectors.add("circuitType:" + ((Circuit) entity).getCircuitType().getName());
        }
        for (Class<?> cls = entity.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            selectors.add(cls.getSimpleName());
        }
        return selectors;
    }

    // ------------------------------------------------------------------ conversion

    @SuppressWarnings("unchecked")
    private Mixin toMixin(String name, Map<String, Object> data) {
        Mixin mixin = new Mixin();
        mixin.setName(name);
        Map<String, AttrDef> defs = new HashMap<>();
        if (data != null) {
            for (Map.Entry<String, Object> e : data.entrySet()) {
                defs.put(e.getKey(), toAttrDef(e.getKey(), (Map<String, Object>) e.getValue()));
            }
        }
        mixin.setAttrDefs(defs);
        return mixin;
    }

    private AttrDef toAttrDef(String name, Map<String, Object> data) {
        AttrDef def = new AttrDef();
        def.setName(name);
        Object type = data.get("type");
        def.setType(type == null ? AttrDef.Type.STRING : AttrDef.Type.valueOf(type.toString().toUpperCase()));
        def.setAllowNull(Boolean.TRUE.equals(data.get("allowNull")));
        def.setNoCopy(Boolean.TRUE.equals(data.get("noCopy")));
        def.setIndex(Boolean.TRUE.equals(data.get("index")));
        Object pickList = data.get("pickList");
        if (pickList instanceof List) {
            def.setPickList((List<?>) pickList);
        }
        if (data.get("svcList") instanceof String) {
            def.setSvcList((String) data.get("svcList"));
        }
        def.setDefaultValue(convert(def, data.get("default")));
        return def;
    }

    /**
     * Stored values converted to the attribute types; values of undefined attributes are dropped.
     */
    private Map<String, Object> fromWire(Mixin mixin, Map<String, Object> stored) {
        Map<String, Object> values = new HashMap<>();
        if (stored == null) {
            return values;
        }
        for (Map.Entry<String, Object> e : stored.entrySet()) {
            AttrDef ad = mixin.getAttrDefs().get(e.getKey());
            if (ad != null) {
                values.put(e.getKey(), convert(ad, e.getValue()));
            }
        }
        return values;
    }

    /**
     * Values ready to send: dates as text, everything else as it is.
     */
    private Map<String, Object> toWire(Map<String, Object> values) {
        Map<String, Object> wire = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object value = e.getValue();
            if (value instanceof Date) {
                value = new SimpleDateFormat(DATE_FORMAT).format((Date) value);
            }
            wire.put(e.getKey(), value);
        }
        return wire;
    }

    private Object convert(AttrDef ad, Object value) {
        if (value == null || ad.getType() == null) {
            return value;
        }
        if (value instanceof String && ((String) value).isEmpty() && ad.getType() != AttrDef.Type.STRING) {
            return null;
        }
        try {
            switch (ad.getType()) {
                case INT:
                    if (value instanceof Number) {
                        return ((Number) value).longValue();
                    }
                    return Long.parseLong(value.toString().trim());
                case FLOAT:
                    if (value instanceof Number) {
                        return ((Number) value).doubleValue();
                    }
                    return Double.parseDouble(value.toString().trim());
                case BOOL:
                    if (value instanceof Boolean) {
                        return value;
                    }
                    String text = value.toString().trim();
                    if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
                        return Boolean.parseBoolean(text);
                    }
                    throw new NumberFormatException(text);
                case DATETIME:
                    if (value instanceof Date) {
                        return value;
                    }
                    return new SimpleDateFormat(DATE_FORMAT).parse(value.toString().trim());
                case STRING:
                default:
                    return value instanceof String ? value : value.toString();
            }
        } catch (NumberFormatException | ParseException e) {
            throw new IllegalArgumentException("Value '" + value + "' of " + ad.getName() + " is not a valid " + ad.getType());
        }
    }

    // ------------------------------------------------------------------ transport

    /**
     * Sends one request and returns the reply's result. Throws when the service reports an error
     * or does not answer after all retries.
     */
    private synchronized Object call(String method, Object... args) {
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("method", method);
        request.put("args", new ArrayList<Object>(Arrays.asList(args)));
        byte[] body = JSON.defaultJSON().forValue(request).getBytes(StandardCharsets.UTF_8);

        for (int attempt = 0; attempt <= retries; attempt++) {
            ZMQ.Socket s = getSocket();
            s.send(body, 0);
            byte[] reply = s.recv(0);
            if (reply != null) {
                return result(method, new String(reply, StandardCharsets.UTF_8));
            }
            // No answer in time: a REQ socket cannot send again before it receives, so it is
            // dropped and the next attempt opens a new one.
            log.warn("call " + method + ": no reply from " + url + " within " + timeoutMillis + " ms (attempt "
                    + (attempt + 1) + " of " + (retries + 1) + ")");
            closeSocket();
        }
        throw new IllegalStateException("Mixin database service at " + url + " did not answer " + method);
    }

    @SuppressWarnings("unchecked")
    private Object result(String method, String json) {
        Object parsed = JSONParser.defaultJSONParser().parse(json);
        if (!(parsed instanceof Map)) {
            throw new IllegalStateException("Mixin database service gave an invalid reply to " + method + ": " + json);
        }
        Map<String, Object> reply = (Map<String, Object>) parsed;
        if (reply.get("error") != null) {
            throw new IllegalStateException("Mixin database service failed " + method + ": " + reply.get("error"));
        }
        return reply.get("result");
    }

    private ZMQ.Socket getSocket() {
        if (context == null) {
            context = ZMQ.context(1);
        }
        if (socket == null) {
            socket = context.socket(ZMQ.REQ);
            socket.setLinger(0);
            socket.setReceiveTimeOut((int) timeoutMillis);
            socket.connect(url);
        }
        return socket;
    }

    private void closeSocket() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
