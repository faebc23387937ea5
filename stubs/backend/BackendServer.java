// Stands in for the ticketing backend and the Firebase Realtime Database server: one JSON tree, the API under /api/, Firebase's REST and streaming protocol under /db/.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The tree is {"api": {...}, "db": {...}}. "api" holds the backend's records: checkIns, deals,
 * discounts, seatBlocks, tickets and notes by check-in id, versions, manuals (language name by
 * code) and scanners (settings by scanner id). "db" is the Firebase tree, served under /db/.
 *
 * Following changes: GET {path}.json with Accept: text/event-stream (and ?session=ID) answers
 * an event stream: first "put" {"path": "/", "data": whole value}, then "put" or "patch" events
 * for every write under the path, and "keep-alive" every 2 seconds. PUT /db/.ondisconnect?session=ID
 * with {path: value, ...} replaces the writes made when that stream ends.
 */
public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    /** Requests from this environment (and those naming none) use Firebase paths without prefix. */
    private static final String PROD_ENVIRONMENT = "zalrenia.net";
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;
    private static ExecutorService executor;
    private static Object tree;
    private static final List<Session> sessions = new ArrayList<>();

    private BackendServer() {
    }

    /** Serves the data file's tree on localhost:port, replacing a server already started. */
    public static synchronized void start(int port, File dataFile) throws IOException {
        stop();
        tree = normalize(GSON.fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), Object.class));
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/api/", guarded(BackendServer::api));
        server.createContext("/db/", guarded(BackendServer::db));
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        sessions.clear();
        server = null;
    }

    /** Arguments: [data file [port]]; the port defaults to -Dbackend.port, else 8750. */
    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 0 ? args[0] : "stubs/backend/sample-data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("backend.port", 8750);
        start(port, data);
        System.out.println("Backend: http://localhost:" + port + "/api/ and http://localhost:" + port + "/db/");
    }

    private static HttpHandler guarded(HttpHandler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 400, GSON.toJson(Collections.singletonMap("error", String.valueOf(e.getMessage()))));
            } finally {
                exchange.close();
            }
        };
    }

    // ---- the API

    private static void api(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
        Map<String, List<String>> query = query(exchange);
        String environment = exchange.getRequestHeaders().getFirst("X-Scanner-Environment");
        String prefix = environment == null || environment.equals(PROD_ENVIRONMENT) ? "" : "dev-";
        String route = method + " " + path[0] + "/" + path.length;
        switch (route) {
            case "POST ping/1":
                send(exchange, ping(prefix, query.getOrDefault("checkIn", Collections.emptyList())), null);
                return;
            case "GET scanners/2":
                reply(exchange, read("api/scanners/" + path[1]));
                return;
            case "PUT scanners/2":
                reply(exchange, saveSettings(path[1], GSON.fromJson(body(exchange), Object.class)));
                return;
            case "GET tickets/2":
                if (path[1].equals("validation")) {
                    reply(exchange, validate(prefix, first(query, "barcode"), first(query, "checkIn")));
                    return;
                }
                break;
            case "GET checkIns/3":
                if (path[2].equals("note")) {
                    reply(exchange, read("api/checkIns/" + path[1]) == null ? null
                            : response("note", read("api/notes/" + path[1])));
                    return;
                }
                break;
            case "GET versions/1":
                reply(exchange, read("api/versions"));
                return;
            case "GET manuals/2":
                Object name = path[1].endsWith(".pdf") ? read("api/manuals/" + path[1].replace(".pdf", "")) : null;
                if (name instanceof String) {
                    byte[] pdf = manual(path[1].replace(".pdf", ""), (String) name);
                    exchange.getResponseHeaders().set("Content-Type", "application/pdf");
                    exchange.sendResponseHeaders(200, pdf.length);
                    exchange.getResponseBody().write(pdf);
                    return;
                }
                break;
            default:
        }
        reply(exchange, null);
    }

    /** Publishes each check-in with its deals, discounts, seat blocks and the tickets Firebase lacks yet. */
    private static synchronized int ping(String prefix, List<String> ids) {
        if (ids.isEmpty()) return 400;
        for (String id : ids) {
            if (read("api/checkIns/" + id) == null) return 404;
        }
        Map<String, Object> update = new LinkedHashMap<>();
        for (String id : ids) {
            update.put(prefix + "checkIn/" + id, read("api/checkIns/" + id));
            for (String part : new String[]{"deals", "discounts", "seatBlocks"}) {
                update.put(prefix + part + "/" + id, read("api/" + part + "/" + id));
            }
            for (Map.Entry<String, Object> ticket : children(read("api/tickets/" + id)).entrySet()) {
                String ticketPath = prefix + "tickets/" + id + "/" + ticket.getKey();
                if (read("db/" + ticketPath) == null) update.put(ticketPath, ticket.getValue());
            }
        }
        write("", update, true);
        return 204;
    }

    /** Stores the settings; a scanner without an index keeps its old one or gets the next free one. */
    @SuppressWarnings("unchecked")
    private static synchronized Object saveSettings(String scannerId, Object body) {
        Map<String, Object> settings = children(normalize(body));
        Map<String, Object> attributes = new LinkedHashMap<>(children(settings.get("attributes")));
        if (attributes.get("index") == null) {
            Object index = read("api/scanners/" + scannerId + "/attributes/index");
            if (index == null) {
                long last = 0;
                for (Object scanner : children(read("api/scanners")).values()) {
                    Object used = get(scanner, "attributes/index");
                    if (used instanceof Number) last = Math.max(last, ((Number) used).longValue());
                }
                index = last + 1;
            }
            attributes.put("index", index);
        }
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("id", scannerId);
        resource.put("type", settings.getOrDefault("type", "scanner"));
        resource.put("attributes", attributes);
        resource.put("relationships", settings.get("relationships"));
        tree = set(tree, "api/scanners/" + scannerId, normalize(resource));
        return read("api/scanners/" + scannerId);
    }

    /** The ticket as published to Firebase (its live state), else as the backend's records hold it. */
    private static synchronized Object validate(String prefix, String barcode, String checkIn) {
        if (barcode == null || checkIn == null) return null;
        Map<String, Object> ticket = find(read("db/" + prefix + "tickets/" + checkIn), barcode);
        if (ticket == null) ticket = find(read("api/tickets/" + checkIn), barcode);
        if (ticket == null) return null;
        Map<String, Object> response = response("state", Boolean.TRUE.equals(ticket.get("cancelled")) ? "CANCELLED"
                : ticket.get("scanned") != null ? "SCANNED" : "UNSCANNED");
        response.put("ticket", ticket);
        return response;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> find(Object tickets, String barcode) {
        for (Map.Entry<String, Object> entry : children(tickets).entrySet()) {
            if (entry.getKey().equals(barcode) || barcode.equals(get(entry.getValue(), "barcodeId"))) {
                return (Map<String, Object>) entry.getValue();
            }
        }
        return null;
    }

    private static Map<String, Object> response(String key, Object value) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("status", 200);
        response.put(key, value);
        return response;
    }

    /** A small text PDF: a title page naming the language, then a page per job. */
    private static byte[] manual(String language, String name) {
        String[][] pages = {
                {"Scanner manual", "Language: " + name + " (" + language + ")"},
                {"Loading a check-in", "Scan the check-in link; the scanner downloads its tickets."},
                {"Scanning tickets", "Point the camera at a ticket code and read the result banner."},
        };
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.length; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.length + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages.length; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            String content = "BT /F1 24 Tf 72 760 Td (" + pdfText(pages[i][0]) + ") Tj /F1 12 Tf 0 -36 Td ("
                    + pdfText(pages[i][1]) + ") Tj 0 -24 Td (Page " + (i + 1) + " of " + pages.length + ") Tj ET";
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String text) {
        return text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    // ---- Firebase's REST protocol

    @SuppressWarnings("unchecked")
    private static void db(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring("/db/".length());
        // Query parameters such as auth and shallow are never read, so no token or security rule
        // is checked. Firebase applies the database's rules to every REST request, and with
        // shallow=true it returns true for each child instead of the whole value.
        Map<String, List<String>> query = query(exchange);
        if (path.equals(".ondisconnect") && method.equals("PUT")) {
            Map<String, Object> writes = (Map<String, Object>) GSON.fromJson(body(exchange), Object.class);
            send(exchange, setOnDisconnect(first(query, "session"), writes) ? 200 : 404, "null");
            return;
        }
        if (!path.endsWith(".json")) throw new IllegalArgumentException("Paths end in .json");
        path = join(path.substring(0, path.length() - ".json".length()));
        String accept = exchange.getRequestHeaders().getFirst("Accept");
        switch (method) {
            case "GET":
                if (accept != null && accept.contains("text/event-stream")) stream(exchange, path, first(query, "session"));
                else send(exchange, 200, GSON.toJson(coerce(select(path, query))));
                return;
            case "PUT":
                Object value = normalize(GSON.fromJson(body(exchange), Object.class));
                write(path, Collections.singletonMap("", value), false);
                send(exchange, 200, GSON.toJson(coerce(value)));
                return;
            case "PATCH":
                Map<String, Object> update = (Map<String, Object>) GSON.fromJson(body(exchange), Object.class);
                write(path, update, true);
                send(exchange, 200, GSON.toJson(update));
                return;
            case "POST":
                String key = pushKey();
                write(join(path + "/" + key), Collections.singletonMap("", normalize(GSON.fromJson(body(exchange), Object.class))), false);
                send(exchange, 200, GSON.toJson(Collections.singletonMap("name", key)));
                return;
            case "DELETE":
                write(path, Collections.singletonMap("", null), false);
                send(exchange, 200, "null");
                return;
            default:
                send(exchange, 405, null);
        }
    }

    /** The value at path, or with orderBy="$key" its children from startAt on, at most limitToFirst of them. */
    private static synchronized Object select(String path, Map<String, List<String>> query) {
        Object value = read("db/" + path);
        String orderBy = first(query, "orderBy");
        if (orderBy == null) return value;
        if (!"$key".equals(GSON.fromJson(orderBy, Object.class))) throw new IllegalArgumentException("Only orderBy=\"$key\" is supported");
        String startAt = first(query, "startAt") == null ? null : (String) GSON.fromJson(first(query, "startAt"), Object.class);
        String limit = first(query, "limitToFirst");
        List<String> keys = new ArrayList<>(children(value).keySet());
        keys.sort(BackendServer::compareKeys);
        Map<String, Object> result = new LinkedHashMap<>();
        for (String key : keys) {
            if (limit != null && result.size() >= Integer.parseInt(limit)) break;
            if (startAt == null || compareKeys(key, startAt) >= 0) result.put(key, children(value).get(key));
        }
        return result.isEmpty() ? null : result;
    }

    /**
     * Applies {relative path: value} at path (a patch, or a put when false) and tells each stream
     * what changed under its path.
     */
    private static synchronized void write(String path, Map<String, Object> values, boolean patch) {
        // Keys are stored as given, and a {".sv": "timestamp"} value is kept as a plain map.
        // Firebase rejects keys containing ".", "$", "#", "[" or "]", and replaces that server
        // value with the server's time in milliseconds.
        Map<String, Object> data = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = normalize(entry.getValue());
            tree = set(tree, join("db/" + path + "/" + entry.getKey()), value);
            data.put(entry.getKey(), coerce(value));
        }
        for (Session session : sessions) {
            if (contains(session.path, path)) {
                String relative = "/" + (path.equals(session.path) ? "" : path.substring(session.path.isEmpty() ? 0 : session.path.length() + 1));
                session.events.add(patch ? event("patch", relative, data) : event("put", relative, data.get("")));
            } else if (contains(path, session.path)) {
                session.events.add(event("put", "/", coerce(read("db/" + session.path))));
            }
        }
    }

    private static void stream(HttpExchange exchange, String path, String id) {
        Session session = new Session(id, path);
        synchronized (BackendServer.class) {
            sessions.add(session);
            session.events.add(event("put", "/", coerce(read("db/" + path))));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            while (true) {
                // Only put, patch and keep-alive events are ever sent, whereas a Firebase stream
                // can also end with cancel or auth_revoked.
                String event = session.events.poll(2, TimeUnit.SECONDS);
                out.write((event != null ? event : "event: keep-alive\ndata: null\n\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the client has gone
        } finally {
            ended(session);
        }
    }

    private static synchronized boolean setOnDisconnect(String id, Map<String, Object> writes) {
        for (Session session : sessions) {
            if (session.id != null && session.id.equals(id)) {
                session.onDisconnect = writes;
                return true;
            }
        }
        return false;
    }

    private static synchronized void ended(Session session) {
        if (!sessions.remove(session)) return;
        for (Map.Entry<String, Object> entry : session.onDisconnect.entrySet()) {
            write(join(entry.getKey()), Collections.singletonMap("", entry.getValue()), false);
        }
    }

    private static String event(String name, String path, Object data) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("path", path);
        message.put("data", data);
        return "event: " + name + "\ndata: " + GSON.toJson(message) + "\n\n";
    }

    private static final class Session {
        final String id;
        final String path;
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        Map<String, Object> onDisconnect = Collections.emptyMap();

        Session(String id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    // ---- the tree: maps (never empty), strings, longs, doubles, booleans

    private static Object read(String path) {
        return get(tree, path);
    }

    @SuppressWarnings("unchecked")
    private static Object get(Object node, String path) {
        for (String segment : join(path).split("/")) {
            if (segment.isEmpty()) continue;
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(segment);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    private static Object set(Object node, String path, Object value) {
        return set(node, path.isEmpty() ? new String[0] : path.split("/"), 0, value);
    }

    private static Object set(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) return value;
        Map<String, Object> map = new LinkedHashMap<>(children(node));
        Object child = set(map.get(segments[index]), segments, index + 1, value);
        if (child == null) map.remove(segments[index]);
        else map.put(segments[index], child);
        return map.isEmpty() ? null : map;
    }

    /** Arrays become maps keyed by index, integral numbers longs, and empty maps nothing. */
    @SuppressWarnings("unchecked")
    private static Object normalize(Object value) {
        if (value instanceof Double) return (Double) value == Math.rint((Double) value) ? (Object) ((Double) value).longValue() : value;
        if (value instanceof Number) return ((Number) value).longValue();
        if (!(value instanceof Map) && !(value instanceof Collection)) return value;
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) map.put(entry.getKey(), child);
            }
        } else {
            int index = 0;
            for (Object item : (Collection<Object>) value) {
                Object child = normalize(item);
                if (child != null) map.put(String.valueOf(index), child);
                index++;
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** Firebase's array rule on output: keys 0..n with more than half of them present give an array. */
    private static Object coerce(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> map = children(value);
        int max = -1;
        for (String key : map.keySet()) {
            Integer index = intKey(key);
            max = index == null || index < 0 || max == -2 ? -2 : Math.max(max, index);
        }
        if (max >= 0 && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> entry : map.entrySet()) list.set(Integer.parseInt(entry.getKey()), coerce(entry.getValue()));
            return list;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) result.put(entry.getKey(), coerce(entry.getValue()));
        return result;
    }

    /** Keys that are 32-bit integers come first, by number; the rest follow as strings. */
    private static int compareKeys(String a, String b) {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    private static String join(String path) {
        StringBuilder result = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            if (result.length() > 0) result.append('/');
            result.append(segment);
        }
        return result.toString();
    }

    private static boolean contains(String parent, String path) {
        return parent.isEmpty() || path.equals(parent) || path.startsWith(parent + "/");
    }

    /** 20 characters: the time in 8, then 12 random ones, so keys sort by creation time. */
    private static String pushKey() {
        char[] key = new char[20];
        long now = System.currentTimeMillis();
        for (int i = 7; i >= 0; i--, now >>>= 6) key[i] = PUSH_CHARS.charAt((int) (now & 63));
        for (int i = 8; i < 20; i++) key[i] = PUSH_CHARS.charAt(RANDOM.nextInt(64));
        return new String(key);
    }

    // ---- HTTP

    private static Map<String, List<String>> query(HttpExchange exchange) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.computeIfAbsent(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null ? null : values.get(0);
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** 200 with the value as JSON, or 404 when there is none. */
    private static void reply(HttpExchange exchange, Object value) throws IOException {
        if (value == null) send(exchange, 404, GSON.toJson(Collections.singletonMap("status", 404)));
        else send(exchange, 200, GSON.toJson(coerce(value)));
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
