/*
 * Presses the main screen's Playback, Record and E-mail buttons against the receiver from
 * LiveSession and walks the list and message dialogs that follow. dialog() waits for an
 * AlertDialog newer than the one it returned last, and choose() picks an item from it and returns
 * the item's text, so each call steps one menu deeper. Playback is told apart from live video by
 * picture height: recordings are made at 240 rows and live pictures at 480. E-mail results are
 * read from the toast and from the chosen receiver's database row.
 */
package com.garroria.apns.uilib;

import static com.garroria.apns.uilib.MainActivityTest.picture;
import static com.garroria.apns.uilib.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import stubs.Receiver;
import tw.com.fensavia.rxdblib.DBContactModel;
import tw.com.fensavia.rxdblib.DBHelper;
import tw.com.fensavia.streaminglib.MessageType;

/** The main screen's Playback, Record and E-mail buttons against the receiver stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends LiveSession {
    /**
     * ARGB colour expected at picture point (40, 40) while recording is on.
     */
    static final int RECORD_ICON = 0xffd32f2f;
    /**
     * The dialog dialog() returned last, so the next call waits for a different one rather than
     * returning it again.
     */
    static AlertDialog last;


    @Before
    public void open() throws Exception {
        super.open();
    }

    /** Taps the cell's camera, which selects it. */
    public static void select(Activity main, int cell) {
        // The same 50 ms tap and 400 ms idle as MaskPasswordTest.editMasks, which selects the
        // camera.
        View frame = ((ViewGroup) main.findViewById(MainActivityTest.CELLS[cell])).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        MainActivityTest.touch(frame, t, MotionEvent.ACTION_DOWN);
        MainActivityTest.touch(frame, t + 50, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
    }

    /** The next dialog the main screen shows. */
    public static AlertDialog dialog() throws InterruptedException {
        // The dialog must be newer than last and showing. An earlier, already dismissed one does
        // not count.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != last && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return last = ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Chooses the item of the next list dialog and tells it. */
    public static String choose(int item) throws InterruptedException {
        ShadowAlertDialog list = shadowOf(dialog());
        // The label is read before the click, since clicking may dismiss the dialog.
        String text = list.getItems()[item].toString();
        list.clickOnItem(item);
        return text;
    }

    static int height(Activity main, int cell) {
        // Gives 0 while the cell has no picture yet, so waitFor can keep polling.
        return picture(main, cell) == null ? 0 : picture(main, cell).getHeight();
    }

    /** The receiver row's e-mail and e-mail setting. */
    static String row(long id) {
        // The helper is closed before the row is formatted, as in "address 1" once an alarm
        // address is on.
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        DBContactModel row = db.get(id);
        db.close();
        return row.getEMail() + " " + row.getEMailSetting();
    }

    @Test
    public void aRecordingOfTheSelectedCameraPlaysInItsCellUntilStopped() throws Exception {
        // Records at 320 by 240, then switches to 640 by 480, so that playback can be recognised
        // by its 240-row height.
        receiver.setPictureSize(320, 240); // the recording's pictures, smaller than the live ones after it
        waitFor(() -> height(main, 0) == 240);
        select(main, 0);
        main.findViewById(R.id.main_record_button).performClick();
        waitFor(() -> picture(main, 0).getPixel(40, 40) == RECORD_ICON);
        // Lets about two seconds of wall time pass while recording, by polling waitFor.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        main.findViewById(R.id.main_record_button).performClick();
        receiver.setPictureSize(640, 480);
        waitFor(() -> height(main, 0) == 480 && picture(main, 0).getPixel(40, 40) == Receiver.COLOURS[0]);

        main.findViewById(R.id.main_playback_button).performClick();
        // The playback menus go storage, then today's date, then the only time, then the action.
        assertEquals("SD card", choose(0));
        assertEquals(LocalDate.now().toString(), choose(0));
        choose(0); // its only time
        assertEquals("Play", choose(0));
        waitFor(() -> height(main, 0) == 240);
        main.findViewById(R.id.main_playback_button).performClick();
        // Item 4 of the menu shown during playback is Stop, which returns the cell to 480-row live
        // pictures.
        assertEquals("Stop", choose(4));
        waitFor(() -> height(main, 0) == 480);
    }

    @Test
    public void aDateWithNoRecordingsHasNoFileToPlay() throws Exception {
        // Delivers a PlaybackSetFile reply as the receiver would for a date with no recordings;
        // the screen answers with the no-file toast.
        MainActivity.handler.obtainMessage(MessageType.PlaybackSetFile.ordinal(), 0x0002, 0, new int[]{2001, 1, 1, 12, 0, 0, 0}).sendToTarget();
        waitFor(() -> main.getString(R.string.playback_no_file).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anAlarmAddressIsAddedFoundAndRemovedAndOnePastTheLimitIsRefused() throws Exception {
        // The id of the chosen receiver's row, or -1 if none is chosen.
        long id = PreferenceManager.getDefaultSharedPreferences(main).getLong("dbSelectedId", -1);
        main.findViewById(R.id.main_email_button).performClick();
        AlertDialog dialog = dialog();
        assertEquals(main.getString(R.string.email_none), shadowOf(dialog).getMessage().toString());
        ((EditText) shadowOf(dialog).getView()).setText("me@example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.getString(R.string.email_added).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("me@example.com 1", row(id));

        main.findViewById(R.id.main_email_button).performClick();
        dialog = dialog();
        assertEquals(main.getString(R.string.email_in_rx, "me@example.com"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.getString(R.string.email_removed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("me@example.com 0", row(id));

        // Fills the receiver's list to MAX_EMAILS, so the next add is refused with the too-many
        // toast.
        for (int i = 0; i < Receiver.MAX_EMAILS; i++) receiver.emails.add("phone" + i + "@example.com");
        main.findViewById(R.id.main_email_button).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.getString(R.string.email_too_many).equals(ShadowToast.getTextOfLatestToast()));
    }
}
