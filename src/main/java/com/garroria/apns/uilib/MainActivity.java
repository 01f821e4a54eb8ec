package com.garroria.apns.uilib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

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
        findViewById(R.id.main_receivers_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openReceivers();
            }
        });
        if (!showReceiver()) {
            openReceivers();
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
}
