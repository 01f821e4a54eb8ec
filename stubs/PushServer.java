package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the push server that RegPush and UnRegPush call
 * (https://push-server.example/apns.php?cmd=reg_server|reg_client|reg_mapping|unreg_mapping|unreg_client).
 * It keeps the registered devices (did), clients (token, appid) and mappings (token, did, appid),
 * and answers with the texts the app checks ("is OK", "Success to register"). The host of those
 * URLs does not exist: the stand-in serves as the JVM's HTTPS proxy on 127.0.0.1 (it answers
 * CONNECT and passes the tunnel to its HTTPS server), so the URLs stay. Its certificate, for
 * push-server.example, is made at start by the JDK's keytool, and the JVM's HTTPS connections
 * trust it (and only it) until stop.
 */
public class PushServer {
    public final Set<String> devices = ConcurrentHashMap.newKeySet();
    public final Set<String> clients = ConcurrentHashMap.newKeySet();
    public final Set<String> mappings = ConcurrentHashMap.newKeySet();
    /** The requests answered, each one over TLS. */
    public final AtomicInteger tlsRequests = new AtomicInteger();
    private final HttpsServer https;
    private final ServerSocket proxy;
    private final SSLSocketFactory previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    public PushServer() throws Exception {
        SSLContext tls = tls();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/apns.php", exchange -> {
            byte[] reply = answer(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
            tlsRequests.incrementAndGet();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        https.start();
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(this::accept, "PushServer proxy").start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    public void stop() throws IOException {
        proxy.close();
        https.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** Made once for all the stand-ins of this JVM. */
    private static SSLContext context;

    /** A key and self-signed certificate for push-server.example, trusted by the context made. */
    private static SSLContext tls() throws Exception {
        if (context != null) return context;
        File store = File.createTempFile("push-server", ".p12");
        store.delete();
        store.deleteOnExit();
        char[] password = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "push",
                "-keyalg", "RSA", "-dname", "CN=push-server.example", "-ext", "san=dns:push-server.example",
                "-validity", "2").inheritIO().start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context = tls;
    }

    /** Each connection to the proxy: a CONNECT is answered and its tunnel joined to the HTTPS server. */
    private void accept() {
        while (true) {
            try {
                Socket client = proxy.accept();
                new Thread(() -> tunnel(client)).start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            int b;
            while (head.indexOf("\r\n\r\n") < 0 && (b = in.read()) >= 0) head.append((char) b);
            if (!head.toString().startsWith("CONNECT ")) {
                client.close();
                return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Socket server = new Socket(https.getAddress().getAddress(), https.getAddress().getPort());
            new Thread(() -> copy(server, client)).start();
            copy(client, server);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Copies one way until either end closes, then closes both. */
    private static void copy(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException closed) {
        }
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
