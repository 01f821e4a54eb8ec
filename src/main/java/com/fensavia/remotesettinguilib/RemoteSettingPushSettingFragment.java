/*
 * Builds a page that edits a RemoteSetting's push-notification options: an on/off switch, a daily
 * time window and a minimum push interval in minutes. onCreateView inflates the layout, loads each
 * widget from the stored values and attaches listeners that write every change straight back to
 * the RemoteSetting. The interval row opens a single-choice dialog through showListDialog, and the
 * choices and the fallback value depend on the setting type. Before the view is created, onAttach
 * must have run and setStreamingRx must have been given a non-null object; setFragmentLevel is
 * also needed unless setTwoPages(true) was called.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingPushSettingFragment extends RemoteSettingFragmentBase {
    private View 			                        baseView;
    /**
     * Highlight drawn behind the interval row while its dialog is open; it is assigned at the end
     * of onCreateView, before any click can use it.
     */
    private Drawable 	                    		selectDrawable;
    /**
     * When true, onCreateView skips _fragmentLevel.enterFragment().
     */
    private boolean				                    isTwoPages = false;
    private FragmentLevel		                    _fragmentLevel;
    private FragmentActivity	                    _activity;
    /**
     * Source and destination of every value on this page; it stays null until setStreamingRx
     * receives a non-null object.
     */
    private RemoteSetting		                    _remoteSetting;
    private StreamingRx                             _streamingRx;
    // Push Setting 
    private RelativeLayout 		                    pushSettingEnableLayout;
    private LinearLayout 		                    pushSettingIntervalLayout;
    /**
     * Refers to the same Switch as pushSettingEnableSwitch; this reference is the one added to the
     * layout.
     */
    private Button 				                    pushSettingEnableButton;
    private Switch				                    pushSettingEnableSwitch;
    private ToggleButton 		                    pushSettingEnableToggle;
    private TextView		                        pushSettingIntervalInfo;
    /**
     * Choices offered in the interval dialog, as strings; a selected one is parsed back to a
     * number.
     */
    private ArrayList<String>                       pushIntervalListStr = new ArrayList<>();
    /**
     * Interval shown on the row, in minutes; it can differ from the stored value when an
     * out-of-range value was replaced by 5.
     */
    private byte                                    pushInterval;
    TimePicker                                      startTimeInfo;
    TimePicker                                      endTimeInfo;
    /**
     * Working copy of the time window. Each picker listener updates its own pair and sends all
     * four values, so the other pair is taken from these fields.
     */
    private byte                                    startHour;
    private byte                                    startMinute;
    private byte                                    endHour;
    private byte                                    endMinute;

    public void setFragmentLevel(FragmentLevel fl) {
        _fragmentLevel = fl;		
    }
    
    public void setStreamingRx(StreamingRx streamingRx) {
        _streamingRx = streamingRx;
        // A null argument leaves any earlier _remoteSetting in place.
        if (null != _streamingRx)
             _remoteSetting = _streamingRx.getRemoteSettingObj();
    }
    
	public void setTwoPages(boolean isTwo) {
		isTwoPages = isTwo;
	}
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a FragmentActivity.
        _activity = (FragmentActivity) activity;
    }

	public void setHandler(Handler handler) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Uses _remoteSetting and _activity without null checks, so setStreamingRx and onAttach
		// must come first.
		baseView = inflater.inflate(R.layout.remote_setting_push_setting, container, false);
		pushSettingIntervalInfo = (TextView)baseView.findViewById(R.id.Push_Setting_Interval_Info);
		pushSettingIntervalLayout = (LinearLayout)baseView.findViewById(R.id.Push_Setting_Interval_Layout);
		pushSettingEnableLayout = (RelativeLayout)baseView.findViewById(R.id.Push_Setting_Enable_RelativeLayout);
        startTimeInfo = (TimePicker)baseView.findViewById(R.id.Push_Setting_Time_Period_Start);
        endTimeInfo = (TimePicker)baseView.findViewById(R.id.Push_Setting_Time_Period_End);
		// The switch is built in code rather than in the layout and is pinned to the right edge of
		// the enable row.
		pushSettingEnableSwitch = new Switch(_activity);
		pushSettingEnableButton = pushSettingEnableSwitch;
		pushSettingEnableSwitch.setChecked(_remoteSetting.getEnablePushNotification());
		pushSettingEnableSwitch.setOnClickListener(pushSettingEnableclickListener);
		RelativeLayout.LayoutParams enableSwitchParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		enableSwitchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		pushSettingEnableLayout.addView(pushSettingEnableButton, enableSwitchParams);
		// Setting_Type_3 hides the whole enable row, although the switch and its listener still
		// exist.
		if (_remoteSetting.getSettingType() == RemoteSetting.SettingType.Setting_Type_3)
			pushSettingEnableLayout.setVisibility(View.GONE);
        // Push Time
        startHour = _remoteSetting.getPushTimePeriodStartHour();
        startMinute = _remoteSetting.getPushTimePeriodStartMinute();
        endHour = _remoteSetting.getPushTimePeriodEndHour();
        endMinute = _remoteSetting.getPushTimePeriodEndMinute();
        
        // Both pickers follow the device's 12/24-hour preference.
        startTimeInfo.setIs24HourView(DateFormat.is24HourFormat(_activity));
        endTimeInfo.setIs24HourView(DateFormat.is24HourFormat(_activity));
        
        startTimeInfo.setCurrentHour((int)startHour);
        startTimeInfo.setCurrentMinute((int)startMinute);
        endTimeInfo.setCurrentHour((int)endHour);
        endTimeInfo.setCurrentMinute((int)endMinute);
        // The listeners are attached only after the pickers are loaded, so filling them does not
        // call setPushTimePeriod.
        startTimeInfo.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                startHour = (byte)hourOfDay;
                startMinute = (byte)minute;
                _remoteSetting.setPushTimePeriod(startHour, startMinute, endHour, endMinute);
            }
        });

        endTimeInfo.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                endHour = (byte)hourOfDay;
                endMinute = (byte)minute;
                _remoteSetting.setPushTimePeriod(startHour, startMinute, endHour, endMinute);
            }
        });
		// For types 1 and 2, a stored value outside 1..30 is shown as 5 but not stored; for
		// example, a stored 0 shows "5" and preselects 5. Other types show the stored value as it
		// is.
		pushInterval = _remoteSetting.getMinPushInterval();
	    switch(_remoteSetting.getSettingType()) {
	        case Setting_Type_1:
	        case Setting_Type_2:
	            if (pushInterval < 1 || pushInterval > 30)
	                pushInterval = 5;
	            break;
	        default:
	        	break;
	    }
		// The label is the number, a space and the localized minute string.
		pushSettingIntervalInfo.setText(new String(pushInterval + " " + _activity.getString(R.string.remote_setting_push_notification_setting_interval_minute)));
	    // The view can be created again, so rebuild the choices instead of appending to them
	    pushIntervalListStr.clear();
	    // Types 1 and 2 offer 2 to 30 minutes, and the others offer 1 to 20. A shown value not in
	    // the list leaves showListDialog's index at the list size.
	    switch(_remoteSetting.getSettingType()) {
	        case Setting_Type_1:
	        case Setting_Type_2:
	            pushIntervalListStr.add("2");
	            pushIntervalListStr.add("5");
	            pushIntervalListStr.add("10");
	            pushIntervalListStr.add("20");
	            pushIntervalListStr.add("30");
	            break;
	        default:
	        	pushIntervalListStr.add("1");
	        	pushIntervalListStr.add("2");
	        	pushIntervalListStr.add("5");
	        	pushIntervalListStr.add("10");
	        	pushIntervalListStr.add("20");
	    		break;
	    }
		pushSettingIntervalLayout.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(final View v) {
		    	// The row stays highlighted until a choice, Cancel, Back or an outside touch
		    	// clears it.
		    	v.setBackground(selectDrawable);
		        DialogInterface.OnClickListener itemClick = new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int whichButton) {
		                // Only a choice other than the stored interval is stored and relabelled.
		                // For example, picking "10" while 10 is stored just closes the dialog, but
		                // picking "5" while an out-of-range value is shown as 5 stores it.
		                if (Integer.parseInt(pushIntervalListStr.get(whichButton)) != _remoteSetting.getMinPushInterval()) {
		                	pushInterval = (byte)Integer.parseInt(pushIntervalListStr.get(whichButton));
		                	Log.d("Remote Pust Setting", "pushInterval:" + pushInterval);
		                	_remoteSetting.setMinPushInterval(pushInterval);
		                	pushSettingIntervalInfo.setText(new String(pushInterval  + " " + _activity.getString(R.string.remote_setting_push_notification_setting_interval_minute)));
		                }
		                // Runs for every choice, whether stored or not, so the highlight clears
		                // and the dialog closes.
		                v.setBackground(null);
		                dialog.cancel();
		            }
		        };
		        // The title is the current label, and the preselected item is the shown interval
		        // as text, for example "5".
		        showListDialog((String)pushSettingIntervalInfo.getText(), pushIntervalListStr.toArray(new String[pushIntervalListStr.size()]), new String("" + pushInterval), itemClick, v);

		    }
		});

		selectDrawable = _activity.getResources().getDrawable(R.drawable.list_item_pressed);
		selectDrawable.setState(new int[] { android.R.attr.state_pressed, android.R.attr.state_focused });
		if (!isTwoPages)
			_fragmentLevel.enterFragment();
		return baseView;
	}

    /**
     * Shows a single-choice list with Cancel and preselects the item whose text equals selectItem.
     * Cancel, Back or a touch outside only clears the row highlight; itemClick handles the rest.
     */
    private void showListDialog(String title, String[] itemList, String selectItem, DialogInterface.OnClickListener itemClick, final View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(_activity);
        // A copy is used only to find the index of the preselected item.
        ArrayList<String> listData = new ArrayList<String>(Arrays.asList(itemList));
        DialogInterface.OnClickListener negativeButtonClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                v.setBackground(null);
            }
        };
        int index = 0;
        // The loop stops at the first equal item. For choices 2, 5, 10, 20, 30 and selectItem
        // "10", index ends at 2; with no match, it ends at the size.
        while ((index < listData.size()) && (!listData.get(index).equals(selectItem))) {
            index++;
        }
        dialog.setTitle(title);
        dialog.setNegativeButton(_activity.getString(R.string.button_cancel), negativeButtonClick);
        // Back or a touch outside cancels the dialog without the Cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                v.setBackground(null);
            }
        });
        // itemClick fires on a tap, so a choice applies immediately without an OK button.
        dialog.setSingleChoiceItems(itemList, index, itemClick);
        dialog.show();
    }
	
    //Push Notification
    private View.OnClickListener pushSettingEnableclickListener = new View.OnClickListener() {       
        public void onClick(View v) {
        	Log.d("Remote Setting Push setting", "OnClickListener");
        	// This is a click listener; the Switch has already toggled when it runs, so isChecked
        	// gives the new state.
        	if (pushSettingEnableSwitch.isChecked())
            	_remoteSetting.setEnablePushNotification(true);
            else
            	_remoteSetting.setEnablePushNotification(false);
        }
    };
}
