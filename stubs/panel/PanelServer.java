/*
 * Stand-in for the panel server that the app registers with (not available here). It answers
 * POST or GET /panel2/updateTime.php?name=&mac=&com_id=[&fcm_token=|&fcm_fail_reason=]:
 * it records the device in DATA_DIR/devices.tsv (one line a MAC: mac, name, com_id, fcm_token,
 * fcm_fail_reason, time of the last call) and answers 200 when the MAC is listed in
 * DATA_DIR/enabled.txt (one MAC a line, edited by the admin), else 403. Other paths: 404.
 *
 * Run: java stubs/panel/PanelServer.java PORT DATA_DIR   (PORT 0: any free port)
 * It listens on 127.0.0.1 and prints "listening on 127.0.0.1:PORT".
 */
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
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanelServer {

    private static Path data;

    public static void main(String[] args) throws IOException {
        data = Paths.get(args[1]);
        Files.createDirectories(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", PanelServer::handle);
        server.start();
        System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        if (exchange.getRequestURI().getPath().equals("/panel2/updateTime.php")) {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String mac = query.getOrDefault("mac", "");
            record(mac, String.join("\t", mac, field(query, "name"), field(query, "com_id"),
                    field(query, "fcm_token"), field(query, "fcm_fail_reason"), LocalDateTime.now().toString()));
            status = lines("enabled.txt").stream().anyMatch(line -> line.trim().equalsIgnoreCase(mac)) ? 200 : 403;
        }
        byte[] body = (status == 200 ? "OK" : status == 403 ? "device not enabled" : "not found").getBytes(StandardCharsets.UTF_8);
        exchange.getRequestBody().readAllBytes();
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String field(Map<String, String> query, String name) {
        return query.getOrDefault(name, "").replaceAll("[\t\r\n]", " ");
    }

    // one line a device: the newest call replaces the MAC's earlier line
    private static void record(String mac, String line) throws IOException {
        List<String> devices = new ArrayList<>();
        for (String device : lines("devices.tsv")) {
            if (!device.startsWith(mac + "\t")) {
                devices.add(device);
            }
        }
        devices.add(line);
        Files.write(data.resolve("devices.tsv"), devices, StandardCharsets.UTF_8);
    }

    private static List<String> lines(String file) throws IOException {
        Path path = data.resolve(file);
        return Files.exists(path) ? Files.readAllLines(path, StandardCharsets.UTF_8) : new ArrayList<>();
    }
}
