/*
 * Drives the splash screen under Robolectric and checks where it leads. The launch and waitSplash
 * helpers are shared with the app-start test, so callers get past the permission step and the
 * display delay the same way. The first run shows a notice dialog that cannot be cancelled, and
 * accepting it stores the build's version code. A run with that code already stored goes to
 * MainActivity once the delay has passed. Leaving early starts nothing, and a wide screen gets its
 * own logo.
 */
package com.bravenex.tvac18000Adhoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.garroria.apns.uilib.MainActivity;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Starts the splash screen and answers its permission request as a user would. */
    static SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Reading the started intent takes it off the shadow's queue, so a later
        // getNextStartedActivity returns the next activity and not this permission request.
        shadowOf(splash).getNextStartedActivity(); // the permission dialog
        // Calls the permission callback directly with request code 100 and empty arrays, so no
        // permission dialog has to be answered.
        splash.onRequestPermissionsResult(100, new String[0], new int[0]);
        return splash;
    }

    static void waitSplash(SplashActivity splash) {
        // Advances the paused main looper by the resource's display time, which runs the delayed
        // task the splash posted.
        ShadowLooper.idleMainLooper(splash.getResources().getInteger(R.integer.splash_display_time), MILLISECONDS);
    }

    @Test
    public void firstLaunchShowsGdprAndAcceptingOpensMain() {
        SplashActivity splash = launch();
        waitSplash(splash);
        AlertDialog gdpr = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(gdpr);
        assertFalse(shadowOf(gdpr).isCancelable());
        gdpr.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(splash);
        // Accepting the notice must save the current version code under "versionCode", the key the
        // later-launch test fills in beforehand.
        assertEquals(BuildConfig.VERSION_CODE, prefs.getInt("versionCode", 0));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterLaunchGoesStraightToMainAfterTheDelay() {
        // Saving the current version code first makes this launch count as a later one, so no
        // notice should appear.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("versionCode", BuildConfig.VERSION_CODE).commit();
        SplashActivity splash = launch();
        // Stopping one millisecond short of the delay and then stepping one more shows that
        // MainActivity starts exactly when the delay ends.
        ShadowLooper.idleMainLooper(splash.getResources().getInteger(R.integer.splash_display_time) - 1, MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backBeforeTheDelayOpensNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        shadowOf(splash).getNextStartedActivity(); // the permission dialog
        splash.onRequestPermissionsResult(100, new String[0], new int[0]);
        // The activity is destroyed before the looper runs, so the check proves the pending
        // delayed task starts nothing after the user leaves.
        controller.pause().stop().destroy();
        waitSplash(splash);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wideScreenGetsTheHorizontalLogo() {
        // A screen 800dp wide and 400dp high picks the layout resources meant for wide screens.
        RuntimeEnvironment.setQualifiers("w800dp-h400dp");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView logo = splash.findViewById(R.id.logo_image);
        assertEquals(R.drawable.logo_abus_horizontal, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }
}
