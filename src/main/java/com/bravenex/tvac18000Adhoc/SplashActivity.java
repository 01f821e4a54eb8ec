/*
 * Shows a splash screen, asks in one batch for the runtime permissions that are not yet granted,
 * and then hands over to MainActivity. Once nothing is missing, or once the permission request
 * returns, secondStepToUI posts a delayed step on the shared handler. That step opens MainActivity
 * at once when the stored versionCode matches the installed one; otherwise it first shows a
 * non-cancelable GDPR notice, if the DisplayGDPR resource enables it. onDestroy clears the handler
 * so that a closed splash starts nothing later.
 */
package com.bravenex.tvac18000Adhoc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.garroria.apns.uilib.MainActivity;

import java.util.ArrayList;

public class SplashActivity extends Activity {

    /**
     * Request code checked in onRequestPermissionsResult, so that only the batch started in
     * onCreate leads on to the next step.
     */
    private static final int PERMISSIONS_REQUEST = 100;
    /**
     * Filled only in onCreate, with each checked permission that is not yet granted; when it stays
     * empty, no dialog appears and the next step runs at once.
     */
    private ArrayList<String> permissions_request = new ArrayList<>();
    /**
     * Runs the delayed step; what it still holds is dropped when the splash is destroyed.
     */
    private Handler handler = new Handler();
    private DisplayMetrics dm;
    /**
     * Display size in pixels, used only once, to choose the logo.
     */
    private int ScreenHeight;
    private int ScreenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        dm = getResources().getDisplayMetrics();
        ScreenWidth = dm.widthPixels;
        ScreenHeight = dm.heightPixels;

        // A display wider than it is tall, for example 1920x1080, counts as landscape and gets the
        // horizontal logo; otherwise the image set by the layout stays.
        if (ScreenWidth > ScreenHeight) {
            ImageView im = (ImageView) findViewById(R.id.logo_image);
            im.setImageResource(R.drawable.logo_abus_horizontal);
        }

        // priority permissions
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            permissions_request.add(android.Manifest.permission.GET_ACCOUNTS);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions_request.add(android.Manifest.permission.CAMERA);
        }
        // Every check adds only a missing permission, so a launch where all are already granted
        // skips the system dialog entirely.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions_request.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // post notification permission
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
          ActivityCompat.checkSelfPermission( this, Manifest.permission.POST_NOTIFICATIONS ) != PackageManager.PERMISSION_GRANTED ) {
            // POST_NOTIFICATIONS exists only from API 33 (TIRAMISU), so the SDK check keeps it out
            // of the request on older systems.
            permissions_request.add( Manifest.permission.POST_NOTIFICATIONS );
        }

        if ( permissions_request.isEmpty() ) {
            secondStepToUI();
        }
        else {
            // The array is sized to the list, so all missing permissions go to the system together
            // under PERMISSIONS_REQUEST.
            String[] rp = new String[permissions_request.size()];
            ActivityCompat.requestPermissions(this, permissions_request.toArray(rp), PERMISSIONS_REQUEST);
        }
    }

    /**
     * @param requestCode intentRequestCode
     * @param permissions the requested permissions
     * @param grantResults resultat of the demand
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is never read, so the app continues to the next step whether each
        // permission was granted or denied.
        if(requestCode == PERMISSIONS_REQUEST)
            secondStepToUI();
    }

    @Override
    protected void onDestroy() {
        // Left before the delay ended (Back): neither the main screen nor the notice follows.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Reached either from onCreate or from the permission result. It waits splash_display_time,
     * which postDelayed reads as milliseconds, before any navigation.
     */
    private void secondStepToUI() {

        try {
            // Holds the versionCode of the last build whose notice was accepted.
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // NameNotFoundException is caught at the end; in that case no delayed step is posted
            // and the splash stays open.
            final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            final LayoutInflater factory = LayoutInflater.from(this);
            // the GDPR notice is shown again whenever the app version changes
            if(prefs.getInt("versionCode", 0) == pInfo.versionCode){
                // Matching codes mean the notice was already accepted for this build. A first run
                // reads the default 0, which differs from a code such as 2129, so it takes the
                // else branch.
                handler.postDelayed(new Runnable() {
                    @Override

                    public void run() {
                        // Start activity
                        Intent i = new Intent(SplashActivity.this, MainActivity.class);
                        // Finishing after the start keeps the splash out of the back stack, so
                        // Back from MainActivity does not return here.
                        startActivity(i);

                        // Close splash activity
                        finish();
                    }
                }, getResources().getInteger(R.integer.splash_display_time));

            } else {
                // Same delay as above; the DisplayGDPR boolean resource then decides whether the
                // notice is shown or skipped.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getResources().getBoolean(R.bool.DisplayGDPR)) {
                            View view = factory.inflate(R.layout.gdpr, null);
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SplashActivity.this);
                            alertBuilder.setView(view);
                            // Not cancelable, so Back or a tap outside the dialog cannot dismiss
                            // it; only the positive button moves on.
                            alertBuilder.setCancelable(false);
                            alertBuilder.setPositiveButton(getString(R.string.msg_gpdr_check_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    // commit writes synchronously before navigation. Storing the
                                    // current code makes later launches of this same version take
                                    // the direct path.
                                    prefs.edit().putInt("versionCode", pInfo.versionCode).commit();

                                    dialog.cancel();

                                    // Start activity
                                    Intent i = new Intent(SplashActivity.this, MainActivity.class);
                                    startActivity(i);

                                    // Close splash activity
                                    finish();
                                }
                            });
                            // The link view may be absent from the gdpr layout. When it exists,
                            // its text becomes an anchor built from two string resources, and
                            // LinkMovementMethod makes that anchor clickable.
                            TextView tv = (TextView) view.findViewById(R.id.gpdrTextViewURL);
                            if (tv != null) {
                                tv.setText(Html.fromHtml("<html><a href=\""
                                        + getString(R.string.msg_gpdr_string_url_link) + "\">"
                                        + getString(R.string.msg_gpdr_string_url) + "</a></html>", Html.FROM_HTML_MODE_LEGACY));
                                tv.setMovementMethod(LinkMovementMethod.getInstance());
                            }

                            final AlertDialog gdpr = alertBuilder.create();
                            gdpr.show();

                            // Get the alert dialog buttons reference
                            Button button = gdpr.getButton(DialogInterface.BUTTON_POSITIVE);
                            // The cast relies on the dialog's button bar using LinearLayout
                            // params; MATCH_PARENT then stretches the accept button across the
                            // full width.
                            LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) button.getLayoutParams();
                            positiveButtonLL.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            button.setLayoutParams(positiveButtonLL);
                        } else {
                            // No notice to accept: go on as after an acceptance.
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                        }
                    }
                }, getResources().getInteger(R.integer.splash_display_time));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // This path only logs the error, so the user is left on the splash screen.
            e.printStackTrace();
        }

    }
}
