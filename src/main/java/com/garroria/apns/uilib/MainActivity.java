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
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fensavia.remotesettinguilib.FragmentLevel;
import com.fensavia.remotesettinguilib.MyCountDownTimer;
import com.fensavia.remotesettinguilib.PushInfo;
import com.fensavia.remotesettinguilib.PushInfoAdapter;
import com.fensavia.remotesettinguilib.RemoteSettingCameraFragment;
import com.fensavia.remotesettinguilib.RemoteSettingMenuFragment;
import com.fensavia.remotesettinguilib.RemoteSettingStorageFormatFragmentList;
import com.fensavia.remotesettinguilib.UIControlType;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntConsumer;
import java.util.function.UnaryOperator;

import tw.com.fensavia.rxdblib.DBConstants;
import tw.com.fensavia.rxdblib.DBContactModel;
import tw.com.fensavia.rxdblib.DBHelper;
import tw.com.fensavia.rxdblib.DBListActivity;
import tw.com.fensavia.streaminglib.HeartbeatThread;
import tw.com.fensavia.streaminglib.ImageMask;
import tw.com.fensavia.streaminglib.LayoutType;
import tw.com.fensavia.streaminglib.LocalDiscover;
import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.PseudoTCPWrapper;
import tw.com.fensavia.streaminglib.RelayAgent;
import tw.com.fensavia.streaminglib.RemotePushSetting;
import tw.com.fensavia.streaminglib.RemoteSetting;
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

    /** StreamingTx's storage numbers: the SD card, the USB device, partition and format the USB device. */
    private static final int SD_CARD = 0x0002, USB_DEVICE = 0x0001, PARTITION_AND_FORMAT = 0x0080;

    /**
     * The chosen receiver while the screen is shown, and its session once logged in. Index
     * channel + 4 holds the playback Camera and pipe of the channel's cell.
     */
    private DBContactModel receiver;
    private final Camera[] cameras = new Camera[8];
    private final Pipe[] pipes = new Pipe[8];
    private Pipe.SinkChannel[] sinks;
    private final boolean[] recording = new boolean[4];
    /** Playback: the cell of playbackChannel shows the recording instead of its live camera. */
    private DisplayMode displayMode = DisplayMode.Live;
    private int playbackChannel;
    private StreamingRx streamingRx;
    private HeartbeatThread heartbeatThread;
    private View selectedFrame;
    private Frame zoomedFrame;
    /** The settings menu from the Settings button on, its depth once it shows, its idle timer. */
    private RemoteSettingMenuFragment settingMenu;
    private FragmentLevel fragmentLevel;
    private MyCountDownTimer uiTimeoutTimer;
    private static final long SETTINGS_IDLE_TIMEOUT_MS = 5 * 60 * 1000;
    private boolean supportRemotePushSetting;
    /** Writes the requests to the receiver one after another, in the order they are made. */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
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
        findViewById(R.id.main_mask_button).setOnClickListener(v -> toggleMask());
        findViewById(R.id.main_password_button).setOnClickListener(v -> showPassword());
        findViewById(R.id.main_playback_button).setOnClickListener(v -> playback());
        findViewById(R.id.main_record_button).setOnClickListener(v -> record());
        findViewById(R.id.main_email_button).setOnClickListener(v -> {
            if (receiver != null) handler.obtainMessage(MessageType.EMailQuery.ordinal(), receiver.getEMail() == null ? "" : receiver.getEMail()).sendToTarget();
        });
        findViewById(R.id.main_settings_button).setOnClickListener(v -> openSettings());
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
                    pipes[ch + 4].sink().close();
                    pipes[ch + 4].source().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // a stopped camera's last pictures would go to the next cameras, whose recycle queues are full
        handler.removeMessages(MessageType.UpdateImage.ordinal());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        sender.shutdown();
        super.onDestroy();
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
                pipes[ch + 4] = Pipe.open();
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
                // one session at a time: a late connection replaces the one before
                if (streamingRx != null) disconnect();
                SocketChannel channel = (SocketChannel) msg.obj;
                sinks = new Pipe.SinkChannel[8];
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
                    sender.execute(new StreamingTx(streamingRx.getSocketChannel(), (ByteBuffer) msg.obj));
                }
                break;
            case UpdateImage:
                if (showsPlayback(msg.arg1)) cameras[msg.arg1].recycleImage((Bitmap) msg.obj);
                else if (cameras[msg.arg1] != null) cameras[msg.arg1].updateImage((Bitmap) msg.obj);
                break;
            case UpdateInfo:
                if (cameras[msg.arg1] != null && !showsPlayback(msg.arg1)) cameras[msg.arg1].updateInfo();
                break;
            case PlaybackUpdateImage:
                if (cameras[msg.arg1 + 4] != null) cameras[msg.arg1 + 4].updateImage((Bitmap) msg.obj);
                break;
            case PlaybackUpdateInfo:
                if (cameras[msg.arg1 + 4] != null) cameras[msg.arg1 + 4].updateInfo();
                break;
            case AddByteCound:
                if (cameras[msg.arg1] != null) cameras[msg.arg1].addByteCount(msg.arg2);
                break;
            case PlaybackChangeSize:
                msg.arg1 += 4; // the cell's playback Camera
                // fall through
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
            case GetDeviceInfo:
                send(StreamingTx::getDeviceInfo);
                break;
            case GetDeviceRecordType:
                send(StreamingTx::getDeviceRecordType);
                break;
            case EnterSettingMode:
                send(StreamingTx::enterSettingMode);
                break;
            case GetRemoteSetting:
                send(StreamingTx::getRemoteSetting);
                break;
            case SetRemoteSetting:
                send(tx -> tx.setRowSetting(streamingRx.getRemoteSettingObj()));
                break;
            case ExitSettingMode:
                send(StreamingTx::exitSettingMode);
                break;
            case CapabilityRemoteSetting: {
                // the setting type first: it resets the quality levels and the scheduler mode
                RemoteSetting setting = streamingRx.getRemoteSettingObj();
                setting.setSettingType((RemoteSetting.SettingType) msg.obj);
                setting.setResolutionSupport(RemoteSetting.CameraResolutionSupport.get(msg.arg1));
                setting.setQualityLevels(RemoteSetting.CameraQualityLevels.get(msg.arg2));
                break;
            }
            case CapabilityRemotePushSetting:
                supportRemotePushSetting = msg.arg1 != 0;
                break;
            case CapabilityMotionArea_6x8:
                streamingRx.getRemoteSettingObj().setMotionAreaFormat(msg.arg1 != 0
                        ? RemoteSetting.MotionAreaFormat.Format_6x8 : RemoteSetting.MotionAreaFormat.Format_3x3);
                break;
            case GetDeviceRecordTypeReturn:
                streamingRx.getRemoteSettingObj().setRecordSchedulerType(msg.arg1);
                break;
            case GetRemoteSettingSuccess:
                streamingRx.getRemoteSettingObj().setBinarySetting((ByteBuffer) msg.obj);
                if (settingMenu != null && fragmentLevel == null) showSettings();
                break;
            case GetDeviceDateTime:
                send(StreamingTx::getDeviceDateTime);
                break;
            case SetDeviceDateTime: {
                Bundle time = msg.getData();
                send(tx -> tx.setDeviceDateTime(time.getShort("year"), time.getByte("month"), time.getByte("day"), time.getByte("hour"), time.getByte("minute")));
                // the menu shows the receiver's clock
                handler.sendEmptyMessage(MessageType.GetDeviceDateTime.ordinal());
                break;
            }
            case GetDeviceSystemInfo:
                send(StreamingTx::getDeviceSystemInfo);
                break;
            case GetLanguageListForRemoteSetting:
                send(StreamingTx::getLanguageListForRemoteSetting);
                break;
            case GetRfPowerStateForRemoteSetting:
                send(StreamingTx::getRFPowerStateForRemoteSetting);
                break;
            case GetPushSettingDeviceList:
                send(StreamingTx::getDeviceListForPushSetting);
                break;
            case RemovePushSettingDeviceList:
                send(tx -> tx.RemoveDeviceListForPushSetting((ArrayList<Map.Entry<Integer, String>>) msg.obj));
                handler.sendEmptyMessage(MessageType.GetPushSettingDeviceList.ordinal());
                break;
            case PairingChannel:
                send(tx -> tx.pairingChannel((short) msg.arg1));
                break;
            case PairingFinish:
                send(StreamingTx::pairingFinish);
                break;
            case GetStorageSupportState:
                send(StreamingTx::getStorageState);
                break;
            case FormatStorageSDCard:
                send(StreamingTx::formatSDCard);
                break;
            case FormatStorageUSB:
                send(StreamingTx::formatUSB);
                break;
            case FormatStorageUSBPartitions:
                send(tx -> tx.formatUSB((Integer) msg.obj));
                break;
            case PartitionAndFormatUSB:
                send(StreamingTx::partitionThenFormatUSB);
                break;
            case GetDeviceDateTimeResult:
            case GetDeviceSystemInfoReturn:
            case GetLanguageListForRemoteSettingResult:
            case GetRfPowerStateForRemoteSettingResult:
            case GetPushSettingDeviceListReturn:
            case StorageIsUSBDeviceOtherPartitions:
            case CapabilityMultiPartitionsUSB:
                if (settingMenu != null) showInSettings(msg);
                break;
            case PairingChannelReturn:
            case PairingChannelResultSuccess:
            case PairingChannelResultFail: {
                RemoteSettingCameraFragment page = settingMenu == null ? null : settingMenu.getCameraFragment();
                if (page == null) break;
                if (MessageType.get(msg.what) == MessageType.PairingChannelReturn) {
                    page.pairingCountDown((short) msg.arg1);
                    break;
                }
                if (MessageType.get(msg.what) == MessageType.PairingChannelResultSuccess) {
                    page.pairingSuccess(msg.arg2);
                } else {
                    page.pairingFail();
                    Toast.makeText(this, R.string.pairing_failed, Toast.LENGTH_LONG).show();
                }
                handler.sendEmptyMessage(MessageType.PairingFinish.ordinal());
                break;
            }
            case FormatStorageSchedule:
            case FormatStorageSDCardSuccess:
            case FormatStorageUSBSuccess:
            case FormatStorageSDCardFail:
            case FormatStorageUSBFail: {
                RemoteSettingStorageFormatFragmentList page = settingMenu == null ? null : settingMenu.getFormatFragment();
                if (page != null) showFormat(page, MessageType.get(msg.what), (int[]) msg.obj);
                break;
            }
            case ShowToast:
                Toast.makeText(this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            case UIControl:
                if (fragmentLevel != null && ((Map<?, ?>) msg.obj).get("UIControl") == UIControlType.IdleTimeout) {
                    leaveSettings();
                }
                break;
            case ChannelIsRecording:
            case ChannelIsNotRecording:
                recording[msg.arg1] = MessageType.get(msg.what) == MessageType.ChannelIsRecording;
                if (cameras[msg.arg1] != null) {
                    cameras[msg.arg1].setRecord(MessageType.get(msg.what) == MessageType.ChannelIsRecording);
                }
                break;
            case PlaybackGetDate:
            case PlaybackGetTime:
            case PlaybackSetFile:
            case PlaybackCommand:
            case SetRecordState:
            case EMailQuery:
            case EMailAdd:
            case EMailRemove:
                if (streamingRx != null) sender.execute(request(msg));
                break;
            case PlaybackDateList: {
                int storage = msg.arg1;
                int[][] dates = (int[][]) msg.obj;
                String[] items = new String[dates.length];
                for (int i = 0; i < dates.length; i++) items[i] = String.format(Locale.US, "%04d-%02d-%02d", dates[i][0], dates[i][1], dates[i][2]);
                choose(R.string.playback_dates, items, which -> handler.obtainMessage(MessageType.PlaybackGetTime.ordinal(), storage, 0, dates[which]).sendToTarget());
                break;
            }
            case PlaybackTimeList: {
                int storage = msg.arg1;
                List<int[]> files = new ArrayList<>();
                for (int[] file : (int[][]) msg.obj) if (file[6] == playbackChannel) files.add(file);
                String[] items = new String[files.size()];
                for (int i = 0; i < items.length; i++) items[i] = String.format(Locale.US, "%02d:%02d:%02d", files.get(i)[3], files.get(i)[4], files.get(i)[5]);
                choose(R.string.playback_times, items, which -> handler.obtainMessage(MessageType.PlaybackSetFile.ordinal(), storage, 0, files.get(which)).sendToTarget());
                break;
            }
            case PlaybackSetFileOK:
                startPlayback();
                break;
            case PlaybackSetFileFail:
                Toast.makeText(this, R.string.playback_fail, Toast.LENGTH_LONG).show();
                break;
            case PlaybackSetFileFailNoFile:
                Toast.makeText(this, R.string.playback_no_file, Toast.LENGTH_LONG).show();
                break;
            case PlaybackSetFileFailFileRecording:
                Toast.makeText(this, R.string.playback_file_recording, Toast.LENGTH_LONG).show();
                break;
            case PlaybackSetFileFailFileCrash:
                Toast.makeText(this, R.string.playback_file_crash, Toast.LENGTH_LONG).show();
                break;
            case PlaybackCommandFail:
                Toast.makeText(this, R.string.playback_command_fail, Toast.LENGTH_LONG).show();
                break;
            case PlaybackPlayFinished:
                endPlayback();
                break;
            case EMailInRX:
            case EMailNotInRX:
                showEMail((String) msg.obj, MessageType.get(msg.what) == MessageType.EMailInRX);
                break;
            case EMailAddOk:
                saveEMail((String) msg.obj, 1);
                Toast.makeText(this, R.string.email_added, Toast.LENGTH_LONG).show();
                break;
            case EMailAddFailTooMany:
                Toast.makeText(this, R.string.email_too_many, Toast.LENGTH_LONG).show();
                break;
            case EMailRemoveOK:
            case EMailRemoveFailRemovedBefore:
                saveEMail((String) msg.obj, 0);
                Toast.makeText(this, MessageType.get(msg.what) == MessageType.EMailRemoveOK
                        ? R.string.email_removed : R.string.email_removed_before, Toast.LENGTH_LONG).show();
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
                // in this order, so the support reply (the most masks) comes before the masks
                send(StreamingTx::getImageMaskSupport);
                send(tx -> tx.getImageMaskSetting(msg.arg1));
                break;
            case GetImageMaskResult: {
                Frame frame = cameras[msg.arg1] == null ? null : cameras[msg.arg1].getView();
                if (frame != null && frame.getViewMode() == ViewMode.PrivacyMask) frame.setPrivacyMasks((ImageMask) msg.obj);
                break;
            }
            case SetImageMask:
                send(tx -> tx.setImageMaskSetting(((ImageMask) msg.obj).getChannel(), (ImageMask) msg.obj));
                break;
            case ModifyPassword:
                if (streamingRx != null) {
                    send(tx -> tx.modifyPassword((String) msg.obj));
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

    /** Sends the request that build makes, after the ones sent before it. */
    private void send(UnaryOperator<StreamingTx> build) {
        if (streamingRx != null) sender.execute(build.apply(new StreamingTx(streamingRx.getSocketChannel())));
    }

    /**
     * The Settings button: asks the receiver what kind it is, enters its setting mode and reads
     * its settings block; the menu shows when the block comes.
     */
    private void openSettings() {
        if (streamingRx == null || settingMenu != null) return;
        settingMenu = new RemoteSettingMenuFragment();
        // the phone's clock until the receiver's own date and time come
        Calendar now = Calendar.getInstance();
        Bundle dateTime = new Bundle();
        dateTime.putShort("year", (short) now.get(Calendar.YEAR));
        dateTime.putByte("month", (byte) (now.get(Calendar.MONTH) + 1));
        dateTime.putByte("day", (byte) now.get(Calendar.DAY_OF_MONTH));
        dateTime.putByte("hour", (byte) now.get(Calendar.HOUR_OF_DAY));
        dateTime.putByte("minute", (byte) now.get(Calendar.MINUTE));
        dateTime.putByte("second", (byte) now.get(Calendar.SECOND));
        settingMenu.setDeviceDateTime(dateTime);
        // the clock, storages and RF power are known before the menu and its pages show
        for (MessageType request : new MessageType[]{MessageType.GetDeviceInfo, MessageType.GetDeviceRecordType,
                MessageType.GetDeviceDateTime, MessageType.GetStorageSupportState, MessageType.GetRfPowerStateForRemoteSetting,
                MessageType.EnterSettingMode, MessageType.GetRemoteSetting}) {
            handler.sendEmptyMessage(request.ordinal());
        }
    }

    /** A reply of the receiver's own settings commands, to the menu (which hands it to its page). */
    @SuppressWarnings("unchecked")
    private void showInSettings(Message msg) {
        switch (MessageType.get(msg.what)) {
            case GetDeviceDateTimeResult:
                settingMenu.setDeviceDateTime((Bundle) msg.obj);
                break;
            case GetDeviceSystemInfoReturn:
                settingMenu.setSystemInfo((Bundle) msg.obj);
                break;
            case GetLanguageListForRemoteSettingResult:
                // the shown menu asks for it; a reply to a menu left before is not for one opened anew
                if (fragmentLevel != null) settingMenu.updateLangList((short[]) msg.obj);
                break;
            case GetRfPowerStateForRemoteSettingResult:
                settingMenu.setRfPowerState(msg.arg1 != 0);
                break;
            case GetPushSettingDeviceListReturn:
                settingMenu.updatePushList(new RemotePushSetting((LinkedHashMap<Integer, String>) msg.obj));
                break;
            case StorageIsUSBDeviceOtherPartitions:
                settingMenu.updateUsbPartitionIndexMap((Map<String, Integer>) msg.obj);
                break;
            default:
                settingMenu.updatePartitionUSBCapability(msg.arg1 != 0);
                break;
        }
    }

    /**
     * A format's progress {storage, percent, partition, partitions} on the format page, or its end.
     */
    private void showFormat(RemoteSettingStorageFormatFragmentList page, MessageType type, int[] state) {
        if (type != MessageType.FormatStorageSchedule) {
            page.setFormatFinish();
            boolean done = type == MessageType.FormatStorageSDCardSuccess || type == MessageType.FormatStorageUSBSuccess;
            Toast.makeText(this, done ? R.string.format_done : R.string.format_failed, Toast.LENGTH_LONG).show();
        } else if (state[0] == SD_CARD) {
            page.setFormatSDCardSchedule(state[1]);
        } else if (state[0] == USB_DEVICE) {
            page.setFormatUSBSchedule(state[1]);
        } else if (state[0] == PARTITION_AND_FORMAT) {
            page.setFormatSchedule(state[1], state[2], state[3]);
        } else {
            page.setFormatSchedule(state[1]);
        }
    }

    private void showSettings() {
        fragmentLevel = new FragmentLevel();
        uiTimeoutTimer = new MyCountDownTimer(SETTINGS_IDLE_TIMEOUT_MS, 1000);
        uiTimeoutTimer.setHander(handler);
        Map<Integer, Bitmap> pictures = new HashMap<>();
        for (int ch = 0; ch < 4; ch++) {
            if (cameras[ch] != null) pictures.put(ch, cameras[ch].getStoreImg());
        }
        settingMenu.setStreamingRx(streamingRx);
        settingMenu.setFragmentLevel(fragmentLevel);
        settingMenu.setHandler(handler);
        settingMenu.setSupportRemotePushSetting(supportRemotePushSetting);
        settingMenu.setUITimeoutTimer(uiTimeoutTimer);
        settingMenu.setCameras(pictures);
        getSupportFragmentManager().beginTransaction().replace(R.id.null_layput, settingMenu).commit();
        uiTimeoutTimer.start();
    }

    /**
     * Leaves the settings from any page: writes what was changed and ends the receiver's setting
     * mode.
     */
    private void leaveSettings() {
        settingMenu.LeaveFragment();
        uiTimeoutTimer.cancel();
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().remove(settingMenu).commit();
        settingMenu = null;
        fragmentLevel = null;
        uiTimeoutTimer = null;
        if (streamingRx.getRemoteSettingObj().isModifiy()) handler.sendEmptyMessage(MessageType.SetRemoteSetting.ordinal());
        handler.sendEmptyMessage(MessageType.ExitSettingMode.ordinal());
    }

    /** In the settings Back leaves the page shown, then the menu (FragmentLevel counts them). */
    @Override
    public void onBackPressed() {
        if (fragmentLevel == null || !fragmentLevel.inFragment()) {
            super.onBackPressed();
        } else if (fragmentLevel.level() > 1) {
            settingMenu.LeaveFragment();
            fragmentLevel.leaveFragment();
            getSupportFragmentManager().popBackStack();
        } else {
            leaveSettings();
        }
    }

    /** Any touch or key restarts the settings' idle timer. */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (uiTimeoutTimer != null) {
            uiTimeoutTimer.cancel();
            uiTimeoutTimer.start();
        }
    }

    private static InetSocketAddress address(Bundle b) {
        return new InetSocketAddress(b.getString("RemoteIP"), b.getInt("RemotePort"));
    }

    /** The name server that gave the receiver's address relays to it. */
    private void relay() {
        new RelayAgent("Relay", handler, remote.getString("serverAddress"), remote.getInt("serverPort"), receiver.getRxId()).start();
    }

    private void disconnect() {
        endPlayback();
        // the settings belong to the session
        if (fragmentLevel != null) leaveSettings();
        settingMenu = null;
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
        camera.changeScalerByLayout(zoomedFrame == null ? LayoutType.QUAD : LayoutType.SINGLE);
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

    /**
     * The StreamingTx command of a request from the Playback, Record and E-mail dialogs: arg1 the
     * storage (SD_CARD, USB_DEVICE), arg2 the year (PlaybackGetDate); obj {year, month, day}
     * (PlaybackGetTime) or {year, month, day, hour, minute, second, channel} (PlaybackSetFile);
     * arg1 the item of the controls dialog (PlaybackCommand); arg1 the channel, arg2 1 on, 0 off
     * (SetRecordState); obj the address (EMail*).
     */
    private StreamingTx request(Message msg) {
        StreamingTx tx = new StreamingTx(streamingRx.getSocketChannel());
        boolean sd = msg.arg1 == SD_CARD;
        int[] f = msg.obj instanceof int[] ? (int[]) msg.obj : null;
        switch (MessageType.get(msg.what)) {
            case PlaybackGetDate:
                return sd ? tx.getSDcardPlaybackDate(msg.arg2) : tx.getUSBdevicePlaybackDate(msg.arg2);
            case PlaybackGetTime:
                return sd ? tx.getSDcardPlaybackTime(f[0], f[1], (short) f[2], (short) 0)
                        : tx.getUSBdevicePlaybackTime(f[0], f[1], (short) f[2], (short) 0);
            case PlaybackSetFile:
                return sd ? tx.setPlaybackInSdcard(f[0], f[1], (short) f[2], (short) f[3], (short) f[4], (short) f[5], (short) f[6])
                        : tx.setPlaybackInUSBdevice(f[0], f[1], (short) f[2], (short) f[3], (short) f[4], (short) f[5], (short) f[6]);
            case PlaybackCommand:
                switch (msg.arg1) {
                    case 0:
                        return tx.playbackPlayAndFastforwardCommand((byte) 1);
                    case 1:
                        return tx.playbackPauseCommand();
                    case 2:
                        return tx.playbackPlayAndFastforwardCommand((byte) 2);
                    case 3:
                        return tx.playbackReverseCommand((byte) 1);
                    default:
                        return tx.playbackStopCommand();
                }
            case SetRecordState:
                return msg.arg2 != 0 ? tx.recordEnable((short) msg.arg1) : tx.recordDisable((short) msg.arg1);
            case EMailQuery:
                return tx.queryEMail((String) msg.obj);
            case EMailAdd:
                return tx.addEMail((String) msg.obj);
            default:
                return tx.removeEMail((String) msg.obj);
        }
    }

    /** The channel of the selected camera cell; without one, says so and gives -1. */
    private int selectedChannel() {
        if (selectedFrame instanceof Frame) return Integer.parseInt((String) selectedFrame.getTag());
        Toast.makeText(this, R.string.select_camera, Toast.LENGTH_SHORT).show();
        return -1;
    }

    /** Recording of the selected camera on or off. */
    private void record() {
        int ch = selectedChannel();
        if (ch >= 0) handler.obtainMessage(MessageType.SetRecordState.ordinal(), ch, recording[ch] ? 0 : 1).sendToTarget();
    }

    /**
     * The recordings of the selected camera: storage, then the receiver's dates this year, then
     * the times on the chosen date; the chosen file plays in the cell. During playback, its controls.
     */
    private void playback() {
        if (displayMode == DisplayMode.Playback) {
            showPlaybackControls();
            return;
        }
        playbackChannel = selectedChannel();
        if (playbackChannel < 0) return;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        new AlertDialog.Builder(this).setTitle(R.string.main_button_playback).setItems(R.array.playback_storages, (d, which) ->
                handler.obtainMessage(MessageType.PlaybackGetDate.ordinal(), which == 0 ? SD_CARD : USB_DEVICE, year).sendToTarget()).show();
    }

    /** A list to choose from, or a note that there is nothing. */
    private void choose(int title, String[] items, IntConsumer chosen) {
        new AlertDialog.Builder(this).setTitle(title).setItems(items, (d, which) -> chosen.accept(which))
                .setMessage(items.length == 0 ? getString(R.string.playback_none) : null).show();
    }

    /** The set file: a playback Camera on channel + 4 shows it in the cell of its channel. */
    private void startPlayback() {
        Camera camera = new Camera(this, playbackChannel, LayoutType.QUAD, pipes[playbackChannel + 4].source(), true);
        camera.setView(cameras[playbackChannel].getView());
        camera.setPlaybackChannel(playbackChannel);
        camera.start();
        camera.resume();
        cameras[playbackChannel + 4] = camera;
        sinks[playbackChannel + 4] = pipes[playbackChannel + 4].sink();
        displayMode = DisplayMode.Playback;
        showPlaybackControls();
    }

    /** Play, pause, fast forward, reverse, stop; stop returns the cell to live view at once. */
    private void showPlaybackControls() {
        new AlertDialog.Builder(this).setTitle(R.string.main_button_playback).setItems(R.array.playback_controls, (d, which) -> {
            handler.obtainMessage(MessageType.PlaybackCommand.ordinal(), which, 0).sendToTarget();
            if (which == 4) endPlayback();
        }).show();
    }

    /** The live camera of the cell shows again. */
    private void endPlayback() {
        if (displayMode != DisplayMode.Playback) return;
        displayMode = DisplayMode.Live;
        sinks[playbackChannel + 4] = null;
        cameras[playbackChannel + 4].pause();
        cameras[playbackChannel + 4].stop();
        cameras[playbackChannel + 4] = null;
    }

    /** Whether the live camera's cell shows a recording instead. */
    private boolean showsPlayback(int ch) {
        return displayMode == DisplayMode.Playback && ch == playbackChannel;
    }

    /**
     * The receiver's answer to whether this phone's alarm address is in its list: remove it, or
     * add one (the address field).
     */
    private void showEMail(String mail, boolean inReceiver) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(R.string.email_title)
                .setNegativeButton(android.R.string.cancel, null);
        if (inReceiver) {
            dialog.setMessage(getString(R.string.email_in_rx, mail)).setPositiveButton(R.string.email_remove, (d, w) ->
                    handler.obtainMessage(MessageType.EMailRemove.ordinal(), mail).sendToTarget());
        } else {
            EditText input = new EditText(this);
            input.setText(mail);
            dialog.setMessage(mail.isEmpty() ? getString(R.string.email_none) : getString(R.string.email_not_in_rx, mail))
                    .setView(input).setPositiveButton(R.string.email_add, (d, w) ->
                            handler.obtainMessage(MessageType.EMailAdd.ordinal(), input.getText().toString().trim()).sendToTarget());
        }
        dialog.show();
    }

    /** The chosen receiver's row keeps the address, 1 while the receiver has it. */
    private void saveEMail(String mail, int setting) {
        DBHelper db = new DBHelper(this);
        db.updateEMail(receiver.getId(), mail, setting);
        db.close();
        receiver.setEMail(mail);
        receiver.setEMailSetting(setting);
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
        DBHelper db = new DBHelper(this);
        receiver = id == -1 ? null : db.get(id);
        db.close();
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
        // Firebase gives the token through onNewToken: until then the push server can't be asked
        String token = prefs.getString(StreamingFirebaseMessagingService.TOKEN, null);
        if (token == null) {
            Toast.makeText(this, R.string.push_no_token, Toast.LENGTH_LONG).show();
            return;
        }
        DBHelper db = new DBHelper(this);
        DBContactModel rx = db.get(id);
        boolean on = rx.getPushSetting() == 0;
        new Thread(on ? new RegPush(this, handler, token, rx.getRxId()) : new UnRegPush(this, handler, token, rx.getRxId())).start();
        String name = rx.getPhoneName() != null ? rx.getPhoneName() : Build.MODEL.substring(0, Math.min(12, Build.MODEL.length()));
        String ip = String.format("%08X", ByteBuffer.wrap(streamingRx.getSocketChannel().socket().getLocalAddress().getAddress()).getInt());
        send(tx -> on ? tx.registerNotification(name, ip, token) : tx.unregisterNotification(name, ip, token));
        db.update(id, name, on ? 1 : 0);
        db.close();
    }
}
