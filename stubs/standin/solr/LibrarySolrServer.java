/*
 * Stands in for the Solr server of the library search (config key global_search.solr_server_url,
 * here http://localhost:8983/solr). It answers GET or POST &lt;url&gt;/select with the parameters
 * q, fq (repeated), sort, start and rows, in Solr's XML response format (wt=xml, version 2.2).
 * <p>
 * The index is filled from the library's CouchDB documents on every query, as the outside indexer
 * fills the real one: each spec of the core and the custom database becomes one Solr document
 * with id, entity-type (libraryDocument), type, name, version, vendor (the vendor's name),
 * summary, description, part_number, picture, spec-custom, spec-unpublished, spec-subtype (each
 * subtype), stack-type (the stack spec's id and name) and text (the catch-all default field).
 * <p>
 * Queries use the standard query syntax: field:value, "phrases", trailing and inner wildcards,
 * backslash escapes, parentheses, AND, OR, NOT, + and -; the default operator is AND, as in the
 * library index's schema. Values match without regard to case; in the text fields (name,
 * description, summary, text) a value matches a run of whole words. The score of a hit is the
 * number of its matching terms.
 * <p>
 * The documents of other entities (entity-type the entity's class name, entity-id, name,
 * dependencies: the ids of the entities whose change the document shows), which the outside
 * indexer adds, are taken as Solr's update handler takes them: POST &lt;url&gt;/update with an
 * XML body &lt;add&gt;&lt;doc&gt;&lt;field name="..."&gt;value&lt;/field&gt;...&lt;/doc&gt;&lt;/add&gt;
 * (a document replaces the one with the same id) or &lt;delete&gt;&lt;id&gt;...&lt;/id&gt;&lt;/delete&gt;.
 */
package standin.solr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.couchdb.LibraryDocs;

public final class LibrarySolrServer {

    public static final int PORT = 8983;

    private static final List<String> TEXT_FIELDS = Arrays.asList("name", "description", "summary", "text");

    private static HttpServer server;

    private LibrarySolrServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/solr/select", LibrarySolrServer::select);
        server.createContext("/solr/update", LibrarySolrServer::update);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
    }

    private static void select(HttpExchange ex) throws IOException {
        byte[] answer;
        int status = 200;
        try {
            String query = ex.getRequestURI().getRawQuery();
            if ("POST".equals(ex.getRequestMethod())) {
                query = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            }
            // The wt, fl, df, q.op and defType parameters are never read, so every answer is XML
            // and carries every field of each hit plus its score. Solr, in contrast, honours wt,
            // returns only the fields that fl names (the score only when fl asks for it), and
            // takes the default field and operator from df and q.op.
            answer = search(params(query)).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            answer = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><lst name=\"error\"><str name=\"msg\">"
                    + xml(String.valueOf(e.getMessage())) + "</str><int name=\"code\">400</int></lst></response>")
                    .getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        ex.sendResponseHeaders(status, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The entity documents added through the update handler, by id. */
    private static final Map<String, Map<String, List<String>>> ENTITY_DOCS = new LinkedHashMap<>();

    private static void update(HttpExchange ex) throws IOException {
        int status = 200;
        try {
            org.w3c.dom.Element root = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(ex.getRequestBody()).getDocumentElement();
            // An add is visible to the very next query, and a commit element is ignored, whereas
            // Solr shows added documents only after a commit. All adds in a body run before all
            // deletes, while Solr runs the commands of a body in order. A delete by query is not
            // handled, although Solr accepts one.
            synchronized (ENTITY_DOCS) {
                org.w3c.dom.NodeList docs = root.getElementsByTagName("doc");
                for (int i = 0; i < docs.getLength(); i++) {
                    Map<String, List<String>> doc = new LinkedHashMap<>();
                    org.w3c.dom.NodeList fields = ((org.w3c.dom.Element) docs.item(i)).getElementsByTagName("field");
                    for (int j = 0; j < fields.getLength(); j++) {
                        org.w3c.dom.Element f = (org.w3c.dom.Element) fields.item(j);
                        put(doc, f.getAttribute("name"), f.getTextContent());
                    }
                    ENTITY_DOCS.put(doc.containsKey("id") ? doc.get("id").get(0) : String.valueOf(ENTITY_DOCS.size()), doc);
                }
                org.w3c.dom.NodeList ids = root.getElementsByTagName("id");
                for (int i = 0; i < ids.getLength(); i++) {
                    ENTITY_DOCS.remove(ids.item(i).getTextContent());
                }
            }
        } catch (Exception e) {
            status = 400;
        }
        byte[] answer = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><lst name=\"responseHeader\"><int name=\"status\">"
                + (status == 200 ? 0 : status) + "</int><int name=\"QTime\">0</int></lst></response>\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        ex.sendResponseHeaders(status, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    private static Map<String, List<String>> params(String query) {
        Map<String, List<String>> map = new HashMap<>();
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String name = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                map.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
        return map;
    }

    private static String param(Map<String, List<String>> params, String name, String dflt) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? dflt : values.get(0);
    }

    static String search(Map<String, List<String>> params) throws IOException {
        Node q = new Parser(param(params, "q", "*:*")).parse();
        List<Node> filters = new ArrayList<>();
        for (String fq : params.getOrDefault("fq", Collections.<String>emptyList())) {
            filters.add(new Parser(fq).parse());
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, List<String>> doc : index()) {
            float score = q.score(doc);
            boolean kept = score > 0;
            for (Node f : filters) {
                kept &= f.score(doc) > 0;
            }
            if (kept) {
                Map<String, Object> hit = new LinkedHashMap<>(doc);
                hit.put("score", score);
                hits.add(hit);
            }
        }
        hits.sort(order(param(params, "sort", "score desc")));
        int start = Integer.parseInt(param(params, "start", "0"));
        int rows = Integer.parseInt(param(params, "rows", "10"));
        float maxScore = 0;
        for (Map<String, Object> hit : hits) {
            maxScore = Math.max(maxScore, (Float) hit.get("score"));
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n");
        sb.append("<lst name=\"responseHeader\"><int name=\"status\">0</int><int name=\"QTime\">0</int></lst>\n");
        // maxScore is written on every answer here, while Solr writes it only when fl asks for the
        // score.
        sb.append("<result name=\"response\" numFound=\"").append(hits.size()).append("\" start=\"").append(start)
                .append("\" maxScore=\"").append(maxScore).append("\">\n");
        for (Map<String, Object> hit : hits.subList(Math.min(start, hits.size()), Math.min(start + rows, hits.size()))) {
            sb.append("<doc>");
            for (Map.Entry<String, Object> e : hit.entrySet()) {
                sb.append(field(e.getKey(), e.getValue()));
            }
            sb.append("</doc>\n");
        }
        return sb.append("</result>\n</response>\n").toString();
    }

    private static String field(String name, Object value) {
        String n = " name=\"" + xml(name) + "\"";
        if (value instanceof Float) {
            return "<float" + n + ">" + value + "</float>";
        }
        @SuppressWarnings("unchecked")
        List<String> values = (List<String>) value;
        if (name.equals("spec-custom") || name.equals("spec-unpublished")) {
            return "<bool" + n + ">" + values.get(0) + "</bool>";
        }
        if (values.size() == 1 && !name.equals("spec-subtype") && !name.equals("stack-type")) {
            return "<str" + n + ">" + xml(values.get(0)) + "</str>";
        }
        StringBuilder sb = new StringBuilder("<arr" + n + ">");
        for (String v : values) {
            sb.append("<str>").append(xml(v)).append("</str>");
        }
        return sb.append("</arr>").toString();
    }

    private static Comparator<Map<String, Object>> order(String sort) {
        Comparator<Map<String, Object>> c = (a, b) -> 0;
        for (String part : sort.split(",")) {
            String[] s = part.trim().split("\\s+");
            String f = s[0];
            boolean desc = s.length > 1 && s[1].equalsIgnoreCase("desc");
            Comparator<Map<String, Object>> one = (a, b) -> {
                Object x = a.get(f);
                Object y = b.get(f);
                if (x instanceof Float) {
                    return Float.compare((Float) x, (Float) y);
                }
                // A field a hit lacks sorts as the empty string, and a multi-valued field sorts by
                // its first value. Solr instead rejects a sort on a field its schema does not
                // know, or on a multi-valued field.
                String sx = x == null ? "" : String.valueOf(((List<?>) x).get(0));
                String sy = y == null ? "" : String.valueOf(((List<?>) y).get(0));
                return sx.compareTo(sy);
            };
            c = c.thenComparing(desc ? one.reversed() : one);
        }
        return c;
    }

    /**
     * The Solr documents of the library's specs, built as the indexer builds them.
     */
    private static List<Map<String, List<String>>> index() throws IOException {
        List<JSONObject> core = LibraryDocs.all(LibraryDocs.coreDb());
        List<JSONObject> custom = LibraryDocs.all(LibraryDocs.customDb());
        Map<String, String> vendors = new HashMap<>();
        Map<String, String> stacks = new HashMap<>();
        for (List<JSONObject> docs : Arrays.asList(custom, core)) {
            for (JSONObject d : docs) {
                if ("vendor".equals(d.optString("type"))) {
                    vendors.put(d.getString("_id"), d.optString("name"));
                } else if ("stack".equals(d.optString("type"))) {
                    stacks.put(d.getString("_id"), d.optString("name"));
                }
            }
        }
        List<Map<String, List<String>>> index = new ArrayList<>();
        for (List<JSONObject> docs : Arrays.asList(core, custom)) {
            for (JSONObject d : docs) {
                String type = d.optString("type");
                if (type.isEmpty() || type.equals("vendor") || type.equals("filter")) {
                    continue;
                }
                Map<String, List<String>> doc = new LinkedHashMap<>();
                put(doc, "id", d.getString("_id"));
                put(doc, "entity-type", "libraryDocument");
                put(doc, "type", type);
                put(doc, "name", d.optString("name"));
                put(doc, "version", d.has("version") ? String.valueOf(d.get("version")) : "");
                put(doc, "vendor", vendors.get(d.optString("vendor")));
                put(doc, "summary", d.optString("summary", null));
                put(doc, "description", d.optString("description", null));
                put(doc, "part_number", d.optString("part_number", null));
                put(doc, "picture", d.optString("picture", null));
                put(doc, "spec-custom", String.valueOf(docs == custom));
                put(doc, "spec-unpublished", String.valueOf(Boolean.FALSE.equals(d.opt("published"))));
                Object subtypes = d.opt("subtypes");
                if (subtypes instanceof JSONArray) {
                    for (Object s : (JSONArray) subtypes) {
                        put(doc, "spec-subtype", String.valueOf(s));
                    }
                } else if (subtypes instanceof String) {
                    put(doc, "spec-subtype", (String) subtypes);
                }
                String stack = d.optString("stack_type");
                if (!stack.isEmpty()) {
                    put(doc, "stack-type", stack);
                    put(doc, "stack-type", stacks.get(stack));
                }
                for (String f : Arrays.asList("name", "description", "summary", "part_number", "vendor", "spec-subtype")) {
                    for (String v : doc.getOrDefault(f, Collections.<String>emptyList())) {
                        put(doc, "text", v);
                    }
                }
                index.add(doc);
            }
        }
        synchronized (ENTITY_DOCS) {
            index.addAll(ENTITY_DOCS.values());
        }
        return index;
    }

    private static void put(Map<String, List<String>> doc, String field, String value) {
        if (value != null && !value.isEmpty()) {
            doc.computeIfAbsent(field, k -> new ArrayList<>()).add(value);
        }
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static List<String> words(String s) {
        List<String> words = new ArrayList<>();
        for (String w : s.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}*?]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }

    // ---------------------------------------------------------------- queries

    /** A parsed query; its score on a document is 0 when the document does not match. */
    interface Node {
        float score(Map<String, List<String>> doc);
    }

    /** field:value, field:"phrase" or field:* . */
    static final class Term implements Node {
        final String field;
        final String value;
        final boolean phrase;

        Term(String field, String value, boolean phrase) {
            this.field = field;
            this.value = value;
            this.phrase = phrase;
        }

        @Override
        public float score(Map<String, List<String>> doc) {
            if (field.equals("*")) {
                return value.equals("*") ? 1 : 0;
            }
            List<String> values = doc.get(field);
            if (values == null) {
                return 0;
            }
            if (value.equals("*")) {
                return 1;
            }
            for (String v : values) {
                if (TEXT_FIELDS.contains(field) ? wordsMatch(v) : valueMatches(v)) {
                    return 1;
                }
            }
            return 0;
        }

        private boolean valueMatches(String v) {
            if (!phrase && (value.contains("*") || value.contains("?"))) {
                return wildcard(value).matcher(v.toLowerCase(Locale.ROOT)).matches();
            }
            return v.equalsIgnoreCase(value);
        }

        private boolean wordsMatch(String v) {
            List<String> have = words(v);
            List<String> want = words(value);
            if (want.isEmpty()) {
                return false;
            }
            for (int i = 0; i + want.size() <= have.size(); i++) {
                boolean all = true;
                for (int j = 0; j < want.size() && all; j++) {
                    String w = want.get(j);
                    all = !phrase && (w.contains("*") || w.contains("?"))
                            ? wildcard(w).matcher(have.get(i + j)).matches() : w.equals(have.get(i + j));
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }

        private static Pattern wildcard(String w) {
            StringBuilder re = new StringBuilder();
            for (char ch : w.toLowerCase(Locale.ROOT).toCharArray()) {
                re.append(ch == '*' ? ".*" : ch == '?' ? "." : Pattern.quote(String.valueOf(ch)));
            }
            return Pattern.compile(re.toString(), Pattern.DOTALL);
        }
    }

    /** Clauses that must, should or must not match. */
    static final class Bool implements Node {
        static final int MUST = 0;
        static final int SHOULD = 1;
        static final int NOT = 2;
        final List<Node> nodes = new ArrayList<>();
        final List<Integer> occurs = new ArrayList<>();

        @Override
        public float score(Map<String, List<String>> doc) {
            float score = 0;
            boolean positive = false;
            boolean must = false;
            boolean anyShould = false;
            for (int i = 0; i < nodes.size(); i++) {
                float s = nodes.get(i).score(doc);
                int occur = occurs.get(i);
                if (occur == NOT) {
                    if (s > 0) {
                        return 0;
                    }
                    continue;
                }
                positive = true;
                if (occur == MUST) {
                    must = true;
                    if (s <= 0) {
                        return 0;
                    }
                } else if (s > 0) {
                    anyShould = true;
                }
                score += s;
            }
            if (!positive) {
                return 1; // only prohibited clauses: everything else matches, as in Solr
            }
            return must || anyShould ? score : 0;
        }
    }

    /**
     * The standard query parser's grammar and its rules for AND, OR and the default operator AND.
     */
    static final class Parser {
        private final String s;
        private int pos;

        Parser(String s) {
            this.s = s;
        }

        Node parse() {
            Node n = query();
            skip();
            if (pos < s.length()) {
                throw new IllegalArgumentException("Cannot parse '" + s + "' at " + pos);
            }
            return n;
        }

        private Bool query() {
            Bool b = new Bool();
            String conj = null;
            while (true) {
                skip();
                if (pos >= s.length() || s.charAt(pos) == ')') {
                    return b;
                }
                if (word("AND") || s.startsWith("&&", pos)) {
                    pos += s.startsWith("&&", pos) ? 2 : 3;
                    conj = "AND";
                    continue;
                }
                if (word("OR") || s.startsWith("||", pos)) {
                    pos += 2;
                    conj = "OR";
                    continue;
                }
                String mod = null;
                if (word("NOT")) {
                    pos += 3;
                    mod = "NOT";
                } else if (s.charAt(pos) == '-' || s.charAt(pos) == '!') {
                    pos++;
                    mod = "NOT";
                } else if (s.charAt(pos) == '+') {
                    pos++;
                    mod = "REQ";
                }
                Node clause = clause(null);
                int n = b.occurs.size();
                if (n > 0 && "AND".equals(conj) && b.occurs.get(n - 1) != Bool.NOT) {
                    b.occurs.set(n - 1, Bool.MUST);
                }
                if (n > 0 && "OR".equals(conj) && b.occurs.get(n - 1) != Bool.NOT) {
                    b.occurs.set(n - 1, Bool.SHOULD);
                }
                boolean prohibited = "NOT".equals(mod);
                boolean required = !prohibited && !"OR".equals(conj);
                b.nodes.add(clause);
                b.occurs.add(prohibited ? Bool.NOT : required ? Bool.MUST : Bool.SHOULD);
                conj = null;
            }
        }

        private Node clause(String field) {
            skip();
            if (s.charAt(pos) == '(') {
                pos++;
                Bool inner = query();
                if (field != null) {
                    // Only the group's direct terms take the field. Terms in nested groups keep
                    // the text field, and a field written inside the group is overwritten. In
                    // Solr's standard parser, the group's field becomes the default for everything
                    // nested in it, and an explicit inner field is kept.
                    for (int i = 0; i < inner.nodes.size(); i++) {
                        if (inner.nodes.get(i) instanceof Term) {
                            Term t = (Term) inner.nodes.get(i);
                            inner.nodes.set(i, new Term(field, t.value, t.phrase));
                        }
                    }
                }
                skip();
                // A missing closing parenthesis is taken as closed at the end of the query, and a
                // missing closing quote below is treated the same way. Solr's standard parser
                // answers a syntax error for both.
                if (pos < s.length() && s.charAt(pos) == ')') {
                    pos++;
                }
                return inner;
            }
            if (s.charAt(pos) == '"') {
                int end = s.indexOf('"', pos + 1);
                if (end < 0) {
                    end = s.length();
                }
                String phrase = s.substring(pos + 1, end);
                pos = Math.min(end + 1, s.length());
                return new Term(field == null ? "text" : field, phrase, true);
            }
            // Range brackets, ^ boosts and ~ fuzzy or proximity marks are not parsed, so their
            // characters stay in the term text. Solr gives them their query meaning.
            StringBuilder sb = new StringBuilder();
            while (pos < s.length()) {
                char ch = s.charAt(pos);
                if (ch == '\\' && pos + 1 < s.length()) {
                    sb.append(s.charAt(pos + 1));
                    pos += 2;
                    continue;
                }
                if (Character.isWhitespace(ch) || ch == '(' || ch == ')') {
                    break;
                }
                if (ch == ':' && field == null) {
                    pos++;
                    return clause(sb.toString());
                }
                sb.append(ch);
                pos++;
            }
            return new Term(field == null ? "text" : field, sb.toString(), false);
        }

        private boolean word(String w) {
            int end = pos + w.length();
            return s.startsWith(w, pos) && (end >= s.length() || Character.isWhitespace(s.charAt(end)) || s.charAt(end) == '(');
        }

        private void skip() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }
    }
}
