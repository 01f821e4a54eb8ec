/*
 * Supplies a list view with one row per recording-schedule entry, taken from the list passed to
 * the constructor. getView inflates a row the first time, caches its text fields in a ViewHolder
 * stored as the row's tag, and on reuse fetches that holder back. It then passes the entry's mode,
 * camera, date and start and end times to the holder. The holder reads adapter state set through
 * setters: the camera name list, the date format and the optional device date, so these must be
 * set before rows that use them are bound. Times follow the system's 12- or 24-hour setting at the
 * moment each row is bound.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import tw.com.fensavia.streaminglib.RecordSchedulerItemMode1;
import tw.com.fensavia.streaminglib.RemoteSetting;

public class RemoteSettingRecordSchedulerMode1Adapter extends BaseAdapter {
    private LayoutInflater myInflater;
    /**
     * Held by reference rather than copied, so changes the caller makes to this list are seen by
     * getCount, getItem and the next bind.
     */
    private ArrayList<RecordSchedulerItemMode1> _recordList;
    private Activity _activity;
    /**
     * Names indexed by an entry's camera number; setCamera fails if this list is unset or the
     * number is past its end.
     */
    private ArrayList<String> _cameraStrList;

    /**
     * Read only for FixedDay entries, so it must be set before any such row is bound.
     */
    private SimpleDateFormat _dateFormat;
    /**
     * Optional device clock, read with key "year" as a short and keys "month" and "day" as bytes,
     * the month being 1-based.
     */
    private Bundle deviceDateTime = null;


    public RemoteSettingRecordSchedulerMode1Adapter(Context context, ArrayList<RecordSchedulerItemMode1> recordList, Activity activity) {
        myInflater = LayoutInflater.from(context);
        _recordList = recordList;
        _activity = activity;
    }

    public void setCameraStrList(ArrayList<String> cameraStrList){
        _cameraStrList = cameraStrList;
    }


    public void setDateStrList(ArrayList<String> dateStrList) {
    }

    public void setTwoPages(boolean enable){
    }

    public void setDateFormat(SimpleDateFormat dateFormat){
        _dateFormat = dateFormat;
    }

    public void setDeviceDateTime(Bundle deviceDateTime){
        this.deviceDateTime = deviceDateTime;
    }


    public int getCount() {
        // An empty list gives zero rows, so getView is never called for it.
        return _recordList.size();
    }

    /**
     * Returned as Object, so callers cast it back to RecordSchedulerItemMode1.
     */
    public Object getItem(int position) {
        return _recordList.get(position);
    }

    public long getItemId(int position) {
        // indexOf returns the first element equal to this item, so the id equals position unless
        // an earlier element is equal to it, in which case that earlier index is returned.
        return _recordList.indexOf(getItem(position));
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder holder;
        if (convertView == null) {
            v = myInflater.inflate(R.layout.remote_setting_record_scheduler_item, null);
            TextView txtMode = (TextView) v.findViewById(R.id.RecordSchedulerItemMode);
            View modeSeparated = v.findViewById(R.id.remote_Setting_detail_separated);

            // The mode label and its separator are hidden on each new row, yet setMode still
            // writes text into the hidden label on every bind.
            txtMode.setVisibility(View.GONE);
            modeSeparated.setVisibility(View.GONE);

            holder = new ViewHolder(_activity,
                    (TextView) v.findViewById(R.id.RecordSchedulerItemMode),
                    (TextView) v.findViewById(R.id.RecordSchedulerItemCameras),
                    (TextView) v.findViewById(R.id.RecordSchedulerItemDateIndex),
                    (TextView) v.findViewById(R.id.StartHour),
                    (TextView) v.findViewById(R.id.StartMinute),
                    (TextView) v.findViewById(R.id.EndHour),
                    (TextView) v.findViewById(R.id.EndtMinute),
                    (TextView) v.findViewById(R.id.StartFormat),
                    (TextView) v.findViewById(R.id.EndFormat)
            );
            // Keeping the holder as the tag lets a recycled row skip all the findViewById lookups.
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        // Every field is rewritten on each bind, because a recycled row still shows the previous
        // entry's text.
        holder.setMode(_recordList.get(position).recordEnableModeMode1());
        holder.setCamera(_recordList.get(position).recordCamera());
        holder.setDateIndex(_recordList.get(position));
        holder.setStartTime(_recordList.get(position).recordStartHour(),
                _recordList.get(position).recordStartMinute());
        holder.setEndTime(_recordList.get(position).recordEndHour(),
                _recordList.get(position).recordEndMinute());
        return v;
    }

    private class ViewHolder{
        private Activity _activity;
        TextView txtMode;
        TextView txtCamera;
        TextView txtDate;
        TextView txtStartHour;
        TextView txtStartMinute;
        TextView txtEndHour;
        TextView txtEndMinute;
        TextView txtStartFormat;
        TextView txtEndFormat;

        public ViewHolder(Activity activity, TextView txtMode, TextView txtCamera, TextView txtDate,
                          TextView txtStartHour, TextView txtStartMinute, TextView txtEndHour, TextView txtEndMinute,
                          TextView txtStartFormat, TextView txtEndFormat){
            this.txtMode = txtMode;
            this.txtCamera = txtCamera;
            this.txtDate = txtDate;
            this.txtStartHour = txtStartHour;
            this.txtStartMinute = txtStartMinute;
            this.txtEndHour = txtEndHour;
            this.txtEndMinute = txtEndMinute;
            this.txtStartFormat = txtStartFormat;
            this.txtEndFormat = txtEndFormat;
            _activity = activity;
        }

        /**
         * Only Disable and Enable are handled, and any other value leaves the label's previous
         * text in place.
         */
        public void setMode(RemoteSetting.RecordSchedulerEnableMode1 mode){
            switch(mode){
                case Disable:
                    txtMode.setText(_activity.getString(R.string.remote_setting_record_schedule_mode1_disable));
                    break;
                case Enable:
                    txtMode.setText(_activity.getString(R.string.remote_setting_record_schedule_mode1_enable));
                    break;
            }
        }

        public void setCamera(int camera){
            // The camera number is used directly as the list index, so camera 0 shows the first
            // name.
            txtCamera.setText(_cameraStrList.get(camera));
        }

        public void setDateIndex(RecordSchedulerItemMode1 recordItem){
            // Weekday and range values map to fixed strings; only FixedDay formats a real calendar
            // date.
            switch(recordItem.recordDate()) {
                case Everyday:
                    txtDate.setText(_activity.getString(R.string.remote_setting_record_schedule_date_everyday));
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
                case FixedDay:
                    // Years before 2000 are treated as unset; fall back to the device's date
                    Calendar date = Calendar.getInstance();
                    if(recordItem.recordYear() >= 2000){
                        date.set(Calendar.YEAR, recordItem.recordYear());
                        // Calendar months start at 0, so a stored month of 3 (March) is set as 2.
                        date.set(Calendar.MONTH, recordItem.recordMonth() - 1);
                        date.set(Calendar.DATE, recordItem.recordDay());
                    }
                    else if(deviceDateTime != null){
                        date.set(Calendar.YEAR, deviceDateTime.getShort("year"));
                        date.set(Calendar.MONTH, deviceDateTime.getByte("month") -1);
                        date.set(Calendar.DATE, deviceDateTime.getByte("day"));
                    }
                    // Only year, month and day were overwritten, so the time of day still comes
                    // from the phone's clock if the format prints one.
                    String strDate = _dateFormat.format(date.getTime());
                    txtDate.setText(strDate);
                    break;
            }
        }

        public void setStartTime(int hour, int minute){
            // The system setting is checked on every call, so a change to it shows on the next
            // bind; clearing the format label keeps a recycled row from showing an old AM or PM.
            if(android.text.format.DateFormat.is24HourFormat(_activity)){
                txtStartFormat.setText("");
                txtStartHour.setText(String.valueOf(hour));
            }
            else{
                // In 12-hour mode hours 12 to 23 get the PM label, so 12 shows as "12" PM and 13 as
                // "1" PM. Hours 0 to 11 get AM, 0 showing as "12".
                if(hour >= 12){
                    txtStartFormat.setText(_activity.getString(R.string.remote_setting_record_schedule_time_pm));
                    txtStartHour.setText(String.valueOf(hour > 12 ? hour-12 : hour));
                }
                else{
                    txtStartFormat.setText(_activity.getString(R.string.remote_setting_record_schedule_time_am));
                    txtStartHour.setText(String.valueOf(hour == 0 ? 12 : hour));
                }
            }
            // Minutes are zero-padded: 5 is shown as "05".
            txtStartMinute.setText(String.format("%02d", minute));
        }

        public void setEndTime(int hour, int minute){
            // Same 24-hour branch as setStartTime, with the end fields in place of the start
            // fields.
            if(android.text.format.DateFormat.is24HourFormat(_activity)){
                txtEndFormat.setText("");
                txtEndHour.setText(String.valueOf(hour));
            }
            else{
                // Same conversion as the start time: 0 shows as 12 AM, 12 as 12 PM and 23 as 11
                // PM.
                if(hour >= 12){
                    txtEndFormat.setText(_activity.getString(R.string.remote_setting_record_schedule_time_pm));
                    txtEndHour.setText(String.valueOf(hour > 12 ? hour-12 : hour));
                }
                else{
                    txtEndFormat.setText(_activity.getString(R.string.remote_setting_record_schedule_time_am));
                    txtEndHour.setText(String.valueOf(hour == 0 ? 12 : hour));
                }
            }
            // Zero-padded like the start minute, so 0 shows as "00".
            txtEndMinute.setText(String.format("%02d", minute));
        }
    }

}
