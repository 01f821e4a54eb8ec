package com.garroria.apns.uilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravenex.tvac18000Adhoc.AppFirebaseInstanceIDService;
import com.bravenex.tvac18000Adhoc.AppFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.PushServer;
import tw.com.fensavia.rxdblib.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Firebase gives a message built from these data, as its server would send them. */
    private Notification push(String rxid) {
        AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);
        Bundle data = new Bundle();
        data.putString("RXID", rxid);
        data.putString("DATE", "2024/05/01");
        data.putString("TIME", "12:30:00");
        data.putString("CHANNEL", "1");
        data.putString("TRIGGER", "motion");
        service.onMessageReceived(new RemoteMessage(data));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(17);
    }

    @Test
    public void pushButtonRegistersTheChosenReceiverAndUnregistersIt() throws Exception {
        PushServer server = new PushServer();
        long id = new DBHelper(app).add("Home", "ABCD 1234", "pw");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("dbSelectedId", id).commit();
        Robolectric.setupService(AppFirebaseMessagingService.class).onNewToken("token1");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        String mapping = "token1 " + app.getString(R.string.unreg_app_id) + " " + app.getString(R.string.unreg_did) + "ABCD1234";

        main.findViewById(R.id.main_push_button).performClick();
        for (int i = 0; i < 250 && !server.mappings.contains(mapping); i++) Thread.sleep(20);
        assertTrue(server.mappings.contains(mapping));
        assertEquals(1, new DBHelper(app).get(id).getPushSetting());

        main.findViewById(R.id.main_push_button).performClick();
        for (int i = 0; i < 250 && server.mappings.contains(mapping); i++) Thread.sleep(20);
        assertTrue(server.mappings.isEmpty());
        assertEquals(0, new DBHelper(app).get(id).getPushSetting());
        server.stop();
    }

    @Test
    public void alarmPushNotifiesAndItsTapShowsTheHistoryOnTheMainScreen() {
        // The main screen starts the service that makes the notification channel.
        Robolectric.setupActivity(MainActivity.class);
        assertEquals("com.google.firebase.INSTANCE_ID_EVENT", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        Robolectric.setupService(AppFirebaseInstanceIDService.class);
        new DBHelper(app).add("Home", "ABCD1234", "pw");
        Notification notification = push("ABCD1234");
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(notification.getChannelId()));

        Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        ShadowLooper.idleMainLooper();
        ListView history = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, history.getAdapter().getCount());
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("\"Home\"(ABCD1234)", ((TextView) row.findViewById(R.id.Push_Info_ID)).getText().toString());
        assertEquals("CH_1(trigger:motion)", ((TextView) row.findViewById(R.id.Push_Info_Info)).getText().toString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("CLEAN_PUSH", false));
    }

    @Test
    public void pushWithNoReceiverSavedGivesNoNotification() {
        assertNull(push("ABCD1234"));
    }
}
