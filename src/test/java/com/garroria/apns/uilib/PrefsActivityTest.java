/*
 * Opens the preferences from the main screen's button and starts PrefsActivity with the intent the
 * main screen fired. It sets the remote password through the preference's dialog and checks that
 * the value is stored in default preferences while the summary shows it masked.
 */
package com.garroria.apns.uilib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {

    @Test
    public void preferencesSaveThePasswordAndShowItMasked() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.main_prefs_button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, next).setup().get();

        ListView list = prefs.getListView();
        // Position 1 is clicked to open the remotePassword preference's edit dialog.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        EditTextPreference password = (EditTextPreference) prefs.findPreference("remotePassword");
        password.getEditText().setText("secret");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so the change listener has saved the value and updated the
        // summary.
        ShadowLooper.idleMainLooper();

        assertEquals("secret", PreferenceManager.getDefaultSharedPreferences(prefs).getString("remotePassword", ""));
        // The summary has one asterisk per character: six for "secret".
        assertEquals("******", password.getSummary());
    }
}
