/*
 * Drives the main screen's mask editor and password page in Robolectric against the receiver that
 * LiveSession opens, then checks what the receiver stored and what the cell shows. editMasks
 * selects a cell and enters mask mode, and returns only once Done is enabled. The mask tests then
 * press the editor's buttons and send touches at screen points worked out from
 * FrameMaskView.getRange. One mask reaches the receiver as four shorts, read back through
 * receiver.masks and used as x, y, width and height in picture pixels. openPassword opens the
 * password page, whose text the last two tests edit and submit.
 */
package com.garroria.apns.uilib;

import static com.garroria.apns.uilib.MainActivityTest.picture;
import static com.garroria.apns.uilib.MainActivityTest.pixel;
import static com.garroria.apns.uilib.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubs.Receiver;
import tw.com.fensavia.streaminglib.ImageMask;
import tw.com.fensavia.streaminglib.MessageType;

/** Issue 7: a cell's privacy masks and the receiver's password, from the main screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class MaskPasswordTest extends LiveSession {

    @Before
    public void open() throws Exception {
        // Runs LiveSession's setup before each test; the main, receiver and controller used below
        // come from it.
        super.open();
    }

    /** Taps the cell and presses Mask: its Frame edits the masks, once the receiver's have come. */
    public static Frame editMasks(Activity main, int cell) throws InterruptedException {
        // CELLS maps a cell index to its container id, and the container's first child is that
        // cell's Frame.
        Frame frame = (Frame) ((ViewGroup) main.findViewById(MainActivityTest.CELLS[cell])).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart make a tap that selects the cell.
        MainActivityTest.touch(frame, t, MotionEvent.ACTION_DOWN);
        MainActivityTest.touch(frame, t + 50, MotionEvent.ACTION_UP);
        // Advances the main looper's clock by 400 ms so the tap's delayed handling has run before
        // Mask is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        main.findViewById(R.id.main_mask_button).performClick();
        // waitFor polls until Done is enabled, which happens only after the receiver's masks have
        // arrived.
        waitFor(() -> frame.findViewById(R.id.image_mask_done_button).isEnabled());
        return frame;
    }

    static String count(Frame frame) {
        // The toolbar text gives the masks on screen over the limit: "0/4" with none and "1/4"
        // after one.
        return ((TextView) frame.findViewById(R.id.image_mask_toolbar_textView)).getText().toString();
    }

    static void touch(View v, long time, int action, float x, float y) {
        // The event carries metaState 0. It is recycled after dispatch because MotionEvent objects
        // are pooled.
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void aDrawnMaskGoesToTheReceiverCoversThePictureAndComesBackOnRefresh() throws Exception {
        Frame frame = editMasks(main, 0);
        assertEquals("0/4", count(frame));
        frame.findViewById(R.id.image_mask_add_button).performClick();
        // the new mask lies 10 px in from the picture's corner, 50 px square: drag it 20 px on
        float[] range = new float[4];
        ((FrameMaskView) frame.getChildAt(1)).getRange(range);
        long t = SystemClock.uptimeMillis();
        // The new mask spans 10 to 60 px in, so a press 35 px in lands inside it. The 20 px move
        // shifts the mask so that it starts 30 px in.
        touch(frame, t, MotionEvent.ACTION_DOWN, range[0] + 35, range[2] + 35);
        touch(frame, t + 20, MotionEvent.ACTION_MOVE, range[0] + 55, range[2] + 55);
        touch(frame, t + 40, MotionEvent.ACTION_UP, range[0] + 55, range[2] + 55);
        frame.findViewById(R.id.image_mask_done_button).performClick();
        waitFor(() -> receiver.masks(0).length == 4);
        short[] m = receiver.masks(0);
        // On a picture drawn at a quarter of its size, 30 px on screen is 120 px in the picture,
        // which is over 100 on both axes.
        assertTrue(m[0] > 100 && m[1] > 100); // 30 px in on a picture drawn 1/4 its size
        waitFor(() -> picture(main, 0).getPixel(m[0] + m[2] / 2, m[1] + m[3] / 2) == Receiver.MASK_COLOUR);
        assertEquals(Receiver.COLOURS[0], pixel(main, 0));
        // Clear leaves the receiver as it is: Refresh shows its mask again
        frame.findViewById(R.id.image_mask_clear_button).performClick();
        // Clear empties only the editor; the receiver keeps its mask, so Refresh brings the count
        // back to 1/4.
        assertEquals("0/4", count(frame));
        frame.findViewById(R.id.image_mask_refresh_button).performClick();
        waitFor(() -> "1/4".equals(count(frame)));
        // Clear and Done take it away
        frame.findViewById(R.id.image_mask_clear_button).performClick();
        frame.findViewById(R.id.image_mask_done_button).performClick();
        // Done after Clear sends no masks. The receiver's array becomes empty and the same centre
        // pixel returns to the camera colour.
        waitFor(() -> receiver.masks(0).length == 0 && picture(main, 0).getPixel(m[0] + m[2] / 2, m[1] + m[3] / 2) == Receiver.COLOURS[0]);
        // Pressing Mask again leaves mask mode: the Frame is back in Normal and its Done button is
        // gone.
        main.findViewById(R.id.main_mask_button).performClick();
        assertEquals(ViewMode.Normal, frame.getViewMode());
        assertNull(frame.findViewById(R.id.image_mask_done_button));
    }

    @Test
    public void aMaskMadeSmallerThanTheMinimumGoesToTheReceiverAsShown() throws Exception {
        Frame frame = editMasks(main, 0);
        frame.findViewById(R.id.image_mask_add_button).performClick();
        // the new mask, 50 px square 10 px in: its bottom-right corner dragged to 25 px square, which
        // finger-up grows back to 50 px
        float[] range = new float[4];
        ((FrameMaskView) frame.getChildAt(1)).getRange(range);
        long t = SystemClock.uptimeMillis();
        touch(frame, t, MotionEvent.ACTION_DOWN, range[0] + 75, range[2] + 75);
        touch(frame, t + 20, MotionEvent.ACTION_MOVE, range[0] + 35, range[2] + 35);
        touch(frame, t + 40, MotionEvent.ACTION_UP, range[0] + 35, range[2] + 35);
        assertEquals(50, ((FrameMaskView) frame.getChildAt(1)).getMasks()[0].getWidth());
        frame.findViewById(R.id.image_mask_done_button).performClick();
        waitFor(() -> receiver.masks(0).length == 4);
        // 50 px of the 640 px wide picture drawn range[1] - range[0] px wide
        assertEquals(50 * 640 / (range[1] - range[0]), receiver.masks(0)[2], 1);
    }

    @Test
    public void aSmallMaskFromTheReceiverADeletedFirstMaskAndARefreshWhileARevertWaits() throws Exception {
        // 100 px square on the 640 px picture: under the 50 px minimum on screen; a tap inside it
        ImageMask small = new ImageMask(640, 480, 4);
        small.addNewSetting(small.new ImageMaskSetting(200, 200, 100, 100));
        // Sent through the main handler as the receiver's reply, so the editor opens with this
        // mask already loaded.
        MainActivity.handler.obtainMessage(MessageType.SetImageMask.ordinal(), small).sendToTarget();
        Frame frame = editMasks(main, 0);
        FrameMaskView view = (FrameMaskView) frame.getChildAt(1);
        assertTrue(view.getMasks()[0].getWidth() < 50);
        int[] m = new int[4];
        // getCoordinates fills left, top, right and bottom, so halving the two sums gives the tap
        // point at the mask's centre.
        view.getMasks()[0].getCoordinates(m);
        long t = SystemClock.uptimeMillis();
        touch(frame, t, MotionEvent.ACTION_DOWN, (m[0] + m[2]) / 2f, (m[1] + m[3]) / 2f);
        touch(frame, t + 20, MotionEvent.ACTION_UP, (m[0] + m[2]) / 2f, (m[1] + m[3]) / 2f);
        // a second mask; the first chosen and deleted leaves the second, then a touch
        frame.findViewById(R.id.image_mask_add_button).performClick();
        ((Spinner) frame.findViewById(R.id.image_mask_select_spinner)).setSelection(0);
        // Lets the spinner's selection reach its listener, so Delete removes mask 0 and not the
        // new one.
        shadowOf(Looper.getMainLooper()).idle();
        frame.findViewById(R.id.image_mask_delete_button).performClick();
        // The mask left is the added one, which keeps the 50 px default.
        assertEquals(50, view.getMasks()[0].getWidth());
        touch(frame, t + 100, MotionEvent.ACTION_DOWN, 5, 5);
        touch(frame, t + 120, MotionEvent.ACTION_UP, 5, 5);
        // the receiver's mask, asked for while the screen waits to revert its own, replaces them
        frame.revertPrivacyMask();
        frame.findViewById(R.id.image_mask_refresh_button).performClick();
        waitFor(() -> view.getMasks()[0].getWidth() < 50);
    }

    EditText openPassword() {
        main.findViewById(R.id.main_password_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.password_modify_editText);
    }

    @Test
    public void aNewPasswordGoesToTheReceiverAndTheNextLoginUsesIt() throws Exception {
        EditText edit = openPassword();
        // The page opens holding the receiver's current password.
        assertEquals("secret", edit.getText().toString());
        edit.setText("Secret2");
        main.findViewById(R.id.password_modify_check_button).performClick();
        waitFor(() -> "Secret2".equals(receiver.password()) && main.findViewById(R.id.password_modify_editText) == null);
        // Pausing and resuming logs in again with the new password. The picture coming back with
        // no toast shows that the login succeeded.
        controller.pause().resume();
        waitFor(() -> pixel(main, 0) == Receiver.COLOURS[0]);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePageRefusesOtherThanLettersAndDigitsAndMoreThanTwelve() {
        EditText edit = openPassword();
        // The page's filter drops "#!" and "ü" and leaves the text as it was.
        edit.append("#!");
        edit.append("ü");
        assertEquals("secret", edit.getText().toString());
        // Only letters and digits are allowed, up to twelve: "secret" is 6, so only "123456" of
        // the 7 appended characters is kept.
        edit.append("1234567");
        assertEquals("secret123456", edit.getText().toString());
    }
}
