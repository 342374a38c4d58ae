package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the shop's order API, which can't be had here: a small working server on the JDK's
 * HttpServer, written from the app's calls alone. It keeps the orders and the admin's token of
 * stubs/orders.json in memory, serves the item images in stubs/images under IMAGE_URL's path, and
 * points URLs at itself through the system properties "root_url" and "image_url".
 */
public class OrderApi {
    private static final String API = "/api/v1/";
    private static final String IMAGES = "/assets/products/original/";
    private static HttpServer server;
    private static JSONObject data;

    /** Starts the one stand-in on a free loopback port, unless it runs already. */
    public static synchronized void start() throws IOException, JSONException {
        if (server != null) {
            return;
        }
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(API, OrderApi::api);
        server.createContext(IMAGES, OrderApi::image);
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("root_url", host + API);
        System.setProperty("image_url", host + IMAGES);
    }

    /** Loads the orders again from the data file, undoing every change. */
    public static synchronized void reset() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/orders.json")), StandardCharsets.UTF_8));
    }

    public static synchronized String token() throws JSONException {
        return data.getString("token");
    }

    private static synchronized void api(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(API.length()).split("/", 2);
        String id = path.length > 1 ? path[1] : form(exchange).get("order_id");
        int code = 200;
        JSONObject reply = new JSONObject();
        try {
            JSONObject order = id == null ? null : data.getJSONObject("orders").optJSONObject(id);
            String status = order == null ? "" : order.getString("status");
            if (!data.getString("token").equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                code = 401;
                reply.put("message", "Unauthenticated.");
            } else if (path[0].equals("reject_order")) {
                boolean open = order != null && !status.equals("Order Delivered") && !status.equals("Order Cancelled");
                if (open) {
                    order.put("status", "Order Cancelled");
                }
                reply.put("status", open);
            } else if (order == null) {
                code = 404;
                reply.put("message", "No order " + id);
            } else if (path[0].equals("orders") && exchange.getRequestMethod().equals("GET")) {
                reply.put("data", order);
            } else if (path[0].equals("orderReady")) {
                order.put("status", "Order Ready");
                reply.put("message", "Order " + order.getString("order_no") + " is ready to take");
            } else if (path[0].equals("dispatchOrder")) {
                order.put("status", "Order Dispatched");
                reply.put("message", "Order " + order.getString("order_no") + " dispatched");
            } else {
                code = 404;
                reply.put("message", "No such endpoint");
            }
        } catch (JSONException e) {
            code = 500;
        }
        send(exchange, code, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void image(HttpExchange exchange) throws IOException {
        Path file = Paths.get("stubs/images").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
        if (Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
