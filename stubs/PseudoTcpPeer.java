package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

/**
 * Stands in for the receiver's end of the UDP pinhole session: the peer that the app's
 * pseudotcp_jni (stubs/pseudotcp_jni.c) connects to. It listens on 127.0.0.1:port, takes a
 * session from a SYN (any CONV), connects to a TCP address (the receiver stand-in's port) and
 * moves bytes both ways. Same framing as pseudotcp_jni.c: datagram = type(1) CONV(4, BE) seq(4,
 * BE) payload; SYN 1, SYNACK 2, DATA 3 (up to 1200 bytes), ACK 4 (seq of the DATA), FIN 5; one
 * DATA in flight each way, resent every 200 ms, given up after 25 tries. Anything else (the
 * RegisterTask dummy TTL datagram) is ignored. One session at a time; a new SYN replaces it.
 */
public class PseudoTcpPeer {
    static final int SYN = 1, SYNACK = 2, DATA = 3, ACK = 4, FIN = 5, HDR = 9, MSS = 1200;
    private final InetSocketAddress target;
    private DatagramSocket udp;
    private volatile Session session;

    private class Session {
        final SocketAddress peer;
        final int conv;
        final Socket tcp = new Socket();
        int rcvNext, sndNext, acked;
        boolean ended;

        Session(SocketAddress peer, int conv) {
            this.peer = peer;
            this.conv = conv;
        }

        void put(int type, int seq, byte[] data, int n) throws IOException {
            ByteBuffer b = ByteBuffer.allocate(HDR + n).put((byte) type).putInt(conv).putInt(seq).put(data, 0, n);
            udp.send(new DatagramPacket(b.array(), b.capacity(), peer));
        }

        /** TCP to UDP: one DATA at a time, until the TCP side or the session ends. */
        void pump() {
            byte[] b = new byte[MSS];
            try {
                InputStream in = tcp.getInputStream();
                for (int n; (n = in.read(b)) > 0; ) {
                    synchronized (this) {
                        int seq = sndNext++;
                        for (int i = 0; i < 25 && acked <= seq && !tcp.isClosed(); i++) {
                            put(DATA, seq, b, n);
                            wait(200);
                        }
                        if (acked <= seq) break;
                    }
                }
            } catch (IOException | InterruptedException ignored) {
            }
            end(this);
        }
    }

    /** tcpTarget: where each session's bytes go, e.g. the receiver stand-in's TCP port. */
    public PseudoTcpPeer(InetSocketAddress tcpTarget) {
        this.target = tcpTarget;
    }

    /** Listens on 127.0.0.1:port (0: any free port). */
    public PseudoTcpPeer start(int port) throws IOException {
        return start(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    /** Listens on the given address, e.g. another loopback address as the receiver's public one. */
    public PseudoTcpPeer start(InetSocketAddress at) throws IOException {
        udp = new DatagramSocket(at);
        NameServerStub.daemon(this::loop);
        return this;
    }

    public InetSocketAddress address() {
        return (InetSocketAddress) udp.getLocalSocketAddress();
    }

    public void stop() {
        end(session);
        udp.close();
    }

    private void loop() {
        byte[] b = new byte[HDR + MSS];
        while (!udp.isClosed()) {
            DatagramPacket p = new DatagramPacket(b, b.length);
            try {
                udp.receive(p);
                if (p.getLength() < HDR) continue;
                ByteBuffer h = ByteBuffer.wrap(b, 0, p.getLength());
                int type = h.get(), conv = h.getInt(), seq = h.getInt();
                Session s = session;
                if (type == SYN && (s == null || s.conv != conv || !s.peer.equals(p.getSocketAddress()))) {
                    end(s);
                    s = new Session(p.getSocketAddress(), conv);
                    try {
                        s.tcp.connect(target, 5000);
                    } catch (IOException e) {
                        continue; // no SYNACK: the app's connect fails
                    }
                    session = s;
                    NameServerStub.daemon(s::pump);
                }
                if (s == null || s.conv != conv || !s.peer.equals(p.getSocketAddress())) continue;
                if (type == SYN) s.put(SYNACK, 0, b, 0);
                else if (type == FIN) end(s);
                else if (type == ACK) {
                    synchronized (s) {
                        s.acked = Math.max(s.acked, seq + 1);
                        s.notifyAll();
                    }
                } else if (type == DATA) {
                    if (seq == s.rcvNext) {
                        s.tcp.getOutputStream().write(b, HDR, p.getLength() - HDR);
                        s.rcvNext++;
                    }
                    if (seq < s.rcvNext) s.put(ACK, seq, b, 0);
                }
            } catch (IOException e) {
                if (udp.isClosed()) return;
                end(session);
            }
        }
    }

    /** Ends a session: FIN to the app, TCP closed. */
    private void end(Session s) {
        if (s == null) return;
        if (session == s) session = null;
        synchronized (s) {
            if (s.ended) return;
            s.ended = true;
            s.notifyAll();
        }
        try {
            s.tcp.close();
            s.put(FIN, 0, new byte[0], 0);
        } catch (IOException ignored) {
        }
    }
}
