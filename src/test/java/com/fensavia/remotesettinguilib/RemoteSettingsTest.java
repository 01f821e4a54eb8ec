/*
 * Drives the settings pages opened from the main screen's Settings button under Robolectric,
 * against the Receiver that LiveSession.open starts. The helpers find rows by their first line
 * across every AdapterView under null_layput, click them, pick entries in list dialogs and flip
 * compound buttons. page joins these into one round trip: open the page, change it, leave, poll
 * until the receiver's values match, then open it again and compare what it shows. Between pages,
 * receiver.model switches the receiver to another tuple, and the next menu differs. Each test
 * calls open first, because main, receiver and controller are set only there.
 */
package com.fensavia.remotesettinguilib;

import static com.garroria.apns.uilib.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garroria.apns.uilib.LiveSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubs.Receiver;

/**
 * The remote settings from the main screen's Settings button against the receiver stand-in: each
 * page's change reaches the receiver's settings block and shows again when the block is read anew.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest extends LiveSession {

    /**
     * Lets the change lambdas passed to page throw checked exceptions, which Runnable would not
     * allow.
     */
    interface Step {
        void run() throws Exception;
    }

    /** The Settings button; waits for the menu. */
    public static void settings(android.app.Activity main) throws Exception {
        main.findViewById(R.id.main_settings_button).performClick();
        // A non-empty null_layput is the test's sign that the settings are showing; leave waits
        // for the opposite.
        waitFor(() -> ((ViewGroup) main.findViewById(R.id.null_layput)).getChildCount() > 0);
    }

    /** Back until the settings are left. */
    void leave() {
        // Presses Back and drains the looper once per level, so it leaves from any depth of nested
        // pages. If Back never empties the container, the loop does not end.
        while (((ViewGroup) main.findViewById(R.id.null_layput)).getChildCount() > 0) {
            main.onBackPressed();
            idle();
        }
    }

    static void idle() {
        // Runs only the tasks due at the current looper time without moving the clock, so work a
        // click posts is done before the next check, while delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of every list in the settings container: the first line of each, groups expanded. */
    public static List<String> rows(android.app.Activity main) {
        // Group rows are collected too, because row(list, i) expands every group. In
        // eachTypeShowsItsOwnMenu a group and its child can both appear, as in "Network,Network".
        List<String> rows = new ArrayList<>();
        for (AdapterView<?> list : views(main.findViewById(R.id.null_layput), AdapterView.class)) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(text(row(list, i)));
        }
        return rows;
    }

    /** Clicks the list row whose first line is title (a child row in an expandable list). */
    void row(String title) {
        row(title, true);
    }

    /** The second line of the row whose first line is title. */
    String sub(String title) {
        return row(title, false);
    }

    /**
     * Scans the lists in layout order and, within each list, flat positions from 0, taking the
     * first row whose first line equals title. With click false it returns the row's text2; with
     * click true it clicks the row, drains the looper and returns null. If no row matches, it
     * fails and lists every row in the message.
     */
    String row(String title, boolean click) {
        for (AdapterView<?> list : views(main.findViewById(R.id.null_layput), AdapterView.class)) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = row(list, i);
                // row(list, i) has already expanded every group, so i is a position in the
                // expanded flat list. Its packed position says whether it is a group or a child,
                // and group rows are skipped, so a child that shares its group's title is the one
                // chosen.
                if (title.equals(text(row)) && !(list instanceof ExpandableListView && ExpandableListView.getPackedPositionType(
                        ((ExpandableListView) list).getExpandableListPosition(i)) == ExpandableListView.PACKED_POSITION_TYPE_GROUP)) {
                    // The row is built fresh from the adapter rather than read from the screen, so
                    // sub reports what the adapter would draw now.
                    if (!click) return String.valueOf(((TextView) row.findViewById(android.R.id.text2)).getText());
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    idle();
                    return null;
                }
            }
        }
        throw new AssertionError("no row " + title + " in " + rows(main));
    }

    /**
     * Expands every group on each call so flat indices count the children. getView with a null
     * convertView builds a new, detached view.
     */
    static View row(AdapterView<?> list, int i) {
        if (list instanceof ExpandableListView) {
            for (int g = 0; g < ((ExpandableListView) list).getExpandableListAdapter().getGroupCount(); g++) {
                ((ExpandableListView) list).expandGroup(g);
            }
        }
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View row) {
        // A single-line row is itself the TextView; otherwise its first line is the text1 child.
        return String.valueOf((row instanceof TextView ? (TextView) row : (TextView) row.findViewById(android.R.id.text1)).getText());
    }

    /**
     * Walks the tree depth-first, checking a view before its children, and includes v itself. So
     * get(0) on the result is the first match in layout order.
     */
    static <T> List<T> views(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(views(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }

    <T extends View> T find(int id) {
        return main.findViewById(id);
    }

    /** The switch (or other compound button) in a row. */
    CompoundButton toggle(int row) {
        // Takes the first compound button inside the row's subtree; the get fails if the row has
        // none.
        return views(find(row), CompoundButton.class).get(0);
    }

    static AlertDialog dialog() {
        // Returns the dialog Robolectric saw shown last; the cast fails if that dialog is not an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an entry of the list dialog shown last. */
    static void pick(int which) {
        // which is a zero-based index into the latest dialog's list.
        shadowOf(dialog()).clickOnItem(which);
        idle();
    }

    void click(View v) {
        v.performClick();
        idle();
    }

    /**
     * Opens the page through the menu rows, makes the change, leaves the settings, waits for the
     * receiver's block to hold it, then opens the page again on a newly read block and checks what
     * it shows.
     */
    void page(String[] rows, Step change, BooleanSupplier written, Supplier<Object> shown, Object expected) throws Exception {
        // Opening the page once more makes the receiver's block be read anew, so the value has to
        // come back from the receiver.
        settings(main);
        for (String r : rows) row(r);
        // The change runs only on the first opening; the second opening just reads.
        change.run();
        leave();
        // waitFor fails the test with "timed out" if the receiver never holds the change.
        waitFor(written);
        settings(main);
        for (String r : rows) row(r);
        // The menu path is the assertion message, so a failure names the page.
        assertEquals(Arrays.toString(rows), expected, shown.get());
        leave();
    }

    /**
     * Varargs sugar that turns the menu path into the String[] page takes.
     */
    static String[] at(String... rows) {
        return rows;
    }

    @Test
    public void eachTypeThreePageWritesItsChangeAndShowsItAgain() throws Exception {
        open();
        // Picks entry 1 of the resolution dialog. The expected text joins the resolution label
        // with the pairing label, which ends in Receiver.CAMERA_ID in hex.
        page(at("CH1"), () -> {
            click(find(R.id.Camera_Resolution_Layout));
            pick(1);
        }, () -> receiver.setting(0x51b) == 1, () -> text(find(R.id.Camera_Resolution_Info)) + " " + text(find(R.id.Camera_Parining_Info)),
                "CIF ID " + Integer.toHexString(Receiver.CAMERA_ID));
        // Clicking schedule row 0 opens its edit dialog. Entry 1 of the mode list is chosen, and
        // the positive button saves the change.
        page(at("Record schedule"), () -> {
            ListView list = find(R.id.RecordSchedulerListView);
            list.performItemClick(row(list, 0), 0, 0);
            AlertDialog edit = dialog();
            click(edit.findViewById(R.id.SchedulerSettingModeLayout));
            pick(1);
            click(edit.getButton(AlertDialog.BUTTON_POSITIVE));
        }, () -> receiver.setting(0x722 + 30) == 1, () -> text(row(find(R.id.RecordSchedulerListView), 0).findViewById(R.id.RecordSchedulerItemMode)), "Continuous");
        // The path is two rows deep: the group row first, then the "Camera 1" child. One pick must
        // change two receiver values at once.
        page(at("Motion sensitivity", "Camera 1"), () -> pick(1),
                () -> receiver.setting(0x49d) == 1 && receiver.setting(0x49c) == 2, () -> sub("Camera 1"), "PIR and motion, low");
        // (byte) 0x80 widens to -128 as an int, so the check matches only if setting returns that
        // byte as a signed value.
        page(at("Motion area"), () -> click(find(R.id.checkTopLeft)),
                () -> receiver.setting(0x4a1) == (byte) 0x80, () -> ((CompoundButton) find(R.id.checkTopLeft)).isChecked(), true);
        page(at("Detection", "Motion recording time"), () -> pick(1),
                () -> receiver.setting(0x4a0) == 60, () -> sub("Motion recording time"), "60 seconds");
        page(at("Display"), () -> click(toggle(R.id.Display_RSSI_RelativeLayout)),
                () -> receiver.setting(0x490) == 1, () -> toggle(R.id.Display_RSSI_RelativeLayout).isChecked(), true);
        page(at("Idle display"), () -> pick(1), () -> receiver.setting(0x489) == 1, () -> sub("Idle display"), "Smart quad");
        page(at("Power saving"), () -> pick(2), () -> receiver.setting(0x717) == 2, () -> sub("Power saving"), "Screen always on");
        page(at("Storage status", "Main storage"), () -> pick(0), () -> receiver.setting(0x48c) == 1, () -> sub("Main storage"), "USB");
        // The start hour is set directly on the TimePicker, with no dialog. Entry 3 of the
        // interval list must read back as "10 min".
        page(at("Push settings"), () -> {
            click(find(R.id.Push_Setting_Interval_Layout));
            pick(3);
            ((TimePicker) find(R.id.Push_Setting_Time_Period_Start)).setHour(8);
        }, () -> receiver.setting(0x7cc) == 10 && receiver.setting(0x7c8) == 8,
                () -> text(find(R.id.Push_Setting_Interval_Info)) + " from " + ((TimePicker) find(R.id.Push_Setting_Time_Period_Start)).getHour(), "10 min from 8");
        // Selects static addressing and types a full address into the first IPAddressEditText,
        // plus a security code. Back then raises a confirmation whose positive button applies the
        // change. The written check looks for 20, the last part of the typed address, along with
        // the password.
        page(at("Network"), () -> {
            click(find(R.id.remoteSettingNetRadioStatic));
            views(find(R.id.remoteSettingNetworkStaticIP_IP_LL), IPAddressEditText.class).get(0).setText("192.168.1.20");
            ((EditText) find(R.id.remoteSettingNetwork_SecurotyCode_EditText)).setText("abc123");
            main.onBackPressed();
            idle();
            click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        }, () -> receiver.setting(0x7df) == 1 && receiver.setting(0x7e5) == 20 && receiver.password().equals("abc123"),
                () -> views(find(R.id.remoteSettingNetworkStaticIP_IP_LL), IPAddressEditText.class).get(0).getText() + " "
                        + ((EditText) find(R.id.remoteSettingNetwork_SecurotyCode_EditText)).getText(), "192.168.1.20 abc123");
    }

    @Test
    public void eachTypeOnePageWritesItsChangeAndShowsItAgain() throws Exception {
        // From here on, receiver.model(1, 2, 2, 1, 3) gives the other menu shown in
        // eachTypeShowsItsOwnMenu.
        open();
        receiver.model(1, 2, 2, 1, 3);
        // On this layout, opening the row brings up a single-choice dialog, and its checked
        // position is what gets compared.
        page(at("Video fluency"), () -> pick(2), () -> receiver.setting(0x7bc) == 2, () -> dialog().getListView().getCheckedItemPosition(), 2);
        page(at("Record schedule"), () -> schedule(24, 8, 10), () -> receiver.setting(0x400) == 1 && receiver.setting(0x402) == 24
                && receiver.setting(0x408) == 8 && receiver.setting(0x40a) == 10, () -> ((ListView) find(R.id.RecordSchedulerListView)).getAdapter().getCount(), 1);
        page(at("Motion detection"), () -> click(toggle(R.id.Motion_Detection_Enable_RelativeLayout)),
                () -> receiver.setting(0x49d) == 1, () -> toggle(R.id.Motion_Detection_Enable_RelativeLayout).isChecked(), true);
        // The grid box id is looked up by name at run time. getIdentifier returns 0 when no such
        // id exists, and find(0) then yields null.
        int box = main.getResources().getIdentifier("check_6x8_Row_1_Column_1", "id", main.getPackageName());
        page(at("Motion area"), () -> click(find(box)), () -> receiver.setting(0x4a1) == (byte) 0x80, () -> ((CompoundButton) find(box)).isChecked(), true);
        page(at("Alarm"), () -> click(toggle(R.id.Alarm_Motion_Detect_RelativeLayout)),
                () -> receiver.setting(0x488) == 1, () -> toggle(R.id.Alarm_Motion_Detect_RelativeLayout).isChecked(), true);
        page(at("Scan period"), () -> pick(1), () -> receiver.setting(0x483) == 10, () -> sub("Scan period"), "10s");
        receiver.model(1, 2, 2, 4, 3);
        // the mode-4 grid: the first hour of Monday cycles from motion to manual recording
        Supplier<ImageButton> monday0 = () -> (ImageButton) ((ViewGroup) views(find(R.id.null_layput), TextView.class).stream()
                .filter(t -> "00:00".contentEquals(t.getText())).findFirst().get().getParent()).getChildAt(1);
        // monday0 is a Supplier so that each call searches the current views, which are rebuilt
        // when the page opens again. Drawables loaded from one resource share their constant
        // state, so equal states mean the button shows rechand. The written check looks only at
        // the low two bits.
        page(at("Record schedule"), () -> click(monday0.get()), () -> (receiver.setting(0x52e) & 3) == 2,
                () -> monday0.get().getDrawable().getConstantState() == main.getDrawable(R.drawable.rechand).getConstantState(), true);
    }

    @Test
    public void typeOneLostLinkSwitchSetsTheVideoLoss() throws Exception {
        open();
        receiver.model(1, 2, 2, 1, 3);
        // A single switch must change two receiver values.
        page(at("Alarm"), () -> click(toggle(R.id.Alarm_Lost_Link_RelativeLayout)), () -> receiver.setting(0x487) == 1 && receiver.setting(0x7fe) == 5,
                () -> toggle(R.id.Alarm_Lost_Link_RelativeLayout).isChecked(), true);
    }

    @Test
    public void typeOneNetworkGroupOpensThePushPages() throws Exception {
        open();
        receiver.model(1, 2, 2, 1, 3);
        settings(main);
        row("Push settings");
        assertNotNull(find(R.id.Push_Setting_Interval_Layout));
        // After Back from Push settings the menu shows again, so the next row can be found there.
        main.onBackPressed();
        idle();
        row("Push devices");
        assertNotNull(find(R.id.Push_List_LlistView));
    }

    @Test
    public void twoPageScanPeriodRowShowsTheChosenPeriodAtOnce() throws Exception {
        // Set before open, so the activity is created with a 600dp smallest width, which gives the
        // two-page layout.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        open();
        receiver.model(1, 2, 2, 1, 3);
        settings(main);
        row("Scan period");
        // "20s" is an entry in the detail list shown beside the menu, not a dialog item.
        row("20s");
        // the row on the screen, not one made anew from the adapter
        TextView shown = views(find(R.id.null_layput), TextView.class).stream().filter(t -> "Scan period".contentEquals(t.getText())).findFirst().get();
        // The assertion reads text2 of the on-screen row's parent. A row built by sub would hide a
        // screen that was never refreshed.
        assertEquals("20s", text(((View) shown.getParent()).findViewById(android.R.id.text2)));
        leave();
        waitFor(() -> receiver.setting(0x483) == 20);
    }

    /** A new mode-1 schedule on an entry of the date list (0: the receiver's date, 24: every day), from hour to hour, all channels. */
    void schedule(int date, int start, int end) {
        // Precondition: the mode-1 Record schedule page is open, so the new button exists. The
        // hours are set straight on the pickers, and the positive button submits.
        click(find(R.id.remote_setting_record_scheduler_mode1_new_button));
        AlertDialog edit = dialog();
        click(edit.findViewById(R.id.SchedulerSettingDateLayout));
        pick(date);
        ((TimePicker) edit.findViewById(R.id.SchedulerSettingStartTimePicker)).setHour(start);
        ((TimePicker) edit.findViewById(R.id.SchedulerSettingEndTimePicker)).setHour(end);
        click(edit.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void modeOneScheduleRefusesEqualTimesAndOverlaps() throws Exception {
        open();
        receiver.model(1, 2, 2, 1, 3);
        settings(main);
        row("Record schedule");
        // 9 to 9 is refused with the equal-times toast, and nothing is added.
        schedule(24, 9, 9);
        assertEquals(main.getString(R.string.remote_setting_record_schedule_end_time_start_time_euqal), ShadowToast.getTextOfLatestToast());
        schedule(24, 8, 10);
        // 9 to 11 crosses the saved 8 to 10, so it is refused with the overlap toast and the list
        // keeps one entry.
        schedule(24, 9, 11);
        assertEquals(main.getString(R.string.remote_setting_record_schedule_overlap), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) find(R.id.RecordSchedulerListView)).getAdapter().getCount());
        leave();
        waitFor(() -> receiver.setting(0x408) == 8);
        assertEquals(0, receiver.setting(0x410));
    }

    @Test
    public void aScheduleForTheReceiversDateIsListedUntilItsEnd() throws Exception {
        open();
        receiver.model(1, 2, 2, 1, 3);
        // At 7:00 the schedule on the receiver's own date, 8 to 10, has not ended and is listed.
        // At 11:00 it has ended, and reopening lists none.
        receiver.setClock(LocalDateTime.of(2030, 5, 6, 7, 0));
        Supplier<Object> listed = () -> ((ListView) find(R.id.RecordSchedulerListView)).getAdapter().getCount();
        page(at("Record schedule"), () -> schedule(0, 8, 10), () -> receiver.setting(0x408) == 8, listed, 1);
        receiver.setClock(LocalDateTime.of(2030, 5, 6, 11, 0));
        settings(main);
        row("Record schedule");
        assertEquals(0, listed.get());
    }

    @Test
    public void eachTypeShowsItsOwnMenu() throws Exception {
        open();
        settings(main);
        // Lists both group and child rows in expanded order. After the model switch, some titles
        // appear twice, once as a group and once as its child.
        assertEquals("CH1,CH2,CH3,CH4,Record schedule,Motion sensitivity,Motion area,Detection,Date and time,Device language,"
                + "Display,Idle display,Power saving,Network,Storage status,Format storage,System information,Push settings,Push devices",
                String.join(",", rows(main)));
        leave();
        receiver.model(1, 2, 2, 1, 3);
        settings(main);
        assertEquals("System,Date and time,Storage status,Format storage,Display,System information,Scan period,"
                + "Network,Network,Push settings,Push devices,Record schedule,Record schedule,Motion detection,Motion area,"
                + "Camera,CH1,CH2,CH3,CH4,Video fluency,Alarm,Alarm", String.join(",", rows(main)));
    }

    @Test
    public void theIdleTimeoutLeavesTheSettingsWithTheirChanges() throws Exception {
        open();
        settings(main);
        row("Display");
        click(toggle(R.id.Display_RSSI_RelativeLayout));
        // Waits until the receiver is in setting mode before moving the clock, so the timeout
        // starts from a session the receiver has entered.
        waitFor(receiver::inSettingMode);
        // Moves the main looper five minutes ahead and runs every delayed task that falls due,
        // including the idle timeout, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.null_layput)).getChildCount());
        waitFor(() -> receiver.setting(0x490) == 1 && !receiver.inSettingMode());
    }

    /** The main screen's Password page over the page shown, and Back to the page. */
    void passwordAndBack() {
        // Per the test comment, opening Password over a page and pressing Back makes the page's
        // view again on the same page.
        click(find(R.id.main_password_button));
        main.onBackPressed();
        idle();
    }

    /** How many choices the dialog behind the row offers. */
    int choices(int row) {
        // Leaves the dialog open. The next call shows a new dialog, and dialog() then returns that
        // one.
        click(find(row));
        return dialog().getListView().getCount();
    }

    @Test
    public void aPageShownAgainOffersEachChoiceOnceAndItsPicture() throws Exception {
        open();
        receiver.model(1, 2, 2, 1, 3);
        settings(main);
        row("CH1");
        passwordAndBack();
        String shown = choices(R.id.Camera_Resolution_Layout) + " " + choices(R.id.Camera_Quality_Layout);
        main.onBackPressed();
        idle();
        row("Motion detection");
        passwordAndBack();
        shown += " " + choices(R.id.Motion_Sensitivity_Layout) + " " + choices(R.id.Motion_Stop_Condition_Layout);
        main.onBackPressed();
        idle();
        row("Push settings");
        passwordAndBack();
        shown += " " + choices(R.id.Push_Setting_Interval_Layout);
        // Five counts in order: resolution, quality, sensitivity, stop condition and push
        // interval. Each checks that a page made again does not add its choices twice.
        assertEquals("3 4 3 12 5", shown);
        main.onBackPressed();
        idle();
        // the fourth channel has no camera: its blank picture
        row("Motion area");
        // Tab 3 is the fourth channel, counting from 0. The receiver was started with only
        // channels 1 to 3 active.
        views(find(R.id.null_layput), TabHost.class).get(0).setCurrentTab(3);
        passwordAndBack();
        assertFalse(((BitmapDrawable) ((ImageView) find(R.id.MotionAreaImageView_6x8)).getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void networkChangesLeftWithTheAppAskNothingOverIt() throws Exception {
        open();
        settings(main);
        row("Network");
        ((EditText) find(R.id.remoteSettingNetwork_SecurotyCode_EditText)).setText("abc123");
        // Pausing and resuming stands for leaving the app with an unsaved security code, after
        // which no dialog may be showing.
        controller.pause().resume();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void typeTwoScanPeriodRowWithoutItsPeriodTakesAChoice() throws Exception {
        open();
        receiver.model(1, 2, 2, 1, 3);
        // Under model 1, entry 4 gives 25s. Model 2, set next, offers a list in which entry 1
        // gives 10s.
        page(at("Scan period"), () -> pick(4), () -> receiver.setting(0x483) == 25, () -> sub("Scan period"), "25s");
        receiver.model(2, 2, 2, 1, 3);
        page(at("Scan period"), () -> pick(1), () -> receiver.setting(0x483) == 10, () -> sub("Scan period"), "10s");
    }

    @Test
    public void twoPageVideoFluencyChoiceShowsInItsOwnRow() throws Exception {
        RuntimeEnvironment.setQualifiers("+sw600dp");
        open();
        receiver.model(1, 2, 2, 1, 3);
        settings(main);
        // The Scan period text is read first, so the check can show that the Video fluency choice
        // lands in its own row and leaves that one alone.
        String period = sub("Scan period");
        row("Video fluency");
        ListView levels = find(R.id.remote_setting_detail_listview);
        levels.performItemClick(row(levels, 2), 2, 2);
        assertEquals(period + ", " + text(row(levels, 2)), sub("Scan period") + ", " + sub("Video fluency"));
    }

    /** Password from the main screen and Back: the schedule page's view is made again on the same page. */
    @Test
    public void aSchedulePageShownAgainListsEachScheduleOnce() throws Exception {
        open();
        settings(main);
        row("Record schedule");
        int shown = ((ListView) find(R.id.RecordSchedulerListView)).getAdapter().getCount();
        passwordAndBack();
        // The count must not grow when the page's view is made again. With the mode-1 model, one
        // new schedule must still be one row.
        assertEquals(shown, ((ListView) find(R.id.RecordSchedulerListView)).getAdapter().getCount());
        leave();
        receiver.model(1, 2, 2, 1, 3);
        settings(main);
        row("Record schedule");
        schedule(24, 8, 10);
        passwordAndBack();
        assertEquals(1, ((ListView) find(R.id.RecordSchedulerListView)).getAdapter().getCount());
    }

    /** The first schedule row's start and end: hour and AM/PM. */
    String times() {
        // Built fresh from the adapter, so the text reflects the adapter's data rather than the
        // on-screen view.
        View shown = row(find(R.id.RecordSchedulerListView), 0);
        return text(shown.findViewById(R.id.StartHour)) + " " + text(shown.findViewById(R.id.StartFormat))
                + " to " + text(shown.findViewById(R.id.EndHour)) + " " + text(shown.findViewById(R.id.EndFormat));
    }

    /** Type 3's stored schedule from midnight to midnight, then a new mode-1 one from midnight to noon. */
    @Test
    public void aTwelveHourScheduleRowShowsMidnightAndNoonAsTwelve() throws Exception {
        open();
        // Sets the system to the 12-hour clock. Midnight should then read 12 AM and noon 12 PM.
        Settings.System.putString(main.getContentResolver(), Settings.System.TIME_12_24, "12");
        settings(main);
        row("Record schedule");
        assertEquals("12 AM to 12 AM", times());
        leave();
        receiver.model(1, 2, 2, 1, 3);
        settings(main);
        row("Record schedule");
        schedule(24, 0, 12);
        assertEquals("12 AM to 12 PM", times());
    }
}
