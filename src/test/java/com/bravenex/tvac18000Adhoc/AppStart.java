package com.bravenex.tvac18000Adhoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensavia.remotesettinguilib.DeviceCommandsTest;
import com.fensavia.remotesettinguilib.RemoteSettingsTest;
import com.garroria.apns.uilib.Frame;
import com.garroria.apns.uilib.MainActivityTest;
import com.garroria.apns.uilib.MaskPasswordTest;
import com.garroria.apns.uilib.R;
import com.garroria.apns.uilib.PlaybackTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import stubs.NameServerStub;
import stubs.Receiver;
import tw.com.fensavia.rxdblib.DBAddActivity;
import tw.com.fensavia.rxdblib.DBListActivity;
import tw.com.fensavia.rxdblib.ReceiversTest;

/**
 * The app's start (README): starts the receiver stand-in, launches SplashActivity as a user
 * would, accepts the notice, reaches the main screen, adds and chooses the receiver there, waits
 * for the live pictures, prints the texts the main screen shows and saves its picture to
 * target/main-screen.png; then masks a part of the selected cell's camera and prints it, plays a
 * recording of a camera, then opens Settings and prints the menu's rows and the receiver's system
 * information.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Receiver receiver = new Receiver("01234567", "secret", 0b1111).start();
        SplashActivity splash = SplashActivityTest.launch();
        SplashActivityTest.waitSplash(splash);
        AlertDialog gdpr = (AlertDialog) ShadowDialog.getLatestDialog();
        if (gdpr != null) {
            System.out.println("Notice: " + gdpr.getButton(AlertDialog.BUTTON_POSITIVE).getText());
            gdpr.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        Activity main = controller.get();
        ShadowLooper.idleMainLooper();
        // No receiver is chosen yet: the main screen opens the saved receivers, whose empty list
        // opens the add form. Add one (all four channels stay on), choose it, back to the main screen.
        controller.pause();
        DBListActivity receivers = ReceiversTest.next(main, DBListActivity.class);
        DBAddActivity form = ReceiversTest.next(receivers, DBAddActivity.class);
        System.out.println("Add receiver: " + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        ReceiversTest.fill(form, "Home", "0123 4567", "secret");
        System.out.println("Added: " + ShadowToast.getTextOfLatestToast());
        ReceiversTest.back(receivers, form);
        shadowOf(receivers.getListView()).performItemClick(0);
        ReceiversTest.back(main, receivers);
        controller.resume();
        receiver.setRecording(0, true);
        MainActivityTest.waitFor(() -> MainActivityTest.pixel(main, 1) == Receiver.COLOURS[1] && MainActivityTest.pixel(main, 3) == Receiver.COLOURS[3]);
        Thread.sleep(1500); // the cells' info line (KB/s, resolution) comes once a second
        ShadowLooper.idleMainLooper();
        show(main);
        // the Mask button on the selected cell (CH2): a new mask there, sent with Done
        Frame frame = MaskPasswordTest.editMasks(main, 1);
        frame.findViewById(R.id.image_mask_add_button).performClick();
        frame.findViewById(R.id.image_mask_done_button).performClick();
        MainActivityTest.waitFor(() -> receiver.masks(1).length == 4);
        short[] m = receiver.masks(1);
        MainActivityTest.waitFor(() -> MainActivityTest.picture(main, 1).getPixel(m[0] + 1, m[1] + 1) == Receiver.MASK_COLOUR);
        System.out.println("Mask on CH2: " + m[2] + "x" + m[3] + " at " + m[0] + "," + m[1] + ", black in its live picture");
        // Playback: the recording of camera 1 made since the start, chosen and played in its cell
        receiver.setRecording(0, false);
        PlaybackTest.select(main, 0);
        main.findViewById(com.garroria.apns.uilib.R.id.main_playback_button).performClick();
        for (int step = 0; step < 4; step++) System.out.println("Playback: " + PlaybackTest.choose(0)); // storage, date, time, Play
        long end = System.currentTimeMillis() + 1500;
        MainActivityTest.waitFor(() -> System.currentTimeMillis() > end);
        System.out.println("Playing in cell 1:");
        print(((ViewGroup) main.findViewById(com.garroria.apns.uilib.R.id.cell0)).getChildAt(0));
        // the Settings button: the receiver's settings menu
        RemoteSettingsTest.settings(main);
        System.out.println("Settings: " + String.join(", ", RemoteSettingsTest.rows(main)));
        // the receiver's own page: its system information, asked of it when the page opens
        System.out.println("System information: " + DeviceCommandsTest.systemInfo(main));
        // Away from the LAN the receiver answers no discovery: the main screen goes through the name server.
        NameServerStub nameServer = new NameServerStub().start(0);
        nameServer.register("01234567", receiver.leaveLan().address(), null);
        System.setProperty("nameserver.port", String.valueOf(nameServer.port()));
        controller.pause().resume();
        MainActivityTest.waitFor(() -> MainActivityTest.pixel(main, 1) == Receiver.COLOURS[1]);
        System.out.println("Away from the LAN: " + ShadowToast.getTextOfLatestToast() + " Live again through the name server 127.0.0.1:" + nameServer.port());
        nameServer.stop();
        controller.pause().stop().destroy();
        receiver.stop();
    }

    /** Prints what the screen shows and saves its picture. */
    static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(root);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png");
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
