/*
 * Shows alarm switches for lost link and motion detection, backed by the RemoteSetting taken from
 * the StreamingRx. setStreamingRx must run before onCreateView, which reads the setting type and
 * the current states. Unless setTwoPages(true) was called, setFragmentLevel must also run first,
 * because onCreateView then raises the shared level. Each switch is built at view time with its
 * current state and a listener that writes changes back to the RemoteSetting.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingAlarmFragment extends RemoteSettingFragmentBase {
	
	private View baseView;
	private RelativeLayout alarmLostLinkLayout;
	private RelativeLayout alarmMotionDetectLayout;
	private Button alarmLostLinkButton;
	private Button alarmMotionDetectButton;
	private Switch alarmLostLinkSwitch;
	private Switch alarmMotionDetectSwitch;
	private ToggleButton alarmLostLinkToggle;
	private ToggleButton alarmMotionDetectToggle;
	
	private View alarmLostLinkSeparated;
	
	private FragmentActivity _activity;
	private FragmentLevel _fragmentLevel;
	
	/**
	 * Rebuilt from _remoteSetting on each onCreateView; the lost link listener compares the switch
	 * against its state.
	 */
	AlarmLostLink _alarmLostLink;
	AlarmMotionDetect _alarmMotionDetect;

	/**
	 * When true, onCreateView leaves the fragment level untouched.
	 */
	private boolean isTwoPages;
	
	public RemoteSettingAlarmFragment() {
		isTwoPages = false;
	}

	public void setFragmentLevel(FragmentLevel fragment_level) {
		_fragmentLevel = fragment_level;
	}


	private StreamingRx _streamingRx;
	private RemoteSetting _remoteSetting;

	public void setStreamingRx(StreamingRx streamingRx) {
		_streamingRx = streamingRx;
		// A null StreamingRx leaves any earlier _remoteSetting in place.
		if(_streamingRx!=null){
			_remoteSetting = _streamingRx.getRemoteSettingObj();
		}
	}
	

	public void setTwoPages(boolean isTwoPages) {
		this.isTwoPages = isTwoPages;
	}


	@Override
	public void onAttach (Activity activity) {
		
		super.onAttach (activity);
		// The switches are created with this activity; the cast throws if the host is not a
		// FragmentActivity.
		_activity = (FragmentActivity) activity;
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		baseView = inflater.inflate (R.layout.remote_setting_alarm,
				container, false);
		alarmLostLinkLayout =(RelativeLayout)baseView.findViewById (R.id.Alarm_Lost_Link_RelativeLayout);
		alarmMotionDetectLayout = (RelativeLayout)baseView.findViewById (R.id.Alarm_Motion_Detect_RelativeLayout);

		alarmLostLinkSeparated = baseView.findViewById(R.id.Alarm_Lost_Link_Separated);

		_alarmLostLink = new AlarmLostLink(_remoteSetting);
		_alarmMotionDetect = new AlarmMotionDetect(_remoteSetting);

		// Only Setting_Type_1 gets a lost link switch; for other types the check below hides that
		// row and its separator.
		if (_remoteSetting.getSettingType() == RemoteSetting.SettingType.Setting_Type_1)
			setButtonsListener (alarmLostLinkButton, alarmLostLinkSwitch, alarmLostLinkToggle,
					_alarmLostLink, alarmLostLinkChangeListener, alarmLostLinkLayout);
		setButtonsListener (alarmMotionDetectButton, alarmMotionDetectSwitch, alarmMotionDetectToggle,
				_alarmMotionDetect, alarmMotionDetectChangeListener, alarmMotionDetectLayout);

		if(_remoteSetting.getSettingType()!=RemoteSetting.SettingType.Setting_Type_1){
			alarmLostLinkLayout.setVisibility(View.GONE);
			alarmLostLinkSeparated.setVisibility(View.GONE);
		}

		// In single-page mode this screen counts as one level deeper.
		if(!isTwoPages){
			_fragmentLevel.enterFragment();
		}

		return baseView;
	}
	
	private void setButtonOnRelativeLayout(Button onButton, RelativeLayout onLayout){
		
		RelativeLayout.LayoutParams buttonLayoutParams 
		  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
		                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
	    // Pins the switch to the right edge of the row.
	    buttonLayoutParams.addRule (RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

	    onLayout.addView(onButton, buttonLayoutParams);
	}
	
	private void setButtonsListener(Button onButton, Switch onSwitch, ToggleButton onToggle, AlarmState onState, CompoundButton.OnCheckedChangeListener onCheckedChangeListener, RelativeLayout onLayout) {
		
		// A new Switch is made on every call and checked from onState before its listener is
		// attached, so setting the initial value does not fire the listener.
		Switch sw = new Switch(_activity);
		if (onState.getState()) {
			sw.setChecked(true);
		} else {
			sw.setChecked(false);
		}
		
		sw.setOnCheckedChangeListener(onCheckedChangeListener);
		setButtonOnRelativeLayout(sw, onLayout);
	}
	
	// Listen to alarm button from remotes.
	// Lost link alarm.
	private CompoundButton.OnCheckedChangeListener alarmLostLinkChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
			// Writes only when the switch differs from the state reported by _alarmLostLink. On
			// becomes the five-second video loss value, and off becomes OFF.
			if (isChecked != _alarmLostLink.getState()) {
				_remoteSetting.setVideoLoss(isChecked ? RemoteSetting.VideoLoss.Time_5_sec : RemoteSetting.VideoLoss.OFF);
			}
		}
	};

	// Motion detect alarm.
	private CompoundButton.OnCheckedChangeListener alarmMotionDetectChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {

			// Checking sets ON unless it is already ON. Unchecking sets OFF only when the mode is
			// ON, so any other mode is left as it is.
			if (isChecked) {
				
				if (_remoteSetting.getMotionDetect() != RemoteSetting.MotionDetect.ON) {
					
					_remoteSetting.setMotionDetect (RemoteSetting.MotionDetect.ON);
				}
			} else {
				
				if (_remoteSetting.getMotionDetect() == RemoteSetting.MotionDetect.ON) {
					
					_remoteSetting.setMotionDetect (RemoteSetting.MotionDetect.OFF);
				}
			}
		}
	};

}
