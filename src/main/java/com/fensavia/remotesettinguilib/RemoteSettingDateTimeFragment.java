/*
 * Shows a date picker and a time picker, fills them from the current calendar and limits the date
 * to the range set by the max and min calendars. When the button is pressed, it packs the picked
 * values into a Bundle, sends them through the injected Handler as a device date-time message, and
 * passes a formatted string to the menu fragment. The handler and all three calendars must be set
 * before the view is created. The menu fragment is needed when the button is pressed, and the
 * level tracker when the fragment is not in two-page mode.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingDateTimeFragment extends RemoteSettingFragmentBase {
    private FragmentActivity _activity;
    private StreamingRx _streamingRx;
    private View baseView;
    private FragmentLevel _fragmentLevel;
    private Handler handler; 
    Calendar currentCalendar;
    Calendar maxCalendar;
    Calendar minCalendar;
    DatePicker dateInfo;
    TimePicker timeInfo;
    Button dateTimeUpdate;
    private boolean isTwoPages = false;
    private RemoteSettingMenuFragment menuFragment = null;

    public void setFragmentLevel(FragmentLevel level) {
        _fragmentLevel = level;
    }

    public void setStreamingRx(StreamingRx streamingRx) {
        _streamingRx = streamingRx;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    
    public void setTwoPages(boolean isTwo) {
        isTwoPages = isTwo;
    }
    
    public void setMenuFragment(RemoteSettingMenuFragment fragment) {
        menuFragment = fragment;
    }

    public void setCurrentDate(Calendar currentD) {
        currentCalendar = currentD;
    }
    
    public void setMaxDate(Calendar maxD) {
        maxCalendar = maxD;
    }
    
    public void setMinDate(Calendar minD) {
        minCalendar = minD;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity or this cast throws; the stored activity later
        // supplies the 24-hour setting.
        _activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        baseView = inflater.inflate(R.layout.remote_setting_date_time, container, false);
        dateTimeUpdate = (Button) baseView.findViewById(R.id.Date_Time_Update);

        dateInfo = (DatePicker) baseView.findViewById(R.id.Date_Time_datePicker);
        timeInfo = (TimePicker) baseView.findViewById(R.id.Date_Time_timePicker);
        dateInfo.setCalendarViewShown(false); // Hide calendarview

        // set hour format
        timeInfo.setIs24HourView(android.text.format.DateFormat.is24HourFormat(_activity) );
        // Calendar.MONTH and DatePicker both count months from zero, so the month is passed
        // through unchanged.
        dateInfo.updateDate(currentCalendar.get(Calendar.YEAR),currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));
        timeInfo.setCurrentHour(currentCalendar.get(Calendar.HOUR_OF_DAY));
        timeInfo.setCurrentMinute(currentCalendar.get(Calendar.MINUTE));

        dateTimeUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // Year is narrowed to a short and the other fields to bytes; hour 0-23, minute
                // 0-59 and day up to 31 all fit a byte.
                bundle.putShort("year", (short)dateInfo.getYear());
                // Month is shifted to 1-based for the receiver, so picker index 2 is sent as 3.
                bundle.putByte("month", (byte)(dateInfo.getMonth()+1));
                bundle.putByte("day", (byte)dateInfo.getDayOfMonth());
                bundle.putByte("hour", (byte)timeInfo.getCurrentHour().intValue());
                bundle.putByte("minute", (byte)timeInfo.getCurrentMinute().intValue());

                // The message's what field is the enum ordinal, so the receiving handler must
                // match on ordinal().
                Message message = handler.obtainMessage(MessageType.SetDeviceDateTime.ordinal());
                message.setData(bundle);
                message.sendToTarget();
                
                //update menu date time sub info
                String dateTimeInfo = String.format("%04d/%02d/%02d %02d:%02d", dateInfo.getYear(), (dateInfo.getMonth()+1), dateInfo.getDayOfMonth(), timeInfo.getCurrentHour(), timeInfo.getCurrentMinute());
                menuFragment.updateDatTimeSubInfo(dateTimeInfo);
            }
        });
        
        // Restricts selection to the min-max span; it dereferences both calendars, so they must be
        // set before the view is created.
        dateInfo.setMaxDate(maxCalendar.getTimeInMillis());
        dateInfo.setMinDate(minCalendar.getTimeInMillis());
        // Only in single-page mode does the fragment report entry to the level tracker; in the
        // two-page layout it skips this.
        if(isTwoPages == false)
            _fragmentLevel.enterFragment();

        return baseView;
    }
}
