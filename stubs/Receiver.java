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
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Stands in for the receiver (the base station the cameras pair with) on this machine: answers
 * LocalDiscover's query on UDP 127.0.0.1:10530 with its TCP port, and serves the protocol that
 * StreamingRx speaks, with StreamingRx's codes: login against its own password, video for its
 * active channels, recording-state events and heartbeat replies, each channel's privacy masks
 * (0x2C, 0x2D, 0x2E), 0x1E records written into its settings block (the password), and the
 * phones that get its pushes (0x0F). Its state (the 2052-byte settings block with the active
 * channels, the password and push on/off, picture size, recording flags, masks, push list) is
 * real and is what it answers from; further commands are further cases in {@link #command}.
 *
 * Recording: while a channel records, its pictures are kept as a recording on the SD card, dated
 * by the receiver's clock ({@link #now}); a client lists them by storage, date and time, sets one
 * and plays it as video on channel + 4. It also keeps a bounded list of alarm e-mail addresses.
 *
 * Remote settings: what kind of receiver it is (device info 0x05, record-scheduler mode 0x21), its
 * setting mode (0x1F, 0x20) and its settings block, read whole (0x1D) and written in records (0x1E).
 * Its own commands: its clock (0x22, 0x23), system information (0x25), the phones on its push list
 * (0x26, 0x27), its languages (0x28), RF power (0x29, 0x2A), pairing a camera to a channel (0x1A,
 * 0x1C), its storages (0x2B) and formatting them (0x18).
 *
 * A picture is the plain format that the ffmpeg_jni stand-in decodes:
 * [u16 width][u16 height][u32 ARGB colour][u16 count][count x (u16 x, y, w, h)], all big-endian:
 * the colour, with the channel's masks (in picture coordinates) in MASK_COLOUR.
 */
public class Receiver {
    public static final int DISCOVER_PORT = 10530;
    public static final String DEFAULT_PASSWORD = "123456";
    static final int OFFSET_ACTIVE_FLAG = 0x1e4, OFFSET_PASSWORD = 0x7f2, PASSWORD_LEN = 12, OFFSET_CAMERA_ID = 12;
    /** Channel n's camera id is CAMERA_ID + n (kept low byte first, as the receiver keeps it). */
    public static final int CAMERA_ID = 0x3456789a;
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
    /** What the device info (0x05) and record type (0x21) replies tell; see {@link #model}. */
    volatile int settingType = 3, resolutionSupport = 1, qualityLevels = 1, schedulerMode = 3, capabilities = 1;
    final boolean[] recording = new boolean[4];
    /** Each channel's masks: x, y, width, height of each, in picture coordinates. */
    final short[][] masks = new short[4][0];
    public static final int SD_CARD = 0x0002, MAX_EMAILS = 4;
    final List<Recording> recordings = new CopyOnWriteArrayList<>();
    /** The recording each channel is making now, or null. */
    final Recording[] current = new Recording[4];
    /** The alarm e-mail addresses (other phones add theirs too). */
    public final List<String> emails = new CopyOnWriteArrayList<>();
    /** The clock's offset from this machine's (0x23 sets it). */
    volatile Duration clock = Duration.ZERO;
    final String did;
    public volatile int firmware = 0x0203;
    public final int[] cameraFirmware = {0x0101, 0x0101, 0x0102, 0x0102};
    /** The languages it offers (0 English, 1 French, 2 Spanish, 3 German ... 7 Dutch); the block keeps a position in it. */
    public volatile short[] languages = {0, 1, 3, 7};
    public volatile boolean rfPower;
    /** Pairing: whether a camera answers, how long the receiver waits for one, the channel being paired (-1: none). */
    public volatile boolean cameraAnswers = true;
    public volatile int pairingSeconds = 30;
    volatile int pairing = -1;
    int nextCameraId = CAMERA_ID + 4;
    /** Storages: the SD card, the USB device's partitions (0: none), whether it can partition the USB device. */
    public volatile boolean sdCard = true, partitionUSB;
    public volatile int usbPartitions = 1;
    static final int[] USB_STORAGES = {0x01, 0x08, 0x10, 0x20, 0x40};
    static final int PARTITION_AND_FORMAT = 0x80, FORMAT_STEP_MS = 100;
    /** The phones on its push list: id, name (12 bytes at most). */
    public final Map<Integer, String> pushDevices = Collections.synchronizedMap(new LinkedHashMap<>());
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
        did = hexId;
        settings[OFFSET_ACTIVE_FLAG] = (byte) activeChannels;
        for (int ch = 0; ch < 4; ch++) {
            ByteBuffer.wrap(settings, OFFSET_CAMERA_ID + 4 * ch, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(CAMERA_ID + ch);
        }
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
        record(channel, on);
        for (Client c : clients) if (c.loggedIn) c.sendRecordState(channel);
    }

    /** Each start of recording makes a new recording of the channel on the SD card. */
    synchronized void record(int channel, boolean on) {
        if (on && current[channel] == null) recordings.add(current[channel] = new Recording(SD_CARD, now(), channel));
        if (!on) current[channel] = null;
        recording[channel] = on;
    }

    /** The receiver's clock, to the second. */
    public LocalDateTime now() {
        return LocalDateTime.now().plus(clock).withNano(0);
    }

    public void setClock(LocalDateTime time) {
        clock = Duration.between(LocalDateTime.now(), time);
    }

    /** How many recordings a storage holds. */
    public long recordings(int storage) {
        return recordings.stream().filter(r -> r.storage == storage).count();
    }

    /** The storage codes of the USB device's partitions. */
    List<Integer> usbStorages() {
        return Arrays.stream(USB_STORAGES).limit(usbPartitions).boxed().collect(Collectors.toList());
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
                for (int ch = 0; ch < 4; ch++) {
                    Recording r = current[ch];
                    if (r != null && active(ch)) {
                        r.frames.add(picture(ch));
                    }
                }
                for (Client c : clients) c.playTick();
                for (Client c : clients) {
                    for (int ch = 0; ch < 4; ch++) {
                        if (c.loggedIn && active(ch)) {
                            byte[] picture = picture(ch);
                            c.send(0x02, ByteBuffer.allocate(4 + picture.length).putShort((short) ch).putShort((short) 0).put(picture).array());
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    /** A channel's picture now: [u16 width][u16 height][u32 ARGB][u16 count][x, y, w, h of each mask]. */
    byte[] picture(int ch) {
        short[] m = masks[ch];
        ByteBuffer b = ByteBuffer.allocate(10 + 2 * m.length).putShort((short) width).putShort((short) height)
                .putInt(COLOURS[ch]).putShort((short) (m.length / 4));
        for (short v : m) b.putShort(v);
        return b.array();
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
                synchronized (pushDevices) {
                    Integer pushId = pushIds.get(key);
                    if (action == 0) { // UnregisterNotificationSuccess, Fail
                        result = pushId == null ? 1 : 0;
                        pushIds.remove(key);
                        pushDevices.remove(pushId);
                    } else if (action == 1) { // RegisterNotificationSuccess, ...ButDeviceTurnedOff, FailTooManyIDs
                        if (pushId == null && pushDevices.size() >= MAX_PUSH) {
                            result = 2;
                        } else {
                            if (pushId == null) pushIds.put(key, pushId = nextPushId++);
                            pushDevices.put(pushId, new String(name).trim());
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
            case 0x10: { // dates with recordings: [u16 storage][u16 year][u16 0] -> [u16 storage][u16 year][u16 n][n x (u8 month)(u8 day)]
                int storage = p.getShort(), year = p.getShort();
                List<LocalDate> dates = recordings.stream().filter(r -> r.storage == storage && r.start.getYear() == year)
                        .map(r -> r.start.toLocalDate()).distinct().collect(Collectors.toList());
                ByteBuffer b = ByteBuffer.allocate(6 + 2 * dates.size()).putShort((short) storage).putShort((short) year).putShort((short) dates.size());
                for (LocalDate d : dates) b.put((byte) d.getMonthValue()).put((byte) d.getDayOfMonth());
                c.send(0x10, b.array());
                break;
            }
            case 0x11: { // recordings of a date from an hour on: [u16 storage][u16 year][u16 month][u8 day][u8 hour][u16 0]
                // -> [u16 storage][u16 year][u16 month][u8 day][u8 0][u16 n][n x (u8 hour)(u8 minute)(u8 second)(u8 channel)]
                int storage = p.getShort(), year = p.getShort(), month = p.getShort(), day = p.get(), hour = p.get();
                List<Recording> found = recordings.stream().filter(r -> r.storage == storage
                        && r.start.toLocalDate().equals(LocalDate.of(year, month, day)) && r.start.getHour() >= hour).collect(Collectors.toList());
                ByteBuffer b = ByteBuffer.allocate(10 + 4 * found.size()).putShort((short) storage).putShort((short) year).putShort((short) month)
                        .put((byte) day).put((byte) 0).putShort((short) found.size());
                for (Recording r : found) b.put((byte) r.start.getHour()).put((byte) r.start.getMinute()).put((byte) r.start.getSecond()).put((byte) r.channel);
                c.send(0x11, b.array());
                break;
            }
            case 0x12: { // set the file: [u16 storage][u16 year][u16 month][u8 day][u8 hour][u8 minute][u8 second][u8 channel][u8 0]
                // -> [u16 0 ok, 2 no such recording, 3 still recording]; the client plays it from its start, paused
                int storage = p.getShort();
                LocalDateTime start = LocalDateTime.of(p.getShort(), p.getShort(), p.get(), p.get(), p.get(), p.get());
                int ch = p.get();
                Recording r = recordings.stream().filter(o -> o.storage == storage && o.start.equals(start) && o.channel == ch).findFirst().orElse(null);
                int result = r == null ? 2 : r == current[ch] ? 3 : 0;
                if (result == 0) {
                    c.step = 0;
                    c.position = 0;
                    c.playing = r;
                }
                c.send(0x12, ByteBuffer.allocate(2).putShort((short) result).array());
                break;
            }
            case 0x13: { // [u8 0 stop, 1 play, 2 reverse, 3 pause][u8 speed 0, 1, 2: x1, x2, x4] -> [u16 0 ok, 1 no file set]
                int action = p.get(), speed = 1 << p.get();
                boolean set = c.playing != null;
                c.step = action == 1 ? speed : action == 2 ? -speed : 0;
                if (action == 0) c.playing = null;
                c.send(0x13, ByteBuffer.allocate(2).putShort((short) (set ? 0 : 1)).array());
                break;
            }
            case 0x15: { // recording on/off: [u16 channel][u16 1 on, 0 off] -> [u16 channel][u16 state]; 0x03 to the other clients
                int ch = p.getShort();
                record(ch, p.getShort() != 0);
                c.send(0x15, ByteBuffer.allocate(4).putShort((short) ch).putShort((short) (recording[ch] ? 1 : 0)).array());
                for (Client o : clients) if (o != c && o.loggedIn) o.sendRecordState(ch);
                break;
            }
            case 0x17: { // alarm e-mail: [u16 0 query, 1 add, 2 remove][the address, zero padded]
                // -> [u16 func][u16 0 in the list/added/removed, 1 not in it/too many/not there][the address]
                int func = p.getShort();
                byte[] rest = new byte[p.remaining()];
                p.get(rest);
                String mail = new String(rest).trim();
                boolean done;
                synchronized (emails) {
                    done = func == 0 ? emails.contains(mail)
                            : func == 1 ? emails.contains(mail) || emails.size() < MAX_EMAILS && emails.add(mail) : emails.remove(mail);
                }
                byte[] m = mail.getBytes();
                c.send(0x17, ByteBuffer.allocate(4 + m.length).putShort((short) func).putShort((short) (done ? 0 : 1)).put(m).array());
                break;
            }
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
            case 0x22: { // its clock -> [u16 year][u8 month][u8 day][u8 hour][u8 minute][u8 second][u8 0]
                LocalDateTime t = now();
                c.send(0x22, ByteBuffer.allocate(8).putShort((short) t.getYear()).put((byte) t.getMonthValue()).put((byte) t.getDayOfMonth())
                        .put((byte) t.getHour()).put((byte) t.getMinute()).put((byte) t.getSecond()).array());
                break;
            }
            case 0x23: // set its clock, as 0x22's reply (no reply)
                setClock(LocalDateTime.of(p.getShort(), p.get(), p.get(), p.get(), p.get(), p.get()));
                break;
            case 0x25: { // system information -> [u32 firmware][4 x u32 camera firmware][its id, ASCII]
                ByteBuffer b = ByteBuffer.allocate(20 + did.length()).putInt(firmware);
                for (int v : cameraFirmware) b.putInt(v);
                c.send(0x25, b.put(did.getBytes()).array());
                break;
            }
            case 0x26: { // the push list -> [u16 n][n x (u16 id)(12-byte name, zero padded)]
                ByteBuffer b;
                synchronized (pushDevices) {
                    b = ByteBuffer.allocate(2 + 14 * pushDevices.size()).putShort((short) pushDevices.size());
                    pushDevices.forEach((k, name) -> b.putShort(k.shortValue()).put(Arrays.copyOf(name.getBytes(), 12)));
                }
                c.send(0x26, b.array());
                break;
            }
            case 0x27: // remove phones from the push list, as 0x26's reply: an entry goes when id and name match (no reply)
                for (int n = p.getShort(); n > 0; n--) {
                    int key = p.getShort() & 0xFFFF;
                    byte[] name = new byte[12];
                    p.get(name);
                    if (pushDevices.remove(key, new String(name).trim())) pushIds.values().remove(key);
                }
                break;
            case 0x28: { // languages -> [u16 n][n x u16 language]
                short[] l = languages;
                ByteBuffer b = ByteBuffer.allocate(2 + 2 * l.length).putShort((short) l.length);
                for (short v : l) b.putShort(v);
                c.send(0x28, b.array());
                break;
            }
            case 0x29: // RF power -> [u16 1 on, 0 off]
                c.send(0x29, ByteBuffer.allocate(2).putShort((short) (rfPower ? 1 : 0)).array());
                break;
            case 0x2a: // set RF power: [u16 1 on, 0 off] (no reply)
                rfPower = p.getShort() != 0;
                break;
            case 0x1a: { // pair a camera to [u16 channel]: 0x1A replies, see pair()
                int ch = p.getShort();
                pairing = ch;
                new Thread(() -> pair(c, ch), "rx-pairing").start();
                break;
            }
            case 0x1c: // pairing finished (no reply)
                pairing = -1;
                break;
            case 0x2b: { // storages -> [u16 present: 0x02 SD card, the USB partitions' codes][u16 1 can partition the USB device]
                int present = sdCard ? SD_CARD : 0;
                for (int s : usbStorages()) present |= s;
                c.send(0x2b, ByteBuffer.allocate(4).putShort((short) present).putShort((short) (partitionUSB ? 1 : 0)).array());
                break;
            }
            case 0x18: { // format [u16 storage] (0x80: partition and format the USB device): 0x18 replies, see format()
                int storage = p.getShort();
                new Thread(() -> format(c, storage), "rx-format").start();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Counts down while it waits for a camera on the channel, then pairs the new camera there (the
     * next camera id) or gives up: 0x1A replies [u16 0 waiting, 1 paired, 2 no camera][u16 channel]
     * [u16 seconds to wait][u16 0][u32 camera id]. 0x1C (or pairing another channel) ends it.
     */
    void pair(Client c, int ch) {
        c.send(0x1a, pairState(0, ch, 0));
        try {
            for (int s = 0; s < pairingSeconds && !cameraAnswers && pairing == ch; s++) Thread.sleep(1000);
        } catch (InterruptedException e) {
            return;
        }
        if (pairing != ch) return;
        int id = 0;
        if (cameraAnswers) {
            synchronized (this) {
                id = nextCameraId++;
            }
            ByteBuffer.wrap(settings, OFFSET_CAMERA_ID + 4 * ch, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(id);
        }
        c.send(0x1a, pairState(cameraAnswers ? 1 : 2, ch, id));
    }

    byte[] pairState(int state, int ch, int id) {
        return ByteBuffer.allocate(12).putShort((short) state).putShort((short) ch).putShort((short) pairingSeconds).putShort((short) 0).putInt(id).array();
    }

    /**
     * Formats a storage, each partition in turn for 0x80, clearing its recordings: 0x18 replies
     * [u16 storage][u16 0 formatting, 1 done, 2 failed (no such storage)][u16 percent]
     * [u16 partition][u16 partitions].
     */
    void format(Client c, int storage) {
        List<Integer> parts = storage == PARTITION_AND_FORMAT ? usbStorages() : List.of(storage);
        boolean there = !parts.isEmpty() && (storage == SD_CARD ? sdCard : usbStorages().containsAll(parts));
        try {
            for (int i = 0; there && i < parts.size(); i++) {
                for (int percent = 0; percent <= 100; percent += 50) {
                    c.send(0x18, formatState(storage, 0, percent, i + 1, parts.size()));
                    Thread.sleep(FORMAT_STEP_MS);
                }
                int s = parts.get(i);
                recordings.removeIf(r -> r.storage == s);
            }
        } catch (InterruptedException e) {
            return;
        }
        c.send(0x18, formatState(storage, there ? 1 : 2, 100, parts.size(), parts.size()));
    }

    static byte[] formatState(int storage, int state, int percent, int partition, int partitions) {
        return ByteBuffer.allocate(10).putShort((short) storage).putShort((short) state).putShort((short) percent)
                .putShort((short) partition).putShort((short) partitions).array();
    }

    /** One recording: its pictures, as they were sent. */
    static class Recording {
        final int storage, channel;
        final LocalDateTime start;
        final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());

        Recording(int storage, LocalDateTime start, int channel) {
            this.storage = storage;
            this.start = start;
            this.channel = channel;
        }
    }

    class Client {
        final SocketChannel channel;
        volatile boolean loggedIn, settingMode;
        /** The recording set to play, its next picture and the step per picture (0: paused). */
        volatile Recording playing;
        volatile int position, step;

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

        /** The next picture of the recording being played on channel + 4, or its end (0x70). */
        void playTick() {
            Recording r = playing;
            if (r == null || step == 0) return;
            if (position < 0 || position >= r.frames.size()) {
                playing = null;
                send(0x70, ByteBuffer.allocate(2).putShort((short) r.channel).array());
                return;
            }
            byte[] picture = r.frames.get(position);
            send(0x02, ByteBuffer.allocate(4 + picture.length).putShort((short) (r.channel + 4)).putShort((short) 0).put(picture).array());
            position += step;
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
