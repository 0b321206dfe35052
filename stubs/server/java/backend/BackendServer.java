// Stand-in for the app's backend server (not part of this tree): a small HTTP server on the JDK's
// com.sun.net.httpserver that answers the endpoints of manager/ServiceEndPoint from
// stubs/server/data.json, in the JSON the app's ResultDto and SearchResultDto read. It keeps the
// registered device tokens, the used product codes and the agents' updated locations in memory,
// and serves the images the data names from stubs/server/images/.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BackendServer {

    private static final String DATA = "stubs/server/data.json";
    private static final String IMAGES = "stubs/server/images";

    private final HttpServer server;
    private final JsonObject data;
    private final Set<String> tokens = new HashSet<>();

    private BackendServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /**
     * Starts the server on port (0 picks a free one); image names in the data become
     * http://localhost:PORT/images/NAME.
     */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        String json = new String(Files.readAllBytes(new File(DATA).toPath()), StandardCharsets.UTF_8);
        JsonObject data = JsonParser.parseString(json).getAsJsonObject();
        expandImages(data, "http://localhost:" + http.getAddress().getPort() + "/images/");

        final BackendServer backend = new BackendServer(http, data);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.handle(exchange);
            }
        });
        http.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(8089);
        System.out.println("Backend stand-in on http://localhost:8089/");
    }

    /**
     * Turns every non-empty "...thumbnail" string that is not already a URL into an image URL.
     */
    private static void expandImages(JsonElement e, String base) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) expandImages(item, base);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (entry.getKey().toLowerCase().endsWith("thumbnail") && v.isJsonPrimitive()
                        && !v.getAsString().isEmpty() && !v.getAsString().contains("://")) {
                    entry.setValue(new JsonPrimitive(base + v.getAsString()));
                } else {
                    expandImages(v, base);
                }
            }
        }
    }

    // One request at a time (the server has no executor of its own), so the state needs no locks.
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            File file = new File(IMAGES, new File(path).getName());
            if (file.isFile()) {
                send(ex, "image/png", Files.readAllBytes(file.toPath()));
            } else {
                send404(ex);
            }
            return;
        }
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        JsonObject body = ex.getRequestMethod().equals("POST") ? readBody(ex) : null;
        JsonObject answer;
        switch (path) {
            case "/api/profile":
                answer = answer("200", "Success", data.get("profile"));
                break;
            case "/api/reviews":
            case "/api/news":
            case "/api/agents":
                answer = page(data.getAsJsonArray(path.substring("/api/".length())),
                        toInt(query.get("page")), toInt(query.get("pageSize")));
                break;
            case "/api/device/register":
                tokens.add(text(body, "deviceToken"));
                answer = answer("200", "Registered", new JsonPrimitive(true));
                break;
            case "/api/device/unregister":
                answer = tokens.remove(text(body, "deviceToken"))
                        ? answer("200", "Unregistered", new JsonPrimitive(true))
                        : answer("204", "Unknown device token", new JsonPrimitive(false));
                break;
            case "/api/notification/read":
                answer = tokens.contains(text(body, "deviceToken"))
                        ? answer("200", "Read", new JsonPrimitive(true))
                        : answer("204", "Unknown device token", new JsonPrimitive(false));
                break;
            case "/api/scan/dealer":
                answer = checkDealer(body);
                break;
            case "/api/scan/location":
                answer = updateLocation(body);
                break;
            case "/api/scan/product":
                answer = checkProduct(body);
                break;
            default:
                send404(ex);
                return;
        }
        send(ex, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Page numbers start at 1; page 0 or size 0 gives every item.
     */
    private JsonObject page(JsonArray all, int page, int pageSize) {
        JsonArray items = new JsonArray();
        int from = page < 1 || pageSize < 1 ? 0 : (page - 1) * pageSize;
        int to = page < 1 || pageSize < 1 ? all.size() : Math.min(all.size(), from + pageSize);
        for (int i = from; i < to; i++) items.add(all.get(i));
        JsonObject answer = answer("200", "Success", items);
        answer.addProperty("total", items.size());
        answer.addProperty("totalAll", all.size());
        answer.addProperty("totalAdminAll", all.size());
        return answer;
    }

    private JsonObject checkDealer(JsonObject body) {
        JsonObject dealer = find("dealers", text(body, "code"));
        return dealer != null
                ? answer("200", "Authorized dealer", verify(body))
                : answer("204", "Unknown dealer", verify(body));
    }

    private JsonObject updateLocation(JsonObject body) {
        JsonObject agent = find("agents", text(body, "code"));
        if (agent == null) {
            return answer("204", "Unknown agent", verify(body));
        }
        if (text(body, "latitude") == null || text(body, "longitude") == null) {
            return answer("400", "No location given", verify(body));
        }
        agent.addProperty("latitude", text(body, "latitude"));
        agent.addProperty("longtitude", text(body, "longitude"));
        agent.addProperty("address", text(body, "address"));
        return answer("200", "Location updated", verify(body));
    }

    /**
     * 204 unknown, 206 suspended, 205 already used (with who and when), otherwise the code is
     * marked used now and answers 2002 when it carries a reward, else 200.
     */
    private JsonObject checkProduct(JsonObject body) {
        JsonObject product = find("products", text(body, "code"));
        JsonObject result = verify(body);
        if (product == null) {
            return answer("204", "Unknown code", result);
        }
        if (product.has("suspended") && product.get("suspended").getAsBoolean()) {
            return answer("206", "Code suspended", result);
        }
        if (product.has("usedDate")) {
            result.add("usedDate", product.get("usedDate"));
            result.add("mobileDisplay", product.get("mobileDisplay"));
            return answer("205", "Code already used", result);
        }
        product.add("usedDate", new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        product.add("mobileDisplay", result.get("mobileDisplay"));
        result.add("usedDate", product.get("usedDate"));
        if (product.has("rewardName")) {
            result.add("rewardName", product.get("rewardName"));
            result.add("rewardThumbnail", product.get("rewardThumbnail"));
            return answer("2002", "Genuine product with a reward", result);
        }
        return answer("200", "Genuine product", result);
    }

    /**
     * The VerifyMapper fields the request itself gives.
     */
    private static JsonObject verify(JsonObject body) {
        JsonObject v = new JsonObject();
        v.addProperty("code", text(body, "code"));
        v.addProperty("mobileNumber", text(body, "mobileNumber"));
        v.addProperty("countryCode", text(body, "countryCode"));
        v.addProperty("mobileDisplay", text(body, "countryCode") + " " + text(body, "mobileNumber"));
        return v;
    }

    private JsonObject find(String list, String code) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject answer(String code, String message, JsonElement result) {
        JsonObject a = new JsonObject();
        a.addProperty("messageCode", code);
        a.addProperty("message", message);
        a.addProperty("requstTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        a.add("result", result);
        a.addProperty("total", 0);
        a.addProperty("totalAll", 0);
        a.addProperty("totalAdminAll", 0);
        return a;
    }

    private static String text(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key) instanceof JsonNull ? null : o.get(key).getAsString();
    }

    private static int toInt(String s) {
        return s == null ? 0 : Integer.parseInt(s);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return map;
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        return text.isEmpty() ? null : JsonParser.parseString(text).getAsJsonObject();
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void send404(HttpExchange ex) throws IOException {
        ex.sendResponseHeaders(404, -1);
        ex.close();
    }
}
