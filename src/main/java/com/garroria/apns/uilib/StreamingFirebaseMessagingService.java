package com.garroria.apns.uilib;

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
    public void onMessageReceived(RemoteMessage remoteMessage) {
        new StreamingNotification.PushNotification().StreamingNotification(this, remoteMessage.getData());
    }

    @Override
    public void onNewToken(String token) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(TOKEN, token).apply();
    }
}
