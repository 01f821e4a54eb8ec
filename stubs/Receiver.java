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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the receiver (the base station the cameras pair with) on this machine: answers
 * LocalDiscover's query on UDP 127.0.0.1:10530 with its TCP port, and serves the protocol that
 * StreamingRx speaks, with StreamingRx's codes: login against its own password, video for its
 * active channels, recording-state events and heartbeat replies, each channel's privacy masks
 * (0x2C, 0x2D, 0x2E), 0x1E records written into its settings block (the password), and the
 * phones that get its pushes (0x0F). Its state (the 2052-byte settings block with the active
 * channels, the password and push on/off, picture size, recording flags, masks, push list) is real and is what it answers from; further commands are further cases
 * in {@link #command}.
 *
 * A picture is the plain format that the ffmpeg_jni stand-in decodes:
 * [u16 width][u16 height][u32 ARGB colour][u16 count][count x (u16 x, y, w, h)], all big-endian:
 * the colour, with the channel's masks (in picture coordinates) in MASK_COLOUR.
 */
public class Receiver {
    public static final int DISCOVER_PORT = 10530;
    public static final String DEFAULT_PASSWORD = "123456";
    static final int OFFSET_ACTIVE_FLAG = 0x1e4, OFFSET_PASSWORD = 0x7f2, PASSWORD_LEN = 12;
    static final int MAX_CLIENTS = 2;
    public static final int[] COLOURS = {0xff2e7d32, 0xff1565c0, 0xffc62828, 0xfff9a825};
    /** Drawn over the masked areas (stubs/ffmpeg_jni.c's colour). */
    public static final int MASK_COLOUR = 0xff000000;
    static final int MAX_MASKS = 4;
    static final int OFFSET_ENABLE_PUSH = 0x7cd;
    /** The most phones its push list holds. */
    public static final int MAX_PUSH = 4;

    final byte[] id;
    final byte[] settings = new byte[2052];
    volatile int width = 640, height = 480;
    final boolean[] recording = new boolean[4];
    /** Each channel's masks: x, y, width, height of each, in picture coordinates. */
    final short[][] masks = new short[4][0];
    /** The push list: id → the phone's name, in the order they registered. */
    public final LinkedHashMap<Integer, String> pushList = new LinkedHashMap<>();
    /** The phone's SN (its push token) → its id in the push list. */
    final Map<String, Integer> pushIds = new HashMap<>();
    int nextPushId = 1;
    final List<Client> clients = new CopyOnWriteArrayList<>();
    private DatagramSocket udp;
    private ServerSocketChannel tcp;
    private Thread[] threads;

    /** activeChannels: bit n for channel n. */
    public Receiver(String hexId, String password, int activeChannels) {
        id = Arrays.copyOfRange(ByteBuffer.allocate(8).putLong(Long.parseLong(hexId, 16)).array(), 2, 8);
        settings[OFFSET_ACTIVE_FLAG] = (byte) activeChannels;
        System.arraycopy(password.getBytes(), 0, settings, OFFSET_PASSWORD, password.length());
        settings[OFFSET_ENABLE_PUSH] = 1;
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

    /** The channel's masks: x, y, width, height of each. */
    public short[] masks(int channel) {
        return masks[channel].clone();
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
                            short[] m = masks[ch];
                            ByteBuffer b = ByteBuffer.allocate(14 + 2 * m.length).putShort((short) ch).putShort((short) 0)
                                    .putShort((short) width).putShort((short) height).putInt(COLOURS[ch]).putShort((short) (m.length / 4));
                            for (short v : m) b.putShort(v);
                            c.send(0x02, b.array());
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
            case 0x0F: { // a phone's push: [u8 action 0 off, 1 on, 2 query][u8 1][12-byte name][u16 n][SN][8-byte IP]
                int action = p.get(), result;
                p.get();
                byte[] name = new byte[12];
                p.get(name);
                byte[] sn = new byte[p.getShort()];
                p.get(sn);
                String key = new String(sn);
                boolean off = settings[OFFSET_ENABLE_PUSH] == 0;
                synchronized (pushList) {
                    Integer pushId = pushIds.get(key);
                    if (action == 0) { // UnregisterNotificationSuccess, Fail
                        result = pushId == null ? 1 : 0;
                        pushIds.remove(key);
                        pushList.remove(pushId);
                    } else if (action == 1) { // RegisterNotificationSuccess, ...ButDeviceTurnedOff, FailTooManyIDs
                        if (pushId == null && pushList.size() >= MAX_PUSH) {
                            result = 2;
                        } else {
                            if (pushId == null) pushIds.put(key, pushId = nextPushId++);
                            pushList.put(pushId, new String(name).trim());
                            result = off ? 1 : 0;
                        }
                    } else { // QueryNotificationSettingSuccess, ...ButDeviceTurnedOff, ...DeviceDeleted, ...DeletedAndTirnedOff
                        result = (pushId == null ? 2 : 0) + (off ? 1 : 0);
                    }
                }
                c.send(0x0F, new byte[]{(byte) action, (byte) result});
                break;
            }
            case 0x1E: // records [u16 offset][u16 length][data] written into the settings block
                while (p.remaining() >= 4) {
                    int offset = p.getShort() & 0xFFFF, length = p.getShort() & 0xFFFF;
                    p.get(settings, offset, length);
                }
                break;
            case 0x2C: // image-mask support: the most masks a channel may have
                c.send(0x2C, ByteBuffer.allocate(2).putShort((short) MAX_MASKS).array());
                break;
            case 0x2D: { // a channel's masks, in the layout of 0x2E, the reference size is the picture's
                int ch = p.getShort();
                short[] m = masks[ch];
                ByteBuffer b = ByteBuffer.allocate(12 + 3 * m.length).putShort((short) ch).putShort((short) (m.length / 4))
                        .putInt(0).putShort((short) width).putShort((short) height);
                for (int i = 0; i < m.length; i++) {
                    if (i % 4 == 0) b.putInt(0);
                    b.putShort(m[i]);
                }
                c.send(0x2D, b.array());
                break;
            }
            case 0x2E: { // set a channel's masks: [u16 channel][u16 count][u32 0][u16 ref w][u16 ref h] + count x [u32 0][x][y][w][h]
                int ch = p.getShort(), count = p.getShort();
                p.getInt();
                p.getInt();
                short[] m = new short[count * 4];
                for (int i = 0; i < m.length; i++) {
                    if (i % 4 == 0) p.getInt();
                    m[i] = p.getShort();
                }
                masks[ch] = m;
                break;
            }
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
