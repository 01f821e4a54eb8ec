/*
 * Checks the settings pages that read from or write to the receiver object's own state: clock,
 * device language, system information and RF power, camera pairing, storage formatting and the
 * push list. Each test gets a fresh RemoteSettingsTest through open and tearDown, acts through its
 * row, click and find helpers, and then waits with waitFor for the receiver or the screen to
 * change. systemInfo is public and static, so the app-start test can use it on an activity whose
 * settings menu is already open.
 */
package com.fensavia.remotesettinguilib;

import static com.fensavia.remotesettinguilib.RemoteSettingsTest.at;
import static com.fensavia.remotesettinguilib.RemoteSettingsTest.dialog;
import static com.fensavia.remotesettinguilib.RemoteSettingsTest.pick;
import static com.fensavia.remotesettinguilib.RemoteSettingsTest.row;
import static com.fensavia.remotesettinguilib.RemoteSettingsTest.rows;
import static com.fensavia.remotesettinguilib.RemoteSettingsTest.settings;
import static com.fensavia.remotesettinguilib.RemoteSettingsTest.text;
import static com.garroria.apns.uilib.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.garroria.apns.uilib.MainActivity;
import com.garroria.apns.uilib.MainActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Map;

import stubs.Receiver;

/**
 * The settings pages that send the receiver their own commands (clock, languages, system
 * information and RF power, pairing, formatting, push list), against the receiver stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCommandsTest {
    /**
     * The shared helper holds the activity, its controller and the receiver, and each test reaches
     * them through ui.
     */
    final RemoteSettingsTest ui = new RemoteSettingsTest();

    @Before
    public void open() throws Exception {
        ui.open();
    }

    @After
    public void close() throws Exception {
        ui.tearDown();
    }

    /** The date and time row as the menu writes the receiver's clock. */
    String shown(int year, int month, int day, int hour, int minute) {
        // Calendar.getInstance keeps the current time of day, but only the date part is formatted,
        // so that does not matter.
        Calendar date = Calendar.getInstance();
        // Calendar months start at zero, so month 2 becomes index 1 here.
        date.set(year, month - 1, day);
        // Uses the device's own date format, as the menu does, and then adds a zero-padded 24-hour
        // time, so hour 4 and minute 5 give " 04:05".
        return DateFormat.getDateFormat(ui.main).format(date.getTime()) + String.format(" %02d:%02d", hour, minute);
    }

    @Test
    public void theMenuShowsTheReceiversClockAndSetsIt() throws Exception {
        ui.receiver.setClock(LocalDateTime.of(2031, 2, 3, 4, 5));
        settings(ui.main);
        assertEquals(shown(2031, 2, 3, 4, 5), ui.sub("Date and time"));
        ui.row("Date and time");
        Dialog edit = ShadowDialog.getLatestDialog();
        ((DatePicker) edit.findViewById(R.id.Date_Time_datePicker)).updateDate(2032, 6, 7);
        ((TimePicker) edit.findViewById(R.id.Date_Time_timePicker)).setHour(8);
        ((TimePicker) edit.findViewById(R.id.Date_Time_timePicker)).setMinute(9);
        ui.click(edit.findViewById(R.id.Date_Time_Set));
        waitFor(() -> shown(2032, 7, 7, 8, 9).equals(ui.sub("Date and time")));
        // Setting the seconds to zero compares the clocks only to the minute, because the
        // receiver's clock may have moved on since it was set.
        assertEquals(LocalDateTime.of(2032, 7, 7, 8, 9), ui.receiver.now().withSecond(0));
    }

    /** The dialog (OK, Cancel), then the two-page menu's detail pane (Update). */
    @Test
    public void theDateAndTimePagesStartAtTheReceiversClock() throws Exception {
        // Runs the same checks twice: first on a small screen, where the page is a dialog, and
        // then after reopening at the sw600dp size, where it is the detail pane of the two-page
        // menu.
        for (boolean twoPages : new boolean[]{false, true}) {
            if (twoPages) {
                ui.tearDown();
                RuntimeEnvironment.setQualifiers("+sw600dp");
                ui.open();
            }
            ui.receiver.setClock(LocalDateTime.of(2028, 2, 29, 21, 38));
            settings(ui.main);
            ui.row("Date and time");
            // In two-page mode the controls live in the detail pane; otherwise they are in the
            // decor view of the latest dialog.
            View page = twoPages ? ui.find(R.id.remote_setting_detail) : ShadowDialog.getLatestDialog().getWindow().getDecorView();
            TimePicker time = page.findViewById(R.id.Date_Time_timePicker);
            // Hour and minute are joined without padding, which works here because both values
            // already have two digits.
            assertEquals("21:38", time.getHour() + ":" + time.getMinute());
            assertEquals(twoPages, page.findViewById(R.id.Date_Time_Update) != null);
            // Only the dialog has Set and only the pane has Update, so each button is checked for
            // presence and absence in both modes.
            assertEquals(!twoPages, page.findViewById(R.id.Date_Time_Set) != null);
        }
    }

    @Test
    public void aLanguageBeyondTheSeventhShowsInTheNextSession() throws Exception {
        // Eight language codes, so that index 7, the eighth, can be chosen below.
        ui.receiver.languages = new short[]{1, 9, 3, 12, 0, 2, 11, 8};
        settings(ui.main);
        waitFor(() -> "French".equals(ui.sub("Device language")));
        ui.row("Device language");
        pick(7);
        ui.leave();
        // The receiver keeps the chosen list index, 7 here, and not the language code.
        waitFor(() -> ui.receiver.setting(0x481) == 7);
        // Pausing and resuming starts a new session, and the live picture in cell 0 shows that it
        // is connected again before the menu is reopened.
        ui.controller.pause().resume();
        waitFor(() -> MainActivityTest.pixel(ui.main, 0) == Receiver.COLOURS[0]);
        settings(ui.main);
        waitFor(() -> "Danish".equals(ui.sub("Device language")));
    }

    @Test
    public void theLanguagesAreTheReceiversAndTheChoiceIsSaved() throws Exception {
        ui.receiver.languages = new short[]{7, 0, 3};
        settings(ui.main);
        waitFor(() -> "Dutch".equals(ui.sub("Device language")));
        ui.row("Device language");
        ListAdapter items = dialog().getListView().getAdapter();
        // The list keeps the receiver's array order rather than sorting it, so the first code is
        // also the first item.
        assertEquals("Dutch English German", items.getItem(0) + " " + items.getItem(1) + " " + items.getItem(2));
        pick(2);
        ui.leave();
        waitFor(() -> ui.receiver.setting(0x481) == 2);
        settings(ui.main);
        // No wait is needed here, because the menu reopened in the same session already shows the
        // saved choice.
        assertEquals("German", ui.sub("Device language"));
    }

    /** Opens System information from the menu: the receiver's firmware, its cameras' and its ID. */
    public static String systemInfo(Activity main) throws Exception {
        // A bare helper around the given activity, with no setup of its own, so the caller must
        // already have the settings menu open.
        RemoteSettingsTest ui = new RemoteSettingsTest();
        ui.main = (MainActivity) main;
        ui.row("System information");
        // System ID shows "-" until the receiver's answer arrives, and once it changes the other
        // rows are read.
        waitFor(() -> !"-".equals(ui.sub("System ID")));
        return "receiver " + ui.sub("Receiver") + ", cameras " + ui.sub("Camera 1") + " " + ui.sub("Camera 2") + " "
                + ui.sub("Camera 3") + " " + ui.sub("Camera 4") + ", ID " + ui.sub("System ID");
    }

    @Test
    public void systemInformationIsTheReceiversAndTheSwitchSetsItsRfPower() throws Exception {
        ui.receiver.rfPower = true;
        settings(ui.main);
        assertEquals("receiver 515, cameras 257 257 258 258, ID A1B2C3D4E5F6", systemInfo(ui.main));
        // The switch starts checked because rfPower was set to true before the menu opened, and
        // one click must switch the receiver's power off.
        assertTrue(ui.toggle(R.id.remote_setting_rf_power_enhance_relative_layout).isChecked());
        ui.click(ui.toggle(R.id.remote_setting_rf_power_enhance_relative_layout));
        waitFor(() -> !ui.receiver.rfPower);
    }

    void pair() {
        ui.click(ui.find(R.id.Camera_Pairing_Layout));
        ui.click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The progress dialog (pairing countdown, formatting) shown last, or null. */
    static ProgressDialog progress() {
        // Goes through every dialog shown so far, keeps only the progress dialogs, and reduce
        // returns the last of them; the result is null when none was shown.
        return (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).orElse(null);
    }

    @Test
    public void pairingPutsANewCameraOnTheChannel() throws Exception {
        // A successful pairing must report the receiver's camera ID plus 4, written in hex.
        String paired = "ID " + Integer.toHexString(Receiver.CAMERA_ID + 4);
        ui.page(at("CH1"), () -> {
            pair();
            waitFor(() -> paired.equals(text(ui.find(R.id.Camera_Parining_Info))));
        }, () -> ui.receiver.setting(12) == (byte) (Receiver.CAMERA_ID + 4), () -> text(ui.find(R.id.Camera_Parining_Info)), paired);
    }

    @Test
    public void aPairingThatNoCameraAnswersFails() throws Exception {
        ui.receiver.cameraAnswers = false;
        // With no camera answering and a one-second pairing time, the countdown ends quickly and
        // fails.
        ui.receiver.pairingSeconds = 1;
        settings(ui.main);
        ui.row("CH1");
        pair();
        // Waits for the countdown dialog first, so the later isShowing check is known to be about
        // a dialog that did appear.
        waitFor(() -> progress() != null && progress().isShowing());
        waitFor(() -> ui.main.getString(R.string.pairing_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress().isShowing());
        // After the failure the channel still shows the original camera ID.
        assertEquals("ID " + Integer.toHexString(Receiver.CAMERA_ID), text(ui.find(R.id.Camera_Parining_Info)));
    }

    void format(String storage) {
        ui.row(storage);
        ui.click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void formattingTheSdCardShowsItsProgressAndClearsItsRecordings() throws Exception {
        ui.receiver.usbPartitions = 3;
        ui.receiver.setRecording(0, true);
        // Starting and then stopping a recording leaves one recording on the SD card, so the
        // format must take the count down to zero.
        ui.receiver.setRecording(0, false);
        settings(ui.main);
        ui.row("Format storage");
        format("SD card");
        waitFor(() -> ui.main.getString(R.string.format_done).equals(ShadowToast.getTextOfLatestToast()));
        // The dialog reaches 100 percent and is already closed when the done toast appears.
        assertEquals(100, progress().getProgress());
        assertEquals("Formatting SD card", shadowOf(progress()).getTitle().toString());
        assertFalse(progress().isShowing());
        assertEquals(0, ui.receiver.recordings(Receiver.SD_CARD));
    }

    @Test
    public void formattingAUsbDeviceThatWasTakenOutFails() throws Exception {
        ui.receiver.usbPartitions = 2;
        ui.receiver.partitionUSB = true;
        settings(ui.main);
        ui.row("Format storage");
        // partitionUSB adds the "Partition and format USB" row, and two partitions add "USB 1" and
        // "USB 2".
        assertEquals("SD card,Partition and format USB,USB,USB 1,USB 2", String.join(",", rows(ui.main)));
        // The partitions disappear after the list was built, so formatting "USB" has no device
        // left and fails.
        ui.receiver.usbPartitions = 0;
        format("USB");
        waitFor(() -> ui.main.getString(R.string.format_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void thePushListIsTheReceiversAndUncheckedPhonesLeaveIt() throws Exception {
        ui.receiver.pushDevices.put(1, "Den");
        ui.receiver.pushDevices.put(2, "Living room");
        ui.receiver.pushDevices.put(3, "Kitchen");
        settings(ui.main);
        ui.row("Push devices");
        ListView list = ui.find(R.id.Push_List_LlistView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Clicks rows 0 and 1, which leaves only the third device checked for the update.
        for (int i = 0; i < 2; i++) list.performItemClick(row(list, i), i, i);
        ui.click(ui.find(R.id.Push_List_Update_Button));
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(Map.of(3, "Kitchen"), ui.receiver.pushDevices);
    }

    @Test
    public void theFormatListFollowsANewPartitionMap() throws Exception {
        ui.receiver.usbPartitions = 3;
        settings(ui.main);
        ui.row("Format storage");
        // The format page is the fragment held in the null_layput container.
        RemoteSettingStorageFormatFragmentList page = (RemoteSettingStorageFormatFragmentList) ui.main.getSupportFragmentManager().findFragmentById(R.id.null_layput);
        page.updateUsbPartitionIndexMap(Map.of("1", 1, "2", 2));
        page.refreshStorageList();
        // Rebuilt from the new two-entry map rather than from the receiver's three partitions: SD
        // card, USB and two partitions, 4 rows, with no partitioning row.
        assertEquals("SD card,USB,USB 1,USB 2", String.join(",", rows(ui.main)));
        assertEquals(4, ((ListView) ui.find(R.id.remote_setting_detail_listview)).getCount());
    }
}
