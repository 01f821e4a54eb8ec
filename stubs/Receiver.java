package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the receiver (the base station the cameras pair with) on this machine: answers
 * LocalDiscover's query on UDP 127.0.0.1:10530 with its TCP port, and serves the protocol that
 * StreamingRx speaks, with StreamingRx's codes: login against its own password, video for its
 * active channels, recording-state events and heartbeat replies. Its state (the 2052-byte settings
 * block with the active channels and the password, picture size, recording flags) is real and is
 * what it answers from; further commands are further cases in {@link #command}.
 *
 * A picture is the plain format that the ffmpeg_jni stand-in decodes:
 * [u16 width][u16 height][u32 ARGB colour], all big-endian.
 */
public class Receiver {
    public static final int DISCOVER_PORT = 10530;
    public static final String DEFAULT_PASSWORD = "123456";
    static final int OFFSET_ACTIVE_FLAG = 0x1e4, OFFSET_PASSWORD = 0x7f2, PASSWORD_LEN = 12;
    static final int MAX_CLIENTS = 2;
    public static final int[] COLOURS = {0xff2e7d32, 0xff1565c0, 0xffc62828, 0xfff9a825};

    final byte[] id;
    final byte[] settings = new byte[2052];
    volatile int width = 640, height = 480;
    final boolean[] recording = new boolean[4];
    final List<Client> clients = new CopyOnWriteArrayList<>();
    private DatagramSocket udp;
    private ServerSocketChannel tcp;
    private Thread[] threads;

    /** activeChannels: bit n for channel n. */
    public Receiver(String hexId, String password, int activeChannels) {
        id = Arrays.copyOfRange(ByteBuffer.allocate(8).putLong(Long.parseLong(hexId, 16)).array(), 2, 8);
        settings[OFFSET_ACTIVE_FLAG] = (byte) activeChannels;
        System.arraycopy(password.getBytes(), 0, settings, OFFSET_PASSWORD, password.length());
    }

    public synchronized Receiver start() throws IOException {
        // the address LocalDiscover asks (a loopback address; pom.xml's discover.address)
        InetAddress address = InetAddress.getByName(System.getProperty("discover.address", "127.0.0.1"));
        udp = new DatagramSocket(new InetSocketAddress(address, DISCOVER_PORT));
        tcp = ServerSocketChannel.open().bind(new InetSocketAddress(address, 0));
        threads = new Thread[]{new Thread(this::discover, "rx-discover"), new Thread(this::accept, "rx-accept"),
                new Thread(this::stream, "rx-stream")};
        for (Thread t : threads) t.start();
        return this;
    }

    /** Leaves the phone's LAN: answers no more discovery queries, so the app goes through the name server. */
    public Receiver leaveLan() {
        udp.close();
        return this;
    }

    /** Its TCP address, to register with the name server stand-in. */
    public InetSocketAddress address() throws IOException {
        return (InetSocketAddress) tcp.getLocalAddress();
    }

    /** Goes away: closes its sockets and every connection. start() brings it back. */
    public synchronized void stop() throws InterruptedException {
        udp.close();
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        for (Client c : clients) c.close();
        for (Thread t : threads) {
            t.interrupt();
            t.join();
        }
    }

    /** The size of the pictures from now on. */
    public void setPictureSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setRecording(int channel, boolean on) {
        recording[channel] = on;
        for (Client c : clients) if (c.loggedIn) c.sendRecordState(channel);
    }

    public String password() {
        return new String(settings, OFFSET_PASSWORD, PASSWORD_LEN).trim();
    }

    boolean active(int channel) {
        return (settings[OFFSET_ACTIVE_FLAG] & (1 << channel)) != 0;
    }

    private void discover() {
        byte[] buf = new byte[64];
        while (!udp.isClosed()) {
            try {
                DatagramPacket pkt = new DatagramPacket(buf, buf.length);
                udp.receive(pkt);
                ByteBuffer q = ByteBuffer.wrap(buf, 0, pkt.getLength());
                if (pkt.getLength() < 14 || q.getShort(4) != 0x0101 || !Arrays.equals(Arrays.copyOfRange(buf, 8, 14), id)) continue;
                ByteBuffer r = ByteBuffer.allocate(16);
                r.putInt(16).putShort((short) 0x0101).putShort(q.getShort(6)).put(id)
                        .putShort((short) ((InetSocketAddress) tcp.getLocalAddress()).getPort());
                udp.send(new DatagramPacket(r.array(), 16, pkt.getSocketAddress()));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void accept() {
        try {
            while (true) {
                Client c = new Client(tcp.accept());
                clients.add(c);
                new Thread(c::serve, "rx-client").start();
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    /** Five pictures a second on every active channel for each logged-in client. */
    private void stream() {
        try {
            while (true) {
                Thread.sleep(200);
                for (Client c : clients) {
                    for (int ch = 0; ch < 4; ch++) {
                        if (c.loggedIn && active(ch)) {
                            c.send(0x02, ByteBuffer.allocate(12).putShort((short) ch).putShort((short) 0)
                                    .putShort((short) width).putShort((short) height).putInt(COLOURS[ch]).array());
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    /** Answers one command from a client. */
    void command(Client c, int code, ByteBuffer p) {
        switch (code) {
            case 0x01: { // login
                byte[] rid = new byte[6], pw = new byte[PASSWORD_LEN];
                p.get(rid).get(pw);
                int result;
                if (!Arrays.equals(rid, id) || !Arrays.equals(pw, Arrays.copyOfRange(settings, OFFSET_PASSWORD, OFFSET_PASSWORD + PASSWORD_LEN))) {
                    result = 2;
                } else if (clients.stream().filter(o -> o.loggedIn).count() >= MAX_CLIENTS) {
                    result = 3;
                } else {
                    result = password().equals(DEFAULT_PASSWORD) ? 1 : 0;
                }
                c.send(0x01, ByteBuffer.allocate(2).putShort((short) result).array());
                if (result <= 1) {
                    c.loggedIn = true;
                    for (int ch = 0; ch < 4; ch++) c.sendRecordState(ch);
                }
                break;
            }
            case 0x04: // heartbeat
                c.send(0x04, new byte[0]);
                break;
            case 0x09: // disconnect
                c.close();
                break;
            default:
                break;
        }
    }

    class Client {
        final SocketChannel channel;
        volatile boolean loggedIn;

        Client(SocketChannel channel) {
            this.channel = channel;
        }

        void serve() {
            try {
                ByteBuffer header = ByteBuffer.allocate(8);
                while (true) {
                    header.clear();
                    readFully(header);
                    ByteBuffer payload = ByteBuffer.allocate(header.getInt(0) - 8);
                    readFully(payload);
                    payload.flip();
                    command(this, header.getShort(4) & 0xFFFF, payload);
                }
            } catch (IOException e) {
                close();
            }
        }

        private void readFully(ByteBuffer b) throws IOException {
            while (b.hasRemaining()) if (channel.read(b) < 0) throw new IOException("closed");
        }

        void sendRecordState(int ch) {
            send(0x03, ByteBuffer.allocate(4).putShort((short) ch).putShort((short) (recording[ch] ? 1 : 0)).array());
        }

        synchronized void send(int code, byte[] payload) {
            ByteBuffer b = ByteBuffer.allocate(8 + payload.length);
            b.putInt(8 + payload.length).putShort((short) code).putShort((short) 0).put(payload).flip();
            try {
                while (b.hasRemaining()) channel.write(b);
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            loggedIn = false;
            clients.remove(this);
            try {
                channel.close();
            } catch (IOException ignored) {
            }
        }
    }
}
