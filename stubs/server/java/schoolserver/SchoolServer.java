/*
 * Stand-in for the school's REST server (https://api.school-portal.example/), which can't be had
 * here. A small HTTP server on this machine that answers the routes of RestClient.ServiceInterface
 * from the data files in stubs/server/data, for the student whose app key is sent.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=schoolserver.SchoolServer [-Dexec.args=8080]
 * then run the app with -Dschool.server.url=http://localhost:8080/
 */
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SchoolServer {

    /** One route of the server, named by its r value (decoded, without a leading slash). */
    public interface Route {
        void handle(Request request) throws IOException;
    }

    public static final File DATA_DIR = new File("stubs/server/data");

    private final Map<String, JsonElement> data = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> openRoutes = new HashMap<>();
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    private HttpServer http;
    private String baseUrl;

    public SchoolServer() throws IOException {
        this(DATA_DIR);
    }

    /** Loads every *.json file of dataDir under its base name, e.g. students.json as "students". */
    public SchoolServer(File dataDir) throws IOException {
        File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) throw new IOException("No data folder " + dataDir.getAbsolutePath());
        for (File file : files) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                data.put(file.getName().replace(".json", ""), new JsonParser().parse(reader));
            }
        }
        Routes.register(this);
    }

    /** Adds a route that needs the Authorization: Bearer key of a logged-in student. */
    public void route(String r, Route route) {
        routes.put(r, route);
    }

    /** Adds a route that anyone may call (login, files). */
    public void openRoute(String r, Route route) {
        openRoutes.put(r, route);
    }

    public JsonElement data(String name) {
        return data.get(name);
    }

    /** The student with that regid in students.json, or null. */
    public JsonObject student(String regid) {
        for (JsonElement element : data("students").getAsJsonArray()) {
            if (element.getAsJsonObject().get("regid").getAsString().equals(regid)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Issues a new app key for the student. */
    public String issueKey(String regid) {
        String key = UUID.randomUUID().toString().replace("-", "");
        keys.put(key, regid);
        return key;
    }

    /** Revokes every key of the student, on every device. */
    public void revokeKeys(String regid) {
        keys.values().removeIf(regid::equals);
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Starts on the loopback address; port 0 takes a free port. Returns the base URL. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        baseUrl = "http://localhost:" + http.getAddress().getPort() + "/";
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(this, exchange);
            String r = request.param("r");
            Route open = openRoutes.get(r);
            Route route = routes.get(r);
            if (open != null) {
                open.handle(request);
            } else if (route == null) {
                request.send(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else if (request.regid == null) {
                request.send(401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            } else {
                route.handle(request);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    /** One call: its query, body and student, and the ways to answer it. */
    public static class Request {
        public final SchoolServer server;
        public final HttpExchange exchange;
        public final Map<String, String> query = new LinkedHashMap<>();
        /** The student of the bearer key, or null when the key is missing or unknown. */
        public final String regid;
        private JsonObject body;

        Request(SchoolServer server, HttpExchange exchange) {
            this.server = server;
            this.exchange = exchange;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                    query.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            String r = query.getOrDefault("r", "");
            query.put("r", r.startsWith("/") ? r.substring(1) : r);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            regid = auth != null && auth.startsWith("Bearer ") ? server.keys.get(auth.substring(7)) : null;
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }

        /** A query parameter, or "" when absent. */
        public String param(String name) {
            return query.getOrDefault(name, "");
        }

        /** The JSON body of a POST, or an empty object. */
        public JsonObject body() throws IOException {
            if (body == null) {
                try (InputStream in = exchange.getRequestBody()) {
                    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    body = text.isBlank() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
                }
            }
            return body;
        }

        /** This student's part of a data file keyed by regid, e.g. dataFor("homework"). */
        public JsonElement dataFor(String name) {
            return server.data(name).getAsJsonObject().get(regid);
        }

        /** An absolute URL on this server for route r with the given parameters (name, value, ...). */
        public String url(String r, String... params) {
            StringBuilder url = new StringBuilder(server.baseUrl).append("index.php?r=").append(r);
            for (int i = 0; i + 1 < params.length; i += 2) {
                url.append('&').append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
            }
            return url.toString();
        }

        /**
         * Page "page" (1 when absent) of items, size to a page. Returns that page's items; next
         * is set to the absolute URL of the next page with the same query, or "" on the last.
         */
        public JsonArray page(JsonArray items, int size, String[] next) {
            int page = param("page").isEmpty() ? 1 : Integer.parseInt(param("page"));
            JsonArray slice = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
                slice.add(items.get(i));
            }
            if (page * size < items.size()) {
                StringBuilder url = new StringBuilder(server.baseUrl).append("index.php?");
                Map<String, String> nextQuery = new LinkedHashMap<>(query);
                nextQuery.put("page", String.valueOf(page + 1));
                String sep = "";
                for (Map.Entry<String, String> entry : nextQuery.entrySet()) {
                    url.append(sep).append(entry.getKey()).append('=')
                            .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
                    sep = "&";
                }
                next[0] = url.toString();
            } else {
                next[0] = "";
            }
            return slice;
        }

        /** Answers FLAG true with VIEW. */
        public void ok(JsonElement view) throws IOException {
            JsonObject reply = new JsonObject();
            reply.addProperty("FLAG", true);
            reply.add("VIEW", view);
            json(reply);
        }

        /** Answers FLAG false with MESSAGE. */
        public void fail(String message) throws IOException {
            JsonObject reply = new JsonObject();
            reply.addProperty("FLAG", false);
            reply.addProperty("MESSAGE", message);
            json(reply);
        }

        public void json(JsonElement reply) throws IOException {
            send(200, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
        }

        public void send(int code, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        SchoolServer server = new SchoolServer();
        String url = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("School server at " + url + " (run the app with -Dschool.server.url=" + url + ")");
    }
}
