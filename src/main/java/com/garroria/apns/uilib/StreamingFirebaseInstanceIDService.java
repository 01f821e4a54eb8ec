/*
 * Creates the app's notification channel when the service starts on Android 8.0 or later, and
 * saves each refreshed Firebase registration token in the default shared preferences. The channel
 * id is the app_id string followed by "_channel_id", with lights and vibration enabled, plus a
 * custom sound when the package holds a raw resource named push. onTokenRefresh stores the token
 * under StreamingFirebaseMessagingService.TOKEN.
 */
package com.garroria.apns.uilib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class StreamingFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FCMIDService";
    String channelId;
    CharSequence channelName;
    int importance = NotificationManager.IMPORTANCE_DEFAULT;
    NotificationManager notificationManager;

    @Override
    public void onCreate() {
        Log.d(TAG, "on Create");
        super.onCreate();

        Context context = getBaseContext();
        // getIdentifier returns 0 when no raw resource named push exists, which turns off the
        // custom sound.
        int resourceId = context.getResources().getIdentifier( "push", "raw", context.getPackageName() );
        boolean hasPushSound = (resourceId != 0);

        /* 8.0 add NotificationChannel */
        channelId = new StringBuilder(getString( R.string.app_id )).append( "_channel_id" ).toString();
        channelName =  getString(R.string.msg_push_trigger_alarm);
        // NotificationChannel exists only from API 26, so older versions skip this block.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);

            mChannel.enableVibration(true);
            // Values are milliseconds, alternating off and on and starting with a wait.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            if (hasPushSound) {
                mChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + context.getResources().getIdentifier( "push", "raw", context.getPackageName() ) ), mChannel.getAudioAttributes());
            }
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /*
     * The system calls this method when the token refreshes.
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("dd", "[Refreshed token] received");
        sendRegistrationToServer(refreshedToken);
    }
    private void sendRegistrationToServer(String token) {
        // Kept for registering: the Push button hands it to RegPush/UnRegPush.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(StreamingFirebaseMessagingService.TOKEN, token).apply();
    }
}
