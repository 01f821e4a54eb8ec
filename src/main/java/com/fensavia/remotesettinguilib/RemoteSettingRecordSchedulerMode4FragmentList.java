/*
 * Provides an editable weekly recording schedule for one of four channels, laid out as seven day
 * columns by twelve hour rows, with previous and next buttons switching between hours 0–11 and
 * 12–23. Choosing a channel tab loads that channel's [day][hour] array of
 * RecordSchedulerEventTypeMode4 values from the RemoteSetting into editChannelEvent, and
 * updateEventToTable paints the visible half of it onto the buttons. A click on a cell, a day
 * title or an hour label cycles values through Motion_Detected, Hand_Control and Scheduler, then
 * passes the whole array back for the selected channel. onAttach and setStreamingRx must run
 * before onCreateView, because it reads _activity and its tab listener reads _remoteSetting;
 * setFragmentLevel is also needed unless setTwoPages(true) was called.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.RemoteSetting.RecordSchedulerEventTypeMode4;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingRecordSchedulerMode4FragmentList extends RemoteSettingFragmentBase {

    private View baseView;
    /**
     * Index of the channel tab last loaded, 0 to 3; it lives on the fragment rather than the view,
     * so a recreated view reselects the same channel.
     */
    private int _channelSelect = 0;
    private RemoteSetting _remoteSetting;
    private StreamingRx _streamingRx;
    private FragmentActivity _activity;
    /**
     * When false, onCreateView calls _fragmentLevel.enterFragment(), so a FragmentLevel must have
     * been set first.
     */
    private boolean isTwoPages = false;
    private TabHost tabHost;
    private FragmentLevel _fragmentLevel;

    private ArrayList<String> channelTabStrList = new ArrayList<>();


    @Override
    public void LeaveFragment() {
        // No local state needs saving here, since every edit is already handed to the
        // RemoteSetting at the moment it is made.
        super.LeaveFragment();
    }

    private LinearLayout baseLayout;
    private LinearLayout schedulerLinearLayout;
    private LinearLayout titleLinearLayout;

    /**
     * One horizontal row per visible hour; the grid always holds twelve rows and only relabels
     * them when the page changes.
     */
    private LinearLayout[] timeZoneLinearLayout = new LinearLayout [12];

    private TextView titleMonday;
    private TextView titleTuesday;
    private TextView titleWednesday;
    private TextView titleThursday;
    private TextView titleFriday;
    private TextView titleSaturday;
    private TextView titleSunday;
    private TextView[] timeZoneTitle = new TextView [12];

    private ArrayList<TextView> titleDayViewList = new ArrayList<>();
    private ArrayList<TextView> timeZoneViewList = new ArrayList<>();
    /**
     * Indexed [day][visible row], not by hour of day; the hour is the row, plus 12 while the
     * second page is shown.
     */
    private ImageButton eventButton[][] = new ImageButton[7][12];
    /**
     * Holds the labels for hours 0 to 23; row i shows entry i on the first page and entry i + 12
     * on the second.
     */
    private String timeZoneTitleStr[] = new String[24];

    /**
     * Schedule of the selected channel as [day][hour]; it stays null until the tab listener loads
     * it, so the clicks and updateEventToTable depend on the tab selection made at the end of
     * onCreateView.
     */
    private RecordSchedulerEventTypeMode4 editChannelEvent[][];

    private ImageButton preTimeZoneButton;
    private ImageButton nextTimeZoneButton;
    /**
     * True while hours 0–11 are shown, false for 12–23; every row-to-hour shift in the listeners
     * depends on it.
     */
    private boolean firstTimeZone = true;

    /**
     * EVENT_TOTAL maps to null, so a cell holding that value shows no image.
     */
    private Map<RecordSchedulerEventTypeMode4,Drawable> EventTypeImageMap = new HashMap<>();
    /**
     * Reverse lookups from a button to its day and its visible row, filled when the buttons are
     * built in onCreateView.
     */
    private Map<ImageButton,Integer> tableToDay = new HashMap<>();
    private Map<ImageButton,Integer> tableToTimeZone = new HashMap<>();

    private View.OnClickListener preButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only acts when leaving the second page; exactly one of the two page buttons stays
            // visible, pointing to the other half of the day.
            if (!firstTimeZone) {
                firstTimeZone = true;
                nextTimeZoneButton.setVisibility(View.VISIBLE);
                preTimeZoneButton.setVisibility(View.INVISIBLE);
                updateEventToTable();
            }
        }
    };

    private View.OnClickListener nextButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (firstTimeZone) {
                firstTimeZone = false;
                nextTimeZoneButton.setVisibility(View.INVISIBLE);
                preTimeZoneButton.setVisibility(View.VISIBLE);
                updateEventToTable();
            }
        }
    };

    private View.OnClickListener eventButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every cell button is registered in both maps, so these lookups find an entry for any
            // view this listener is attached to.
            int Day = tableToDay.get(view);
            int TimeZone = tableToTimeZone.get(view);

            // Worked example: row 3 on the second page gives hour 15.
            if (!firstTimeZone)
                TimeZone = TimeZone + 12;

            // Cycle order is Motion_Detected, Hand_Control, Scheduler, then back; EVENT_TOTAL
            // joins the cycle at Motion_Detected.
            switch (editChannelEvent[Day][TimeZone]){
                case Motion_Detected:
                    editChannelEvent[Day][TimeZone] = RecordSchedulerEventTypeMode4.Hand_Control;
                    break;
                case Hand_Control:
                    editChannelEvent[Day][TimeZone] = RecordSchedulerEventTypeMode4.Scheduler;
                    break;
                case Scheduler:
                case EVENT_TOTAL:
                    editChannelEvent[Day][TimeZone] = RecordSchedulerEventTypeMode4.Motion_Detected;
                    break;
            }
            Log.d("M4","button[" + Day + "][<" + TimeZone + ">" + timeZoneTitle[tableToTimeZone.get(view)].getText() + "]");
            // The button is addressed by the unshifted row, because the buttons cover only the
            // twelve visible rows.
            eventButton[Day][tableToTimeZone.get(view)].setImageDrawable(EventTypeImageMap.get(editChannelEvent[Day][TimeZone]));

            // The full seven-day, 24-hour array is passed on each single-cell change, together
            // with the selected channel.
            _remoteSetting.setRecordSchedulerM4ByChannel(_channelSelect,editChannelEvent);
        }
    };

    private View.OnClickListener titleDayListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Position in titleDayViewList gives day 0 (Monday) to 6 (Sunday), the same order as
            // editChannelEvent's first index.
            int index = titleDayViewList.indexOf(view);
            if(index >= 0){
                for(int i = 0 ;i <12;i++){
                    int setTimeZone;
                    if(!firstTimeZone)
                        setTimeZone = i+12;
                    else
                        setTimeZone = i;

                    // Only the first visible hour of the day is cycled; the other eleven copy it.
                    // setTimeZone - i is always 0 or 12, the page's first hour, already updated at
                    // i == 0; for example, on the second page i = 5 gives hour 17 copied from hour
                    // 12.
                    if(i==0){
                        switch (editChannelEvent[index][setTimeZone]){
                            case Motion_Detected:
                                editChannelEvent[index][setTimeZone] = RecordSchedulerEventTypeMode4.Hand_Control;
                                break;
                            case Hand_Control:
                                editChannelEvent[index][setTimeZone] = RecordSchedulerEventTypeMode4.Scheduler;
                                break;
                            case Scheduler:
                            case EVENT_TOTAL:
                                editChannelEvent[index][setTimeZone] = RecordSchedulerEventTypeMode4.Motion_Detected;
                                break;
                        }
                    }else{
                        editChannelEvent[index][setTimeZone] = editChannelEvent[index][(setTimeZone-i)];
                    }
                    // Repaints visible row i for this day, using the value just stored.
                    eventButton[index][i].setImageDrawable(EventTypeImageMap.get(editChannelEvent[index][setTimeZone]));
                }

                _remoteSetting.setRecordSchedulerM4ByChannel(_channelSelect,editChannelEvent);
            }

        }
    };

    private View.OnClickListener timeZoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Index of the tapped hour label among the twelve visible rows.
            int index = timeZoneViewList.indexOf(view);
            if(index >= 0){
                int setTimeZone;
                if(!firstTimeZone)
                    setTimeZone = index+12;
                else
                    setTimeZone = index;

                for(int i = 0 ;i <7;i++){
                    // Monday (day 0) is cycled and days 1–6 take Monday's new value at the same
                    // hour; for example, row 2 on the first page sets hour 2 for all seven days.
                    if(i==0){
                        switch (editChannelEvent[i][setTimeZone]){
                            case Motion_Detected:
                                editChannelEvent[i][setTimeZone] = RecordSchedulerEventTypeMode4.Hand_Control;
                                break;
                            case Hand_Control:
                                editChannelEvent[i][setTimeZone] = RecordSchedulerEventTypeMode4.Scheduler;
                                break;
                            case Scheduler:
                            case EVENT_TOTAL:
                                editChannelEvent[i][setTimeZone] = RecordSchedulerEventTypeMode4.Motion_Detected;
                                break;
                        }
                    }else{
                        editChannelEvent[i][setTimeZone] = editChannelEvent[0][setTimeZone];
                    }
                    eventButton[i][index].setImageDrawable(EventTypeImageMap.get(editChannelEvent[i][setTimeZone]));
                }

                _remoteSetting.setRecordSchedulerM4ByChannel(_channelSelect,editChannelEvent);
            }

        }
    };

    public void setFragmentLevel(@NonNull FragmentLevel InFragmentLevel) {
        this._fragmentLevel = InFragmentLevel;
    }

    /**
     * Also takes the RemoteSetting object that tab changes read from and clicks write to; a null
     * argument leaves any earlier _remoteSetting in place.
     */
    public void setStreamingRx(StreamingRx InStreamingRx) {
        this._streamingRx = InStreamingRx;
        if (InStreamingRx != null)
            this._remoteSetting = InStreamingRx.getRemoteSettingObj();
    }

    public void setTwoPages(boolean InIsTwoPages) {
        this.isTwoPages = InIsTwoPages;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a FragmentActivity.
        this._activity = (FragmentActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        baseView = inflater.inflate(R.layout.remote_setting_record_scheduler_mode4, container, false);

        // The map is refilled on each view creation; put replaces earlier entries for the same
        // key.
        EventTypeImageMap.put(RecordSchedulerEventTypeMode4.Motion_Detected, _activity.getResources().getDrawable(R.drawable.recmotion));
        EventTypeImageMap.put(RecordSchedulerEventTypeMode4.Hand_Control, _activity.getResources().getDrawable(R.drawable.rechand));
        EventTypeImageMap.put(RecordSchedulerEventTypeMode4.Scheduler, _activity.getResources().getDrawable(R.drawable.recschd));
        EventTypeImageMap.put(RecordSchedulerEventTypeMode4.EVENT_TOTAL, null);

        // The view can be created more than once for one fragment, so the tab strings are added
        // only the first time.
        if(channelTabStrList.isEmpty()) {
            channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_0));
            channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_1));
            channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_2));
            channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_3));
        }

        preTimeZoneButton = baseView.findViewById(R.id.RecordSchedulerPreTomeZone);
        nextTimeZoneButton = baseView.findViewById(R.id.RecordSchedulerNextTomeZone);

        preTimeZoneButton.setOnClickListener(preButtonListener);
        nextTimeZoneButton.setOnClickListener(nextButtonListener);

        // Restores page-button visibility for the current page, though the tab selection at the
        // end of this method resets the grid to the first page.
        if (firstTimeZone)
            preTimeZoneButton.setVisibility(View.INVISIBLE);
        else
            nextTimeZoneButton.setVisibility(View.INVISIBLE);


        tabHost = (TabHost) baseView.findViewById(R.id.tabhost);
        tabHost.setup();

        // Each tab's tag and label are the same string, which the listener uses to find the index
        // in channelTabStrList; all four tabs share infoFrame, so switching tabs only swaps the
        // data shown.
        tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_0))
                .setIndicator(_activity.getString(R.string.remote_setting_channel_0), null)
                .setContent(R.id.infoFrame));
        tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_1))
                .setIndicator(_activity.getString(R.string.remote_setting_channel_1), null)
                .setContent(R.id.infoFrame));
        tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_2))
                .setIndicator(_activity.getString(R.string.remote_setting_channel_2), null)
                .setContent(R.id.infoFrame));
        tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_3))
                .setIndicator(_activity.getString(R.string.remote_setting_channel_3), null)
                .setContent(R.id.infoFrame));

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                int tab = 0;
                // Linear search for the entry ending with the tag; since tags equal the strings,
                // the channel_2 tab stops at 2.
                for (tab = 0; tab < channelTabStrList.size() && !channelTabStrList.get(tab).endsWith(tabId);tab++);

                //load the schedule of the chosen channel
                switch (tab) {
                    case 0:
                        editChannelEvent = _remoteSetting.getRecordSchedulerM4ByChannel(0);
                        break;
                    case 1:
                        editChannelEvent = _remoteSetting.getRecordSchedulerM4ByChannel(1);
                        break;
                    case 2:
                        editChannelEvent = _remoteSetting.getRecordSchedulerM4ByChannel(2);
                        break;
                    case 3:
                        editChannelEvent = _remoteSetting.getRecordSchedulerM4ByChannel(3);
                        break;
                }

                // Remembered so later clicks write to this channel and a recreated view reopens
                // it.
                _channelSelect = tab;

                //Go back to the first timezone page
                firstTimeZone = true;
                // Each channel starts on the first page, hours 0–11.
                nextTimeZoneButton.setVisibility(View.VISIBLE);
                preTimeZoneButton.setVisibility(View.INVISIBLE);
                updateEventToTable();



            }

        });


        LinearLayout.LayoutParams rowPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 gives every cell an equal share; the header has a blank image plus seven titles
        // and each grid row an hour label plus seven buttons, so the eight columns line up.
        LinearLayout.LayoutParams columnPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        baseLayout = baseView.findViewById(R.id.RecordSchedulerMode4Layout);
        LinearLayout baseLinearLayout = baseView.findViewById(R.id.RecordSchedulerMode4LinearLayout);



        schedulerLinearLayout = new LinearLayout(baseView.getContext());
        titleLinearLayout = new LinearLayout(baseView.getContext());

        // Blank image sits above the hour-label column.
        titleLinearLayout.addView(generateTitileImageView(R.drawable.space));
        titleLinearLayout.addView(titleMonday =
                generateTitileTextView(_activity.getString(R.string.remote_setting_record_schedule_date_mon)));
        titleLinearLayout.addView(titleTuesday =
                generateTitileTextView(_activity.getString(R.string.remote_setting_record_schedule_date_tue)));
        titleLinearLayout.addView(titleWednesday =
                generateTitileTextView(_activity.getString(R.string.remote_setting_record_schedule_date_wed)));
        titleLinearLayout.addView(titleThursday =
                generateTitileTextView(_activity.getString(R.string.remote_setting_record_schedule_date_thr)));
        titleLinearLayout.addView(titleFriday =
                generateTitileTextView(_activity.getString(R.string.remote_setting_record_schedule_date_fri)));
        titleLinearLayout.addView(titleSaturday =
                generateTitileTextView(_activity.getString(R.string.remote_setting_record_schedule_date_sat)));
        titleLinearLayout.addView(titleSunday =
                generateTitileTextView(_activity.getString(R.string.remote_setting_record_schedule_date_sun)));

        titleLinearLayout.setLayoutParams(rowPara);
        schedulerLinearLayout.setLayoutParams(rowPara);
        titleLinearLayout.setGravity(Gravity.CENTER);


        titleMonday.setOnClickListener(titleDayListener);
        titleTuesday.setOnClickListener(titleDayListener);
        titleWednesday.setOnClickListener(titleDayListener);
        titleThursday.setOnClickListener(titleDayListener);
        titleFriday.setOnClickListener(titleDayListener);
        titleSaturday.setOnClickListener(titleDayListener);
        titleSunday.setOnClickListener(titleDayListener);

        // Cleared because a recreated view builds new title views, and indexOf in
        // titleDayViewListener must find only the current ones.
        titleDayViewList.clear();
        titleDayViewList.add(titleMonday);
        titleDayViewList.add(titleTuesday);
        titleDayViewList.add(titleWednesday);
        titleDayViewList.add(titleThursday);
        titleDayViewList.add(titleFriday);
        titleDayViewList.add(titleSaturday);
        titleDayViewList.add(titleSunday);

        // Example: i = 7 gives "07:00", i = 13 gives "13:00".
        for (int i = 0; i < 24; i++) {
            timeZoneTitleStr[i] = new String();
            timeZoneTitleStr[i] = String.format("%02d:00", i);
        }

        // Cleared for the same reason as titleDayViewList, so timeZoneListener's indexOf maps to
        // current labels only.
        timeZoneViewList.clear();
        for (int i = 0; i < 12; i++) {
            timeZoneLinearLayout[i] = new LinearLayout(baseView.getContext());
            timeZoneTitle[i] = new TextView(baseView.getContext());

            timeZoneTitle[i].setGravity(Gravity.CENTER);
            timeZoneTitle[i].setLayoutParams(columnPara);
            timeZoneLinearLayout[i].setLayoutParams(rowPara);
            timeZoneLinearLayout[i].setGravity(Gravity.CENTER);

            timeZoneTitle[i].setOnClickListener(timeZoneListener);

            timeZoneViewList.add(timeZoneTitle[i]);
        }

        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 12; j++) {
                eventButton[i][j] = new ImageButton(baseView.getContext());

                // Placeholder image until the tab listener loads the schedule and repaints the
                // grid.
                eventButton[i][j].setImageDrawable(_activity.getResources().getDrawable(R.drawable.recmotion));
                eventButton[i][j].setLayoutParams(columnPara);

                eventButton[i][j].setOnClickListener(eventButtonListener);

                tableToDay.put(eventButton[i][j], i);
                tableToTimeZone.put(eventButton[i][j], j);
            }
        }


        schedulerLinearLayout.setOrientation(LinearLayout.VERTICAL);
        titleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < 12; i++) {
            timeZoneLinearLayout[i].setOrientation(LinearLayout.HORIZONTAL);
        }

        for (int i = 0; i < 12; i++) {
            timeZoneTitle[i].setText(timeZoneTitleStr[i]);

            timeZoneLinearLayout[i].addView(timeZoneTitle[i]);

            for (int j = 0; j < 7; j++) {
                // Buttons are stored day-first, so row i takes eventButton[0][i] to
                // eventButton[6][i], one per day column.
                timeZoneLinearLayout[i].addView(eventButton[j][i]);
            }
        }


        // The header row goes into baseLinearLayout while the grid goes into baseLayout, two
        // separate containers.
        baseLinearLayout.addView(titleLinearLayout);

        for (int i = 0; i < 12; i++) {
            schedulerLinearLayout.addView(timeZoneLinearLayout[i]);
        }

        baseLayout.addView(schedulerLinearLayout);



        // Switch to another tab and back so the tab change listener loads the selected channel
        int channel = _channelSelect;
        // A TabHost only reports a change when the current tab actually changes; channel 3 has no
        // next tab, so tab 2 is the neighbour. Example: _channelSelect 0 switches to 1 then back
        // to 0, and the last load is channel 0.
        if (_channelSelect == 3) {
            tabHost.setCurrentTab(_channelSelect-1);
            tabHost.setCurrentTab(channel);
        } else {
            tabHost.setCurrentTab(_channelSelect+1);
            tabHost.setCurrentTab(channel);
        }


        // In two-page mode the fragment level is not entered from here.
        if (!isTwoPages)
            _fragmentLevel.enterFragment();

        return baseView;

    }

    /**
     * Builds a header cell with its own equal-weight column parameters and centred text.
     */
    private TextView generateTitileTextView(String tableTitle) {
        TextView tv = new TextView(baseView.getContext());
        LinearLayout.LayoutParams columnPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        tv.setText(tableTitle);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(columnPara);

        return tv;
    }

    /**
     * Image counterpart of generateTitileTextView, used for the blank corner cell.
     */
    private ImageView generateTitileImageView(int id) {
        ImageView iv = new ImageView(baseView.getContext());
        LinearLayout.LayoutParams columnPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        iv.setImageDrawable(_activity.getResources().getDrawable(id));
        iv.setLayoutParams(columnPara);

        return iv;
    }

    /**
     * Repaints labels and buttons for the current page; for example, on the second page button
     * [2][4] shows editChannelEvent[2][16].
     */
    private void updateEventToTable() {
        if (firstTimeZone) {
            for (int i = 0; i < 12; i++) {
                timeZoneTitle[i].setText(timeZoneTitleStr[i]);
            }
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 12; j++) {
                    eventButton[i][j].setImageDrawable(EventTypeImageMap.get(editChannelEvent[i][j]));
                }
            }
        } else {
            for (int i = 0; i < 12; i++) {
                timeZoneTitle[i].setText(timeZoneTitleStr[i + 12]);
            }
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 12; j++) {
                    eventButton[i][j].setImageDrawable(EventTypeImageMap.get(editChannelEvent[i][j + 12]));
                }
            }
        }
    }
}
