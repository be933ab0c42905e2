package cn.aldenix.nsfwptapp.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: an HTTP server on a free loopback port. Its state is seeded from the
 * data files under stubs/server/data and changed by the calls; every answer is computed from the request
 * and that state, wrapped in the app's envelope {resultCode, resultMsg, resultData}.
 */
public class BackendServer {
    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Map<String, JsonObject> data = new HashMap<>();
    private final Gson gson = new Gson();

    public interface Route {
        Object handle(Call call) throws ApiError;
    }

    /** A failure the server answers with its own code and message. */
    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its form and query parameters. */
    public class Call {
        public final Map<String, String> params;

        Call(Map<String, String> params) {
            this.params = params;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The user whose token the request carries. */
        public JsonObject user() throws ApiError {
            String token = param("token");
            if (token != null && !token.isEmpty()) {
                for (JsonElement e : data("users").getAsJsonArray("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (u.has("token") && token.equals(u.get("token").getAsString())) {
                        return u;
                    }
                }
            }
            throw new ApiError(401, "请先登录");
        }
    }

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(executor);
    }

    /** Starts a server on a free port with every area's endpoints. */
    public static BackendServer start() throws IOException {
        BackendServer s = new BackendServer();
        TaxpayerRoutes.register(s);
        LoanRoutes.register(s);
        UserRoutes.register(s);
        WebRoutes.register(s);
        AppRoutes.register(s);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The state of one data file, loaded once; callers change it in place. */
    public synchronized JsonObject data(String name) {
        JsonObject state = data.get(name);
        if (state == null) {
            InputStream in = BackendServer.class.getResourceAsStream("/data/" + name + ".json");
            if (in == null) {
                throw new IllegalStateException("no data file " + name);
            }
            state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            data.put(name, state);
        }
        return state;
    }

    public void route(String path, final Route route) {
        http.createContext(path, exchange -> {
            JsonObject envelope = new JsonObject();
            try {
                Object result;
                synchronized (BackendServer.this) {
                    result = route.handle(new Call(params(exchange)));
                }
                envelope.addProperty("resultCode", 0);
                envelope.addProperty("resultMsg", "成功");
                envelope.add("resultData", result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result));
            } catch (ApiError e) {
                envelope.addProperty("resultCode", e.code);
                envelope.addProperty("resultMsg", e.getMessage());
            } catch (RuntimeException e) {
                envelope.addProperty("resultCode", 500);
                envelope.addProperty("resultMsg", "服务器错误：" + e);
            }
            send(exchange, "application/json;charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    /** A page the app opens in its web screen. */
    public void page(String path, String html) {
        bytes(path, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Any other file, e.g. an image. */
    public void bytes(String path, String type, byte[] body) {
        http.createContext(path, exchange -> send(exchange, type, body));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        parse(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The element of an array whose field equals the value, or null. */
    public static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && value != null && value.equals(o.get(field).getAsString())) {
                return o;
            }
        }
        return null;
    }
}
