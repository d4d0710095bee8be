// Stand-in for the shop's backend (backend.example/agozalik/*.php), which can't be had here.
// It serves the app's two calls from a data file of services (id, name, whole-number price,
// tab-separated) and keeps the posted orders in memory. Run: java stubs/Backend.java <port> [services file]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend {
    public record Order(String id, String date, String time, List<String> servicesid, String total) {}

    public final List<Order> orders = new ArrayList<>();
    public final HttpServer server;
    private final Path services;

    public Backend(int port, Path services) throws IOException {
        this.services = services;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/agozalik/GetServices.php", ex -> answer(ex, getServices()));
        server.createContext("/agozalik/PostOrder.php", ex -> answer(ex, postOrder(query(ex))));
        server.start();
    }

    private List<String[]> rows() throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(services)) {
            if (!line.isBlank()) rows.add(line.split("\t"));
        }
        return rows;
    }

    private String getServices() throws IOException {
        StringBuilder json = new StringBuilder();
        for (String[] row : rows()) {
            json.append(json.length() == 0 ? "" : ",").append("{\"services_id_pk\":").append(row[0])
                .append(",\"services_Name\":\"").append(row[1].replace("\\", "\\\\").replace("\"", "\\\""))
                .append("\",\"services_price\":").append(row[2]).append('}');
        }
        return "{\"success\":[" + json + "]}";
    }

    private synchronized String postOrder(Map<String, String> q) throws IOException {
        List<String> known = new ArrayList<>();
        for (String[] row : rows()) known.add(row[0]);
        List<String> ids = new ArrayList<>();
        for (String id : q.getOrDefault("servicesid", "").split(",")) {
            if (known.contains(id)) ids.add(id);
        }
        if (q.getOrDefault("date", "").isEmpty() || q.getOrDefault("time", "").isEmpty() || ids.isEmpty()) {
            return "{\"success\":0}";
        }
        orders.add(new Order(q.get("id"), q.get("date"), q.get("time"), ids, q.get("total")));
        return "{\"success\":1}";
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/services.txt");
        System.out.println("Backend stand-in on 127.0.0.1:" + new Backend(Integer.parseInt(args[0]), file).server.getAddress().getPort());
    }
}
