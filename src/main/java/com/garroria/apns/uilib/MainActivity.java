package com.garroria.apns.uilib;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import tw.com.fensavia.streaminglib.LayoutType;
import tw.com.fensavia.streaminglib.LocalDiscover;
import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.PseudoTCPWrapper;
import tw.com.fensavia.streaminglib.RelayAgent;
import tw.com.fensavia.streaminglib.ShotgunRegisterAgent;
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
    /** GotPeerAddress's bundle when the name server gave the receiver's address (the remote path). */
    private Bundle remote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper(), this::handleMessage);
        setContentView(R.layout.main);
        findViewById(R.id.main_receivers_button).setOnClickListener(v -> openReceivers());
        findViewById(R.id.main_snapshot).setOnClickListener(v -> snapshot());
        findViewById(R.id.main_push_button).setOnClickListener(v -> togglePush());
        findViewById(R.id.main_prefs_button).setOnClickListener(v -> startActivity(new Intent(this, PrefsActivity.class)));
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
        // a stopped camera's last pictures would go to the next cameras, whose recycle queues are full
        handler.removeMessages(MessageType.UpdateImage.ordinal());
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
                // LocalDiscover's address comes as obj, the name server's in the bundle
                remote = msg.obj == null ? msg.getData() : null;
                if (remote == null) {
                    new SocketConnector((InetSocketAddress) msg.obj, handler).start();
                } else if ("UDP".equals(remote.getString("Mode"))) {
                    new PseudoTCPWrapper("PseudoTCP", handler, address(remote), remote.getInt("ConversationNumber"),
                            remote.getInt("LocalUDPPort")).start();
                } else {
                    new SocketConnector(address(remote), handler).start();
                }
                break;
            case StartTCPConnection:
                // the UDP session's local bridge
                new SocketConnector(address(msg.getData()), handler).start();
                break;
            case SavePreferAddress: {
                DBHelper db = new DBHelper(this);
                db.updateServerInfo(receiver.getId(), msg.getData().getString("serverAddress"), msg.getData().getInt("serverPort"));
                db.close();
                break;
            }
            case RelayConnected:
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
            case ToggleFrameZoom:
                toggleZoom((Frame) msg.obj);
                break;
            case ScanMedia:
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, (Uri) msg.obj));
                Toast.makeText(this, R.string.snapshot_saved, Toast.LENGTH_SHORT).show();
                break;
            case LocalDiscoverFail:
                Toast.makeText(this, R.string.local_discover_fail, Toast.LENGTH_LONG).show();
                // compatible mode: a name server that can't be reached is told apart from an
                // unknown receiver, and a receiver behind the same public address is reached on its LAN address
                new ShotgunRegisterAgent(handler, "Shotgun", System.getProperty("nameserver.host"),
                        Integer.getInteger("nameserver.port", 0), "000", receiver.getRxId(), true).start();
                break;
            case ShutgunFailGetServerIpFail:
                Toast.makeText(this, getString(R.string.name_server_not_found) + " " + msg.obj, Toast.LENGTH_LONG).show();
                break;
            case ShutgunFailNotConnectServer:
                Toast.makeText(this, getString(R.string.name_server_not_connected) + msg.getData().getString("Server IP List"), Toast.LENGTH_LONG).show();
                break;
            case ShutgunFailDeviceOffline:
                Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
                break;
            case TCPConnectionFail:
                Toast.makeText(this, getString(R.string.tcp_connection_fail) + msg.obj, Toast.LENGTH_LONG).show();
                if (remote != null) relay();
                break;
            case UDPConnectionFail:
                Toast.makeText(this, getString(R.string.udp_connection_fail) + " " + msg.obj, Toast.LENGTH_LONG).show();
                // the session on the local bridge goes with the UDP one
                disconnect();
                relay();
                break;
            case RelayConnectionFail:
                Toast.makeText(this, getString(R.string.relay_connection_fail) + " " + msg.obj, Toast.LENGTH_LONG).show();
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

    private static InetSocketAddress address(Bundle b) {
        return new InetSocketAddress(b.getString("RemoteIP"), b.getInt("RemotePort"));
    }

    /** The name server that gave the receiver's address relays to it. */
    private void relay() {
        new RelayAgent("Relay", handler, remote.getString("serverAddress"), remote.getInt("serverPort"), receiver.getRxId()).start();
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
     * Push on/off for the chosen receiver with the push server (Firebase's token, the receiver's
     * ID); its row keeps push_setting.
     */
    private void togglePush() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long id = prefs.getLong("dbSelectedId", -1);
        if (id == -1) return;
        DBHelper db = new DBHelper(this);
        DBContactModel rx = db.get(id);
        String token = prefs.getString(StreamingFirebaseMessagingService.TOKEN, null);
        boolean on = rx.getPushSetting() == 0;
        new Thread(on ? new RegPush(this, handler, token, rx.getRxId()) : new UnRegPush(this, handler, token, rx.getRxId())).start();
        db.update(id, rx.getPhoneName(), on ? 1 : 0);
        db.close();
    }
}
