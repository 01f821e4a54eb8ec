package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the receiver (the base station the cameras pair with) on this machine: answers
 * LocalDiscover's query on UDP 127.0.0.1:10530 with its TCP port, and serves the protocol that
 * StreamingRx speaks, with StreamingRx's codes: login against its own password, video for its
 * active channels, recording-state events and heartbeat replies, and the remote settings: what
 * kind of receiver it is (device info, record-scheduler mode), its setting mode, and its 2052-byte
 * settings block, read whole and written in [u16 offset][u16 length][data] records. Its state
 * (the settings block with the camera ids, the active channels and the password, picture size,
 * recording flags) is real and is what it answers from; further commands are further cases in
 * {@link #command}.
 *
 * A picture is the plain format that the ffmpeg_jni stand-in decodes:
 * [u16 width][u16 height][u32 ARGB colour], all big-endian.
 */
public class Receiver {
    public static final int DISCOVER_PORT = 10530;
    public static final String DEFAULT_PASSWORD = "123456";
    static final int OFFSET_ACTIVE_FLAG = 0x1e4, OFFSET_PASSWORD = 0x7f2, PASSWORD_LEN = 12, OFFSET_CAMERA_ID = 12;
    /** Channel n's camera id is CAMERA_ID + n (kept low byte first, as the receiver keeps it). */
    public static final int CAMERA_ID = 0x3456789a;
    static final int MAX_CLIENTS = 2;
    public static final int[] COLOURS = {0xff2e7d32, 0xff1565c0, 0xffc62828, 0xfff9a825};

    final byte[] id;
    final byte[] settings = new byte[2052];
    volatile int width = 640, height = 480;
    /** What the device info (0x05) and record type (0x21) replies tell; see {@link #model}. */
    volatile int settingType = 3, resolutionSupport = 1, qualityLevels = 1, schedulerMode = 3, capabilities = 1;
    final boolean[] recording = new boolean[4];
    final List<Client> clients = new CopyOnWriteArrayList<>();
    private DatagramSocket udp;
    private ServerSocketChannel tcp;
    private Thread[] threads;

    /** activeChannels: bit n for channel n. */
    public Receiver(String hexId, String password, int activeChannels) {
        id = Arrays.copyOfRange(ByteBuffer.allocate(8).putLong(Long.parseLong(hexId, 16)).array(), 2, 8);
        settings[OFFSET_ACTIVE_FLAG] = (byte) activeChannels;
        for (int ch = 0; ch < 4; ch++) {
            ByteBuffer.wrap(settings, OFFSET_CAMERA_ID + 4 * ch, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(CAMERA_ID + ch);
        }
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

    /**
     * The kind of receiver: setting type 1-3, resolution support (1 VGA/CIF, 2 FHD/HD/VGA, 3
     * HD/VGA), quality levels (1: three, 2: four), record-scheduler mode (1, 3 or 4) and capability
     * bits (1 remote push setting, 2 a 6x8 motion area). A new one is type 3, VGA/CIF, three
     * levels, mode 3, push setting.
     */
    public Receiver model(int settingType, int resolutionSupport, int qualityLevels, int schedulerMode, int capabilities) {
        this.settingType = settingType;
        this.resolutionSupport = resolutionSupport;
        this.qualityLevels = qualityLevels;
        this.schedulerMode = schedulerMode;
        this.capabilities = capabilities;
        return this;
    }

    /** One byte of the settings block. */
    public byte setting(int offset) {
        return settings[offset];
    }

    /** Whether a client has the receiver in its setting mode. */
    public boolean inSettingMode() {
        return clients.stream().anyMatch(c -> c.settingMode);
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
            case 0x05: // device info
                c.send(0x05, ByteBuffer.allocate(8).putShort((short) settingType).putShort((short) resolutionSupport)
                        .putShort((short) qualityLevels).putShort((short) capabilities).array());
                break;
            case 0x21: // record type
                c.send(0x21, ByteBuffer.allocate(2).putShort((short) schedulerMode).array());
                break;
            case 0x1f: // enter setting mode
            case 0x20: // exit setting mode
                c.settingMode = code == 0x1f;
                break;
            case 0x1d: // the settings block
                c.send(0x1d, settings.clone());
                break;
            case 0x1e: // settings records [u16 offset][u16 length][data]
                while (p.remaining() >= 4) {
                    int offset = p.getShort() & 0xffff, length = p.getShort() & 0xffff;
                    p.get(settings, offset, length);
                }
                break;
            default:
                break;
        }
    }

    class Client {
        final SocketChannel channel;
        volatile boolean loggedIn, settingMode;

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
