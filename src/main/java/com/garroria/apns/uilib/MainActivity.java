package com.garroria.apns.uilib;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.fensavia.remotesettinguilib.PushInfo;
import com.fensavia.remotesettinguilib.PushInfoAdapter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;

import tw.com.fensavia.rxdblib.DBConstants;
import tw.com.fensavia.rxdblib.DBContactModel;
import tw.com.fensavia.rxdblib.DBHelper;
import tw.com.fensavia.rxdblib.DBListActivity;
import tw.com.fensavia.streaminglib.HeartbeatThread;
import tw.com.fensavia.streaminglib.ImageMask;
import tw.com.fensavia.streaminglib.LayoutType;
import tw.com.fensavia.streaminglib.LocalDiscover;
import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.Size;
import tw.com.fensavia.streaminglib.SocketConnector;
import tw.com.fensavia.streaminglib.StreamingRx;
import tw.com.fensavia.streaminglib.StreamingTx;

/**
 * The main screen: up to four live cameras in a 2x2 grid, a container for the settings pages
 * and a bar of buttons to the other screens.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Every Camera, Frame and connection class posts its messages here.
     */
    public static Handler handler;

    private static final int REQUEST_RECEIVERS = 1;
    private static final int[] CELLS = {R.id.cell0, R.id.cell1, R.id.cell2, R.id.cell3};

    /** The chosen receiver while the screen is shown, and its session once logged in. */
    private DBContactModel receiver;
    private final Camera[] cameras = new Camera[4];
    private final Pipe[] pipes = new Pipe[4];
    private StreamingRx streamingRx;
    private HeartbeatThread heartbeatThread;
    private View selectedFrame;
    private Frame zoomedFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper(), this::handleMessage);
        setContentView(R.layout.main);
        findViewById(R.id.main_receivers_button).setOnClickListener(v -> openReceivers());
        findViewById(R.id.main_snapshot).setOnClickListener(v -> snapshot());
        findViewById(R.id.main_push_button).setOnClickListener(v -> togglePush());
        findViewById(R.id.main_prefs_button).setOnClickListener(v -> startActivity(new Intent(this, PrefsActivity.class)));
        findViewById(R.id.main_mask_button).setOnClickListener(v -> toggleMask());
        findViewById(R.id.main_password_button).setOnClickListener(v -> showPassword());
        if (!showReceiver()) {
            openReceivers();
        }
        showPushInfo(getIntent());
        // Its onCreate makes the notification channel; the Firebase library no longer starts it.
        startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(getPackageName()));
    }

    /**
     * With a chosen receiver, shows its channels and looks for it on the LAN.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (receiver != null) {
            showChannels();
            new LocalDiscover(receiver.getRxId(), handler).start();
        }
    }

    @Override
    protected void onPause() {
        disconnect();
        for (int ch = 0; ch < 4; ch++) {
            if (cameras[ch] != null) {
                cameras[ch].pause();
                cameras[ch].stop();
                cameras[ch] = null;
                try {
                    pipes[ch].sink().close();
                    pipes[ch].source().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onPause();
    }

    /**
     * A Frame with a Camera for each of the receiver's channels (one bit a nibble), an EmptyFrame
     * for the other cells.
     */
    private void showChannels() {
        String path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        selectedFrame = zoomedFrame = null;
        for (int ch = 0; ch < 4; ch++) {
            ViewGroup cell = findViewById(CELLS[ch]);
            cell.removeAllViews();
            cell.setVisibility(View.VISIBLE);
            ((View) cell.getParent()).setVisibility(View.VISIBLE);
            if ((receiver.getChannels() & (1 << (ch * 4))) == 0) {
                EmptyFrame empty = new EmptyFrame(this);
                empty.setChannel(ch);
                cell.addView(empty);
                continue;
            }
            Frame frame = new Frame(this);
            frame.setTag(String.valueOf(ch));
            frame.toggleImageViewOnTouchListener(true);
            cell.addView(frame);
            try {
                pipes[ch] = Pipe.open();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            cameras[ch] = new Camera(this, ch, LayoutType.QUAD, pipes[ch].source());
            cameras[ch].setView(frame);
            cameras[ch].setSavePath(path);
            cameras[ch].start();
            cameras[ch].resume();
        }
    }

    private boolean handleMessage(Message msg) {
        switch (MessageType.get(msg.what)) {
            case GotPeerAddress:
                new SocketConnector((InetSocketAddress) msg.obj, handler).start();
                break;
            case TCPConnected: {
                SocketChannel channel = (SocketChannel) msg.obj;
                Pipe.SinkChannel[] sinks = new Pipe.SinkChannel[4];
                for (int ch = 0; ch < 4; ch++) {
                    if (cameras[ch] != null) sinks[ch] = pipes[ch].sink();
                }
                heartbeatThread = new HeartbeatThread(channel, handler);
                streamingRx = new StreamingRx(channel, handler, sinks, heartbeatThread);
                streamingRx.login(receiver.getRxId(), receiver.getRxPw());
                heartbeatThread.setHeartbeatEnable(true);
                heartbeatThread.start();
                break;
            }
            case SendCommand:
                if (streamingRx != null) {
                    new Thread(new StreamingTx(streamingRx.getSocketChannel(), (ByteBuffer) msg.obj)).start();
                }
                break;
            case UpdateImage:
                if (cameras[msg.arg1] != null) cameras[msg.arg1].updateImage((Bitmap) msg.obj);
                break;
            case UpdateInfo:
                if (cameras[msg.arg1] != null) cameras[msg.arg1].updateInfo();
                break;
            case AddByteCound:
                if (cameras[msg.arg1] != null) cameras[msg.arg1].addByteCount(msg.arg2);
                break;
            case ChangeSize: {
                Camera camera = cameras[msg.arg1];
                Size size = (Size) msg.obj;
                // the decoder reports every picture of the new size until this call replaces it
                if (camera != null && !size.toString().equals(camera.getSize().toString())) {
                    camera.changeResolution(size.getWidth(), size.getHeight(), size.getEncodeType(),
                            camera.getView() == zoomedFrame ? LayoutType.SINGLE : LayoutType.QUAD);
                }
                break;
            }
            case ChannelIsRecording:
            case ChannelIsNotRecording:
                if (cameras[msg.arg1] != null) {
                    cameras[msg.arg1].setRecord(MessageType.get(msg.what) == MessageType.ChannelIsRecording);
                }
                break;
            case FrameOnClick:
                if (selectedFrame != null) {
                    selectedFrame.setBackgroundColor(Color.TRANSPARENT);
                    selectedFrame.setPadding(0, 0, 0, 0);
                }
                selectedFrame = (View) msg.obj;
                selectedFrame.setBackgroundColor(Color.YELLOW);
                selectedFrame.setPadding(4, 4, 4, 4);
                break;
            case GetImageMask:
                if (streamingRx != null) {
                    // one thread, so the support reply (the most masks) comes before the masks
                    StreamingTx tx = new StreamingTx(streamingRx.getSocketChannel()).getImageMaskSupport();
                    StreamingTx masks = new StreamingTx(streamingRx.getSocketChannel()).getImageMaskSetting(msg.arg1);
                    new Thread(() -> {
                        tx.run();
                        masks.run();
                    }).start();
                }
                break;
            case GetImageMaskResult: {
                Frame frame = cameras[msg.arg1] == null ? null : cameras[msg.arg1].getView();
                if (frame != null && frame.getViewMode() == ViewMode.PrivacyMask) frame.setPrivacyMasks((ImageMask) msg.obj);
                break;
            }
            case SetImageMask:
                if (streamingRx != null) {
                    ImageMask mask = (ImageMask) msg.obj;
                    new Thread(new StreamingTx(streamingRx.getSocketChannel()).setImageMaskSetting(mask.getChannel(), mask)).start();
                }
                break;
            case ModifyPassword:
                if (streamingRx != null) {
                    new Thread(new StreamingTx(streamingRx.getSocketChannel()).modifyPassword((String) msg.obj)).start();
                    DBHelper db = new DBHelper(this);
                    db.update(receiver.getId(), receiver.getName(), receiver.getRxId(), (String) msg.obj);
                    receiver = db.get(receiver.getId());
                    db.close();
                    getSupportFragmentManager().popBackStack();
                }
                break;
            case SetNotificationResult: // the push server's: arg1 1 on, 0 off
                Toast.makeText(this, msg.arg1 == 1 ? R.string.push_result_on : R.string.push_result_off, Toast.LENGTH_LONG).show();
                break;
            case RegisterNotificationSuccess:
            case RegisterNotificationSuccessButDeviceTurnedOff:
            case RegisterNotificationFailTooManyIDs:
            case RegisterNotificationFailStorageErr:
            case UnregisterNotificationSuccess:
            case UnregisterNotificationFail: { // the receiver's reply to push on/off, in MessageType's order
                int[] texts = {R.string.push_register_success, R.string.push_register_turned_off, R.string.push_register_too_many,
                        R.string.push_register_storage_err, R.string.push_unregister_success, R.string.push_unregister_fail};
                Toast.makeText(this, texts[msg.what - MessageType.RegisterNotificationSuccess.ordinal()], Toast.LENGTH_LONG).show();
                break;
            }
            case ToggleFrameZoom:
                toggleZoom((Frame) msg.obj);
                break;
            case ScanMedia:
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, (Uri) msg.obj));
                Toast.makeText(this, R.string.snapshot_saved, Toast.LENGTH_SHORT).show();
                break;
            case LocalDiscoverFail:
                Toast.makeText(this, R.string.local_discover_fail, Toast.LENGTH_LONG).show();
                break;
            case TCPConnectionFail:
                Toast.makeText(this, getString(R.string.tcp_connection_fail) + msg.obj, Toast.LENGTH_LONG).show();
                break;
            case LoginOKWithDefaultPassword:
                Toast.makeText(this, R.string.login_default_password, Toast.LENGTH_LONG).show();
                break;
            case TooManyClients:
                Toast.makeText(this, R.string.too_many_clients, Toast.LENGTH_LONG).show();
                disconnect();
                break;
            case LoginFail:
            case Disconnection:
                // the heartbeat may report a session that has already ended
                if (streamingRx == null) break;
                Toast.makeText(this, MessageType.get(msg.what) == MessageType.LoginFail
                        ? R.string.login_fail : R.string.disconnection, Toast.LENGTH_LONG).show();
                disconnect();
                for (Camera camera : cameras) {
                    if (camera != null) camera.showNoSignal();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void disconnect() {
        if (heartbeatThread != null) heartbeatThread.interrupt();
        if (streamingRx != null) streamingRx.quit();
        heartbeatThread = null;
        streamingRx = null;
    }

    /**
     * Shows the frame's cell alone over the whole grid, or all cells again.
     */
    private void toggleZoom(Frame frame) {
        zoomedFrame = zoomedFrame == null ? frame : null;
        for (int id : CELLS) {
            View cell = findViewById(id);
            View row = (View) cell.getParent();
            cell.setVisibility(zoomedFrame == null || cell == frame.getParent() ? View.VISIBLE : View.GONE);
            row.setVisibility(zoomedFrame == null || row == frame.getParent().getParent() ? View.VISIBLE : View.GONE);
        }
        Camera camera = cameras[Integer.parseInt((String) frame.getTag())];
        camera.setShowCameras(zoomedFrame == null ? 4 : 1);
        camera.chageScalerByLayout(zoomedFrame == null ? LayoutType.QUAD : LayoutType.SINGLE);
    }

    /**
     * The selected cell's privacy masks: its Frame edits them (its masks are asked for), or is
     * back to Normal.
     */
    private void toggleMask() {
        if (!(selectedFrame instanceof Frame)) return;
        Frame frame = (Frame) selectedFrame;
        if (frame.getViewMode() == ViewMode.PrivacyMask) {
            frame.setViewMode(ViewMode.Normal);
        } else {
            frame.setViewMode(ViewMode.PrivacyMask);
            handler.obtainMessage(MessageType.GetImageMask.ordinal(), Integer.parseInt((String) frame.getTag()), 0).sendToTarget();
        }
    }

    /** The page that changes the chosen receiver's password, over the grid. */
    private void showPassword() {
        if (receiver == null) return;
        ModifyPasswordFragment fragment = new ModifyPasswordFragment();
        fragment.setStreamingRX(streamingRx);
        fragment.setHandler(handler);
        fragment.setPassword(receiver.getRxPw());
        getSupportFragmentManager().beginTransaction().replace(R.id.null_layput, fragment).addToBackStack(null).commit();
    }

    /**
     * A picture of the selected cell's camera, or of every camera when no cell is selected.
     */
    private void snapshot() {
        for (Camera camera : cameras) {
            if (camera != null && (selectedFrame == null || selectedFrame == camera.getView())) {
                camera.takePhoto();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECEIVERS) {
            showReceiver();
        }
    }

    /**
     * The saved receivers: all four channels may be chosen (all on for a new one), the add form
     * opens by itself on an empty list, and a receiver's default password is saved with a warning.
     */
    private void openReceivers() {
        Intent intent = new Intent(this, DBListActivity.class);
        intent.putExtra(DBConstants.SET_CHANNELS, true);
        intent.putExtra(DBConstants.SET_CHANNELS_DEFAULT, 0x1111);
        intent.putExtra(DBConstants.AUTO_DISPLAY_ADD, true);
        intent.putExtra(DBConstants.CHECK_DEFAULT_PASSWORD_V2, true);
        startActivityForResult(intent, REQUEST_RECEIVERS);
    }

    /** Reads the chosen receiver and shows its name as the title; false when none is chosen. */
    private boolean showReceiver() {
        long id = PreferenceManager.getDefaultSharedPreferences(this).getLong("dbSelectedId", -1);
        receiver = id == -1 ? null : new DBHelper(this).get(id);
        setTitle(receiver == null ? getString(R.string.app_name) : receiver.getName());
        return receiver != null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showPushInfo(intent);
    }

    /**
     * The push notification's tap (extra "GCM", see StreamingNotification): shows the push history,
     * which the next push then starts anew (CLEAN_PUSH).
     */
    private void showPushInfo(Intent intent) {
        Bundle gcm = intent.getBundleExtra("GCM");
        if (gcm == null) return;
        ArrayList<PushInfo> pushInfoList = gcm.getParcelableArrayList("pushInfoList");
        new AlertDialog.Builder(this).setAdapter(new PushInfoAdapter(this, this, pushInfoList), null)
                .setPositiveButton(android.R.string.ok, null).show();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("CLEAN_PUSH", true).apply();
    }

    /**
     * Push on/off for the chosen receiver, over its live session: with the push server (Firebase's
     * token, the receiver's ID) and in the receiver's push list (this phone's name, at most 12
     * characters, kept in the row; its address in the session as 8 hex digits, the field's size;
     * the token as its SN); its row keeps push_setting.
     */
    private void togglePush() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long id = prefs.getLong("dbSelectedId", -1);
        if (id == -1) return;
        if (streamingRx == null) {
            Toast.makeText(this, R.string.push_not_connected, Toast.LENGTH_LONG).show();
            return;
        }
        DBHelper db = new DBHelper(this);
        DBContactModel rx = db.get(id);
        String token = prefs.getString(StreamingFirebaseMessagingService.TOKEN, null);
        boolean on = rx.getPushSetting() == 0;
        new Thread(on ? new RegPush(this, handler, token, rx.getRxId()) : new UnRegPush(this, handler, token, rx.getRxId())).start();
        String name = rx.getPhoneName() != null ? rx.getPhoneName() : Build.MODEL.substring(0, Math.min(12, Build.MODEL.length()));
        String ip = String.format("%08X", ByteBuffer.wrap(streamingRx.getSocketChannel().socket().getLocalAddress().getAddress()).getInt());
        StreamingTx tx = new StreamingTx(streamingRx.getSocketChannel());
        new Thread(on ? tx.registerNotification(name, ip, token) : tx.unregisterNotification(name, ip, token)).start();
        db.update(id, name, on ? 1 : 0);
        db.close();
    }
}
