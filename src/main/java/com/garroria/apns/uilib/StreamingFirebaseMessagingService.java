package com.garroria.apns.uilib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the pushes: each message's data goes to StreamingNotification, and the token Firebase
 * gives is kept (default prefs {@link #TOKEN}) for RegPush/UnRegPush.
 */
public class StreamingFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TOKEN = "regId";

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel StreamingNotification posts to, as StreamingFirebaseInstanceIDService makes it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.app_id) + "_channel_id",
                    getString(R.string.msg_push_trigger_alarm), NotificationManager.IMPORTANCE_DEFAULT);
            int sound = getResources().getIdentifier("push", "raw", getPackageName());
            if (sound != 0) {
                channel.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + sound), channel.getAudioAttributes());
            }
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        new StreamingNotification.PushNotification().StreamingNotification(this, remoteMessage.getData());
    }

    @Override
    public void onNewToken(String token) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(TOKEN, token).apply();
    }
}
