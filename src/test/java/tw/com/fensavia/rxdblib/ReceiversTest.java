/*
 * Steps through the saved-receivers screens as a user would. On first launch the main screen opens
 * the list, which opens the add form, and next() builds each started activity from its intent.
 * back() returns a finished child's result to its parent. Dialogs are answered through
 * ShadowDialog, and rows are read back by inflating the list adapter's views. Further tests reach
 * outside the screens: the QR scanner's detector is driven by reflection, the table is dropped to
 * force a failed add, DBExeCmd runs a command with long output, and the open-source notice is read
 * back through a FileProvider.
 */
package tw.com.fensavia.rxdblib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravenex.tvac18000Adhoc.R;
import com.garroria.apns.uilib.MainActivity;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The saved receivers, reached from the main screen as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /** The activity that `from` started last, created as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the intent names the expected activity class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** `child` has finished; its result goes back to `parent`, as Android delivers it. */
    public static void back(Activity parent, Activity child) {
        // The child must be finishing before its result code and intent are handed to the parent's
        // onActivityResult.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses OK in the dialog on top. */
    static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so that whatever the click started has taken effect.
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String string(Activity a, String name) {
        // Looks up a string resource by name through DBGetResource in the activity's package.
        return a.getString(DBGetResource.getResourseIdByName(a.getPackageName(), "string", name));
    }

    /** Answers the add form's opening default-password notice, fills it in and presses Add. */
    public static void fill(DBAddActivity form, String name, String rxId, String password) {
        // The add form opens with a default-password notice, which must be dismissed before the
        // fields can be filled.
        ok();
        ((EditText) form.findViewById(R.id.add_name_txt)).setText(name);
        ((EditText) form.findViewById(R.id.add_rxid_txt)).setText(rxId);
        ((EditText) form.findViewById(R.id.add_password_txt)).setText(password);
        form.findViewById(R.id.add_item_add_button).performClick();
    }

    /** First launch: the main screen opens the empty list, which opens the add form; two are added. */
    static DBListActivity twoReceivers(MainActivity main) {
        // The empty list opens the add form by itself; the second form comes from the list's add
        // button.
        DBListActivity list = next(main, DBListActivity.class);
        DBAddActivity form = next(list, DBAddActivity.class);
        fill(form, "Garage", "0123 4567", "secret1");
        back(list, form);
        list.findViewById(R.id.add_button).performClick();
        form = next(list, DBAddActivity.class);
        fill(form, "Porch", "76543210", "secret2");
        back(list, form);
        return list;
    }

    static List<String> rows(DBListActivity list) {
        ListAdapter adapter = list.getListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list.getListView());
            // Each entry is the row's name and receiver ID, separated by a space.
            rows.add(((TextView) row.findViewById(R.id.list_item_name)).getText() + " " + ((TextView) row.findViewById(R.id.list_item_rxid)).getText());
        }
        return rows;
    }

    /** Long-presses a row and picks an item (0 edit, 1 delete) of the menu it shows. */
    static void rowMenu(DBListActivity list, int position, int item) {
        ListView lv = list.getListView();
        // Calls the long-click listener directly, then picks an item from the menu dialog it
        // shows.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, lv.getItemIdAtPosition(position));
        shadowOf(dialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    static MainActivity firstLaunch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void addTwoReceiversAndSeeBothListed() {
        DBListActivity list = twoReceivers(firstLaunch());
        assertEquals(string(list, "msg_add_success"), ShadowToast.getTextOfLatestToast());
        // The ID typed as "0123 4567" is listed without its space.
        assertEquals(Arrays.asList("Garage 01234567", "Porch 76543210"), rows(list));
    }

    @Test
    public void chosenReceiverIsShownByTheMainScreen() {
        MainActivity main = firstLaunch();
        assertEquals(main.getString(R.string.app_name), main.getTitle());
        DBListActivity list = twoReceivers(main);
        shadowOf(list.getListView()).performItemClick(1);
        // Choosing a row finishes the list, and its result sets the main screen's title to the
        // receiver's name.
        back(main, list);
        assertEquals("Porch", main.getTitle());
        main.findViewById(R.id.main_receivers_button).performClick();
        assertEquals("Porch", rows(next(main, DBListActivity.class)).get(1).split(" ")[0]);
    }

    @Test
    public void editKeepsAnUnchangedPasswordUnmodified() {
        DBListActivity list = twoReceivers(firstLaunch());
        rowMenu(list, 0, 0);
        DBUpgradeActivity edit = next(list, DBUpgradeActivity.class);
        assertEquals("Garage", text(edit, R.id.update_name_txt));
        assertEquals("secret1", text(edit, R.id.update_password_txt));
        assertTrue(((CheckBox) edit.findViewById(R.id.updateCheckCh4)).isChecked());
        ((EditText) edit.findViewById(R.id.update_name_txt)).setText("Garage door");
        edit.findViewById(R.id.updateCheckCh4).performClick();
        edit.findViewById(R.id.update_item_update_button).performClick();
        assertEquals(string(list, "msg_upgrade_success"), ShadowToast.getTextOfLatestToast());
        back(list, edit);
        assertEquals("Garage door 01234567", rows(list).get(0));
        DBContactModel saved = new DBHelper(list).get(list.getListView().getItemIdAtPosition(0));
        assertEquals(0x0111, saved.getChannels());
        // The password field was left as it was, so the row is not flagged as having a modified
        // password.
        assertFalse(saved.getPasswordIsModified());
    }

    @Test
    public void deleteAfterConfirmingForgetsTheChoice() {
        MainActivity main = firstLaunch();
        DBListActivity list = twoReceivers(main);
        shadowOf(list.getListView()).performItemClick(0);
        back(main, list);
        main.findViewById(R.id.main_receivers_button).performClick();
        list = next(main, DBListActivity.class);
        rowMenu(list, 0, 1);
        assertEquals(string(list, "msg_delete_confirm"), shadowOf(dialog()).getMessage());
        ok();
        assertEquals(string(list, "msg_delete_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Porch 76543210"), rows(list));
        // Deleting the chosen row resets dbSelectedId to -1, and the main title goes back to the
        // app name.
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(list).getLong("dbSelectedId", 0));
        list.onBackPressed();
        back(main, list);
        assertEquals(main.getString(R.string.app_name), main.getTitle());
    }

    /** The camera's detector hands its processor a frame with one QR code reading `value`. */
    @SuppressWarnings("unchecked")
    static void scan(DBQRScan scan, String value) throws Exception {
        // Reads DBQRScan's private barcodeDetector, then looks for the Detector field whose type
        // is Processor.
        Field field = DBQRScan.class.getDeclaredField("barcodeDetector");
        field.setAccessible(true);
        Object detector = field.get(scan);
        for (Field f : Detector.class.getDeclaredFields()) {
            if (f.getType() == Detector.Processor.class) {
                f.setAccessible(true);
                Barcode code = new Barcode();
                code.format = Barcode.QR_CODE;
                code.rawValue = code.displayValue = value;
                SparseArray<Barcode> codes = new SparseArray<>();
                codes.put(0, code);
                ((Detector.Processor<Barcode>) f.get(detector)).receiveDetections(new Detector.Detections<>(codes, new Frame.Metadata(), true));
            }
        }
    }

    @Test
    public void scannedQrCodeFillsTheRxIdAndBackLeavesItEmpty() throws Exception {
        DBAddActivity form = next(next(firstLaunch(), DBListActivity.class), DBAddActivity.class);
        ok();
        form.findViewById(R.id.add_scan_qr_button).performClick();
        DBQRScan camera = next(form, DBQRScan.class);
        camera.onBackPressed();
        back(form, camera);
        // Backing out of the camera leaves the ID empty. A scanned "1234 5670" fills it without
        // the space.
        assertEquals("", text(form, R.id.add_rxid_txt));
        form.findViewById(R.id.add_scan_qr_button).performClick();
        camera = next(form, DBQRScan.class);
        scan(camera, "1234 5670");
        back(form, camera);
        assertEquals("12345670", text(form, R.id.add_rxid_txt));
    }

    @Test
    public void failedAddIsReportedAndTheFormStaysOpen() {
        DBAddActivity form = next(next(firstLaunch(), DBListActivity.class), DBAddActivity.class);
        // Dropping the table makes the add fail; the form shows the failure toast and stays open.
        new DBHelper(form).getWritableDatabase().execSQL("DROP TABLE RX_settings");
        fill(form, "Garage", "01234567", "secret1");
        assertEquals(string(form, "msg_add_fail"), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void editOfAReceiverWithNoRowReportsTheFailure() {
        // Built with no intent, so there is no row to update. update then reports 0 changed rows.
        DBUpgradeActivity edit = Robolectric.buildActivity(DBUpgradeActivity.class).setup().get();
        edit.findViewById(R.id.update_item_update_button).performClick();
        assertEquals(string(edit, "msg_upgrade_fail"), ShadowToast.getTextOfLatestToast());
        DBHelper db = new DBHelper(edit);
        assertNull(db.getById("01234567"));
        assertEquals(0, db.update(1, "Garage", "01234567", "secret1"));
    }

    @Test
    public void commandWithALongOutputIsReadWhole() throws Exception {
        String[] out = new String[1];
        // Runs on a daemon thread and waits at most 20 s for it, so a stalled read cannot hang the
        // test run.
        Thread run = new Thread(() -> out[0] = DBExeCmd.exec(new String[] {"seq", "20000"}));
        run.setDaemon(true);
        run.start();
        run.join(20000);
        // The whole output of seq 20000 must arrive, preceded by a newline.
        assertTrue(out[0] != null && out[0].startsWith("\n1\n2\n") && out[0].endsWith("\n19999\n20000\n"));
    }

    @Test
    public void defaultPasswordIsSavedWithAWarning() {
        DBListActivity list = next(firstLaunch(), DBListActivity.class);
        DBAddActivity form = next(list, DBAddActivity.class);
        assertEquals(string(form, "default_password_warning_message_v2_step1"), shadowOf(dialog()).getMessage());
        // Saving with the default password shows a second warning, and the form stays open until
        // it is answered.
        fill(form, "Shed", "00000001", string(form, "default_password_string"));
        assertEquals(string(form, "default_password_warning_message_v2_step2"), shadowOf(dialog()).getMessage());
        assertFalse(form.isFinishing());
        ok();
        back(list, form);
        assertEquals(Arrays.asList("Shed 00000001"), rows(list));
    }

    @Test
    public void openSourceLinkOpensTheNoticeThroughTheFileProvider() throws Exception {
        DBAddActivity form = next(next(firstLaunch(), DBListActivity.class), DBAddActivity.class);
        ok();
        form.findViewById(R.id.add_item_open_source_info).performClick();
        Intent view = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The notice is served by the app's FileProvider authority.
        assertEquals("com.bravenex.tvac18000Adhoc.fileProvider", view.getData().getAuthority());
        try (Cursor file = form.getContentResolver().query(view.getData(), null, null, null, null);
             InputStream asset = form.getAssets().open(string(form, "open_source_info_file"))) {
            assertTrue(file.moveToFirst());
            // The size the provider reports must equal the bundled asset's size.
            assertEquals(asset.available(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
