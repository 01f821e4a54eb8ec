package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the name server and the relay server of the remote-connection path: the servers
 * that RegisterTask, RegisterTaskCompatible (TCP, and UDP for GET UDPINFO) and RelayAgent talk to.
 * One port number serves both TCP and UDP on 127.0.0.1 only.
 *
 * State: the registered receivers (ID -> TCP address, UDP address; with a UDP address the
 * receiver is offered over UDP, otherwise over TCP) and the invited sessions (CONV -> receiver).
 * Requests end with a blank line, and so does every reply:
 *   GET SERVICE2 TID=id FROM ANDROID n  -> 200 OK / TID=id IP=a PORT=p PROTOCOL=TCP|UDP IIP=a IPORT=p
 *   GET MYIP                            -> 200 OK / the caller's address
 *   PREPARE PINHOLE TID=id IP=a PORT=p  -> 200 OK / EIP=a EPORT=p IPORT=p (the receiver's UDP address)
 *   INVITE PINSESS TID=id IP=a PORT=p IPORT=p -> 200 OK / CONV=n
 *   INVITE SESSION ID=me TID=id IP=a PORT=p PROTOCOL=UDP
 *                                       -> 102 TRYING / INVITE SESSION IP=a PORT=p PROTOCOL=UDP CONV=n
 *   INVITE RELAY ID=000 TID=id          -> 200 OK / RELAY=127.0.0.1 PORT=this port PROTOCOL=TCP CONV=n
 *   REQUEST RELAY CONV=n                -> 200 OK, then the connection is spliced to the receiver's
 *                                          TCP address
 * An unknown ID or CONV gets "404 NOT FOUND", anything else "400 BAD REQUEST". UDP datagram
 * "GET UDPINFO ID=..." -> "200 OK\nIP=a PORT=p\n" (the address the datagram came from).
 */
public class NameServerStub {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private final Map<String, InetSocketAddress[]> receivers = new ConcurrentHashMap<>();
    private final Map<Integer, String> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger nextConv = new AtomicInteger(1);
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private ServerSocket tcp;
    private DatagramSocket udp;

    /** Listens on 127.0.0.1:port (0: any free port) for TCP and UDP. */
    public NameServerStub start(int port) throws IOException {
        tcp = new ServerSocket(port, 16, LOOPBACK);
        udp = new DatagramSocket(new InetSocketAddress(LOOPBACK, tcp.getLocalPort()));
        daemon(this::acceptLoop);
        daemon(this::udpLoop);
        return this;
    }

    public int port() {
        return tcp.getLocalPort();
    }

    /** Registers a receiver; udp null offers it over TCP only. */
    public void register(String id, InetSocketAddress tcpAddress, InetSocketAddress udpAddress) {
        receivers.put(id, new InetSocketAddress[] {tcpAddress, udpAddress});
    }

    public void stop() {
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        udp.close();
        for (Socket s : open) close(s);
    }

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                Socket s = tcp.accept();
                if (open.size() >= 32) close(s);
                else {
                    open.add(s);
                    daemon(() -> serve(s));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void udpLoop() {
        byte[] b = new byte[256];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(b, b.length);
                udp.receive(p);
                if (!new String(b, 0, p.getLength(), StandardCharsets.US_ASCII).startsWith("GET UDPINFO")) continue;
                byte[] r = ("200 OK\nIP=" + p.getAddress().getHostAddress() + " PORT=" + p.getPort() + "\n").getBytes(StandardCharsets.US_ASCII);
                udp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String req;
            while ((req = readRequest(in)) != null) {
                Map<String, String> f = new HashMap<>();
                for (String t : req.split("[ \n]")) {
                    int eq = t.indexOf('=');
                    if (eq > 0) f.put(t.substring(0, eq), t.substring(eq + 1));
                }
                InetSocketAddress[] rx = f.containsKey("TID") ? receivers.get(f.get("TID")) : null;
                String reply;
                if (req.startsWith("GET MYIP")) {
                    reply = "200 OK\n" + s.getInetAddress().getHostAddress();
                } else if (req.startsWith("REQUEST RELAY")) {
                    String id = sessions.remove(parse(f.get("CONV")));
                    rx = id == null ? null : receivers.get(id);
                    if (rx == null) reply = "404 NOT FOUND";
                    else {
                        splice(s, rx[0]);
                        return;
                    }
                } else if (!req.matches("(GET SERVICE2|PREPARE PINHOLE|INVITE PINSESS|INVITE SESSION|INVITE RELAY) [^\n]*")) {
                    reply = "400 BAD REQUEST";
                } else if (rx == null || (rx[1] == null && req.matches("(PREPARE|INVITE) (PINHOLE|PINSESS|SESSION).*"))) {
                    reply = "404 NOT FOUND";
                } else if (req.startsWith("GET SERVICE2")) {
                    InetSocketAddress pub = rx[1] != null ? rx[1] : rx[0];
                    reply = "200 OK\nTID=" + f.get("TID") + " IP=" + ip(pub) + " PORT=" + pub.getPort()
                            + " PROTOCOL=" + (rx[1] != null ? "UDP" : "TCP") + " IIP=" + ip(rx[0]) + " IPORT=" + rx[0].getPort();
                } else if (req.startsWith("PREPARE PINHOLE")) {
                    reply = "200 OK\nEIP=" + ip(rx[1]) + " EPORT=" + rx[1].getPort() + " IPORT=" + rx[1].getPort();
                } else {
                    int conv = nextConv.getAndIncrement();
                    sessions.put(conv, f.get("TID"));
                    if (req.startsWith("INVITE PINSESS")) reply = "200 OK\nCONV=" + conv;
                    else if (req.startsWith("INVITE SESSION")) reply = "102 TRYING\nINVITE SESSION IP=" + ip(rx[1]) + " PORT=" + rx[1].getPort() + " PROTOCOL=UDP CONV=" + conv;
                    else reply = "200 OK\nRELAY=" + LOOPBACK.getHostAddress() + " PORT=" + port() + " PROTOCOL=TCP CONV=" + conv;
                }
                out.write((reply + "\n\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            open.remove(s);
            close(s);
        }
    }

    /** Connects to the receiver, answers 200 OK and copies bytes both ways until one side ends. */
    private void splice(Socket app, InetSocketAddress target) throws IOException {
        Socket rx = new Socket();
        open.add(rx);
        try {
            rx.connect(target, 5000);
        } catch (IOException e) {
            app.getOutputStream().write("503 UNREACHABLE\n\n".getBytes(StandardCharsets.US_ASCII));
            throw e;
        } finally {
            if (!rx.isConnected()) {
                open.remove(rx);
                close(rx);
            }
        }
        app.getOutputStream().write("200 OK\n\n".getBytes(StandardCharsets.US_ASCII));
        app.setSoTimeout(0);
        daemon(() -> copy(rx, app));
        copy(app, rx);
    }

    private void copy(Socket from, Socket to) {
        byte[] b = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        } catch (IOException ignored) {
        } finally {
            open.remove(from);
            open.remove(to);
            close(from);
            close(to);
        }
    }

    /** The request up to its blank line, read byte by byte so nothing after it is taken. */
    private static String readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c, last = '\n'; (c = in.read()) != -1 && b.size() < 1024; last = c) {
            if (c == '\r') continue;
            if (c == '\n' && last == '\n') return b.size() == 0 ? "" : b.toString(StandardCharsets.US_ASCII.name()).trim();
            b.write(c);
        }
        return null;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String ip(InetSocketAddress a) {
        return a.getAddress().getHostAddress();
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub");
        t.setDaemon(true);
        t.start();
    }
}
