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

import tw.com.fensavia.rxdblib.DBContactModel;
import tw.com.fensavia.rxdblib.DBHelper;

/**
 * The main screen: up to four live cameras in a 2x2 grid, a container for the settings pages
 * and a bar of buttons to the other screens.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Every Camera, Frame and connection class posts its messages here.
     */
    public static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        setContentView(R.layout.main);
        findViewById(R.id.main_push_button).setOnClickListener(v -> togglePush());
        findViewById(R.id.main_prefs_button).setOnClickListener(v -> startActivity(new Intent(this, PrefsActivity.class)));
        showPushInfo(getIntent());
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
