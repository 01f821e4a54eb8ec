/*
 * Shows each RecordSchedulerItem of a recording schedule as one list row with its mode, day set,
 * start time and end time. getView inflates a row only when no recycled view is passed in, keeps a
 * ViewHolder in the row's tag and fills the row through the holder's setters. Those setters turn
 * enums into localized strings and hours into 12-hour or 24-hour form according to the device
 * setting. The list is kept by reference, so each call reads its current contents.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.fensavia.streaminglib.RecordSchedulerItem;
import tw.com.fensavia.streaminglib.RemoteSetting;

public class RemoteSettingRecordSchedulerAdapter extends BaseAdapter {
	private LayoutInflater myInflater;
    /**
     * Row count and contents come from this list at call time; getCount calls size() on it, so it
     * must not be null.
     */
    private ArrayList<RecordSchedulerItem> _recordList;
	private Activity	_activity;

    /**
     * Caches a row's TextViews so a recycled row is refilled without findViewById; one instance
     * lives in each inflated row's tag.
     */
    private class ViewHolder {
        TextView txtMode;
        TextView txtDate;
        TextView txtStartHour;
        TextView txtStartMinute;
        TextView txtEndHour;
        TextView txtEndMinute;
        TextView txtStartFormat;
        TextView txtEndFormat;
		private Activity _activity;
		
        public ViewHolder(Activity	activity, TextView mode, TextView date, TextView startHour, TextView startMinute,
        		TextView endHour, TextView endMinute, TextView startFormat, TextView endFormat) {
            txtMode = mode;
            txtDate = date;
            txtStartHour = startHour;
            txtStartMinute = startMinute;
            txtEndHour = endHour;
            txtEndMinute = endMinute;
            txtStartFormat = startFormat;
            txtEndFormat = endFormat;
            _activity = activity;
        }
        
        public void setMode(RemoteSetting.RecordSchedulerEnable mode) {
        	// A value that matches no case leaves txtMode unchanged, which on a recycled row means
        	// the previous item's mode.
        	switch (mode) {
	    		case Clear:
	    			txtMode.setText(_activity.getString(R.string.remote_setting_record_schedule_mode_clear));
	    			break;
	    		case Continuous_Recording:
	    			txtMode.setText(_activity.getString(R.string.remote_setting_record_schedule_mode_cotinue));
	    			break;
	    		case Motion_Detection_Recording:
	    			txtMode.setText(_activity.getString(R.string.remote_setting_record_schedule_mode_motion_detect));
	    			break;	
				default:
					break;
	    	}
        }
        
        public void setDateIndex(RemoteSetting.RecordSchedulerDate date) {
        	// Each day value maps to one string resource; as in setMode, an unmatched value keeps
        	// the old text.
        	switch (date) {
	    		case Sun:
	    			txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_sun));
	    			break;
	    		case Mun:
	    			txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_mon));
	    			break;
	    		case Tue:
	    			txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_tue));
	    			break;
	    		case Wed:
	    			txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_wed));
	    			break;
	    		case Thr:
	    			txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_thr));
	    			break;
	    		case Fri:
	    			txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_fri));
	    			break;
	    		case Sat:
	    			txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_sat));
	    			break;
	    		case Mon_Fri:
	    			txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_mon_fri));
	    			break;
	    		case Mon_Sat:
	    			txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_mon_sat));
	    			break;
	    		case Sat_Sun:
					txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_sat_sun));
					break;	
	    		case Everyday:
					txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_everyday));
					break;	
				default:
					break;
	    	}
        }
        
        /**
         * In 12-hour mode hour 0 shows as 12 AM, 12 as 12 PM and 13 as 1 PM. In 24-hour mode the
         * AM/PM label is cleared so a recycled row does not keep it. Minutes are zero-padded, so 5
         * shows as "05".
         */
        public void setStartTime(int hour, int minute) {
            // The preference is read on every call, so a change to the device setting shows on the
            // next refresh.
            if (DateFormat.is24HourFormat(_activity)) {
            	txtStartFormat.setText("");
            	txtStartHour.setText(String.valueOf(hour));
            } else {
            	if(hour >= 12){
            		txtStartFormat.setText(_activity.getString(R.string.remote_setting_record_schedule_time_pm));
            		// Hour 12 stays 12, and hours 13 to 23 drop by 12, so 18 shows as 6.
            		txtStartHour.setText(String.valueOf(hour > 12 ? hour - 12 : hour));
            	} else {
            		txtStartFormat.setText(_activity.getString(R.string.remote_setting_record_schedule_time_am));
            		txtStartHour.setText(String.valueOf(hour == 0 ? 12 : hour));
            	}
            }
        	txtStartMinute.setText(String.format("%02d", minute));
        }
        
        /**
         * Uses the same conversion as setStartTime for the end fields: 23:07 gives 11, PM and 07
         * in 12-hour mode, and 23, an empty label and 07 in 24-hour mode.
         */
        public void setEndTime(int hour, int minute) {
            if (DateFormat.is24HourFormat(_activity)) {
            	txtEndFormat.setText("");
            	txtEndHour.setText(String.valueOf(hour));
            } else {
            	if(hour >= 12){
            		txtEndFormat.setText(_activity.getString(R.string.remote_setting_record_schedule_time_pm));
            		txtEndHour.setText(String.valueOf(hour > 12 ? hour - 12 : hour));
            	} else {
            		txtEndFormat.setText(_activity.getString(R.string.remote_setting_record_schedule_time_am));
            		txtEndHour.setText(String.valueOf(hour == 0 ? 12 : hour));
            	}        		
            }
        	txtEndMinute.setText(String.format("%02d", minute));
        }
    }

    public RemoteSettingRecordSchedulerAdapter(Context context, ArrayList<RecordSchedulerItem> recordSchedulerData, Activity activity) {
        // The context is used only to get the inflater; strings and the 24-hour check use the
        // activity.
        myInflater = LayoutInflater.from(context);
        _recordList = recordSchedulerData;
        _activity = activity;
    }

	public void setTwoPages(boolean isTwo) {
	}
	
	@Override
	public int getCount() {
		return _recordList.size();
	}

	@Override
	public Object getItem(int position) {
		return _recordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the index of the first item equal to the one at position, which equals position
		// unless an earlier item is equal to it.
		return _recordList.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder is built once.
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.remote_setting_record_scheduler_item, null);
            
            // This page has no cameras column, so the cameras text and its separator are hidden at
            // inflation; recycled rows keep that state.
            TextView cameras = (TextView) convertView.findViewById(R.id.RecordSchedulerItemCameras);
            View camerasSeparated = convertView.findViewById(R.id.remote_Setting_detail_separated_2);
            cameras.setVisibility(View.GONE);
            camerasSeparated.setVisibility(View.GONE);

            holder = new ViewHolder(	_activity,
            							(TextView) convertView.findViewById(R.id.RecordSchedulerItemMode),
            							(TextView) convertView.findViewById(R.id.RecordSchedulerItemDateIndex),
            							(TextView) convertView.findViewById(R.id.StartHour),
            							(TextView) convertView.findViewById(R.id.StartMinute),
            							(TextView) convertView.findViewById(R.id.EndHour),
            							(TextView) convertView.findViewById(R.id.EndtMinute),
            							(TextView) convertView.findViewById(R.id.StartFormat),
            							(TextView) convertView.findViewById(R.id.EndFormat)
            );
            
            // The tag stores the holder so the else branch can reuse it for a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All four setters run for every row, so a recycled view is overwritten, except where a
        // setter's switch finds no match.
        holder.setMode(_recordList.get(position).recordEnableMode());
        holder.setDateIndex(_recordList.get(position).recordDateIndex());
        holder.setStartTime(_recordList.get(position).recordStartHour(), _recordList.get(position).recordStartMinute());
        holder.setEndTime(_recordList.get(position).recordEndHour(), _recordList.get(position).recordEndMinute());
        
		return convertView;
	}

}
