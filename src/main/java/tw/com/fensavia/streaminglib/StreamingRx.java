package tw.com.fensavia.streaminglib;

import android.os.Handler;

import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Pipe;
import java.nio.channels.SocketChannel;

/**
 * The receiving side of one session with a receiver. Every frame the receiver sends has
 * StreamingTx's header, [int32 BE total length][u16 code][u16 0], then its payload; a reply comes
 * under the code of its request. The reader thread splits the frames, writes each live video
 * payload as [int32 BE length][payload] into the pipe of its channel (a Camera's Decoder reads the
 * other end) and turns the other frames into MessageType messages for the handler.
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
     * sinks[channel] takes that channel's video; a null entry drops it.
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
