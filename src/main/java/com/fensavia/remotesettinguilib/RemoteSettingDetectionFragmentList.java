/*
 * Lists three detection settings (motion record time, motion detection and video loss), each shown
 * with its current value read from the RemoteSetting object taken from the streaming receiver.
 * Tapping a row opens a single-choice dialog. A different choice updates both the row's subtitle
 * and the matching RemoteSetting value. Each setting keeps two parallel lists, display strings and
 * enum values at the same indexes, so the dialog's choice index selects both. All lists are fields
 * filled only while empty, so building the view again keeps rows the user already edited.
 * setStreamingRx must receive a non-null receiver before the view is created.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingDetectionFragmentList extends RemoteSettingFragmentBase {
    private FragmentActivity _activity;
    private View baseView;
    private FragmentLevel _fragmentLevel;
    private StreamingRx _streamingRx;
    private SimpleAdapter detectionAdapter;
    private ListView detectionList;
    /**
     * These two keys are shared by each row map and the SimpleAdapter, binding the row title and
     * subtitle.
     */
    private static final String listItem = "Item";
    private static final String listSubItem = "SubItem";
    /**
     * Dialog labels in display order; index n here must match index n of motionRecordListMap.
     */
    private ArrayList<String> motionRecordListStr = new ArrayList<String>();
    private ArrayList<String> motionDetectListStr = new ArrayList<String>();
    private ArrayList<String> videoLossListStr = new ArrayList<String>();
    /**
     * Enum values in the same order as the label lists, so a dialog index maps straight to a
     * setting value.
     */
    private ArrayList<RemoteSetting.MotionRecordTime> motionRecordListMap = new ArrayList<RemoteSetting.MotionRecordTime>();
    private ArrayList<RemoteSetting.MotionDetect> motionDetectListMap = new ArrayList<RemoteSetting.MotionDetect>();
    private ArrayList<RemoteSetting.VideoLoss> videoLossListMap = new ArrayList<RemoteSetting.VideoLoss>();
    /**
     * One map per row, in the fixed order motion record (0), motion detect (1), video loss (2);
     * the click handler relies on this order.
     */
    private ArrayList<HashMap<String, String>> detectionItemlist = new ArrayList<HashMap<String, String>>();
    private RemoteSetting _remoteSetting;
    private boolean isTwoPages = false;

    public void setFragmentLevel(FragmentLevel level) {
        _fragmentLevel = level;
    }
    
    public void setStreamingRx(StreamingRx streamingRx) {
        _streamingRx = streamingRx;
        // With a null receiver, _remoteSetting keeps its previous value.
        if(_streamingRx != null)
            _remoteSetting = _streamingRx.getRemoteSettingObj();
    }

    public void setTwoPages(boolean isTwo) {
        isTwoPages = isTwo;
    }
    
    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity or this cast throws; the activity supplies strings
        // and the dialog context.
        _activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        baseView = inflater.inflate(R.layout.remote_setting_detail, container, false);
        TextView titleTextView = (TextView) baseView.findViewById(R.id.remote_setting_detail_title);
        titleTextView.setText(_activity.getString(R.string.remote_setting_detection));
        
        // Rows are built only the first time; later view creations reuse them, keeping subtitles
        // the user changed instead of re-reading RemoteSetting.
        if(detectionItemlist.isEmpty() == true)
        {
            //Motion Record
            HashMap<String, String> itemlist1 = new HashMap<String, String>();
            itemlist1.put(listItem, _activity.getString(R.string.remote_setting_detection_motion_record));
            // Any value other than 120 s or 60 s, including the 30 s value, falls to the default
            // and shows the 30 s label.
            switch(_remoteSetting.getMotionRecordTime())
            {
                case Time_120_sec:
                    itemlist1.put(listSubItem, _activity.getString(R.string.remote_setting_detection_motion_record_time_120s));
                    break;
                case Time_60_sec:
                    itemlist1.put(listSubItem, _activity.getString(R.string.remote_setting_detection_motion_record_time_60s));
                    break;
                default:
                    itemlist1.put(listSubItem, _activity.getString(R.string.remote_setting_detection_motion_record_time_30s));
                    break;
            }
            detectionItemlist.add(itemlist1);

            //Motion Detection
            HashMap<String, String> itemlist2 = new HashMap<String, String>();
            itemlist2.put(listItem, _activity.getString(R.string.remote_setting_detection_motion_detect));
            // Values other than the two timed ones fall to the default and show the off label.
            switch(_remoteSetting.getMotionDetect()) {
                case Time_5_sec:
                    itemlist2.put(listSubItem, _activity.getString(R.string.remote_setting_detection_motion_detect_time_slow));
                    break;
                case Time_10_sec:
                    itemlist2.put(listSubItem, _activity.getString(R.string.remote_setting_detection_motion_detect_time_long));
                    break;
                default:
                    itemlist2.put(listSubItem, _activity.getString(R.string.remote_setting_detection_motion_detect_off));
                    break;
            }
            detectionItemlist.add(itemlist2);

            //Video Loss
            HashMap<String, String> itemlist3 = new HashMap<String, String>();
            itemlist3.put(listItem, _activity.getString(R.string.remote_setting_detection_video_loss));
            // As above, any value other than the two timed ones shows the off label.
            switch(_remoteSetting.getVideoLoss())
            {
                case Time_5_sec:
                    itemlist3.put(listSubItem, _activity.getString(R.string.remote_setting_detection_video_loss_time_slow));
                    break;
                case Time_10_sec:
                    itemlist3.put(listSubItem, _activity.getString(R.string.remote_setting_detection_video_loss_time_long));
                    break;
                default:
                    itemlist3.put(listSubItem, _activity.getString(R.string.remote_setting_detection_video_loss_off));
                    break;
            }
            detectionItemlist.add(itemlist3);
        }
        
        // Option order here must mirror the enum order in the matching map list below; for
        // example, index 1 is both the 60 s label and Time_60_sec.
        if(motionRecordListStr.isEmpty() == true)
        {
            motionRecordListStr.add(_activity.getString(R.string.remote_setting_detection_motion_record_time_30s));
            motionRecordListStr.add(_activity.getString(R.string.remote_setting_detection_motion_record_time_60s));
            motionRecordListStr.add(_activity.getString(R.string.remote_setting_detection_motion_record_time_120s));
        }
        if(motionDetectListStr.isEmpty() == true)
        {
            motionDetectListStr.add(_activity.getString(R.string.remote_setting_detection_motion_detect_off));
            motionDetectListStr.add(_activity.getString(R.string.remote_setting_detection_motion_detect_time_slow));
            motionDetectListStr.add(_activity.getString(R.string.remote_setting_detection_motion_detect_time_long));
        }
        if(videoLossListStr.isEmpty() == true)
        {
            videoLossListStr.add(_activity.getString(R.string.remote_setting_detection_video_loss_off));
            videoLossListStr.add(_activity.getString(R.string.remote_setting_detection_video_loss_time_slow));
            videoLossListStr.add(_activity.getString(R.string.remote_setting_detection_video_loss_time_long));
        }
        
        // Filled in the same order as the label lists so each dialog index picks the enum that
        // matches its label.
        if(motionRecordListMap.isEmpty() == true)
        {
            motionRecordListMap.add(RemoteSetting.MotionRecordTime.Time_30_sec);
            motionRecordListMap.add(RemoteSetting.MotionRecordTime.Time_60_sec);
            motionRecordListMap.add(RemoteSetting.MotionRecordTime.Time_120_sec);
        }
        if(motionDetectListMap.isEmpty() == true)
        {
            motionDetectListMap.add(RemoteSetting.MotionDetect.OFF);
            motionDetectListMap.add(RemoteSetting.MotionDetect.Time_5_sec);
            motionDetectListMap.add(RemoteSetting.MotionDetect.Time_10_sec);
        }
        if(videoLossListMap.isEmpty() == true)
        {
            videoLossListMap.add(RemoteSetting.VideoLoss.OFF);
            videoLossListMap.add(RemoteSetting.VideoLoss.Time_5_sec);
            videoLossListMap.add(RemoteSetting.VideoLoss.Time_10_sec);
        }
        
        // The adapter reads detectionItemlist directly, so later in-place edits to its maps appear
        // once the list is rebound.
        detectionAdapter = new SimpleAdapter(_activity, detectionItemlist, 
                        android.R.layout.simple_list_item_2,
                        new String[] {listItem, listSubItem}, 
                        new int[] {android.R.id.text1, android.R.id.text2});

        detectionList = (ListView) baseView.findViewById(R.id.remote_setting_detail_listview);
        detectionList.setAdapter(detectionAdapter);
        detectionList.setTextFilterEnabled(true);
        detectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                
                // SimpleAdapter uses the position as the item id, so this is the row index 0 to 2.
                // The dialog listeners capture it to find the row they edit.
                int i = (int) id;
                switch(i)
                {
                    case 0:
                        DialogInterface.OnClickListener motionRecordListOnClickListener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Compares the row's current subtitle with the picked label.
                                // Picking the value already shown changes nothing and only closes
                                // the dialog.
                                String oldSubItemStr = detectionItemlist.get(i).get(listSubItem);
                                String newSubItemStr = motionRecordListStr.get(which);
                                boolean needToUpdate = true;

                                if(oldSubItemStr.equals(newSubItemStr) == true)
                                    needToUpdate = false;

                                if(needToUpdate == true) {
                                    updateListSubItem(i, motionRecordListStr.get(which));
                                    // The RemoteSetting receives the enum at the same index as the
                                    // picked label, keeping the row text and the setting in step.
                                    _remoteSetting.setMotionRecordTime(motionRecordListMap.get(which));
                                }
                                // A single-choice dialog stays open after a tap, so it is closed
                                // here whether or not anything changed.
                                dialog.cancel();
                            }
                        };

                        // The current subtitle is passed so the dialog opens with that option
                        // already marked.
                        showListDialog(detectionItemlist.get(i).get(listItem), 
                                        motionRecordListStr.toArray(new String[motionRecordListStr.size()]),
                                        detectionItemlist.get(i).get(listSubItem),
                                        motionRecordListOnClickListener);
                        break;
                    case 1:
                        DialogInterface.OnClickListener motionDetectListOnClickListener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String oldSubItemStr = detectionItemlist.get(i).get(listSubItem);
                                String newSubItemStr = motionDetectListStr.get(which);
                                boolean needToUpdate = true;
                                
                                if(oldSubItemStr.equals(newSubItemStr) == true)
                                    needToUpdate = false;
                                
                                if(needToUpdate == true) {
                                    // Same pattern as the motion record row: relabel the row, then
                                    // store the enum at the chosen index.
                                    updateListSubItem(i, motionDetectListStr.get(which));
                                    _remoteSetting.setMotionDetect(motionDetectListMap.get(which));
                                }
                                dialog.cancel();
                            }
                        };

                        showListDialog(detectionItemlist.get(i).get(listItem), 
                                        motionDetectListStr.toArray(new String[motionDetectListStr.size()]), 
                                        detectionItemlist.get(i).get(listSubItem),
                                        motionDetectListOnClickListener);
                        break;
                    case 2:
                        DialogInterface.OnClickListener videoLossListOnClickListener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String oldSubItemStr = detectionItemlist.get(i).get(listSubItem);
                                String newSubItemStr = videoLossListStr.get(which);
                                boolean needToUpdate = true;
                                
                                if(oldSubItemStr.equals(newSubItemStr) == true)
                                    needToUpdate = false;
                                
                                if(needToUpdate == true) {
                                    // Same pattern again for video loss: relabel the row, then
                                    // store the enum at the chosen index.
                                    updateListSubItem(i, videoLossListStr.get(which));
                                    _remoteSetting.setVideoLoss(videoLossListMap.get(which));
                                }
                                dialog.cancel();
                            }
                        };

                        showListDialog(detectionItemlist.get(i).get(listItem), 
                                        videoLossListStr.toArray(new String[videoLossListStr.size()]), 
                                        detectionItemlist.get(i).get(listSubItem),
                                        videoLossListOnClickListener);
                        break;
                }

            }

        });        

        if(isTwoPages == false)
            _fragmentLevel.enterFragment();
        return baseView;
    }
    
    private void showListDialog(String title, String[] listItems, String selectItem, android.content.DialogInterface.OnClickListener okListener)
    {
        AlertDialog.Builder listItemAlertDialog = new AlertDialog.Builder(_activity);
        // Copies the labels into a list only to search them for the selected entry.
        ArrayList<String> listRef = new ArrayList<String>(Arrays.asList(listItems));
        // The negative button needs a listener; the dialog itself closes when that button is
        // pressed, so the body is empty.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        //find the select item index.
        int i;
        // Linear search for the label matching the current subtitle. If none matches, i ends equal
        // to the list length rather than at a valid index.
        for (i=0; i<listRef.size(); i++)
        {
            if(listRef.get(i).equals(selectItem) == true)
                break;
        }

        String text;
        listItemAlertDialog.setTitle(title);
        text = _activity.getString(R.string.button_cancel);
        listItemAlertDialog.setNegativeButton(text, cancelListener);
        // The i-th option is pre-checked, and okListener fires on every option tap with which set
        // to the tapped index.
        listItemAlertDialog.setSingleChoiceItems(listItems, i, okListener);

        listItemAlertDialog.show();
    }
    
    private void updateListSubItem(int index, String newItem){
        // Changes the row map in place, then sets the same adapter again so the ListView redraws
        // its rows with the new subtitle.
        detectionItemlist.get(index).put(listSubItem, newItem);
        detectionList.setAdapter(detectionAdapter);
    }
}
