/*
 * Edits one stored contact entry: name, ID, password and, when enabled, a set of channels.
 * onCreate() reads option extras, builds the views in initUI(), then fills them from the database
 * row selected by the uid extra. doUpgrade() writes the edited values back and finishes on
 * success. The QR button fills the ID field through DBQRItem and onActivityResult(). Two optional
 * modes warn when the password is still the default: the first blocks the save, the second saves
 * and then closes after the warning.
 */
package tw.com.fensavia.rxdblib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class DBUpgradeActivity extends Activity {
    private EditText NameText;
    private EditText IdText;
    private EditText PasswordText;
    private Button scanQRButton;
    private Button upgradeButton;
    private Button cancelButton;
    private TextView openSourceInfo;
    /**
     * One box per channel; index i is channel i+1 and maps to bit i*4 of the stored mask.
     */
    private CheckBox[] checkCh = new CheckBox[DBConstants.CHANNEL_NUMBER];
    private long uid;
    private DBHelper settingDB;
    private DBContactModel updateDBItem;
    private DBQRItem qrItem;
    private static String TAG = "DB ADD";
    private boolean db_set_channels = false;
    private boolean crc_append = false;
    private boolean check_default_pw = false;
    private boolean check_default_pw_v2 = false;
    /**
     * Static, so every instance shares it; each onCreate() overwrites it from the extra or the
     * resource.
     */
    private static String default_password_string;
    private boolean open_source_info = false;
    private Dialog open_source_dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        db_set_channels = getIntent().getBooleanExtra("SET_CHANNELS", false);
        crc_append = getIntent().getBooleanExtra("CRC_APPEND", false);
        check_default_pw = getIntent().getBooleanExtra("CHECK_DEFAULT_PASSWORD", false);
        check_default_pw_v2 = getIntent().getBooleanExtra("CHECK_DEFAULT_PASSWORD_VERSION_2", false);
        default_password_string = getIntent().getStringExtra("DEFAULT_PASSWORD");

        // Falls back to the default_password_string resource only when that resource exists (id
        // not 0). If neither is set the value stays null, equals(null) is false in doUpgrade(),
        // and the default-password warning never shows.
        if (default_password_string == null ) {
            if (DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "default_password_string") != 0) {
                default_password_string = getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "default_password_string"));
            }
        }
        Log.d(TAG,"check "+check_default_pw+"/"+check_default_pw_v2 + " pw set:"+ (default_password_string != null));

        open_source_info = getResources().getBoolean(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "bool", "RxDbOpenSourceInfo"));

        // Built with the Activity so doScan() can launch the scanner; its constructor runs the
        // vision availability checks right away.
        qrItem = new DBQRItem(this);

        // initUI() must come first: refreshDBItemInfo() uses settingDB and the views it creates.
        initUI();

        refreshDBItemInfo();
    }


    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initUI() {

        setContentView(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "layout", "rx_list_update_item"));
        settingDB = new DBHelper(this.getBaseContext());
        scanQRButton = findViewById(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id", "update_scan_qr_button"));
        upgradeButton = findViewById(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id", "update_item_update_button"));
        cancelButton = findViewById(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id", "update_item_cancel_button"));
        NameText = findViewById(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id", "update_name_txt"));
        IdText = findViewById(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id", "update_rxid_txt"));
        PasswordText = findViewById(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id", "update_password_txt"));
        openSourceInfo = findViewById(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id", "update_item_open_source_info"));
        // View ids run from updateCheckCh1 to updateCheckCh<CHANNEL_NUMBER>; when channel editing
        // is off the boxes stay wired but are hidden.
        for (Integer i = 0; i < DBConstants.CHANNEL_NUMBER; i++) {
            checkCh[i] = findViewById(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id", "updateCheckCh" + (i + 1)));
            checkCh[i].setText("CH " + (i + 1));
            if (!db_set_channels) {
                checkCh[i].setVisibility(View.GONE);
            }
            checkCh[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // keep at least one channel checked
                    if (isChecked == false) {
                        // Counts the other checked boxes. E.g. with only CH 2 checked, unchecking
                        // it gives count 0 and re-checks it; that re-check calls this listener
                        // again with isChecked true, which does nothing.
                        Integer count = 0;
                        for (Integer j = 0; j < DBConstants.CHANNEL_NUMBER; j++) {
                            if (buttonView.getId() != checkCh[j].getId()) {
                                if (checkCh[j].isChecked() == true) {
                                    count++;
                                }
                            }
                        }

                        if (count == 0) {
                            buttonView.setChecked(true);
                        }
                    }
                }
            });

        }


        // Typed input into the ID field is limited to the digits 0 to 7 and spaces.
        IdText.setKeyListener(DigitsKeyListener.getInstance("01234567 "));


        scanQRButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.d(TAG, "Sacn QR button click ");

                Log.d(TAG, "Sacn QR button click , do scan QR code");
                qrItem.doScan();
            }
        });

        upgradeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doUpgrade();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The link appears only when RxDbOpenSourceInfo is true and the layout has the view;
        // otherwise the view, if present, is hidden.
        if (open_source_info) {
            if (openSourceInfo != null) {
                openSourceInfo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                DBOpenSourceInfo.makeTextViewHyperLink(openSourceInfo);

                openSourceInfo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DBOpenSourceInfo.display(DBUpgradeActivity.this);
                    }
                });
            }
        } else {
            if (openSourceInfo != null) {
                openSourceInfo.setVisibility(View.GONE);
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Results that arrive while no scan is pending are dropped here, such as the viewer from
        // DBOpenSourceInfo.display(), which uses the same request code 0.
        if (qrItem.isScaning() == false) {
            return;
        }
        String result = qrItem.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Spaces are stripped, e.g. "1234 5670" becomes "12345670"; a null result is passed to
            // super instead.
            IdText.setText(result.replaceAll(" ", ""));
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


    private void refreshDBItemInfo() {
        // A missing uid extra reads as 0; when get() yields null the fields keep the layout's
        // text.
        uid = getIntent().getLongExtra("uid", 0);
        updateDBItem = settingDB.get(uid);
        if (updateDBItem != null) {
            NameText.setText(updateDBItem.getName());
            IdText.setText(updateDBItem.getRxId());
            PasswordText.setText((updateDBItem.getRxPw()));
            if (db_set_channels) {
                // one bit per channel, at every fourth bit of the mask
                for (Integer i = 0; i < DBConstants.CHANNEL_NUMBER; i++) {
                    // CH 1 is bit 0 (0x1), CH 2 is bit 4 (0x10) and CH 3 is bit 8 (0x100); e.g. a
                    // mask of 0x101 checks CH 1 and CH 3 and clears the rest.
                    if (((updateDBItem.getChannels() & (1 << (i * 4))) != 0)) {
                        checkCh[i].setChecked(true);
                    } else {
                        checkCh[i].setChecked(false);
                    }
                }
            }
        }
    }

    private void doUpgrade() {
        // resId stays 0 when neither mode is on or the message resource is absent;
        // check_default_pw wins when both extras are true.
        int resId = 0;
        if (check_default_pw) {
            resId = DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "default_password_warning_message");
        } else if (check_default_pw_v2) {
            resId = DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "default_password_warning_message_v2_step2");
        }

        // Warns only when a mode is on, the trimmed password equals the default and the message
        // exists; the dialog has only an OK button and cannot be dismissed with Back.
        if ((check_default_pw || check_default_pw_v2) && PasswordText.getText().toString().trim().equals(default_password_string) && resId != 0) {

            genDialog(null, check_default_pw == true ? getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "default_password_warning_message")) : getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "default_password_warning_message_v2_step2")), android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (check_default_pw_v2 == true) {
                        finish();
                    }
                }
            }, null).show();
            // In the first mode the save is skipped, so the default password is not stored; in the
            // second the save goes ahead and the dialog's OK closes the activity.
            if (check_default_pw == true) {
                return;
            }
        }

        // No stored entry for uid: the update below changes no row and reports the failure.
        if (updateDBItem == null) {
            updateDBItem = new DBContactModel();
        }

        // The stored entry is overwritten with the trimmed field values under the same uid.
        updateDBItem.setId(uid);
        updateDBItem.setName(NameText.getText().toString().trim());
        updateDBItem.setRxId(IdText.getText().toString().trim());
        updateDBItem.setRxPw(PasswordText.getText().toString().trim());

        if (db_set_channels) {
            // Built as the inverse of refreshDBItemInfo(): e.g. CH 1 and CH 3 checked gives 0x1 |
            // 0x100 = 0x101 (257). When channel editing is off the existing mask is left
            // unchanged.
            Integer channels = 0;
            for (Integer i = 0; i < DBConstants.CHANNEL_NUMBER; i++) {
                if (checkCh[i].isChecked()) {
                    channels |= (1 << (i * 4));
                }
            }
            updateDBItem.setChannels(channels);
        }

        // A count above 0 means a row changed; on failure the activity stays open so the user can
        // try again.
        if (settingDB.update(updateDBItem) > 0) {
            Toast.makeText(getBaseContext(), getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "msg_upgrade_success")), Toast.LENGTH_LONG).show();
            // In the second mode with the default password, closing is left to the warning
            // dialog's OK button.
            if (!(check_default_pw_v2 && PasswordText.getText().toString().trim().equals(default_password_string) && resId != 0)) {
                finish();
            }
        } else {
            Toast.makeText(getBaseContext(), getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "msg_upgrade_fail")), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null title shows no title, and each button is added only for a non-null listener. Returns
     * the dialog unshown; setCancelable(false) means only a button closes it.
     */
    private Dialog genDialog(String title, String msg, int icon, DialogInterface.OnClickListener btnOk, DialogInterface.OnClickListener btnCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(icon).setTitle(title).setMessage(msg);

        if (btnOk != null) {
            builder.setPositiveButton(getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "button_ok")), btnOk);
        }
        if (btnCancel != null) {
            builder.setNegativeButton(getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "button_cancel")), btnCancel);
        }
        builder.setCancelable(false);
        return builder.create();
    }


}
