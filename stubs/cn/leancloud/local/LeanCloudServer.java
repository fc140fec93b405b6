// Stand-in for the LeanCloud storage server (not reachable here): answers the REST calls storage-core 8.1.4 makes for LCObject save and LCQuery find/get (/1.1/classes/...), objects kept in memory, bound to 127.0.0.1.
package cn.leancloud.local;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class LeanCloudServer {
    private final Map<String, Map<String, JsonObject>> classes = new ConcurrentHashMap<>();
    private final HttpServer server;
    private long nextId = System.currentTimeMillis();

    private LeanCloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/1.1/classes/", ex -> {
            try {
                handle(ex);
            } catch (RuntimeException e) {
                reply(ex, 400, error(107, String.valueOf(e.getMessage())));
            }
        });
        server.start();
    }

    /** Starts the server on the port of serverUrl (the app's LeanCloud server URL, e.g. http://127.0.0.1:3999). */
    public static LeanCloudServer start(String serverUrl) throws IOException {
        return new LeanCloudServer(URI.create(serverUrl).getPort());
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "http://127.0.0.1:3999");
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring("/1.1/classes/".length()).split("/");
        Map<String, JsonObject> table = classes.computeIfAbsent(path[0], k -> new ConcurrentHashMap<>());
        String method = ex.getRequestMethod();
        if (method.equals("GET") && path.length == 1) {
            reply(ex, 200, query(table, params(ex.getRequestURI().getRawQuery())));
            return;
        }
        JsonObject obj = path.length > 1 ? table.get(path[1]) : null;
        if (path.length > 1 && obj == null) {
            reply(ex, 404, error(101, "Object not found."));
            return;
        }
        JsonObject result = new JsonObject();
        if (method.equals("GET")) {
            result = obj;
        } else if (method.equals("POST") || method.equals("PUT")) {
            JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String now = iso(new Date());
            synchronized (this) {
                if (obj == null) {
                    obj = new JsonObject();
                    obj.addProperty("objectId", Long.toHexString(nextId++));
                    obj.addProperty("createdAt", now);
                    table.put(obj.get("objectId").getAsString(), obj);
                    result.add("createdAt", obj.get("createdAt"));
                } else {
                    result.addProperty("updatedAt", now);
                }
                obj.addProperty("updatedAt", now);
                for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                    JsonElement v = e.getValue();
                    if (v.isJsonObject() && v.getAsJsonObject().has("__op")) {
                        JsonObject op = v.getAsJsonObject();
                        if (!op.get("__op").getAsString().equals("Increment")) throw new IllegalArgumentException("unsupported op " + op);
                        JsonElement old = obj.get(e.getKey());
                        v = new JsonPrimitive((old == null ? 0 : old.getAsLong()) + op.get("amount").getAsLong());
                    }
                    obj.add(e.getKey(), v);
                }
            }
            result.add("objectId", obj.get("objectId"));
        } else {
            reply(ex, 405, error(107, "unsupported " + method));
            return;
        }
        reply(ex, method.equals("POST") ? 201 : 200, result);
    }

    private JsonObject query(Map<String, JsonObject> table, Map<String, String> params) {
        JsonObject where = JsonParser.parseString(params.getOrDefault("where", "{}")).getAsJsonObject();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : table.values()) if (matches(o, where)) found.add(o);
        if (params.containsKey("order")) {
            Comparator<JsonObject> order = null;
            for (String key : params.get("order").split(",")) {
                boolean desc = key.startsWith("-");
                String k = desc ? key.substring(1) : key;
                Comparator<JsonObject> c = (a, b) -> compare(plain(a.get(k)), plain(b.get(k)));
                if (desc) c = c.reversed();
                order = order == null ? c : order.thenComparing(c);
            }
            found.sort(order);
        }
        int skip = Integer.parseInt(params.getOrDefault("skip", "0"));
        int limit = Integer.parseInt(params.getOrDefault("limit", "100"));
        JsonArray results = new JsonArray();
        for (int i = skip; i < found.size() && i < skip + limit; i++) results.add(found.get(i));
        JsonObject r = new JsonObject();
        r.add("results", results);
        return r;
    }

    private boolean matches(JsonObject o, JsonObject where) {
        for (Map.Entry<String, JsonElement> e : where.entrySet()) {
            String key = e.getKey();
            JsonElement cond = e.getValue();
            if (key.equals("$and") || key.equals("$or")) {
                boolean and = key.equals("$and"), any = false, all = true;
                for (JsonElement sub : cond.getAsJsonArray()) {
                    boolean m = matches(o, sub.getAsJsonObject());
                    any |= m;
                    all &= m;
                }
                if (and ? !all : !any) return false;
                continue;
            }
            JsonElement value = plain(o.get(key));
            if (cond.isJsonObject() && !cond.getAsJsonObject().has("__type")) {
                for (Map.Entry<String, JsonElement> c : cond.getAsJsonObject().entrySet()) {
                    JsonElement arg = plain(c.getValue());
                    boolean ok;
                    switch (c.getKey()) {
                        case "$ne": ok = !arg.equals(value); break;
                        case "$regex": ok = value != null && Pattern.compile(arg.getAsString()).matcher(value.getAsString()).find(); break;
                        case "$lt": ok = value != null && compare(value, arg) < 0; break;
                        case "$lte": ok = value != null && compare(value, arg) <= 0; break;
                        case "$gt": ok = value != null && compare(value, arg) > 0; break;
                        case "$gte": ok = value != null && compare(value, arg) >= 0; break;
                        default: throw new IllegalArgumentException("unsupported condition " + c.getKey());
                    }
                    if (!ok) return false;
                }
            } else if (!plain(cond).equals(value)) {
                return false;
            }
        }
        return true;
    }

    // a {"__type":"Date","iso":...} value as its ISO string, which sorts like the date
    private static JsonElement plain(JsonElement v) {
        if (v != null && v.isJsonObject() && v.getAsJsonObject().has("iso")) return v.getAsJsonObject().get("iso");
        return v;
    }

    private static int compare(JsonElement a, JsonElement b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.isJsonPrimitive() && b.getAsJsonPrimitive().isNumber())
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        return a.getAsString().compareTo(b.getAsString());
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> m = new HashMap<>();
        if (rawQuery != null) for (String p : rawQuery.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static JsonObject error(int code, String msg) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("error", msg);
        return e;
    }

    private static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
