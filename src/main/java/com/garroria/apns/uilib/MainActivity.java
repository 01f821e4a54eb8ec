package com.garroria.apns.uilib;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import com.fensavia.remotesettinguilib.PushInfo;
import com.fensavia.remotesettinguilib.PushInfoAdapter;

import java.util.ArrayList;

import tw.com.fensavia.rxdblib.DBConstants;
import tw.com.fensavia.rxdblib.DBContactModel;
import tw.com.fensavia.rxdblib.DBHelper;
import tw.com.fensavia.rxdblib.DBListActivity;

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

    /** The chosen receiver (default prefs' dbSelectedId), or null when none is chosen. */
    private DBContactModel receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        setContentView(R.layout.main);
        findViewById(R.id.main_receivers_button).setOnClickListener(v -> openReceivers());
        findViewById(R.id.main_push_button).setOnClickListener(v -> togglePush());
        findViewById(R.id.main_prefs_button).setOnClickListener(v -> startActivity(new Intent(this, PrefsActivity.class)));
        if (!showReceiver()) {
            openReceivers();
        }
        showPushInfo(getIntent());
        // Its onCreate makes the notification channel; the Firebase library no longer starts it.
        startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(getPackageName()));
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
