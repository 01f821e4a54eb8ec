package com.garroria.apns.uilib;

import android.content.Intent;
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

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.SocketChannel;

import tw.com.fensavia.rxdblib.DBContactModel;
import tw.com.fensavia.rxdblib.DBHelper;
import tw.com.fensavia.streaminglib.HeartbeatThread;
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
        findViewById(R.id.main_snapshot).setOnClickListener(v -> snapshot());
    }

    /**
     * With a chosen receiver (default-prefs long dbSelectedId), shows its channels and looks for it
     * on the LAN.
     */
    @Override
    protected void onResume() {
        super.onResume();
        long id = PreferenceManager.getDefaultSharedPreferences(this).getLong("dbSelectedId", -1);
        if (id != -1) {
            DBHelper db = new DBHelper(this);
            receiver = db.get(id);
            db.close();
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
     * A picture of the selected cell's camera, or of every camera when no cell is selected.
     */
    private void snapshot() {
        for (Camera camera : cameras) {
            if (camera != null && (selectedFrame == null || selectedFrame == camera.getView())) {
                camera.takePhoto();
            }
        }
    }
}
