/*
 * Shows a form for adding one receiver entry: onCreate reads optional behaviour flags from the
 * launching intent, then initUI builds the views and listeners. The ID field is filled by hand or
 * from a QR scan, whose result comes back through onActivityResult. doSave collects the trimmed
 * fields and a channel bit mask into a DBContactModel, may first warn about a default password,
 * and stores the model with DBHelper.add. Layouts, view ids, strings and the bool flag are all
 * looked up by name through DBGetResource against the running package.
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

public class DBAddActivity extends Activity {
	private static String TAG = "DB ADD";
	private TextView openSourceInfo;
	private EditText NameText, PasswordText, IdText;
	private DBHelper settingDB;
	private Button addButton, cancelButton, scanQRButton;
	private CheckBox[] checkCh = new CheckBox[DBConstants.CHANNEL_NUMBER];
	private boolean db_set_channels = false;
	private boolean crc_append = false;
	private boolean check_default_pw = false;
	private boolean check_default_pw_v2 = false;
	private boolean open_source_info = false;
	/**
	 * Static, so it is shared by every instance of this activity and replaced on each onCreate.
	 */
	private static String default_password_string;
	/**
	 * Channel bit mask with one 4-bit slot per channel: channel i is bit i*4, so 0x0101 means CH 1
	 * and CH 3.
	 */
	private int set_channels_default = 0x0000;
	private DBQRItem qrItem;
	private Dialog open_source_dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db_set_channels = this.getIntent().getBooleanExtra(
				DBConstants.SET_CHANNELS, false);
		set_channels_default = this.getIntent().getIntExtra(
				DBConstants.SET_CHANNELS_DEFAULT, 0x0000);
		crc_append = this.getIntent().getBooleanExtra(
				DBConstants.CRC_APPEND, false);
		check_default_pw = this.getIntent().getBooleanExtra(
				DBConstants.CHECK_DEFAULT_PASSWORD, false);
		check_default_pw_v2 = this.getIntent().getBooleanExtra(
				DBConstants.CHECK_DEFAULT_PASSWORD_V2, false);
		default_password_string = this.getIntent().getStringExtra(
				DBConstants.DEFAULT_PASSWORD);
		// With no intent extra, fall back to a string resource; if that is absent too the value
		// stays null, and the default-password checks in doSave never match because equals(null)
		// is false.
		if (default_password_string == null) {
			if (DBGetResource.getResourseIdByName(this.getBaseContext()
					.getPackageName(), "string", "default_password_string") != 0) {
				default_password_string = this.getString(DBGetResource
						.getResourseIdByName(this.getBaseContext()
								.getPackageName(), "string",
								"default_password_string"));
			}
		}
		// Decides whether the open-source link is shown or hidden in initUI.
		open_source_info = this
				.getResources()
				.getBoolean(
						DBGetResource.getResourseIdByName(this
								.getBaseContext().getPackageName(), "bool",
								"RxDbOpenSourceInfo"));
		qrItem = new DBQRItem(this);
		initUI();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	private void initUI() {
		setContentView(DBGetResource.getResourseIdByName(this.getBaseContext()
				.getPackageName(), "layout", "rx_list_add_item"));
		settingDB = new DBHelper(this.getBaseContext());
		scanQRButton = (Button) findViewById(DBGetResource
				.getResourseIdByName(this.getBaseContext().getPackageName(),
						"id", "add_scan_qr_button"));
		addButton = (Button) findViewById(DBGetResource.getResourseIdByName(
				this.getBaseContext().getPackageName(), "id",
				"add_item_add_button"));
		cancelButton = (Button) findViewById(DBGetResource
				.getResourseIdByName(this.getBaseContext().getPackageName(),
						"id", "add_item_cancel_button"));
		NameText = (EditText) findViewById(DBGetResource
				.getResourseIdByName(this.getBaseContext().getPackageName(),
						"id", "add_name_txt"));
		IdText = (EditText) findViewById(DBGetResource.getResourseIdByName(this
				.getBaseContext().getPackageName(), "id", "add_rxid_txt"));
		PasswordText = (EditText) findViewById(DBGetResource
				.getResourseIdByName(this.getBaseContext().getPackageName(),
						"id", "add_password_txt"));
		openSourceInfo = (TextView) findViewById(DBGetResource
				.getResourseIdByName(this.getBaseContext().getPackageName(),
						"id", "add_item_open_source_info"));

		// Each box is looked up as addCheckCh1 to addCheckCh4 and labelled with the same 1-based
		// number.
		for (Integer i = 0; i < DBConstants.CHANNEL_NUMBER; i++) {
			checkCh[i] = (CheckBox) findViewById(DBGetResource
					.getResourseIdByName(this.getBaseContext()
							.getPackageName(), "id",
							"addCheckCh" + (i + 1)));
			checkCh[i].setText("CH " + (i + 1));
			// Channel boxes are hidden unless the caller asked for channel selection; otherwise
			// each one is pre-checked from its bit in set_channels_default.
			if (db_set_channels == false) {
				checkCh[i].setVisibility(View.GONE);
			} else if ((set_channels_default & (0x1 << (i * 4))) != 0) {
				checkCh[i].setChecked(true);
			}
			// keep at least one channel checked
			checkCh[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (!isChecked) {
						// Counts the checked boxes other than the one just cleared; if there are
						// none, the clear is undone so the saved mask is never zero.
						Integer count = 0;
						for (Integer j = 0; j < DBConstants.CHANNEL_NUMBER; j++) {
							if (buttonView.getId() != checkCh[j].getId()) {
								if (checkCh[j].isChecked()) {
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
		// Only the digits 0 to 7 and spaces can be typed into the ID field.
		IdText.setKeyListener(DigitsKeyListener
				.getInstance("01234567 "));
		scanQRButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "Sacn QR button click ");
				Log.d(TAG, "Sacn QR button click , do scan QR code");
				qrItem.doScan();
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doSave();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		// When shown, the link is underlined and opens DBOpenSourceInfo on tap.
		if (open_source_info == true) {
			if (openSourceInfo != null) {
				openSourceInfo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				DBOpenSourceInfo.makeTextViewHyperLink(openSourceInfo);
				openSourceInfo.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						DBOpenSourceInfo.display(DBAddActivity.this);
					}
				});
			}
		} else {
			if (openSourceInfo != null) {
				openSourceInfo.setVisibility(View.GONE);
			}
		}
		// In the second default-password mode, the step-one warning appears as soon as the form
		// opens, before anything is typed.
		if (check_default_pw_v2 == true) {
			genDialog(
					null,
					getString(DBGetResource.getResourseIdByName(this
							.getBaseContext().getPackageName(), "string",
							"default_password_warning_message_v2_step1")),
					android.R.drawable.ic_dialog_alert,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}, null).show();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// if scan not in progress, exit
		if (!qrItem.isScaning()) {
			return;
		}

		// A null result means the result is not a scan, so it goes to the default handling.
		String content = qrItem.parseActivityResult(requestCode, resultCode,
				intent);

		if (content != null) {
			// Spaces are removed from the scanned ID before it fills the field.
			IdText.setText(content.replaceAll(" ", ""));
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	private void doSave() {
		String name = null;
		String password = null;
		String rxId = null;
		int show_msg = 0;
		Integer channel = 0;
		name = NameText.getText().toString().trim();
		password = PasswordText.getText().toString().trim();
		rxId = IdText.getText().toString().trim();

		// show_msg holds a string resource id, and the first mode wins when both flags are set; an
		// id of 0 means the resource is missing, which turns off the warning below.
		if (check_default_pw == true) {
			show_msg = DBGetResource.getResourseIdByName(getBaseContext()
					.getPackageName(), "string",
					"default_password_warning_message");
		} else if (check_default_pw_v2 == true) {
			show_msg = DBGetResource.getResourseIdByName(getBaseContext()
					.getPackageName(), "string",
					"default_password_warning_message_v2_step2");
		}
		DBContactModel contactModel = new DBContactModel();
		contactModel.setName(name);
		contactModel.setRxId(rxId);
		contactModel.setRxPw(password);
		// The typed password is trimmed before it is compared with the default.
		if ((check_default_pw == true || check_default_pw_v2 == true)
				&& PasswordText.getText().toString().trim().equals(default_password_string)
				&& show_msg != 0) {
			genDialog(
					null,
					check_default_pw? getString(DBGetResource.getResourseIdByName(
							getBaseContext().getPackageName(), "string",
							"default_password_warning_message")):getString(DBGetResource.getResourseIdByName(
									getBaseContext().getPackageName(), "string",
									"default_password_warning_message_v2_step2")),
					android.R.drawable.ic_dialog_alert,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// In the second mode the entry has already been saved below by the
							// time OK is pressed, so OK also closes the form.
							if (check_default_pw_v2 == true) {
								finish();
							}
						}
					}, null).show();
			// The first mode stops the save, so the entry is stored only after the user types
			// another password.
			if (check_default_pw == true) {
				return;
			}
		}
		// Without channel selection the model keeps its own default mask of all four channels.
		if (db_set_channels == true) {
			Integer channels = 0;
			// Example: with CH 2 and CH 4 checked, bits 4 and 12 give 0x1010.
			for (channel = 0; channel < DBConstants.CHANNEL_NUMBER; channel++) {
				if (checkCh[channel].isChecked()) {
					channels |= (0x1 << (channel * 4));
				}
			}
			contactModel.setChannels(channels);
		}

		// insert returns -1 on failure, and the form stays open so the user can retry.
		if (settingDB.add(contactModel) != -1L) {
			Toast.makeText(
					this.getBaseContext(),
					getString(DBGetResource.getResourseIdByName(this
							.getBaseContext().getPackageName(), "string",
							"msg_add_success")), Toast.LENGTH_LONG).show();
			// When the second-mode warning is on screen, closing waits for its OK button rather
			// than happening here.
			if (!(check_default_pw_v2 == true
					&& PasswordText.getText().toString().trim().equals(default_password_string)
					&& show_msg != 0)) {
				finish();
			}
		} else {
			Toast.makeText(
					this.getBaseContext(),
					getString(DBGetResource.getResourseIdByName(this
							.getBaseContext().getPackageName(), "string",
							"msg_add_fail")), Toast.LENGTH_LONG).show();
		}
	}

	private Dialog genDialog(String title, String message, int iconResId,
			DialogInterface.OnClickListener posClickListener,
			DialogInterface.OnClickListener negClickListener) {
		// A null title leaves the dialog without one; a null listener leaves out its button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(iconResId)
				.setTitle(title).setMessage(message);

		if (posClickListener != null) {
			builder.setPositiveButton(
					getString(DBGetResource.getResourseIdByName(
							getBaseContext().getPackageName(), "string",
							"button_ok")), posClickListener);
		}

		if (negClickListener != null) {
			builder.setNegativeButton(
					getString(DBGetResource.getResourseIdByName(
							getBaseContext().getPackageName(), "string",
							"button_cancel")), negClickListener);
		}

		// Non-cancelable, so back and outside taps are ignored and only the dialog's buttons close
		// it.
		builder.setCancelable(false);
		return builder.create();
	}
}
