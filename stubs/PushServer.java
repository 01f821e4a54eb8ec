package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the push server that RegPush and UnRegPush call
 * (http://push-server.example/apns.php?cmd=reg_server|reg_client|reg_mapping|unreg_mapping|unreg_client).
 * It keeps the registered devices (did), clients (token, appid) and mappings (token, did, appid),
 * and answers with the texts the app checks ("is OK", "Success to register"). The host of those
 * URLs does not exist: the stand-in serves as the JVM's HTTP proxy on 127.0.0.1, so the URLs stay.
 */
public class PushServer {
    public final Set<String> devices = ConcurrentHashMap.newKeySet();
    public final Set<String> clients = ConcurrentHashMap.newKeySet();
    public final Set<String> mappings = ConcurrentHashMap.newKeySet();
    private final HttpServer http;

    public PushServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/apns.php", exchange -> {
            byte[] reply = answer(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private String answer(Map<String, String> q) {
        String did = q.get("did"), client = q.get("token") + " " + q.get("appid"), mapping = client + " " + did;
        switch (String.valueOf(q.get("cmd"))) {
            case "reg_server":
                devices.add(did);
                return "Device " + did + " is OK";
            case "reg_client":
                clients.add(client);
                return "Success to register client";
            case "reg_mapping":
                if (!devices.contains(did) || !clients.contains(client)) return "Unknown device or client";
                mappings.add(mapping);
                return "Success to register mapping";
            case "unreg_mapping":
                return mappings.remove(mapping) ? "Unregister mapping is OK" : "No such mapping";
            case "unreg_client":
                mappings.removeIf(m -> m.startsWith(client + " "));
                return clients.remove(client) ? "Unregister client is OK" : "No such client";
            default:
                return "Unknown command";
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
