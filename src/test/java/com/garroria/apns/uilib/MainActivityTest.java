/*
 * Tests the main screen's live view against the Receiver started with ID, password "secret" and
 * channel mask 0b0111, and also holds static helpers that LiveSession and RemoteSettingsTest use.
 * A cell's state is read as the colour at pixel (5, 5) of its bitmap and compared with
 * Receiver.COLOURS, or with 0xff303030 after a failed login or a lost receiver. waitFor alternates
 * simulated main-looper time with real sleeps so the app's background threads can make progress.
 * Touch events are built by hand with chosen timestamps to produce single and double taps.
 */
package com.garroria.apns.uilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.channels.Pipe;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.Receiver;
import tw.com.fensavia.rxdblib.DBContactModel;
import tw.com.fensavia.rxdblib.DBHelper;
import tw.com.fensavia.streaminglib.Decoder;
import tw.com.fensavia.streaminglib.LayoutType;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends LiveSession {
    /**
     * The same id is given to the receiver and to the saved record, so the app connects to this
     * receiver.
     */
    static final String ID = "A1B2C3D4E5F6";
    /**
     * The index into CELLS is the cell number, so cell 0 shows channel 1.
     */
    static final int[] CELLS = {R.id.cell0, R.id.cell1, R.id.cell2, R.id.cell3};

    /** The receiver stand-in with channels 1-3 active and password "secret". */
    public static Receiver startReceiver() throws Exception {
        // The low three bits of 0b0111 are set, so channels 1 to 3 are active and channel 4 is
        // not.
        return new Receiver(ID, "secret", 0b0111).start();
    }

    /** Saves the receiver with channels 1-3 and the given password, as the chosen one. */
    public static void chooseReceiver(String password) {
        DBContactModel model = new DBContactModel();
        model.setName("Home");
        model.setRxId(ID);
        model.setRxPw(password);
        model.setChannels(0x0111);
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // The new row id becomes dbSelectedId. commit writes synchronously, so the activity built
        // next reads the selection.
        long id = db.add(model);
        db.close();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("dbSelectedId", id).commit();
    }

    /** Runs the main looper while the background threads work, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each advancing the looper 20 ms and sleeping 20 ms of real time, about
        // ten seconds of each. The looper step delivers results posted to the main thread, and the
        // sleep lets background threads run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Checks once more after the last round, so a condition that turns true at the very end
        // still passes.
        if (!condition.getAsBoolean()) fail("timed out");
    }

    /** The picture the cell shows, or null. */
    public static Bitmap picture(android.app.Activity activity, int cell) {
        ImageView image = activity.findViewById(CELLS[cell]).findViewById(R.id.imageView);
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** The colour of the picture the cell shows, or 0 when it shows none. */
    public static int pixel(android.app.Activity activity, int cell) {
        Bitmap picture = picture(activity, cell);
        // Needs a bitmap of at least 6 by 6; a cell showing no drawable gives 0.
        return picture == null ? 0 : picture.getPixel(5, 5);
    }

    @Test
    public void discoveryFindsTheReceiverAndEachActiveChannelShowsItsPicture() throws Exception {
        open("secret");
        waitFor(() -> pixel(main, 0) == Receiver.COLOURS[0] && pixel(main, 1) == Receiver.COLOURS[1] && pixel(main, 2) == Receiver.COLOURS[2]);
        // Channel 4 is inactive, so cell 3 holds an EmptyFrame instead of a picture.
        assertTrue(((ViewGroup) main.findViewById(R.id.cell3)).getChildAt(0) instanceof EmptyFrame);
        waitFor(() -> "640x480".contentEquals(((TextView) main.findViewById(R.id.cell0).findViewById(R.id.textViewRes)).getText()));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordGivesTheLoginFailureAndNoPicture() throws Exception {
        open("wrong");
        waitFor(() -> main.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0xff303030, pixel(main, 0));
    }

    @Test
    public void aSizeChangeReachesTheCamera() throws Exception {
        open("secret");
        waitFor(() -> picture(main, 1) != null && picture(main, 1).getHeight() == 480);
        receiver.setPictureSize(640, 360);
        waitFor(() -> picture(main, 1) != null && picture(main, 1).getHeight() == 360 && pixel(main, 1) == Receiver.COLOURS[1]);
        waitFor(() -> "640x360".contentEquals(((TextView) main.findViewById(R.id.cell1).findViewById(R.id.textViewRes)).getText()));
    }

    @Test
    public void doubleTapZoomsACellToTheGridAndBack() throws Exception {
        open("secret");
        View frame = ((ViewGroup) main.findViewById(R.id.cell2)).getChildAt(0);
        // Collapses the grid to cell 2 by hiding the other cells and cell 0's parent row; a second
        // double tap shows all four again.
        doubleTap(frame);
        assertEquals(View.GONE, main.findViewById(R.id.cell0).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cell3).getVisibility());
        assertEquals(View.GONE, ((View) main.findViewById(R.id.cell0).getParent()).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cell2).getVisibility());
        doubleTap(frame);
        for (int cell : CELLS) assertEquals(View.VISIBLE, main.findViewById(cell).getVisibility());
    }

    @Test
    public void snapshotOfTheSelectedCellWritesAPicture() throws Exception {
        open("secret");
        waitFor(() -> pixel(main, 1) == Receiver.COLOURS[1]);
        View frame = ((ViewGroup) main.findViewById(R.id.cell1)).getChildAt(0);
        // The down and up select cell 1. Advancing 400 ms passes the double-tap timeout, so the
        // single tap is confirmed before the snapshot button is pressed.
        long t = SystemClock.uptimeMillis();
        touch(frame, t, MotionEvent.ACTION_DOWN);
        touch(frame, t + 50, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        main.findViewById(R.id.main_snapshot).performClick();
        File dir = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        waitFor(() -> main.getString(R.string.snapshot_saved).equals(ShadowToast.getTextOfLatestToast()));
        // Only the selected channel's folder gets a file, and the first broadcast asks the media
        // scanner to scan that non-empty file.
        assertEquals(1, new File(dir, "CH2").list().length);
        assertEquals(0, new File(dir, "CH1").list().length);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);
    }

    @Test
    public void theReceiverGoingAwayGivesTheNoSignalCard() throws Exception {
        open("secret");
        waitFor(() -> pixel(main, 0) == Receiver.COLOURS[0]);
        receiver.stop();
        // Both active cells fall back to 0xff303030, and the disconnection toast is shown.
        waitFor(() -> pixel(main, 0) == 0xff303030 && pixel(main, 2) == 0xff303030);
        assertEquals(main.getString(R.string.disconnection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDecoderOutlivesASnapshotOnAFullDiskAndEndsWithItsPipe() throws Exception {
        open("secret");
        Pipe pipe = Pipe.open();
        Decoder decoder = new Decoder("D3", MainActivity.handler, 3, 64, 48, 0, LayoutType.QUAD, pipe.source());
        decoder.start();
        // Writing to /dev/full fails on Linux because it reports no space left. The test waits for
        // the DSnap_3 thread to end, then checks that the same decoder can still save a snapshot.
        decoder.snapsoutToFile(new File("/dev/full"));
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "DSnap_3".equals(t.getName())));
        File file = new File(main.getCacheDir(), "snapshot.jpg");
        decoder.snapsoutToFile(file);
        waitFor(() -> file.length() > 0);
        // Closing the sink ends the pipe's source, which must let the decoder thread finish.
        pipe.sink().close();
        waitFor(() -> !decoder.isAlive());
    }

    void doubleTap(View v) {
        // The events come at 0, 50, 150 and 200 ms, so the second tap falls within the double-tap
        // timeout of the first. The idle then runs what the gesture posted.
        long t = SystemClock.uptimeMillis();
        touch(v, t, MotionEvent.ACTION_DOWN);
        touch(v, t + 50, MotionEvent.ACTION_UP);
        touch(v, t + 150, MotionEvent.ACTION_DOWN);
        touch(v, t + 200, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View v, long time, int action) {
        // Builds a single-pointer event at (10, 10) with meta state 0. It is recycled after
        // dispatch to return it to the pool.
        MotionEvent e = MotionEvent.obtain(time, time, action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
