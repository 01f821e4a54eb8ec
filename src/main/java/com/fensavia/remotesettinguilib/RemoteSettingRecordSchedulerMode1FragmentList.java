/*
 * Fragment that shows and edits a device's list of mode-1 record schedules. onCreateView turns the
 * device date-time bundle into a base Calendar, copies the enabled entries that are not yet over
 * from the RemoteSetting object into schedulerListMode1, fills the display string lists and the
 * two-way maps between enum values and their strings, and binds the adapter. A tap on a row opens
 * an edit dialog, a long press opens a delete prompt, and the new button opens an add dialog. Each
 * dialog shows choices as text and reads them back through the reverse maps. Each accepted change
 * is checked with check_schedule, redrawn by resetting the adapter, and written back in full
 * through setRecordSchedulerM1. setStreamingRx, setDeviceDateTime, setHandler and, unless two-page
 * mode is on, setFragmentLevel must be called before the view is created.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import tw.com.fensavia.streaminglib.RecordSchedulerItemMode1;
import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingRecordSchedulerMode1FragmentList extends RemoteSettingFragmentBase {
    private FragmentActivity _activity;
    private Handler handler;
    private FragmentLevel _fragmentLevel;
    private StreamingRx _streamingRx;
    private RemoteSetting _remoteSetting;
    private boolean isTwoPages = false;
    private ListView schedulerListView;
    private Button newScheduleButton;
    private Dialog settingDialog;
    private Dialog deleteDialog;
    /**
     * Position in this list is the camera number stored in an item. Position 0 holds the
     * all-channel string and 1 to 4 hold the channel strings, so setCamera(0) shows the
     * all-channel choice.
     */
    private ArrayList <String> channelSelectStrList = new ArrayList<String>();
    /**
     * Rows shown by the adapter. Each time the list changes, the whole list is passed to
     * setRecordSchedulerM1, so entries that loadSchedulerList filtered out are not part of what is
     * written back.
     */
    private ArrayList <RecordSchedulerItemMode1> schedulerListMode1 = new ArrayList<RecordSchedulerItemMode1>();
    private RemoteSettingRecordSchedulerMode1Adapter schedulerMode1Adapter;
    /**
     * Forward maps (enum to text) fill the dialog. The reverse maps below (text to enum) read the
     * dialog back, so both directions must be filled from the same string resources.
     */
    private HashMap<RemoteSetting.RecordSchedulerEnableMode1, String> modeStrMode1Map = new HashMap<RemoteSetting.RecordSchedulerEnableMode1, String>();
    private HashMap<RemoteSetting.RecordSchedulerDateMode1, String> dateStrMode1Map = new HashMap<RemoteSetting.RecordSchedulerDateMode1, String>();
    private HashMap<String, RemoteSetting.RecordSchedulerEnableMode1> modeEnumMode1Map = new HashMap<String, RemoteSetting.RecordSchedulerEnableMode1>();
    /**
     * Besides the weekday strings, each of the 14 fixed date strings maps to FixedDay, which is
     * how a chosen calendar date is recognised when the dialog is read.
     */
    private HashMap<String, RemoteSetting.RecordSchedulerDateMode1> dateEnumMode1Map = new HashMap<String, RemoteSetting.RecordSchedulerDateMode1>();
    private ArrayList <String> modeStrStrList = new ArrayList<String>();
    private ArrayList <String> dateStrStrList = new ArrayList<String>();
    private ArrayList <String> fixedDayStrList = new ArrayList<String>();
    /**
     * Number of consecutive days offered as fixed dates, counting the device's current day as the
     * first. For example, with base day D the choices run from D to D+13.
     */
    private final int FixedDayLenght = 14;
    private View baseView;
    private Bundle deviceDateTime = null;
    private Calendar schedulerBaseDate = null; //Device datetime when in scheduler screen(convert to Calendar) , for not over schedule can check and delete.
    /**
     * Shared by the fixed-date strings, the adapter and the parse in getSettingMode1FromDialog. A
     * date string must format and parse the same way, or the reverse lookup and parse fail.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");

    public RemoteSettingRecordSchedulerMode1FragmentList() {
    }

    public void setFragmentLevel(FragmentLevel fragmentLevel) {
        _fragmentLevel = fragmentLevel;
    }

    /**
     * A null argument leaves _remoteSetting unchanged. loadSchedulerList and every accepted change
     * dereference it, so a non-null StreamingRx must be set before the view is created.
     */
    public void setStreamingRx(StreamingRx streamingRx) {
        _streamingRx = streamingRx;
        if(_streamingRx!=null) {
            _remoteSetting = _streamingRx.getRemoteSettingObj();
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    public void setTwoPages(boolean on) {this.isTwoPages = on;}
    public void setDeviceDateTime(Bundle bundle) {this.deviceDateTime = bundle;}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity, or this cast throws ClassCastException.
        _activity = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // deviceDateTime must already be set. It is read without a null check right below and
        // again in setMode1DialogViewInfo.
        baseView = inflater.inflate(R.layout.remote_setting_record_scheduler_mode_1, container, false);
        newScheduleButton = (Button) baseView.findViewById(R.id.remote_setting_record_scheduler_mode1_new_button);
        newScheduleButton.setOnClickListener(newSchedulerButtonListener);

        Calendar calendar = Calendar.getInstance();

        // Convert Device time to Calendar type
        calendar.set(deviceDateTime.getShort("year"),
                deviceDateTime.getByte("month"),
                deviceDateTime.getByte("day"),
                deviceDateTime.getByte("hour"),
                deviceDateTime.getByte("minute"),
                deviceDateTime.getByte("second"));

        //convert device datetime to Calendar type for datetime can be add/subtract...
        calendar.set(Calendar.YEAR, deviceDateTime.getShort("year"));
        // The bundle holds a 1-based month while Calendar.MONTH is 0-based. For example, byte 3
        // becomes 2, which Calendar reads as March.
        calendar.set(Calendar.MONTH, deviceDateTime.getByte("month")-1);
        calendar.set(Calendar.DATE, deviceDateTime.getByte("day"));
        calendar.set(Calendar.HOUR_OF_DAY, deviceDateTime.getByte("hour"));
        calendar.set(Calendar.MINUTE, deviceDateTime.getByte("minute"));
        calendar.set(Calendar.SECOND, deviceDateTime.getByte("second"));


        // A clone is needed because the loop below advances calendar one day at a time. Without
        // it, the base date would end up 14 days ahead.
        schedulerBaseDate = (Calendar)calendar.clone();

        // This must run after schedulerBaseDate is set, since every stored item is given that base
        // date while being loaded.
        loadSchedulerList();

        // Filled only once per fragment instance, so the list survives when the view is recreated
        // and does not grow on each onCreateView.
        if(channelSelectStrList.isEmpty()) {
            channelSelectStrList.add(_activity.getString(R.string.remote_setting_record_schedule_all_channel));
            channelSelectStrList.add(_activity.getString(R.string.remote_setting_channel_0));
            channelSelectStrList.add(_activity.getString(R.string.remote_setting_channel_1));
            channelSelectStrList.add(_activity.getString(R.string.remote_setting_channel_2));
            channelSelectStrList.add(_activity.getString(R.string.remote_setting_channel_3));
        }

        schedulerListView = (ListView)baseView.findViewById(R.id.RecordSchedulerListView);

        // The adapter is given the list object itself, so adds, removals and in-place edits to
        // schedulerListMode1 show once setAdapter is called again.
        schedulerMode1Adapter = new RemoteSettingRecordSchedulerMode1Adapter(_activity.getBaseContext(),schedulerListMode1,_activity);

        modeStrMode1Map.put(RemoteSetting.RecordSchedulerEnableMode1.Disable,_activity.getString(R.string.remote_setting_record_schedule_mode1_disable));
        modeStrMode1Map.put(RemoteSetting.RecordSchedulerEnableMode1.Enable,_activity.getString(R.string.remote_setting_record_schedule_mode1_enable));
        modeEnumMode1Map.put(_activity.getString(R.string.remote_setting_record_schedule_mode1_disable),RemoteSetting.RecordSchedulerEnableMode1.Disable);
        modeEnumMode1Map.put(_activity.getString(R.string.remote_setting_record_schedule_mode1_enable),RemoteSetting.RecordSchedulerEnableMode1.Enable);

        if(modeStrStrList.isEmpty()){
            modeStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_mode1_disable));
            modeStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_mode1_enable));
        }

        // Cleared because onCreateView can run again on the same instance, and the dates must
        // restart from the current device date.
        fixedDayStrList.clear();
        for(int i=0; i<FixedDayLenght; i++) {
            // Calendar.add rolls over month and year ends. For example, the 31st of a 31-day month
            // is followed by the 1st of the next month.
            String strDate = df.format(calendar.getTime());
            fixedDayStrList.add(strDate);
            calendar.add(Calendar.DATE,1);
        }

        for(int i=0; i<FixedDayLenght; i++) {
            dateEnumMode1Map.put(fixedDayStrList.get(i),RemoteSetting.RecordSchedulerDateMode1.FixedDay);
        }

        dateStrMode1Map.put(RemoteSetting.RecordSchedulerDateMode1.Mon_Fri,_activity.getString(R.string.remote_setting_record_schedule_date_mon_fri));
        dateStrMode1Map.put(RemoteSetting.RecordSchedulerDateMode1.Mon_Sat,_activity.getString(R.string.remote_setting_record_schedule_date_mon_sat));
        dateStrMode1Map.put(RemoteSetting.RecordSchedulerDateMode1.Sat_Sun,_activity.getString(R.string.remote_setting_record_schedule_date_sat_sun));
        dateStrMode1Map.put(RemoteSetting.RecordSchedulerDateMode1.Sun,_activity.getString(R.string.remote_setting_record_schedule_date_sun));
        dateStrMode1Map.put(RemoteSetting.RecordSchedulerDateMode1.Mun,_activity.getString(R.string.remote_setting_record_schedule_date_mon));
        dateStrMode1Map.put(RemoteSetting.RecordSchedulerDateMode1.Tue,_activity.getString(R.string.remote_setting_record_schedule_date_tue));
        dateStrMode1Map.put(RemoteSetting.RecordSchedulerDateMode1.Wed,_activity.getString(R.string.remote_setting_record_schedule_date_wed));
        dateStrMode1Map.put(RemoteSetting.RecordSchedulerDateMode1.Thr,_activity.getString(R.string.remote_setting_record_schedule_date_thr));
        dateStrMode1Map.put(RemoteSetting.RecordSchedulerDateMode1.Fri,_activity.getString(R.string.remote_setting_record_schedule_date_fri));
        dateStrMode1Map.put(RemoteSetting.RecordSchedulerDateMode1.Sat,_activity.getString(R.string.remote_setting_record_schedule_date_sat));
        dateStrMode1Map.put(RemoteSetting.RecordSchedulerDateMode1.Everyday,_activity.getString(R.string.remote_setting_record_schedule_date_everyday));

        dateEnumMode1Map.put(_activity.getString(R.string.remote_setting_record_schedule_date_mon_fri),RemoteSetting.RecordSchedulerDateMode1.Mon_Fri);
        dateEnumMode1Map.put(_activity.getString(R.string.remote_setting_record_schedule_date_mon_sat),RemoteSetting.RecordSchedulerDateMode1.Mon_Sat);
        dateEnumMode1Map.put(_activity.getString(R.string.remote_setting_record_schedule_date_sat_sun),RemoteSetting.RecordSchedulerDateMode1.Sat_Sun);
        dateEnumMode1Map.put(_activity.getString(R.string.remote_setting_record_schedule_date_sun),RemoteSetting.RecordSchedulerDateMode1.Sun);
        dateEnumMode1Map.put(_activity.getString(R.string.remote_setting_record_schedule_date_mon),RemoteSetting.RecordSchedulerDateMode1.Mun);
        dateEnumMode1Map.put(_activity.getString(R.string.remote_setting_record_schedule_date_tue),RemoteSetting.RecordSchedulerDateMode1.Tue);
        dateEnumMode1Map.put(_activity.getString(R.string.remote_setting_record_schedule_date_wed),RemoteSetting.RecordSchedulerDateMode1.Wed);
        dateEnumMode1Map.put(_activity.getString(R.string.remote_setting_record_schedule_date_thr),RemoteSetting.RecordSchedulerDateMode1.Thr);
        dateEnumMode1Map.put(_activity.getString(R.string.remote_setting_record_schedule_date_fri),RemoteSetting.RecordSchedulerDateMode1.Fri);
        dateEnumMode1Map.put(_activity.getString(R.string.remote_setting_record_schedule_date_sat),RemoteSetting.RecordSchedulerDateMode1.Sat);
        dateEnumMode1Map.put(_activity.getString(R.string.remote_setting_record_schedule_date_everyday),RemoteSetting.RecordSchedulerDateMode1.Everyday);

        // List order matters, because the list dialog returns a position into this list. The 14
        // fixed dates come first, then the weekday choices. The list is built anew on every
        // onCreateView, so its fixed dates follow the device date.
        dateStrStrList.clear();
        if(dateStrStrList.isEmpty()) {
            for(int i=0; i<FixedDayLenght; i++) {
                dateStrStrList.add(fixedDayStrList.get(i));
            }

            dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_mon_fri));
            dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_mon_sat));
            dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_sat_sun));
            dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_sun));
            dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_mon));
            dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_tue));
            dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_wed));
            dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_thr));
            dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_fri));
            dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_sat));
            dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_everyday));
        }

        // The adapter needs the same lists and date format to turn an item's enum and camera
        // values into row text.
        schedulerMode1Adapter.setDateStrList(dateStrStrList);
        schedulerMode1Adapter.setCameraStrList(channelSelectStrList);
        schedulerMode1Adapter.setDateFormat(df);
        schedulerMode1Adapter.setDeviceDateTime(deviceDateTime);
        schedulerListView.setAdapter(schedulerMode1Adapter);

        schedulerListView.setOnItemClickListener(schedulerItemListener);
        schedulerListView.setOnItemLongClickListener(schedulerItemLongListener);

        // In two-page mode the fragment level is not told about entering, and _fragmentLevel may
        // then be left unset.
        if(!isTwoPages) {
            _fragmentLevel.enterFragment();
        }

        return baseView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only settingDialog is closed here. deleteDialog is closed in onDestroyView.
        closeDialog(settingDialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeDialog(deleteDialog);
    }

    View.OnClickListener newSchedulerButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Adding is capped at 6 listed entries. At 6 the tap does nothing and shows no
            // message.
            if(schedulerListMode1.size()<6) {

                // Defaults for a new entry are enabled, camera 0 (all channels), the base date as
                // a fixed day, and 00:00 to 00:00. Because start equals end, pressing OK without
                // changing a time gives the equal-time toast.
                RecordSchedulerItemMode1 inputSetting = new RecordSchedulerItemMode1();
                inputSetting.setBaseDate(schedulerBaseDate);
                inputSetting.setRecordEnableModeMode1(RemoteSetting.RecordSchedulerEnableMode1.Enable);
                inputSetting.setCamera(0);
                inputSetting.setDate(RemoteSetting.RecordSchedulerDateMode1.FixedDay);
                inputSetting.setYear(schedulerBaseDate.get(Calendar.YEAR));
                inputSetting.setMonth(schedulerBaseDate.get(Calendar.MONTH)+1);
                inputSetting.setDay(schedulerBaseDate.get(Calendar.DAY_OF_MONTH));
                inputSetting.setStartTime(0, 0);
                inputSetting.setEndTime(0, 0);

                settingDialog = genDialog(_activity.getString(R.string.remote_setting_record_schedule), _activity.getLayoutInflater().inflate(R.layout.remote_setting_record_scheduler_setting, null), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is read back into a fresh item, so inputSetting only seeds
                        // the view and is never stored.
                        RecordSchedulerItemMode1 newSetting = getSettingMode1FromDialog(settingDialog);
                        newSetting.setBaseDate(schedulerBaseDate);
                        newSetting.CountIndex();

                        // -1 is passed here, where the modify path passes the index of the edited
                        // entry.
                        check_schedule check_n = new check_schedule(schedulerListMode1, newSetting, -1, schedulerBaseDate);

                        // Checks run in order: equal start and end, then duplicate, then overlap.
                        // Only the first failure shows a toast, sent through the handler as a
                        // ShowToast message. The AlertDialog button has already dismissed the
                        // dialog, so rejected input is lost.
                        if(newSetting.recordStartHour() == newSetting.recordEndHour() && newSetting.recordStartMinute() == newSetting.recordEndMinute()){
                            handler.obtainMessage(tw.com.fensavia.streaminglib.MessageType.ShowToast.ordinal(), _activity.getString(R.string.remote_setting_record_schedule_end_time_start_time_euqal)).sendToTarget();
                        }
                        else if (check_n.isExist()) {
                            handler.obtainMessage(tw.com.fensavia.streaminglib.MessageType.ShowToast.ordinal(), _activity.getString(R.string.remote_setting_record_schedule_time_duplicate)).sendToTarget();
                        }
                        else if(check_n.isOverlap()) {
                            handler.obtainMessage(tw.com.fensavia.streaminglib.MessageType.ShowToast.ordinal(), _activity.getString(R.string.remote_setting_record_schedule_overlap)).sendToTarget();
                        }
                        else {
                            schedulerListMode1.add(newSetting);
                            // Setting the same adapter again makes the list view rebuild its rows
                            // from the changed list.
                            schedulerListView.setAdapter(schedulerMode1Adapter);
                            _remoteSetting.setRecordSchedulerM1(schedulerListMode1);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                // Shown before it is filled, because an AlertDialog installs its custom view only
                // when it is created during show(). Before that, findViewById in
                // setMode1DialogViewInfo would find nothing.
                settingDialog.show();
                setMode1DialogViewInfo(settingDialog, inputSetting);
            }
        }
    };

    AdapterView.OnItemLongClickListener schedulerItemLongListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean  onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id, not the position, is used as the index into schedulerListMode1, so the
            // adapter's ids must match list indexes.
            int index = (int)id;
            schedulerItemDelete(index);
            return true;
        }
    };

    AdapterView.OnItemClickListener schedulerItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // As with long press, the row id is taken as the list index.
            int index = (int)id;
            schedulerItemModify(index);
        }
    };

    /**
     * index is captured by the OK listener and removed only when the user confirms.
     */
    private void schedulerItemDelete(final int index) {
        deleteDialog = genDialog(_activity.getString(R.string.remote_setting_record_schedule), null, _activity.getString(R.string.remote_setting_record_schedule_delete_check), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // remove(int) removes by position. index must still be in range when OK is
                // pressed.
                schedulerListMode1.remove(index);
                schedulerListView.setAdapter(schedulerMode1Adapter);
                _remoteSetting.setRecordSchedulerM1(schedulerListMode1);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        deleteDialog.show();
    }

    /**
     * The listed item is copied into inputSetting, so the dialog is seeded without touching the
     * stored entry until the edit passes every check.
     */
    private void schedulerItemModify(final int index) {
        RecordSchedulerItemMode1 inputSetting = new RecordSchedulerItemMode1();
        // Read through the adapter here, but the OK handler uses schedulerListMode1.get(index).
        // Both must point to the same entry.
        RecordSchedulerItemMode1 itemMode1 = (RecordSchedulerItemMode1)schedulerMode1Adapter.getItem(index);

        inputSetting.setRecordEnableModeMode1(itemMode1.recordEnableModeMode1());
        inputSetting.setCamera(itemMode1.recordCamera());
        inputSetting.setDate(itemMode1.recordDate());
        inputSetting.setYear(itemMode1.recordYear());
        inputSetting.setMonth(itemMode1.recordMonth());
        inputSetting.setDay(itemMode1.recordDay());
        inputSetting.setStartTime(itemMode1.recordStartHour(), itemMode1.recordStartMinute());
        inputSetting.setEndTime(itemMode1.recordEndHour(), itemMode1.recordEndMinute());
        inputSetting.setBaseDate(schedulerBaseDate);
        inputSetting.CountIndex();

        settingDialog = genDialog(_activity.getString(R.string.remote_setting_record_schedule), _activity.getLayoutInflater().inflate(R.layout.remote_setting_record_scheduler_setting, null), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RecordSchedulerItemMode1 setting = getSettingMode1FromDialog(settingDialog);
                RecordSchedulerItemMode1 modifyItem = schedulerListMode1.get(index);
                setting.setBaseDate(schedulerBaseDate);
                setting.CountIndex();

                check_schedule check_m = new check_schedule(schedulerListMode1, setting, index, schedulerBaseDate);

                if(setting.recordStartHour() == setting.recordEndHour() && setting.recordStartMinute() == setting.recordEndMinute()){
                    handler.obtainMessage(tw.com.fensavia.streaminglib.MessageType.ShowToast.ordinal(), _activity.getString(R.string.remote_setting_record_schedule_end_time_start_time_euqal)).sendToTarget();
                }
                else if (check_m.isExist()) {
                    handler.obtainMessage(tw.com.fensavia.streaminglib.MessageType.ShowToast.ordinal(), _activity.getString(R.string.remote_setting_record_schedule_time_duplicate)).sendToTarget();
                }
                else if(check_m.isOverlap()) {
                    handler.obtainMessage(tw.com.fensavia.streaminglib.MessageType.ShowToast.ordinal(),_activity.getString(R.string.remote_setting_record_schedule_overlap)).sendToTarget();
                }
                else {
                    // The existing object is updated field by field rather than replaced, so the
                    // list keeps the same entry at the same index.
                    modifyItem.setRecordEnableModeMode1(setting.recordEnableModeMode1());
                    modifyItem.setCamera(setting.recordCamera());
                    modifyItem.setDate(setting.recordDate());
                    modifyItem.setYear(setting.recordYear());
                    modifyItem.setMonth(setting.recordMonth());
                    modifyItem.setDay(setting.recordDay());
                    modifyItem.setStartTime(setting.recordStartHour(), setting.recordStartMinute());
                    modifyItem.setEndTime(setting.recordEndHour(), setting.recordEndMinute());
                    modifyItem.setBaseDate(schedulerBaseDate);
                    modifyItem.CountIndex();

                    schedulerListView.setAdapter(schedulerMode1Adapter);
                    _remoteSetting.setRecordSchedulerM1(schedulerListMode1);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        settingDialog.show();
        setMode1DialogViewInfo(settingDialog, inputSetting);
    }

    /**
     * The dialogs are created only on first use, so either field may still be null here.
     */
    private void closeDialog(Dialog dialog) {
        if(dialog!=null) {
            dialog.cancel();
        }
    }

    /**
     * Title is required. Message, view and each button are added only when non-null, so the delete
     * prompt has a message and the setting dialog has a view. setCancelable(false) means the back
     * key and outside touches do not close it; only the buttons do.
     */
    private Dialog genDialog(String title, View view, String message, DialogInterface.OnClickListener okListener , DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity).setTitle(title);
        if(message!=null){
            builder.setMessage(message);
        }
        if(okListener!=null)
            builder.setPositiveButton(_activity.getString(R.string.button_ok), okListener);

        if(cancelListener!=null)
            builder.setNegativeButton(_activity.getString(R.string.button_cancel),cancelListener);

        if(view!=null) {
            builder.setView(view);
        }
        builder.setCancelable(false);
        return builder.create();
    }

    private void setMode1DialogViewInfo(Dialog settingDialog, RecordSchedulerItemMode1 setting) {
        LinearLayout modeLayout = (LinearLayout)settingDialog.findViewById(R.id.SchedulerSettingModeLayout);
        LinearLayout dateLayout = (LinearLayout)settingDialog.findViewById(R.id.SchedulerSettingDateLayout);
        LinearLayout channelLayout = (LinearLayout)settingDialog.findViewById(R.id.SchedulerSettingChannelLayout);

        TextView modeInfo = (TextView)settingDialog.findViewById(R.id.SchedulerSettingModeInfo);
        TextView channelInfo = (TextView)settingDialog.findViewById(R.id.SchedulerSettingChannelInfo);
        TextView dateInfo = (TextView)settingDialog.findViewById(R.id.SchedulerSettingDateInfo);
        TimePicker start = (TimePicker)settingDialog.findViewById(R.id.SchedulerSettingStartTimePicker);
        TimePicker end = (TimePicker)settingDialog.findViewById(R.id.SchedulerSettingEndTimePicker);
        TextView modeTitle = (TextView)settingDialog.findViewById(R.id.SchedulerSettingModeTitle);
        View modeSeparated = settingDialog.findViewById(R.id.SchedulerSettingModeSeparated);
        // The mode row is hidden, but modeInfo still gets its text below.
        // getSettingMode1FromDialog reads the enable state back from that hidden text through
        // modeEnumMode1Map.
        modeTitle.setVisibility(View.GONE);
        modeInfo.setVisibility(View.GONE);
        modeSeparated.setVisibility(View.GONE);
        // The time pickers follow the system 12- or 24-hour setting.
        start.setIs24HourView(DateFormat.is24HourFormat(_activity));
        end.setIs24HourView(DateFormat.is24HourFormat(_activity));
        modeInfo.setText(modeStrMode1Map.get(setting.recordEnableModeMode1()));
        // recordCamera is used as a position in channelSelectStrList, so it must be between 0 and
        // 4.
        channelInfo.setText(channelSelectStrList.get(setting.recordCamera()));

        if (setting.recordDate() == RemoteSetting.RecordSchedulerDateMode1.FixedDay) {
            Calendar calendar = Calendar.getInstance();
            // A year above 2000 is taken as a stored date. Any other value, such as the 0 written
            // for weekday modes, falls back to the device date from the bundle.
            if(setting.recordYear()>2000) {
                calendar.set(Calendar.YEAR, setting.recordYear());
                calendar.set(Calendar.MONTH, setting.recordMonth()-1);
                calendar.set(Calendar.DATE, setting.recordDay());
            }
            else {
                calendar.set(Calendar.YEAR, deviceDateTime.getShort("year"));
                calendar.set(Calendar.MONTH, deviceDateTime.getByte("month")-1);
                calendar.set(Calendar.DATE, deviceDateTime.getByte("day"));
            }
            // Formatted with df so getSettingMode1FromDialog can map the text through
            // dateEnumMode1Map and parse it back.
            dateInfo.setText(df.format(calendar.getTime()));
        }
        else {
            dateInfo.setText(dateStrMode1Map.get(setting.recordDate()));
        }

        start.setCurrentHour(setting.recordStartHour());
        start.setCurrentMinute(setting.recordStartMinute());
        end.setCurrentHour(setting.recordEndHour());
        end.setCurrentMinute(setting.recordEndMinute());

        // Each listener receives the clicked row layout and looks up its info and title TextViews
        // inside that layout.
        modeLayout.setOnClickListener(modeListener);
        dateLayout.setOnClickListener(dateListener);
        channelLayout.setOnClickListener(cameraListener);
    }

    /**
     * Turns the dialog's text back into values. Mode and date go through the reverse maps, and the
     * camera is the text's position in channelSelectStrList.
     */
    private RecordSchedulerItemMode1 getSettingMode1FromDialog(Dialog settingDialog) {
        RecordSchedulerItemMode1 setting = new RecordSchedulerItemMode1();

        TextView modeInfo = (TextView)settingDialog.findViewById(R.id.SchedulerSettingModeInfo);
        TextView channelInfo = (TextView)settingDialog.findViewById(R.id.SchedulerSettingChannelInfo);
        TextView dateInfo = (TextView)settingDialog.findViewById(R.id.SchedulerSettingDateInfo);
        TimePicker start = (TimePicker)settingDialog.findViewById(R.id.SchedulerSettingStartTimePicker);
        TimePicker end = (TimePicker)settingDialog.findViewById(R.id.SchedulerSettingEndTimePicker);

        setting.setRecordEnableModeMode1(modeEnumMode1Map.get((modeInfo.getText())));
        setting.setCamera(channelSelectStrList.indexOf(channelInfo.getText()));
        setting.setDate(dateEnumMode1Map.get(dateInfo.getText()));
        if(setting.recordDate() == RemoteSetting.RecordSchedulerDateMode1.FixedDay) {
            Calendar calendar = Calendar.getInstance();
            try {
                // The year, month and day are set only after a successful parse. If the text does
                // not parse, the stack trace is printed and those fields keep the values a new
                // RecordSchedulerItemMode1 has.
                calendar.setTime(df.parse((String) dateInfo.getText()));
                setting.setYear(calendar.get(Calendar.YEAR));
                // Converted back to the 1-based month the items store. For example, Calendar month
                // 2 is stored as 3.
                setting.setMonth(calendar.get(Calendar.MONTH)+1);
                setting.setDay(calendar.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else {
            // Weekday modes carry no calendar date, so all three fields are stored as 0.
            setting.setYear(0);
            setting.setMonth(0);
            setting.setDay(0);
        }

        // The TimePicker hour is always 0 to 23, whatever the 12- or 24-hour display.
        setting.setStartTime(start.getCurrentHour(), start.getCurrentMinute());
        setting.setEndTime(end.getCurrentHour(), end.getCurrentMinute());

        return setting;
    }

    View.OnClickListener modeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // view is the mode row layout, so the lookups find its info and title TextViews.
            final TextView modeInfo = (TextView)view.findViewById(R.id.SchedulerSettingModeInfo);
            final TextView modeTitle = (TextView)view.findViewById(R.id.SchedulerSettingModeTitle);
            DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    // which is the chosen position in modeStrStrList. The text is replaced only
                    // when it differs, and the chooser is then closed.
                    if(modeInfo.getText().equals(modeStrStrList.get(which)) == false){
                        modeInfo.setText(modeStrStrList.get(which));
                    }
                    dialog.cancel();
                }
            };
            // The current text is passed so showListDialog can pre-check the matching entry.
            showListDialog(String.valueOf(modeTitle.getText()), modeStrStrList.toArray(new String[modeStrStrList.size()]), String.valueOf(modeInfo.getText()), itemListener);
        }
    };
    View.OnClickListener dateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final TextView dateInfo = (TextView)view.findViewById(R.id.SchedulerSettingDateInfo);
            final TextView dateTitle = (TextView)view.findViewById(R.id.SchedulerSettingDateTitle);
            DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    // which is a position in dateStrStrList, whose first 14 entries are fixed
                    // dates and the rest weekday choices.
                    if(dateInfo.getText().equals(dateStrStrList.get(which)) == false){
                        dateInfo.setText(dateStrStrList.get(which));
                    }
                    dialog.cancel();
                }
            };
            showListDialog(String.valueOf(dateTitle.getText()), dateStrStrList.toArray(new String[dateStrStrList.size()]), String.valueOf(dateInfo.getText()), itemListener);
        }
    };
    View.OnClickListener cameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final TextView channelInfo = (TextView)view.findViewById(R.id.SchedulerSettingChannelInfo);
            final TextView channelTitle = (TextView)view.findViewById(R.id.SchedulerSettingChannelTitle);
            DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // which is a position in channelSelectStrList, which is also the camera number
                    // later read back by indexOf.
                    if(channelInfo.getText().equals(channelSelectStrList.get(which)) == false){
                        channelInfo.setText(channelSelectStrList.get(which));
                    }
                    dialog.cancel();
                }
            };
            showListDialog(String.valueOf(channelTitle.getText()), channelSelectStrList.toArray(new String[channelSelectStrList.size()]), String.valueOf(channelInfo.getText()), itemListener);
        }
    };

    /**
     * Opens a single-choice list with the entry equal to nowValue checked. Picking an item calls
     * itemListener, which sets the text and closes the list.
     */
    private void showListDialog(String title,String[] items,String nowValue, DialogInterface.OnClickListener itemListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        ArrayList<String> temp = new ArrayList<String>(Arrays.asList(items));
        int index = 0;
        // Linear search for nowValue. If it is absent, index ends equal to items.length. For
        // example, with 2 items and no match it ends at 2.
        for(;index<temp.size();index++){
            if(temp.get(index).equals(nowValue))
                break;
        }

        // Does nothing. The negative button alone closes the chooser and leaves the text
        // unchanged.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        };

        builder.setTitle(title);
        builder.setNegativeButton(_activity.getString(R.string.button_cancel),cancelListener);
        builder.setSingleChoiceItems(items,index,itemListener);
        builder.show();
    }

    /**
     * Rebuilds the local list from the device's stored schedules. Each stored item is given
     * schedulerBaseDate before dateOverScheduleSetting is called on it. Only entries that are
     * enabled and report not over are kept, so disabled and past entries are not shown.
     */
    private void loadSchedulerList() {
        schedulerListMode1.clear();
        for(int i=0; i<_remoteSetting.getRecordSchedulerM1().size(); i++) {
            _remoteSetting.getRecordSchedulerM1().get(i).setBaseDate(schedulerBaseDate);
            // _remoteSetting must be non-null here, which requires setStreamingRx with a non-null
            // StreamingRx before onCreateView.
            if(_remoteSetting.getRecordSchedulerM1().get(i).recordEnableModeMode1() == RemoteSetting.RecordSchedulerEnableMode1.Enable && _remoteSetting.getRecordSchedulerM1().get(i).dateOverScheduleSetting() == false) {
                schedulerListMode1.add(_remoteSetting.getRecordSchedulerM1().get(i));
            }
        }
    }
}
