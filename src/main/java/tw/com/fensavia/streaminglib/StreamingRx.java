package tw.com.fensavia.streaminglib;

import android.os.Bundle;
import android.os.Handler;

import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Pipe;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The receiving side of one session with a receiver. Every frame the receiver sends has
 * StreamingTx's header, [int32 BE total length][u16 code][u16 0], then its payload; a reply comes
 * under the code of its request. The reader thread splits the frames, writes each video payload
 * (live or playback) as [int32 BE length][payload] into the pipe of its channel (a Camera's Decoder
 * reads the other end) and turns the other frames into MessageType messages for the handler.
 */
public class StreamingRx extends Thread {

    /** Login: request [6-byte id][12-byte password, zero padded]; reply [u16 LOGIN_*]. */
    public static final int CODE_LOGIN = 0x01;
    /** Video, unsolicited: [u16 channel][u16 0][one picture for the channel's Decoder]. */
    public static final int CODE_VIDEO = 0x02;
    /** Recording state, unsolicited: [u16 channel][u16 1 recording, 0 not]. */
    public static final int CODE_RECORD_STATE = 0x03;
    /** HeartbeatThread's request; the reply has no payload. */
    public static final int CODE_HEARTBEAT = 0x04;
    /** StreamingTx.getImageMaskSupport; reply [u16 most masks a channel may have, 0: none]. */
    public static final int CODE_IMAGE_MASK_SUPPORT = 0x2C;
    /**
     * StreamingTx.getImageMaskSetting(channel); reply as StreamingTx.setImageMaskSetting's payload:
     * [u16 channel][u16 count][u16 0][u16 0][u16 reference width][u16 reference height], then per
     * mask [u16 0][u16 0][u16 x][u16 y][u16 width][u16 height] in reference coordinates.
     */
    public static final int CODE_IMAGE_MASK = 0x2D;
    /** Dates with recordings: [u16 storage][u16 year][u16 n][n x (u8 month)(u8 day)]. */
    public static final int CODE_PLAYBACK_DATE = 0x10;
    /**
     * Recordings of a date: [u16 storage][u16 year][u16 month][u8 day][u8 0][u16 n]
     * [n x (u8 hour)(u8 minute)(u8 second)(u8 channel)].
     */
    public static final int CODE_PLAYBACK_TIME = 0x11;
    /** Set the file to play: [u16 0 ok, 1 fail, 2 no file, 3 still recording, 4 damaged]. */
    public static final int CODE_PLAYBACK_FILE = 0x12;
    /** Play, pause, reverse, stop: [u16 0 ok, 1 fail]. */
    public static final int CODE_PLAYBACK_COMMAND = 0x13;
    /** Recording on/off: [u16 channel][u16 1 recording, 0 not], as CODE_RECORD_STATE. */
    public static final int CODE_RECORD = 0x15;
    /**
     * Alarm e-mail: [u16 0 query, 1 add, 2 remove][u16 0 in the receiver/added/removed, 1 not in
     * it/too many/removed before][the address].
     */
    public static final int CODE_EMAIL = 0x17;
    /** The recording being played has ended, unsolicited: [u16 channel]. */
    public static final int CODE_PLAYBACK_FINISHED = 0x70;
    /**
     * StreamingTx.getDeviceInfo; reply [u16 setting type 1-3][u16 CameraResolutionSupport]
     * [u16 CameraQualityLevels][u16 CAPABILITY_* bits].
     */
    public static final int CODE_DEVICE_INFO = 0x05;
    /** StreamingTx.getRemoteSetting; reply: the 2052-byte settings block. */
    public static final int CODE_REMOTE_SETTING = 0x1d;
    /** StreamingTx.getDeviceRecordType; reply [u16 record scheduler mode 1, 3 or 4]. */
    public static final int CODE_RECORD_TYPE = 0x21;

    /** StreamingTx.getDeviceDateTime; reply as setDeviceDateTime's: [u16 year][u8 month][u8 day][u8 hour][u8 minute][u8 second][u8 0]. */
    public static final int CODE_DATE_TIME = 0x22;
    /** StreamingTx.getDeviceSystemInfo; reply [u32 receiver firmware][4 x u32 camera firmware][the receiver's ID, ASCII]. */
    public static final int CODE_SYSTEM_INFO = 0x25;
    /** StreamingTx.getDeviceListForPushSetting; reply as RemoveDeviceListForPushSetting's: [u16 n][n x (u16 id)(12-byte name)]. */
    public static final int CODE_PUSH_LIST = 0x26;
    /** StreamingTx.getLanguageListForRemoteSetting; reply [u16 n][n x u16 language, as updateLangList takes them]. */
    public static final int CODE_LANGUAGES = 0x28;
    /** StreamingTx.getRFPowerStateForRemoteSetting; reply [u16 1 on, 0 off]. */
    public static final int CODE_RF_POWER = 0x29;
    /**
     * StreamingTx.pairingChannel; replies [u16 PAIRING_*][u16 channel][u16 seconds it waits for a
     * camera][u16 0][u32 the paired camera's id].
     */
    public static final int CODE_PAIRING = 0x1a;
    /**
     * StreamingTx.getStorageState; reply [u16 storages present: 0x0002 SD card, 0x0001 USB device,
     * 0x0008-0x0040 its partitions 2-5][u16 1: it can partition the USB device].
     */
    public static final int CODE_STORAGE_STATE = 0x2b;
    /**
     * StreamingTx's format commands; replies [u16 storage][u16 FORMAT_*][u16 percent][u16 partition]
     * [u16 partitions] (partitions: 0x0080, partition and format).
     */
    public static final int CODE_FORMAT = 0x18;

    public static final int PAIRING_WAITING = 0, PAIRING_PAIRED = 1, PAIRING_NO_CAMERA = 2;
    public static final int FORMAT_RUNNING = 0, FORMAT_DONE = 1, FORMAT_FAILED = 2;
    public static final int STORAGE_SD_CARD = 0x0002;

    public static final int CAPABILITY_REMOTE_PUSH_SETTING = 1;
    public static final int CAPABILITY_MOTION_AREA_6X8 = 2;
    /**
     * StreamingTx.registerNotification/unregisterNotification/queryNotification: [u8 action 1 on,
     * 0 off, 2 query][u8 count 1][12-byte name][u16 n][n-byte SN][8-byte IP text]; reply [u8 action]
     * [u8 result], the index of its MessageType in NOTIFICATION_RESULTS[action].
     */
    public static final int CODE_NOTIFICATION = 0x0F;
    static final MessageType[][] NOTIFICATION_RESULTS = {
            {MessageType.UnregisterNotificationSuccess, MessageType.UnregisterNotificationFail},
            {MessageType.RegisterNotificationSuccess, MessageType.RegisterNotificationSuccessButDeviceTurnedOff,
                    MessageType.RegisterNotificationFailTooManyIDs, MessageType.RegisterNotificationFailStorageErr},
            {MessageType.QueryNotificationSettingSuccess, MessageType.QueryNotificationSettingSuccessButDeviceTurnedOff,
                    MessageType.QuertNotificationSettingDeviceDeleted, MessageType.QuertNotificationSettingDeviceDeletedAndTirnedOff}};

    public static final int LOGIN_OK = 0;
    public static final int LOGIN_OK_DEFAULT_PASSWORD = 1;
    public static final int LOGIN_FAIL = 2;
    public static final int LOGIN_TOO_MANY_CLIENTS = 3;

    private final SocketChannel socketChannel;
    private final Handler handler;
    private final Pipe.SinkChannel[] sinks;
    private final HeartbeatThread heartbeat;
    private final RemoteSetting remoteSetting = new RemoteSetting();
    private volatile boolean running = true;
    private ByteBuffer loginFrame;
    private int imageMaskMax;

    /**
     * sinks[channel] takes that channel's video (channels 4+ are playback: channel + 4); a null
     * entry drops it.
     */
    public StreamingRx(SocketChannel socketChannel, Handler handler, Pipe.SinkChannel[] sinks, HeartbeatThread heartbeat) {
        super("streamingRx");
        this.socketChannel = socketChannel;
        this.handler = handler;
        this.sinks = sinks;
        this.heartbeat = heartbeat;
    }

    public RemoteSetting getRemoteSettingObj() {
        return remoteSetting;
    }

    public SocketChannel getSocketChannel() {
        return socketChannel;
    }

    /**
     * Sends the login with the receiver's hex id (its low 6 bytes, as LocalDiscover sends it) and
     * password from the reader thread, which then reads.
     */
    public void login(String id, String password) {
        ByteBuffer buff = ByteBuffer.allocate(26).order(ByteOrder.BIG_ENDIAN);
        buff.putInt(26);
        buff.putShort((short) CODE_LOGIN);
        buff.putShort((short) 0x00);
        buff.put(ByteBuffer.allocate(8).putLong(Long.parseLong(id, 16)).array(), 2, 6);
        byte[] pw = password.getBytes();
        buff.put(pw, 0, Math.min(pw.length, 12));
        ((Buffer) buff).position(26);
        ((Buffer) buff).flip();
        loginFrame = buff;
        start();
    }

    /**
     * Ends the session: closes the socket, which ends the reader without a Disconnection message.
     */
    public void quit() {
        running = false;
        try {
            socketChannel.close();
            join();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
        new StreamingTx(socketChannel, loginFrame).run();
        try {
            while (running) {
                ((Buffer) header).clear();
                readFully(header);
                ByteBuffer payload = ByteBuffer.allocate(header.getInt(0) - 8).order(ByteOrder.BIG_ENDIAN);
                readFully(payload);
                ((Buffer) payload).flip();
                heartbeat.resetTimeout();
                received(header.getShort(4) & 0xFFFF, payload);
            }
        } catch (Exception e) {
            if (running) {
                e.printStackTrace();
                handler.sendEmptyMessage(MessageType.Disconnection.ordinal());
            }
        }
    }

    /**
     * One frame from the receiver; codes without a case are read and dropped.
     */
    private void received(int code, ByteBuffer payload) throws IOException {
        switch (code) {
            case CODE_LOGIN: {
                MessageType[] results = {MessageType.LoginOk, MessageType.LoginOKWithDefaultPassword,
                        MessageType.LoginFail, MessageType.TooManyClients};
                handler.sendEmptyMessage(results[payload.getShort()].ordinal());
                break;
            }
            case CODE_VIDEO: {
                int channel = payload.getShort();
                payload.getShort();
                int length = payload.remaining();
                if (channel < sinks.length && sinks[channel] != null) {
                    ByteBuffer frame = ByteBuffer.allocate(4 + length).order(ByteOrder.BIG_ENDIAN);
                    frame.putInt(length);
                    frame.put(payload);
                    ((Buffer) frame).flip();
                    while (frame.hasRemaining()) {
                        sinks[channel].write(frame);
                    }
                    handler.obtainMessage(MessageType.AddByteCound.ordinal(), channel, length).sendToTarget();
                }
                break;
            }
            case CODE_RECORD:
            case CODE_RECORD_STATE: {
                int channel = payload.getShort();
                MessageType state = payload.getShort() != 0 ? MessageType.ChannelIsRecording : MessageType.ChannelIsNotRecording;
                handler.obtainMessage(state.ordinal(), channel, 0).sendToTarget();
                break;
            }
            case CODE_IMAGE_MASK_SUPPORT:
                imageMaskMax = payload.getShort();
                break;
            case CODE_IMAGE_MASK: {
                int channel = payload.getShort(), count = payload.getShort();
                payload.getInt();
                ImageMask mask = new ImageMask(payload.getShort(), payload.getShort(), imageMaskMax);
                mask.setChannel(channel);
                for (int i = 0; i < count; i++) {
                    payload.getInt();
                    mask.addNewSetting(mask.new ImageMaskSetting(payload.getShort(), payload.getShort(), payload.getShort(), payload.getShort()));
                }
                handler.obtainMessage(MessageType.GetImageMaskResult.ordinal(), channel, 0, mask).sendToTarget();
                break;
            }
            case CODE_PLAYBACK_DATE: {
                int storage = payload.getShort(), year = payload.getShort();
                int[][] dates = new int[payload.getShort()][];
                for (int i = 0; i < dates.length; i++) dates[i] = new int[]{year, payload.get(), payload.get()};
                handler.obtainMessage(MessageType.PlaybackDateList.ordinal(), storage, 0, dates).sendToTarget();
                break;
            }
            case CODE_PLAYBACK_TIME: {
                int storage = payload.getShort(), year = payload.getShort(), month = payload.getShort(), day = payload.get();
                payload.get();
                // each row is what the set-file request takes: year, month, day, hour, minute, second, channel
                int[][] times = new int[payload.getShort()][];
                for (int i = 0; i < times.length; i++) {
                    times[i] = new int[]{year, month, day, payload.get(), payload.get(), payload.get(), payload.get()};
                }
                handler.obtainMessage(MessageType.PlaybackTimeList.ordinal(), storage, 0, times).sendToTarget();
                break;
            }
            case CODE_PLAYBACK_FILE: {
                MessageType[] results = {MessageType.PlaybackSetFileOK, MessageType.PlaybackSetFileFail, MessageType.PlaybackSetFileFailNoFile,
                        MessageType.PlaybackSetFileFailFileRecording, MessageType.PlaybackSetFileFailFileCrash};
                handler.sendEmptyMessage(results[payload.getShort()].ordinal());
                break;
            }
            case CODE_PLAYBACK_COMMAND:
                handler.sendEmptyMessage((payload.getShort() == 0 ? MessageType.PlaybackCommandOK : MessageType.PlaybackCommandFail).ordinal());
                break;
            case CODE_PLAYBACK_FINISHED:
                handler.obtainMessage(MessageType.PlaybackPlayFinished.ordinal(), payload.getShort(), 0).sendToTarget();
                break;
            case CODE_EMAIL: {
                MessageType[][] results = {{MessageType.EMailInRX, MessageType.EMailNotInRX},
                        {MessageType.EMailAddOk, MessageType.EMailAddFailTooMany},
                        {MessageType.EMailRemoveOK, MessageType.EMailRemoveFailRemovedBefore}};
                MessageType result = results[payload.getShort()][payload.getShort()];
                String mail = new String(payload.array(), payload.position(), payload.remaining()).trim();
                handler.obtainMessage(result.ordinal(), mail).sendToTarget();
                break;
            }
            case CODE_DEVICE_INFO: {
                RemoteSetting.SettingType type = RemoteSetting.SettingType.get(payload.getShort());
                handler.obtainMessage(MessageType.CapabilityRemoteSetting.ordinal(), payload.getShort(), payload.getShort(), type).sendToTarget();
                int capabilities = payload.getShort();
                handler.obtainMessage(MessageType.CapabilityRemotePushSetting.ordinal(), capabilities & CAPABILITY_REMOTE_PUSH_SETTING, 0).sendToTarget();
                handler.obtainMessage(MessageType.CapabilityMotionArea_6x8.ordinal(), capabilities & CAPABILITY_MOTION_AREA_6X8, 0).sendToTarget();
                break;
            }
            case CODE_RECORD_TYPE:
                handler.obtainMessage(MessageType.GetDeviceRecordTypeReturn.ordinal(), payload.getShort(), 0).sendToTarget();
                break;
            case CODE_REMOTE_SETTING:
                handler.obtainMessage(MessageType.GetRemoteSettingSuccess.ordinal(), payload).sendToTarget();
                break;
            case CODE_DATE_TIME: {
                Bundle time = new Bundle();
                time.putShort("year", payload.getShort());
                for (String key : new String[]{"month", "day", "hour", "minute", "second"}) time.putByte(key, payload.get());
                handler.obtainMessage(MessageType.GetDeviceDateTimeResult.ordinal(), time).sendToTarget();
                break;
            }
            case CODE_SYSTEM_INFO: {
                Bundle info = new Bundle();
                info.putInt("Device_Version", payload.getInt());
                info.putIntArray("Camera_Version", new int[]{payload.getInt(), payload.getInt(), payload.getInt(), payload.getInt()});
                info.putCharArray("Device_DID", new String(payload.array(), payload.position(), payload.remaining()).toCharArray());
                handler.obtainMessage(MessageType.GetDeviceSystemInfoReturn.ordinal(), info).sendToTarget();
                break;
            }
            case CODE_PUSH_LIST: {
                LinkedHashMap<Integer, String> devices = new LinkedHashMap<>();
                byte[] name = new byte[12];
                for (int n = payload.getShort(); n > 0; n--) {
                    int id = payload.getShort() & 0xFFFF;
                    payload.get(name);
                    devices.put(id, new String(name).trim());
                }
                handler.obtainMessage(MessageType.GetPushSettingDeviceListReturn.ordinal(), devices).sendToTarget();
                break;
            }
            case CODE_LANGUAGES: {
                short[] languages = new short[payload.getShort()];
                payload.asShortBuffer().get(languages);
                handler.obtainMessage(MessageType.GetLanguageListForRemoteSettingResult.ordinal(), languages).sendToTarget();
                break;
            }
            case CODE_RF_POWER:
                handler.obtainMessage(MessageType.GetRfPowerStateForRemoteSettingResult.ordinal(), payload.getShort(), 0).sendToTarget();
                break;
            case CODE_PAIRING: {
                MessageType[] results = {MessageType.PairingChannelReturn, MessageType.PairingChannelResultSuccess, MessageType.PairingChannelResultFail};
                MessageType result = results[payload.getShort()];
                payload.getShort();
                int seconds = payload.getShort();
                payload.getShort();
                handler.obtainMessage(result.ordinal(), seconds, payload.getInt()).sendToTarget();
                break;
            }
            case CODE_STORAGE_STATE: {
                int storages = payload.getShort();
                // with more than one partition, each is a row to format: 1 for 0x0001, 2-5 for
                // 0x0008-0x0040 (StreamingTx.formatUSB(int))
                Map<String, Integer> partitions = new HashMap<>();
                for (int i = 1; i <= 5 && (storages & 0x78) != 0; i++) {
                    if ((storages & (i == 1 ? 1 : 1 << (i + 1))) != 0) partitions.put(String.valueOf(i), i);
                }
                handler.obtainMessage(MessageType.StorageIsUSBDeviceOtherPartitions.ordinal(), partitions.isEmpty() ? null : partitions).sendToTarget();
                handler.obtainMessage(MessageType.CapabilityMultiPartitionsUSB.ordinal(), payload.getShort(), 0).sendToTarget();
                break;
            }
            case CODE_FORMAT: {
                int storage = payload.getShort(), state = payload.getShort();
                int[] progress = {storage, payload.getShort(), payload.getShort(), payload.getShort()};
                boolean sd = storage == STORAGE_SD_CARD;
                MessageType result = state == FORMAT_RUNNING ? MessageType.FormatStorageSchedule
                        : state == FORMAT_DONE ? (sd ? MessageType.FormatStorageSDCardSuccess : MessageType.FormatStorageUSBSuccess)
                        : (sd ? MessageType.FormatStorageSDCardFail : MessageType.FormatStorageUSBFail);
                handler.obtainMessage(result.ordinal(), progress).sendToTarget();
                break;
            }
            case CODE_NOTIFICATION: {
                int action = payload.get();
                handler.sendEmptyMessage(NOTIFICATION_RESULTS[action][payload.get()].ordinal());
                break;
            }
            default:
                break;
        }
    }

    private void readFully(ByteBuffer buff) throws IOException {
        while (buff.hasRemaining()) {
            if (socketChannel.read(buff) < 0) {
                throw new EOFException("receiver closed the connection");
            }
        }
    }
}
