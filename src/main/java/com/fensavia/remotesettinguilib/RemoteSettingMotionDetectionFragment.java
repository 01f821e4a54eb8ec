/*
 * Builds a per-channel motion detection settings view with an enable switch, a sensitivity choice
 * and a stop condition choice, and writes each change straight to the RemoteSetting taken from the
 * StreamingRx. The host must call setStreamingRx, and setFragmentLevel unless setTwoPages(true) is
 * set, before the view is created, since onCreateView reads both without null checks. onCreateView
 * fills the choice lists, wires the rows to showListDialog, adds the switch and four channel tabs.
 * Each tab change sets _channel and refreshes the labels through loadInfoStr and the switch
 * through setSwitchButton. Dialog picks and switch toggles write to whatever channel _channel
 * holds at that moment.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.RemoteSetting.MotionSensitivity;
import tw.com.fensavia.streaminglib.StreamingRx;

/**
 * One channel index is shared by the tabs, the dialogs and the switch, and every read and write of
 * the remote settings uses its current value.
 */
public class RemoteSettingMotionDetectionFragment extends RemoteSettingFragmentBase{

	private FragmentActivity _activity;
	private RemoteSetting _remoteSetting;
	private StreamingRx _streamingRx;
	/**
	 * Channel whose settings are shown and edited, 0 to 3 to match the four tabs; set before
	 * creation it picks the first tab shown, and tab changes overwrite it.
	 */
	private int _channel = 0;

	private View baseView;
	private Switch motionDetectionEnableSwitch;
	private Button motionDetectionEnableButton;
	private ToggleButton motionDetectionEnableToggle;
	private RelativeLayout motionDetectionEnableLayout;
	private LinearLayout motionSensitivityLayout;
	private LinearLayout motionStopConditionLayout;
	private TextView motionSensitivityInfo;
	private TextView motionStopConditionInfo;
	private FragmentLevel _fragmentLevel;
	/**
	 * Highlight put on a tapped row while its dialog is open; it is assigned later in onCreateView
	 * than the click listeners, which only read it when a row is clicked.
	 */
	private Drawable selectDrawable;
	private TabHost tabHost;
	/**
	 * When true, onCreateView skips _fragmentLevel.enterFragment(), so _fragmentLevel may stay
	 * unset.
	 */
	private boolean isTwoPages = false;

	/**
	 * The three sensitivity lists are parallel: index i of each names the same level (0 high, 1
	 * medium, 2 low), and the dialog's item index is used to read them.
	 */
	private ArrayList<String> motionSensitivityListStr = new ArrayList<String>();
	private ArrayList<Integer> motionSensitivityListInt = new ArrayList<Integer>();
	private ArrayList<MotionSensitivity> motionSensitivityListMap = new ArrayList<MotionSensitivity>();
	private ArrayList<String> motionStopConditionListStr = new ArrayList<String>();
	private ArrayList<String> channelTabStrList = new ArrayList<String>();
	/**
	 * Stop conditions read from the device below this minimum are shown as stopConditionDefault
	 * (14) instead.
	 */
	private short stopConditionMinNum = 8;
	/**
	 * Reset per setting type in onCreateView before the choices are built.
	 */
	private short stopConditionMaxNum = 120;
	private short stopConditionInterval = 2;
	private short stopConditionDefault = 14;

	private static final int REMOTE_SETTING_MOTION_SENSITIVITY_HIGH = 201;
	private static final int REMOTE_SETTING_MOTION_SENSITIVITY_MEDIUM = 202;
	private static final int REMOTE_SETTING_MOTION_SENSITIVITY_LOW = 203;

	public RemoteSettingMotionDetectionFragment(){

	}

	/**
	 * Sets the channel the view opens on; call it before the view is created, because the tab
	 * selection at the end of onCreateView starts from it.
	 */
	public void setChammel(int channel)
	{
		_channel = channel;
	}

	public void setFragmentLevel(FragmentLevel fmLevel)
	{
		_fragmentLevel = fmLevel;
	}

	public void setHandler(Handler handler)
	{

	}

	/**
	 * Caches the RemoteSetting of the given stream; passing null clears _streamingRx but leaves
	 * any earlier _remoteSetting in place.
	 */
	public void setStreamingRx(StreamingRx streamingRx)
	{
		_streamingRx = streamingRx;

		if(streamingRx != null)
		{
			_remoteSetting = _streamingRx.getRemoteSettingObj();
		}
	}

	public void setTwoPages(boolean twoPages)
	{
		isTwoPages = twoPages;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Kept for strings, resources, the switch and dialogs; onAttach runs before onCreateView,
		// so it is set by then.
		_activity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		baseView = inflater.inflate(R.layout.remote_setting_detail_tabs, container, false);

		TextView title_tv = (TextView) baseView.findViewById(R.id.Motion_Detection_Title);
		title_tv.setVisibility(View.GONE);
		View motion_separate = baseView.findViewById(R.id.Motion_Detection_Title_Separated_1);
		motion_separate.setVisibility(View.GONE);

		TextView motion_title_tv = (TextView) baseView.findViewById(R.id.remote_setting_detail_tabs_title);
		motion_title_tv.setText(_activity.getString(R.string.remote_setting_motion_detection));

		motionSensitivityInfo = (TextView) baseView.findViewById(R.id.Motion_Sensitivity_Info);
		motionStopConditionInfo = (TextView) baseView.findViewById(R.id.Motion_Stop_Condition_Info);

		//Initial Motion Detection List Information Data Container
		// The view can be created again, so rebuild the choices instead of appending to them
		motionSensitivityListStr.clear();
		motionSensitivityListInt.clear();
		motionSensitivityListMap.clear();
		motionStopConditionListStr.clear();
		motionSensitivityListStr.add(_activity.getString(R.string.remote_setting_motion_sensitifity_high));
		motionSensitivityListStr.add(_activity.getString(R.string.remote_setting_motion_sensitifity_medium));
		motionSensitivityListStr.add(_activity.getString(R.string.remote_setting_motion_sensitifity_low));

		motionSensitivityListInt.add(REMOTE_SETTING_MOTION_SENSITIVITY_HIGH);
		motionSensitivityListInt.add(REMOTE_SETTING_MOTION_SENSITIVITY_MEDIUM);
		motionSensitivityListInt.add(REMOTE_SETTING_MOTION_SENSITIVITY_LOW);

		motionSensitivityListMap.add(MotionSensitivity.HIGH);
		motionSensitivityListMap.add(MotionSensitivity.MEDIUM);
		motionSensitivityListMap.add(MotionSensitivity.LOW);

		// Setting_Type_1 allows stop conditions up to 30, giving 8, 10, ..., 30 (12 choices);
		// other types go to 120 (57 choices). This needs _remoteSetting, so setStreamingRx must
		// come first.
		switch(_remoteSetting.getSettingType())
		{
		case Setting_Type_1:
			stopConditionMaxNum = 30;
			break;
		default:
			stopConditionMaxNum = 120;
			break;
		}

		// Values are kept as text so they can fill the dialog and be compared with the label; a
		// pick is parsed back with Integer.parseInt.
		for(int i = stopConditionMinNum; i <=  stopConditionMaxNum; i = i + stopConditionInterval)
		{
			motionStopConditionListStr.add(i + "");
		}

		// Fills both labels for the current _channel; the tab selection at the end loads them
		// again.
		loadInfoStr();


		motionDetectionEnableLayout = (RelativeLayout) baseView.findViewById(R.id.Motion_Detection_Enable_RelativeLayout);
		motionSensitivityLayout = (LinearLayout) baseView.findViewById(R.id.Motion_Sensitivity_Layout);
		motionStopConditionLayout = (LinearLayout) baseView.findViewById(R.id.Motion_Stop_Condition_Layout);

		motionSensitivityLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v)
			{
				// The row stays highlighted while the dialog is open; a pick, Cancel, Back or an
				// outside touch each clear it.
				v.setBackground(selectDrawable);
				DialogInterface.OnClickListener optionListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int itemId)
					{
						Log.d("Remote Setting Motion", "motion sensitivity: " + motionSensitivityListStr.get(itemId));
						// Comparing with the label text skips the write when the user picks the
						// value already shown.
						if(!motionSensitivityInfo.getText().equals(motionSensitivityListStr.get(itemId)))
						{
							_remoteSetting.setChannelMotionSensitivity(_channel,
									motionSensitivityListMap.get(itemId));
							updateListSubItem(motionSensitivityInfo, motionSensitivityListStr.get(itemId));
						}

						v.setBackground(null);
						// cancel() also runs the dialog's OnCancelListener, which clears the
						// background a second time.
						dialog.cancel();
					}

				};

				// The current label text serves as both the dialog title and the preselected
				// entry.
				showListDialog(String.valueOf(motionSensitivityInfo.getText()),
						motionSensitivityListStr.toArray(new String[motionSensitivityListStr.size()]),
						String.valueOf(motionSensitivityInfo.getText()), optionListener, v);
			}
		});

		motionStopConditionLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v)
			{
				v.setBackground(selectDrawable);
				DialogInterface.OnClickListener optionListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int itemId)
					{
						if(!motionStopConditionInfo.getText().equals(motionStopConditionListStr.get(itemId)))
						{
							// Entries come from the loop above, so parsing gives the whole number,
							// e.g. "14" becomes 14.
							int stopCondition = Integer.parseInt(motionStopConditionListStr.get(itemId));
							_remoteSetting.setChannelMotionStopCondition(_channel, stopCondition);
							updateListSubItem(motionStopConditionInfo, motionStopConditionListStr.get(itemId));
						}

						v.setBackground(null);
						dialog.cancel();
					}

				};

				showListDialog(String.valueOf(motionStopConditionInfo.getText()),
						motionStopConditionListStr.toArray(new String[motionStopConditionListStr.size()]),
						String.valueOf(motionStopConditionInfo.getText()), optionListener, v);
			}
		});

		// The switch is built in code rather than taken from the layout;
		// motionDetectionEnableButton is the same object typed as a Button.
		motionDetectionEnableSwitch = new Switch(_activity);
		motionDetectionEnableButton = motionDetectionEnableSwitch;

		// The initial state is set before the listener is attached, so it triggers no write.
		if(_streamingRx.getRemoteSettingObj().getChannelMotionEnable(_channel))
		{
			motionDetectionEnableSwitch.setChecked(true);
		}
		else
		{
			motionDetectionEnableSwitch.setChecked(false);
		}


		motionDetectionEnableSwitch.setOnCheckedChangeListener(motionDetectionEnableChangeListener);


		// Size the switch to its content
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Place the switch at the right edge of its parent
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		motionDetectionEnableLayout.addView(motionDetectionEnableButton, params);

		selectDrawable = _activity.getResources().getDrawable(R.drawable.list_item_pressed);
		// Sets the pressed and focused state on the drawable so a state-dependent drawable shows
		// that look as a row background.
		selectDrawable.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_focused});

		if(!isTwoPages)
		{
			// Only in single-page mode does this fragment report entering a level.
			_fragmentLevel.enterFragment();
		}

		tabHost = (TabHost) baseView.findViewById(R.id.detail_tabhost);
		baseView.findViewById(R.id.detail_motion_detection_infoFrame).setVisibility(View.VISIBLE);
		// setup() must precede addTab for a TabHost found by id; all four tabs share one content
		// frame, and only the data loaded into it changes.
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_0))
				.setIndicator(_activity.getString(R.string.remote_setting_channel_0), null)
				.setContent(R.id.detail_motion_detection_infoFrame));
		tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_1))
				.setIndicator(_activity.getString(R.string.remote_setting_channel_1), null)
				.setContent(R.id.detail_motion_detection_infoFrame));
		tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_2))
				.setIndicator(_activity.getString(R.string.remote_setting_channel_2), null)
				.setContent(R.id.detail_motion_detection_infoFrame));
		tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_3))
				.setIndicator(_activity.getString(R.string.remote_setting_channel_3), null)
				.setContent(R.id.detail_motion_detection_infoFrame));
		// Maps the tab id back to a channel by its position in channelTabStrList, where indexOf
		// returns the first match. setSwitchButton's setChecked then fires the enable listener,
		// which writes nothing because the stored value already matches.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				_channel = channelTabStrList.indexOf(tabId);
				loadInfoStr();
				setSwitchButton();
			}
		});


		// Filled once per instance in the same order as the tabs, so a tab id's index equals its
		// channel; it is filled before the setCurrentTab calls below so the listener can find the
		// ids.
		if(channelTabStrList.isEmpty())
		{
			channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_0));
			channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_1));
			channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_2));
			channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_3));
		}

		// Switch to another tab first so selecting the channel's tab always fires the listener
		int ch = _channel;
		// Adding the first tab already makes tab 0 current, and selecting the current tab again
		// would not fire the listener. Example: _channel 0 selects tab 1 then 0, loading channel 1
		// briefly and then channel 0; _channel 3 goes through tab 2 instead because there is no
		// tab 4.
		if(ch == 3) {
			tabHost.setCurrentTab(ch - 1);
			tabHost.setCurrentTab(ch);
		}
		else {
			tabHost.setCurrentTab(ch + 1);
			tabHost.setCurrentTab(ch);
		}

		return baseView;
	}


	/**
	 * Writes the enable state only when it differs from the stored one, so setChecked calls that
	 * merely mirror the device value cause no write.
	 */
	private OnCheckedChangeListener motionDetectionEnableChangeListener =
			new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					Log.d("Remote Setting Motion", "OnCheckedChangeListener");
					if(isChecked)
					{
						Log.d("Motion", "set Checked");
						if(!_remoteSetting.getChannelMotionEnable(_channel))
							_remoteSetting.setChannelMotionEnable(_channel, true);
					}
					else
					{
						Log.d("Motion", "set Un Checked");
						if(_remoteSetting.getChannelMotionEnable(_channel))
							_remoteSetting.setChannelMotionEnable(_channel, false);
					}
				}
			};

	private OnClickListener motionDetectionEnableclickListener =
			new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("Remote Setting Motion", "OnClickListener");
					if(motionDetectionEnableSwitch.isChecked())
					{
						if(!_remoteSetting.getChannelMotionEnable(_channel))
							_remoteSetting.setChannelMotionEnable(_channel, true);
					}
					else
					{
						if(_remoteSetting.getChannelMotionEnable(_channel))
							_remoteSetting.setChannelMotionEnable(_channel, false);
					}
				}
			};

	/**
	 * This shows items as a single-choice list with curSelection pre-checked. The loop stops at
	 * the first entry equal to curSelection. Cancel, Back or a touch outside only clears the row
	 * highlight on v. Picking an item is left to itemClick.
	 */
	private void showListDialog(String title, String[] items, String curSelection, DialogInterface.OnClickListener itemClick, final View v) {
		AlertDialog.Builder ab=new AlertDialog.Builder(_activity);
		List<String> list = new ArrayList<String>(Arrays.asList(items));

		int curItemIndex = 0;

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				v.setBackground(null);
			}
		};

		for(curItemIndex = 0; curItemIndex < list.size(); curItemIndex++)
		{
			if(list.get(curItemIndex).equals(curSelection))
				break;
		}


		ab.setTitle(title);
		ab.setNegativeButton(_activity.getString(R.string.button_cancel), cancelListener);
		// Back or a touch outside cancels the dialog without the Cancel button.
		ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				v.setBackground(null);
			}
		});
		// itemClick receives the position within items, the same index the callers use for their
		// parallel lists.
		ab.setSingleChoiceItems(items, curItemIndex, itemClick);
		ab.show();
	}

	private void updateListSubItem(TextView txtView, String info)
	{
		txtView.setText(info);
	}

	/**
	 * Refreshes both labels from the stored settings of _channel; a sensitivity outside the three
	 * cases leaves its label unchanged. Example: a stored stop condition of 0 is shown as 14,
	 * while 9 is shown as 9.
	 */
	private void loadInfoStr()
	{
		switch(_streamingRx.getRemoteSettingObj().getChannelMotionSensitivity(_channel))
		{
		case HIGH:
			motionSensitivityInfo.setText(_activity.getString(R.string.remote_setting_motion_sensitifity_high));
			break;
		case MEDIUM:
			motionSensitivityInfo.setText(_activity.getString(R.string.remote_setting_motion_sensitifity_medium));
			break;
		case LOW:
			motionSensitivityInfo.setText(_activity.getString(R.string.remote_setting_motion_sensitifity_low));
			break;
		}

		int stopCondition = _remoteSetting.getChannelMotionStopCondition(_channel);

		if(stopCondition < stopConditionMinNum)
		{
			stopCondition = stopConditionDefault;
		}
		motionStopConditionInfo.setText(stopCondition + "");
	}

	/**
	 * Mirrors the stored enable flag for _channel on the switch; it is called after each tab
	 * change.
	 */
	private void setSwitchButton() {
		if(_streamingRx.getRemoteSettingObj().getChannelMotionEnable(_channel))
		{
			motionDetectionEnableSwitch.setChecked(true);
		}
		else
		{
			motionDetectionEnableSwitch.setChecked(false);
		}
	}

}
