/*
 * Covers push alarms: turning push on and off from the main screen, and the notification that a
 * Firebase message produces. live() starts the PushServer and the Receiver, chooses the receiver
 * and hands the messaging service a token before the main screen is built, so the push button
 * finds the token. Registration is checked in three places: the server's mappings, the receiver's
 * pushDevices and the row's push setting. push() feeds the messaging service a message and returns
 * the notification posted under id 17, or null if none was posted. tearDown stops only what live()
 * started.
 */
package com.garroria.apns.uilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravenex.tvac18000Adhoc.AppFirebaseInstanceIDService;
import com.bravenex.tvac18000Adhoc.AppFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.PushServer;
import stubs.Receiver;
import tw.com.fensavia.rxdblib.DBContactModel;
import tw.com.fensavia.rxdblib.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Firebase gives a message built from these data, as its server would send them. */
    private Notification push(String rxid) {
        // Each call sets up a fresh service and feeds it a RemoteMessage built from the Bundle.
        AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);
        Bundle data = new Bundle();
        data.putString("RXID", rxid);
        data.putString("DATE", "2024/05/01");
        data.putString("TIME", "12:30:00");
        data.putString("CHANNEL", "1");
        data.putString("TRIGGER", "motion");
        service.onMessageReceived(new RemoteMessage(data));
        // Id 17 is the id these tests read the alarm notification from.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(17);
    }

    PushServer server;
    Receiver receiver;
    ActivityController<MainActivity> controller;

    /** The chosen receiver (the stand-in) live on the main screen; Firebase has given the token. */
    private MainActivity live() throws Exception {
        server = new PushServer();
        receiver = MainActivityTest.startReceiver();
        MainActivityTest.chooseReceiver("secret");
        // Stores "token1" through the service before the main screen reads it.
        Robolectric.setupService(AppFirebaseMessagingService.class).onNewToken("token1");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Returns once cell 0 shows the receiver's colour, meaning the session is live.
        MainActivityTest.waitFor(() -> MainActivityTest.pixel(controller.get(), 0) == Receiver.COLOURS[0]);
        return controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Tests that never call live() leave controller null and have nothing to stop.
        if (controller == null) return;
        controller.pause().stop().destroy();
        receiver.stop();
        server.stop();
    }

    @Test
    public void pushButtonRegistersWithThePushServerAndTheReceiverAndUnregisters() throws Exception {
        MainActivity main = live();
        // The mapping the server should hold: the token, the app id, and the device id with the
        // receiver ID appended, separated by spaces.
        String mapping = "token1 " + app.getString(R.string.unreg_app_id) + " " + app.getString(R.string.unreg_did) + MainActivityTest.ID;

        main.findViewById(R.id.main_push_button).performClick();
        MainActivityTest.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.push_result_on)) && ShadowToast.showedToast(app.getString(R.string.push_register_success)));
        assertTrue(server.mappings.contains(mapping));
        // Registering makes exactly three TLS requests to the push server.
        assertEquals(3, server.tlsRequests.get());
        assertTrue(receiver.pushDevices.containsValue(Build.MODEL));
        DBContactModel row = new DBHelper(app).get(PreferenceManager.getDefaultSharedPreferences(app).getLong("dbSelectedId", -1));
        assertEquals(1, row.getPushSetting());

        main.findViewById(R.id.main_push_button).performClick();
        MainActivityTest.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.push_result_off)) && ShadowToast.showedToast(app.getString(R.string.push_unregister_success)));
        assertTrue(server.mappings.isEmpty());
        assertTrue(receiver.pushDevices.isEmpty());
        assertEquals(0, new DBHelper(app).get(row.getId()).getPushSetting());
    }

    @Test
    public void pushBeforeFirebaseGaveATokenSaysSoAndChangesNothing() throws Exception {
        MainActivity main = live();
        // Removing the saved token makes the push button report that there is none and change
        // nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove(StreamingFirebaseMessagingService.TOKEN).commit();
        main.findViewById(R.id.main_push_button).performClick();
        assertEquals(app.getString(R.string.push_no_token), ShadowToast.getTextOfLatestToast());
        assertTrue(receiver.pushDevices.isEmpty());
        assertEquals(0, new DBHelper(app).get(PreferenceManager.getDefaultSharedPreferences(app).getLong("dbSelectedId", -1)).getPushSetting());
    }

    @Test
    public void aFullPushListOnTheReceiverIsShown() throws Exception {
        MainActivity main = live();
        // Fills the receiver's push list to MAX_PUSH with ids from 100, so this phone's model
        // cannot be added.
        for (int i = 0; i < Receiver.MAX_PUSH; i++) receiver.pushDevices.put(100 + i, "phone" + i);
        main.findViewById(R.id.main_push_button).performClick();
        MainActivityTest.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.push_register_too_many)));
        assertFalse(receiver.pushDevices.containsValue(Build.MODEL));
    }

    @Test
    public void alarmPushNotifiesAndItsTapShowsTheHistoryOnTheMainScreen() {
        // The main screen starts the service that makes the notification channel.
        Robolectric.setupActivity(MainActivity.class);
        // The main screen starts a service with the INSTANCE_ID_EVENT action, and the test then
        // creates that service itself.
        assertEquals("com.google.firebase.INSTANCE_ID_EVENT", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        Robolectric.setupService(AppFirebaseInstanceIDService.class);
        new DBHelper(app).add("Home", "ABCD1234", "pw");
        Notification notification = push("ABCD1234");
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(notification.getChannelId()));

        // Opens the main screen with the intent the notification's tap would send. After idling,
        // its history dialog lists the alarm.
        Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        ShadowLooper.idleMainLooper();
        ListView history = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, history.getAdapter().getCount());
        View row = history.getAdapter().getView(0, null, history);
        // The row shows the quoted name followed by the ID in parentheses, then the channel and
        // trigger from the message.
        assertEquals("\"Home\"(ABCD1234)", ((TextView) row.findViewById(R.id.Push_Info_ID)).getText().toString());
        assertEquals("CH_1(trigger:motion)", ((TextView) row.findViewById(R.id.Push_Info_Info)).getText().toString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("CLEAN_PUSH", false));
    }

    @Test
    public void pushWithNoReceiverSavedGivesNoNotification() {
        assertNull(push("ABCD1234"));
    }
}
