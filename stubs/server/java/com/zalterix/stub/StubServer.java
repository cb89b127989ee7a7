// Stand-in for the community's API server (the one outside part of the app): JDK HttpServer on 127.0.0.1,
// in-memory data seeded from seed.json beside it, one handler per endpoint that the app calls.
package com.zalterix.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final String SEED = "stubs/server/seed.json";
    static final ObjectMapper MAPPER = new ObjectMapper();

    public final ObjectNode data;
    final HttpServer server;
    final List<Route> routes = new ArrayList<>();

    public StubServer(int port) throws IOException {
        data = (ObjectNode) MAPPER.readTree(new File(SEED));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        new CommunityHandlers(this).register();
        new FeedHandlers(this).register();
        new ChatHandlers(this).register();
        new ItemHandlers(this).register();
        new WebHandlers(this).register();
        new YoutubeHandlers(this).register();
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    // an answer with an error status
    public static class ApiError extends Exception {
        final int status;
        final int code;

        public ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    // an answer that sends the client elsewhere
    public static class Redirect extends Exception {
        final String location;

        public Redirect(String location) {
            this.location = location;
        }
    }

    public static class Request {
        public final String uid;
        public final Matcher path;
        public final Map<String, String> query = new HashMap<>();
        public final JsonNode body;
        // the body as it came, for an upload
        public final byte[] raw;

        Request(String uid, Matcher path, String rawQuery, JsonNode body, byte[] raw) {
            this.uid = uid;
            this.path = path;
            this.body = body;
            this.raw = raw;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
        }

        // a parameter from the query or the JSON body
        public String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            JsonNode node = body == null ? null : body.get(name);
            return node == null || node.isNull() ? null : node.isValueNode() ? node.asText() : node.toString();
        }

        public int intParam(String name, int def) {
            String v = param(name);
            return v == null ? def : Integer.parseInt(v);
        }

        public JsonNode json(String name) throws IOException {
            JsonNode node = body == null ? null : body.get(name);
            if (node == null && query.containsKey(name)) {
                node = MAPPER.readTree(query.get(name));
            }
            return node;
        }

        static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String regex, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    public void route(String method, String regex, Handler handler) {
        routes.add(new Route(method, regex, handler));
    }

    void dispatch(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = answer(exchange);
        } catch (Redirect e) {
            exchange.getResponseHeaders().set("Location", e.location);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        } catch (ApiError e) {
            status = e.status;
            // "message" too, for the clients of the YouTube stand-in
            answer = status(e.code, e.getMessage()).put("message", e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = status(500, String.valueOf(e));
        }
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        if (answer instanceof Page) {
            bytes = ((Page) answer).bytes;
            type = ((Page) answer).type;
        } else {
            if (answer instanceof ObjectNode && !((ObjectNode) answer).has("api:statuscode")) {
                ((ObjectNode) answer).setAll(status(0, "OK"));
            }
            bytes = MAPPER.writeValueAsBytes(answer);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    Object answer(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        JsonNode body = raw.length == 0 || !"POST".equals(method) || !String.valueOf(type).startsWith("application/json")
                ? null : MAPPER.readTree(raw);
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (route.method.equals(method) && m.matches()) {
                synchronized (data) {
                    return route.handler.handle(new Request(exchange.getRequestHeaders().getFirst("X-Session-Uid"),
                            m, exchange.getRequestURI().getRawQuery(), body, raw));
                }
            }
        }
        throw new ApiError(404, 404, "no such endpoint: " + method + " " + path);
    }

    // a plain answer that is not JSON (web pages, pictures)
    public static class Page {
        final byte[] bytes;
        final String type;

        public Page(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    public static ObjectNode status(int code, String message) {
        ObjectNode node = MAPPER.createObjectNode();
        node.put("api:statuscode", code);
        node.put("api:message", message);
        node.put("api:timestamp", Instant.now().toString());
        return node;
    }

    public static ObjectNode object() {
        return MAPPER.createObjectNode();
    }

    // the objects of an array (from data) that pass the filter, one page of them
    public static ArrayNode page(Iterable<JsonNode> items, Request request, Filter filter) {
        int start = request.intParam("start", 0);
        int size = request.intParam("size", 25);
        String stop = request.param("stoptime");
        ArrayNode out = MAPPER.createArrayNode();
        int index = 0;
        for (JsonNode item : items) {
            if (!filter.accept(item)) {
                continue;
            }
            // what was made after the first page was served belongs to a later refresh
            if (stop != null && item.has("createdTime")
                    && Instant.parse(item.get("createdTime").asText()).isAfter(Instant.parse(stop))) {
                continue;
            }
            if (index >= start && out.size() < size) {
                out.add(item);
            }
            index++;
        }
        return out;
    }

    public interface Filter {
        boolean accept(JsonNode item);
    }

    public ArrayNode array(String name) {
        if (!data.has(name)) {
            data.putArray(name);
        }
        return (ArrayNode) data.get(name);
    }

    public ObjectNode find(String array, String idField, String id) throws ApiError {
        for (JsonNode n : array(array)) {
            if (id != null && id.equals(n.path(idField).asText())) {
                return (ObjectNode) n;
            }
        }
        throw new ApiError(404, 404, "no such " + idField + ": " + id);
    }
}
