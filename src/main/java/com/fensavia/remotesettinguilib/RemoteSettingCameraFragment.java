/*
 * Shows and edits one camera channel's remote settings: pairing ID, resolution, picture quality
 * and whether the channel is active. The setters for channel, StreamingRx, handler, fragment level
 * and two-page mode must be called before the view is built. onCreateView then reads the channel's
 * current values from the RemoteSetting obtained through StreamingRx, builds parallel label/value
 * lists for the choice dialogs and wires up the rows. Resolution, quality and active choices are
 * written straight back through RemoteSetting setters, while pairing is only requested by posting
 * a message to the handler. pairingCountDown opens a progress dialog and timer, and pairingSuccess
 * or pairingFail tear them down through the shared fields.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingCameraFragment extends RemoteSettingFragmentBase {

	private static final int REMOTE_SETTING_CAMERA_RESOLUTION_1080 = 201;
	private static final int REMOTE_SETTING_CAMERA_RESOLUTION_720 = 202;
	private static final int REMOTE_SETTING_CAMERA_RESOLUTION_VGA = 203;
	private static final int REMOTE_SETTING_CAMERA_RESOLUTION_CIF = 204;

	private static final int REMOTE_SETTING_CAMERA_QUALITY_TOP = 301;
	private static final int REMOTE_SETTING_CAMERA_QUALITY_HIGH = 302;
	private static final int REMOTE_SETTING_CAMERA_QUALITY_MIDDLE = 303;
	private static final int REMOTE_SETTING_CAMERA_QUALITY_LOW = 304;

	/**
	 * Taken from the StreamingRx in setStreamingRx; every setting read and write below goes
	 * through it, so setStreamingRx must come before onCreateView.
	 */
	private RemoteSetting _remoteSetting;
	private FragmentActivity _activity;
	/**
	 * Zero-based index of the channel shown here; the page title adds one to it.
	 */
	private int _channel;
	private Handler handler;

	private FragmentLevel _fragmentLevel;
	private boolean isTwoPages = false;
	/**
	 * While true and the device does not report four quality levels, only two quality choices
	 * (high and low) are offered.
	 */
	private boolean qualityOnlyHighLow = true;
	private StreamingRx _streamingRx;

	private TextView cameraId;
	private TextView cameraResolutionInfo;
	private TextView cameraQualityInfo;

	private Switch cameraActivitySwitch;
	private ToggleButton cameraActivityToggle;
	private Button cameraActivityButton;
	private RelativeLayout cameraActiveLayout;
	private LinearLayout cameraPairingLayout;
	private LinearLayout cameraResolutionLayout;
	private LinearLayout cameraQualityLayout;
	private String IDTitle;

	private Drawable selectDrawable;

	private View baseView;

	/**
	 * The Str, Int and Map lists of each kind are parallel: the index the user picks in the dialog
	 * selects the label from Str and the value sent to the device from Map.
	 */
	private ArrayList<String> cameraResolutionListStr = new ArrayList<String>();
	private ArrayList<Integer> cameraResolutionListInt = new ArrayList<Integer>();
	private ArrayList<RemoteSetting.CameraResolution> cameraResolutionListMap = new ArrayList<RemoteSetting.CameraResolution>();;
	private ArrayList<String> cameraQualityListStr = new ArrayList<String>();
	private ArrayList<Integer> cameraQualityListInt = new ArrayList<Integer>();
	private ArrayList<RemoteSetting.CameraQuality> cameraQualityListMap = new ArrayList<RemoteSetting.CameraQuality>();;
	
    /**
     * Remaining seconds shown by the pairing progress bar; onTick lowers it by one each tick.
     */
    private short pairingCcountDown;

	private AlertDialog countDownDialog = null;
	private CountDownTimer countDownTimer = null;;
	private CustomProgressDialog _pairingProgress = null;

	/**
	 * Must be set before onCreateView, which reads the channel's values and puts channel + 1 in
	 * the title.
	 */
	public void setChammel(int channel) {
		_channel = channel;
	}

	public void setFragmentLevel(FragmentLevel level) {
		_fragmentLevel = level;
	}

	/**
	 * A null argument leaves _remoteSetting as it was, and onCreateView still dereferences
	 * _streamingRx, so a non-null object is required before the view is built.
	 */
	public void setStreamingRx(StreamingRx streamingrx) {
		_streamingRx = streamingrx;
		if (streamingrx != null) {
			_remoteSetting = streamingrx.getRemoteSettingObj();
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setTwoPages(boolean isTwoPages) {
		this.isTwoPages = isTwoPages;
	}

	/**
	 * Shows a non-cancelable horizontal progress dialog that starts full and empties over timeout
	 * seconds. For example, timeout 30 gives a max of 30 and a 30000 ms timer ticking every 1000
	 * ms, with the bar lowered by one per tick and set to 0 on finish. It stays open until
	 * pairingSuccess or pairingFail cancels it.
	 */
	public void pairingCountDown(short timeout) {
		Log.d("Camera", "pairing " + _channel + " timeout " + timeout);
		_pairingProgress = new CustomProgressDialog(_activity, 8, 8);
		_pairingProgress.setTitle(_activity
				.getString(R.string.remote_setting_camera_pairing));
		_pairingProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_pairingProgress.setProgress(timeout);
		_pairingProgress.setMax(timeout);
		_pairingProgress.setCancelable(false);
		_pairingProgress.show();
        pairingCcountDown = timeout;
		// The timeout is in seconds and the timer takes milliseconds, hence the factor of 1000.
		countDownTimer = new CountDownTimer(timeout * 1000, 1000) {
			@Override
			public void onFinish() {
				if (countDownDialog != null) {
					countDownDialog.setMessage("0");
					countDownDialog.cancel();
					countDownDialog = null;
				}
				if (_pairingProgress != null) {
					_pairingProgress.setProgress(0);
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				if (countDownDialog != null) {
					countDownDialog.setMessage("" + millisUntilFinished / 1000);
				}
				if (_pairingProgress != null) {
                    pairingCcountDown--;
					_pairingProgress.setProgress(pairingCcountDown);
				}
			}
		}.start();

	}

	/**
	 * Stops the countdown and closes the dialogs, then shows the new ID in lowercase hex after the
	 * label text captured in onCreateView; for example, id 6699 is shown as 1a2b. cameraId is only
	 * set once the view has been created.
	 */
	public void pairingSuccess(int id) {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (countDownDialog != null) {
			countDownDialog.cancel();
		}
		countDownDialog = null;
		countDownTimer = null;
		if (_pairingProgress != null) {
			_pairingProgress.cancel();
		}
		_pairingProgress = null;
		cameraId.setText(IDTitle + " " + Integer.toHexString(id));
	}

	/**
	 * Stops the timer and closes any open dialog; each is checked for null, so the method is
	 * harmless to call when no pairing is running, as onDestroy does.
	 */
	public void pairingFail() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (countDownDialog != null) {
			countDownDialog.cancel();
		}
		countDownDialog = null;
		countDownTimer = null;
		if (_pairingProgress != null) {
			_pairingProgress.cancel();
		}
		_pairingProgress = null;
	}

	/**
	 * A pairing still counting down when the page goes away is torn down as a failed one.
	 */
	@Override
	public void onDestroy() {
		pairingFail();
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a FragmentActivity;
		// _activity supplies every string, dialog and widget context in this class.
		_activity = (FragmentActivity) activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated fresh on each call, so every view reference below is rebound to the new layout.
		baseView = inflater.inflate(R.layout.remote_setting_camera, container,
				false);
		TextView title = (TextView) baseView.findViewById(R.id.Camera_Title);
		title.setText(_activity
				.getString(R.string.remote_setting_camera_setting)
				+ " "
				+ (_channel + 1));

		// Clears references left from an earlier view.
		countDownDialog = null;
		countDownTimer = null;

		cameraId = (TextView) baseView.findViewById(R.id.Camera_Parining_Info);
		cameraResolutionInfo = (TextView) 
		baseView.findViewById(R.id.Camera_Resolution_Info);
		cameraQualityInfo = (TextView) baseView.findViewById(R.id.Camera_Quality_Info);
		// The label text from the layout is kept as a prefix so that later ID updates can rebuild
		// "label + hex ID" without repeating it.
		IDTitle = cameraId.getText().toString();

		// The view can be created again, so rebuild the choices instead of appending to them
		cameraResolutionListStr.clear();
		cameraResolutionListInt.clear();
		cameraResolutionListMap.clear();
		cameraQualityListStr.clear();
		cameraQualityListInt.clear();
		cameraQualityListMap.clear();
		// The labels offered depend on what the device reports it supports. With Setting_Type_3,
		// the labels are shifted one step below the stored values. For example, under HD_VGA the
		// label for VGA stores HD and the label for CIF stores VGA, and the display code below
		// applies the same shift in reverse.
		switch (_streamingRx.getRemoteSettingObj().ResolutionSupport())	{
			case FHD_HD_VGA:
				if (_remoteSetting.getSettingType() == RemoteSetting.SettingType.Setting_Type_3) {
					cameraResolutionListStr.add(_activity.getString(R.string.remote_setting_camera_resolution_VGA));
					cameraResolutionListStr.add(_activity.getString(R.string.remote_setting_camera_resolution_CIF));
					cameraResolutionListInt.add(Integer.valueOf(REMOTE_SETTING_CAMERA_RESOLUTION_1080));
					cameraResolutionListInt.add(Integer.valueOf(REMOTE_SETTING_CAMERA_RESOLUTION_720));
					cameraResolutionListMap.add(RemoteSetting.CameraResolution.FHD);
					cameraResolutionListMap.add(RemoteSetting.CameraResolution.HD);
				} else {
					cameraResolutionListStr.add(_activity.getString(R.string.remote_setting_camera_resolution_1080));
					cameraResolutionListStr.add(_activity.getString(R.string.remote_setting_camera_resolution_720));
					cameraResolutionListStr.add(_activity.getString(R.string.remote_setting_camera_resolution_VGA));
					cameraResolutionListInt.add(Integer.valueOf(REMOTE_SETTING_CAMERA_RESOLUTION_1080));
					cameraResolutionListInt.add(Integer.valueOf(REMOTE_SETTING_CAMERA_RESOLUTION_720));
					cameraResolutionListInt.add(Integer.valueOf(REMOTE_SETTING_CAMERA_RESOLUTION_VGA));
					cameraResolutionListMap.add(RemoteSetting.CameraResolution.FHD);
					cameraResolutionListMap.add(RemoteSetting.CameraResolution.HD);
					cameraResolutionListMap.add(RemoteSetting.CameraResolution.VGA);
				}
				break;
			case HD_VGA:
				if (_remoteSetting.getSettingType() == RemoteSetting.SettingType.Setting_Type_3) {
					cameraResolutionListStr.add(_activity.getString(R.string.remote_setting_camera_resolution_VGA));
					cameraResolutionListStr.add(_activity.getString(R.string.remote_setting_camera_resolution_CIF));
					cameraResolutionListInt.add(Integer.valueOf(REMOTE_SETTING_CAMERA_RESOLUTION_720));
					cameraResolutionListInt.add(Integer.valueOf(REMOTE_SETTING_CAMERA_RESOLUTION_VGA));
					cameraResolutionListMap.add(RemoteSetting.CameraResolution.HD);
					cameraResolutionListMap.add(RemoteSetting.CameraResolution.VGA);
				} else {
					cameraResolutionListStr.add(_activity.getString(R.string.remote_setting_camera_resolution_720));
					cameraResolutionListStr.add(_activity.getString(R.string.remote_setting_camera_resolution_VGA));
					cameraResolutionListInt.add(Integer.valueOf(REMOTE_SETTING_CAMERA_RESOLUTION_720));
					cameraResolutionListInt.add(Integer.valueOf(REMOTE_SETTING_CAMERA_RESOLUTION_VGA));
					cameraResolutionListMap.add(RemoteSetting.CameraResolution.HD);
					cameraResolutionListMap.add(RemoteSetting.CameraResolution.VGA);
				}
				break;
			default:
				cameraResolutionListStr.add(_activity.getString(R.string.remote_setting_camera_resolution_VGA));
				cameraResolutionListStr.add(_activity.getString(R.string.remote_setting_camera_resolution_CIF));
				cameraResolutionListInt.add(Integer.valueOf(REMOTE_SETTING_CAMERA_RESOLUTION_VGA));
				cameraResolutionListInt.add(Integer.valueOf(REMOTE_SETTING_CAMERA_RESOLUTION_CIF));
				cameraResolutionListMap.add(RemoteSetting.CameraResolution.VGA);
				cameraResolutionListMap.add(RemoteSetting.CameraResolution.CIF);
		}

		// With four levels, each of the four labels maps to its own value. Otherwise, with
		// qualityOnlyHighLow set, the two labels high and low map to HIGH and MIDDLE by index, so
		// choosing low stores MIDDLE.
		switch (_streamingRx.getRemoteSettingObj().QualityLevels()) {
			case LEVELS_4:
				cameraQualityListStr.add(_activity
						.getString(R.string.remote_setting_camera_quality_top));
				cameraQualityListStr.add(_activity
						.getString(R.string.remote_setting_camera_quality_high));
				cameraQualityListStr
						.add(_activity
								.getString(R.string.remote_setting_camera_quality_middle));
				cameraQualityListStr
						.add(_activity
								.getString(R.string.remote_setting_camera_quality_low));
				cameraQualityListInt
						.add(Integer.valueOf(REMOTE_SETTING_CAMERA_QUALITY_TOP));
				cameraQualityListInt
						.add(Integer.valueOf(REMOTE_SETTING_CAMERA_QUALITY_HIGH));
				cameraQualityListInt
						.add(Integer.valueOf(REMOTE_SETTING_CAMERA_QUALITY_MIDDLE));
				cameraQualityListInt
						.add(Integer.valueOf(REMOTE_SETTING_CAMERA_QUALITY_LOW));
				cameraQualityListMap.add(RemoteSetting.CameraQuality.TOP);
				cameraQualityListMap.add(RemoteSetting.CameraQuality.HIGH);
				cameraQualityListMap.add(RemoteSetting.CameraQuality.MIDDLE);
				cameraQualityListMap.add(RemoteSetting.CameraQuality.LOW);
				break;
			default:
				cameraQualityListStr
						.add(_activity
								.getString(R.string.remote_setting_camera_quality_high));
				if (!qualityOnlyHighLow) {
					cameraQualityListStr
							.add(_activity
									.getString(R.string.remote_setting_camera_quality_middle));
				}
				cameraQualityListStr
						.add(_activity
								.getString(R.string.remote_setting_camera_quality_low));
				cameraQualityListInt
						.add(Integer.valueOf(REMOTE_SETTING_CAMERA_QUALITY_HIGH));
				if (!qualityOnlyHighLow) {
					cameraQualityListInt
							.add(Integer.valueOf(REMOTE_SETTING_CAMERA_QUALITY_MIDDLE));
				}
				cameraQualityListInt
						.add(Integer.valueOf(REMOTE_SETTING_CAMERA_QUALITY_LOW));
				cameraQualityListMap.add(RemoteSetting.CameraQuality.HIGH);
				cameraQualityListMap.add(RemoteSetting.CameraQuality.MIDDLE);
				if (!qualityOnlyHighLow) {
					cameraQualityListMap
							.add(RemoteSetting.CameraQuality.LOW);
				}
		}

		// The ID is shown in hex; getChannelId returning 0 is what the active switch treats as
		// unpaired.
		cameraId.setText(IDTitle
				+ " "
				+ Integer.toHexString(_streamingRx.getRemoteSettingObj()
						.getChannelId(_channel)));

		// Picks the current-value label so that it matches one of the list labels built above. The
		// showListDialog preselection and the "changed?" check in the click handlers compare these
		// strings exactly.
		if (_remoteSetting.getSettingType() == RemoteSetting.SettingType.Setting_Type_3) {
			if (_remoteSetting.ResolutionSupport() == RemoteSetting.CameraResolutionSupport.VGA_CIF) {
				switch (_streamingRx.getRemoteSettingObj().getChannelResolution(_channel)) {
					case FHD:
					case HD:
					case VGA:
						cameraResolutionInfo.setText(_activity.getString(R.string.remote_setting_camera_resolution_VGA));
						break;
					case CIF:
						cameraResolutionInfo.setText(_activity.getString(R.string.remote_setting_camera_resolution_CIF));
						break;
					default:
						break;
				}
			} else if (_remoteSetting.ResolutionSupport() == RemoteSetting.CameraResolutionSupport.HD_VGA) {
				switch (_streamingRx.getRemoteSettingObj().getChannelResolution(_channel)) {
					case FHD:
					case HD:
						cameraResolutionInfo.setText(_activity.getString(R.string.remote_setting_camera_resolution_VGA));
						break;
					case VGA:
					case CIF:
						cameraResolutionInfo.setText(_activity.getString(R.string.remote_setting_camera_resolution_CIF));
						break;
					default:
						break;
				}
			} else {
				// Covers FHD_HD_VGA and any other support value under Setting_Type_3: FHD shows as
				// VGA and the rest as CIF, matching the shifted list.
				switch (_streamingRx.getRemoteSettingObj().getChannelResolution(_channel)) {
					case FHD:
						cameraResolutionInfo.setText(_activity.getString(R.string.remote_setting_camera_resolution_VGA));
						break;
					case HD:
					case VGA:
					case CIF:
						cameraResolutionInfo.setText(_activity.getString(R.string.remote_setting_camera_resolution_CIF));
						break;
					default:
						break;
				}
			}
		} else {
			switch (_streamingRx.getRemoteSettingObj().getChannelResolution(
					_channel)) {
				case FHD:
					cameraResolutionInfo
							.setText(_activity
									.getString(R.string.remote_setting_camera_resolution_1080));
					break;
				case HD:
					cameraResolutionInfo
							.setText(_activity
									.getString(R.string.remote_setting_camera_resolution_720));
					break;
				case VGA:
					cameraResolutionInfo
							.setText(_activity
									.getString(R.string.remote_setting_camera_resolution_VGA));
					break;
				case CIF:
					cameraResolutionInfo
							.setText(_activity
									.getString(R.string.remote_setting_camera_resolution_CIF));
					break;
				default:
					break;
			}
		}
		

		switch (_streamingRx.getRemoteSettingObj().getChannelQuality(_channel)) {
			case TOP:
				cameraQualityInfo.setText(_activity.getString(R.string.remote_setting_camera_quality_top));
				break;
			case HIGH:
				cameraQualityInfo.setText(_activity.getString(R.string.remote_setting_camera_quality_high));
				break;
			case MIDDLE:
				// Reverses the high/low mapping above: a stored MIDDLE shows as low when only two
				// levels are offered, so it matches the second list label.
				if (qualityOnlyHighLow && _streamingRx.getRemoteSettingObj().QualityLevels() == RemoteSetting.CameraQualityLevels.LEVELS_3) {
					cameraQualityInfo.setText(_activity.getString(R.string.remote_setting_camera_quality_low));
				} else {
					cameraQualityInfo.setText(_activity.getString(R.string.remote_setting_camera_quality_middle));
				}
				break;
			case LOW:
				cameraQualityInfo.setText(_activity.getString(R.string.remote_setting_camera_quality_low));
				break;
			default:
				break;
		}

		cameraPairingLayout = (LinearLayout) baseView.findViewById(R.id.Camera_Pairing_Layout);
		cameraActiveLayout = (RelativeLayout) baseView.findViewById(R.id.Camera_Activity_RelativeLayout);
		cameraResolutionLayout = (LinearLayout) baseView.findViewById(R.id.Camera_Resolution_Layout);
		cameraQualityLayout = (LinearLayout) baseView.findViewById(R.id.Camera_Quality_Layout);

		// Highlights the row and asks for confirmation. OK posts a PairingChannel message to the
		// handler with arg1 set to this channel and arg2 set to 0; both buttons clear the
		// highlight. handler must have been set by then.
		cameraPairingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View layout) {
				// selectDrawable is assigned near the end of onCreateView, which runs before any
				// click can arrive.
				layout.setBackground(selectDrawable);
				Dialog dialog = genDialog(
						_activity
								.getString(R.string.dialog_confirm_title),
						_activity
								.getString(R.string.remote_setting_camera_pairing_ask),
						android.R.drawable.ic_dialog_alert,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												 int which) {
								layout.setBackground(null);
								handler.obtainMessage(
										MessageType.PairingChannel.ordinal(),
										_channel, 0).sendToTarget();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												 int which) {
								layout.setBackground(null);
							}
						});
				dialog.show();
			}
		});

		// Opens the resolution list with the current label preselected. A pick that differs from
		// the shown label stores the mapped value for this channel and updates the label, while
		// picking the current one only closes the dialog.
		cameraResolutionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View layout) {
				layout.setBackground(selectDrawable);
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!cameraResolutionInfo.getText().equals(cameraResolutionListStr.get(which))) {
							_remoteSetting.setChannelResolution(_channel, cameraResolutionListMap.get(which));
							updateListSubItem(cameraResolutionInfo,
									cameraResolutionListStr.get(which));
						}
						layout.setBackground(null);
						dialog.cancel();
					}
				};
				// The title and the preselected entry are both the current label, and the cast
				// relies on the TextView holding a String.
				showListDialog((String) cameraResolutionInfo.getText(),
						cameraResolutionListStr.toArray(new String[cameraResolutionListStr.size()]),
						(String) cameraResolutionInfo.getText(),
						clickListener,
						layout);
			}
		});

		// Same flow as the resolution row, but for quality, using the quality lists and
		// setChannelQuality.
		cameraQualityLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View layout) {
				layout.setBackground(selectDrawable);
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!cameraQualityInfo.getText().equals(cameraQualityListStr.get(which))) {
							_remoteSetting.setChannelQuality(_channel, cameraQualityListMap.get(which));
							updateListSubItem(cameraQualityInfo,
									cameraQualityListStr.get(which));
						}
						layout.setBackground(null);
						dialog.cancel();
					}
				};
				showListDialog((String) cameraQualityInfo.getText(),
						cameraQualityListStr.toArray(new String[cameraQualityListStr.size()]),
						(String) cameraQualityInfo.getText(),
						clickListener,
						layout);
			}
		});

		// The Switch is created in code and also kept in the Button field, since Switch is a
		// Button subclass; the ToggleButton field is never assigned here.
		cameraActivityButton = cameraActivitySwitch = new Switch(_activity);

		// The initial state is set before the listeners are attached, so loading the current value
		// does not send a setChanelActive call back.
		if (_streamingRx.getRemoteSettingObj().getChannelActive(_channel)) {
			cameraActivitySwitch.setChecked(true);
		} else {
			cameraActivitySwitch.setChecked(false);
		}

		cameraActivitySwitch.setOnCheckedChangeListener(cameraActivityChangeListener);

		// A tap toggles the switch, which runs the checked-change listener first and then this
		// click listener.
		cameraActivitySwitch.setOnClickListener(cameraActivityclickListener);

		// -2 is WRAP_CONTENT and -1 is RelativeLayout.TRUE, which pins the switch to the right
		// edge of the active row.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-2, -2);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		cameraActiveLayout.addView(cameraActivityButton, rlp);

		selectDrawable = _activity.getResources().getDrawable(
				R.drawable.list_item_pressed);
		// Forcing the pressed and focused states makes the drawable look pressed while it marks
		// the row being edited.
		selectDrawable.setState(new int[]{
				android.R.attr.state_pressed, android.R.attr.state_focused});

		// In single-page mode the page reports itself to the fragment level; in two-page mode that
		// call is skipped and _fragmentLevel is not touched.
		if (!isTwoPages) {
			_fragmentLevel.enterFragment();
		}

		return baseView;
	}

	/**
	 * A null listener leaves out that button. Because the dialog cannot be cancelled, the user has
	 * to press one of the buttons given, which is where the pairing row clears its highlight.
	 */
	private Dialog genDialog(String title, String message, int iconid,
							 DialogInterface.OnClickListener listener,
							 DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity).setIcon(iconid).setTitle(title).setMessage(message);
		if (listener != null){
			builder.setPositiveButton(_activity.getString(R.string.button_ok), listener);
		}
		if (cancelListener != null) {
			builder.setNegativeButton(_activity.getString(R.string.button_cancel), cancelListener);
		}
		builder.setCancelable(false);
		return builder.create();
	}

	/**
	 * Single-choice list with the row whose label equals selected preselected. Picking a row
	 * passes its index to listener, and Cancel, Back or a touch outside only clears the highlight.
	 */
	private void showListDialog(String title, final String[] list, final String selected, final DialogInterface.OnClickListener listener, final View layout) {
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				layout.setBackground(null);
			}
		};
		// Finds the index of selected. If no label matches, the loop ends with selectIndex equal
		// to the list length.
		int selectIndex = 0;
		List<String> strinList = new ArrayList<String>(Arrays.asList(list));
		for (selectIndex = 0 ; selectIndex < strinList.size(); selectIndex++) {
			if (strinList.get(selectIndex).equals(selected)) {
				break;
			}
		}
		new AlertDialog.Builder(_activity).setTitle(title)
				.setNegativeButton(_activity.getString(R.string.button_cancel), cancelListener)
				// Back or a touch outside cancels the dialog without the Cancel button.
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						layout.setBackground(null);
					}
				})
				.setSingleChoiceItems(list,
						selectIndex,//similar position
						listener)
				.show();
	}

	private void updateListSubItem(TextView view, String subtitle) {
		view.setText(subtitle);
	}

	/**
	 * Runs after the checked-change listener on a tap. Turning a channel on is refused while its
	 * ID is 0: an alert is shown and the switch is turned back off. Turning it off writes inactive
	 * again.
	 */
	private View.OnClickListener cameraActivityclickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("Remote Setting Camera", "OnClickListener");
			if (cameraActivitySwitch.isChecked()) {
				if (_remoteSetting.getChannelId(_channel) == 0) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							_activity).create();
					alertDialog
							.setTitle(_activity
									.getString(R.string.remote_setting_camera_activity));
					alertDialog
							.setMessage(_activity
									.getString(R.string.remote_setting_camera_activity_enable_without_id));
					alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
					alertDialog.show();
					// Unchecking fires the checked-change listener, which applies its rule that at
					// least one channel stays active.
					cameraActivitySwitch.setChecked(false);
				} else {
					_remoteSetting.setChanelActive(_channel, true);
				}
			}else{
				_remoteSetting.setChanelActive(_channel, false);
			}
		}
	};

	/**
	 * Also fires for programmatic setChecked calls from both listeners, not only taps. Checking a
	 * channel always marks it active, while unchecking is accepted only if another channel is
	 * still active.
	 */
	private CompoundButton.OnCheckedChangeListener cameraActivityChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
			Log.d("Remote Setting Camera", "OnCheckedChangeListener");

			if (checked) {
				Log.d("Camera", "set Checked");
				_remoteSetting.setChanelActive(_channel, true);
			} else {
				Log.d("Camera", "set Un Checked");
				// At least one camera has to stay active
				boolean isNotAllClosed = false;
				// Channels 0 to 3 are checked. For example, unchecking channel 2 while 0, 1 and 3
				// are all inactive leaves isNotAllClosed false, so the alert is shown.
				for (int i = 0; i < 4; i++) {
					if (i != _channel && _remoteSetting.getChannelActive(i)) {
						isNotAllClosed = true;
						break;
					}
				}
				if (isNotAllClosed) {
					_remoteSetting.setChanelActive(_channel, false);
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(_activity).create();
					alertDialog.setTitle(_activity.getString(R.string.remote_setting_camera_activity));
					alertDialog.setMessage(_activity.getString(R.string.remote_setting_camera_activity_disable_cannot_all));
					alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
					alertDialog.show();
					// Re-checking the switch fires this listener again with checked true, which
					// writes active back for the channel.
					cameraActivitySwitch.setChecked(true);
				}
			}
		}

	};
}
