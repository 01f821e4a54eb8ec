/*
 * Shows a device's push list with every entry ticked at first, and lets the user untick the
 * devices to remove. updatePushList replaces the items and stores the RemotePushSetting. The item
 * listener toggles a row and adds or removes its entry in that setting's delete list. The Update
 * button rebuilds the delete list from the unticked rows and posts it to the injected Handler. The
 * adapter shares the pushList object, so the view and the listeners always see the same items.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Map;

import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.RemotePushSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingPushListFragment extends RemoteSettingFragmentBase
{
    //ui
    private Handler handler;
    private RemotePushSetting remotePushSetting;

    private ListView pushListView;
    private Button updateButton;
    private FragmentActivity _activity;
    private RemoteSettingPushListAdapter pushListAdapter;
    private StreamingRx _streamingRx;
    private View baseView;
    private boolean isTwoPages = false;
    private ArrayList<RemoteSettingPushListItem> pushList = new ArrayList<>();
    private FragmentLevel _fragmentLevel;
    /**
     * pushList is filled only by updatePushList, which also sets remotePushSetting, so that field
     * is set whenever a row can be clicked.
     */
    AdapterView.OnItemClickListener pushListItemListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RemoteSettingPushListItem item = pushList.get((int) id);
            Log.d("Push List","click " + (int) id + " " + item.getName());
            // Unticking a row queues its entry for deletion, and re-ticking it takes the entry off
            // the queue again.
            if(item.getChecked()){
                item.setChecked(false);
                remotePushSetting.PutDelPushEntry(item.getEntry());
            }else{
                item.setChecked(true);
                remotePushSetting.removeDelPushEntry(item.getEntry());
            }

            // Setting the adapter again makes the list redraw every row, so the changed checkbox
            // shows its new state.
            pushListView.setAdapter(pushListAdapter);

        }
    };

    View.OnClickListener updateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With an empty list nothing is sent, and remotePushSetting may still be null at that
            // point.
            if(!pushList.isEmpty()){
                remotePushSetting.ClearDelPush();
                // Walks from the last row to the first and passes each unticked row's entry to
                // PutDelPushEntry.
                for (int i = pushList.size() - 1; i >= 0; i--){
                    if(!pushList.get(i).getChecked()){
                        remotePushSetting.PutDelPushEntry(pushList.get(i).getEntry());

                    }

                }
                // The message type is the ordinal of RemovePushSettingDeviceList and the delete
                // list is its payload, so setHandler must have been called before Update is
                // pressed.
                handler.obtainMessage(MessageType.RemovePushSettingDeviceList.ordinal(),remotePushSetting.getDelPushList()).sendToTarget();
            }else{
                Log.d("Push List","list is empty");
            }
        }
    };

    public void setFragmentLevel(FragmentLevel l) {
        _fragmentLevel = l;
    }


    public void setStreamingRx(StreamingRx s) {
        _streamingRx = s;
    }

    public void setHandler(Handler h){
        handler = h;
    }

    public void setTwoPages(boolean t) {
        isTwoPages = t;
    }

    public void updatePushList(RemotePushSetting setting){
        ArrayList<Map.Entry<Integer,String>> pushEntries = setting.getPushList();
        // The old items are replaced, and every new item starts ticked. The list object is cleared
        // rather than recreated, because the adapter holds this same object.
        pushList.clear();
        remotePushSetting = setting;
        for (int i = 0; i < pushEntries.size(); i++){
            RemoteSettingPushListItem item = new RemoteSettingPushListItem(pushEntries.get(i));
            pushList.add(item);
        }
        // This may run before onCreateView. In that case the adapter built there picks up the
        // filled list.
        if(pushListView != null && pushListAdapter != null)
            pushListView.setAdapter(pushListAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _activity = (FragmentActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        baseView = inflater.inflate(R.layout.remote_setting_push_list,
                container, false);

        pushListView = (ListView) baseView.findViewById(R.id.Push_List_LlistView);
        updateButton = (Button) baseView.findViewById(R.id.Push_List_Update_Button);

        pushListAdapter = new RemoteSettingPushListAdapter(_activity.getBaseContext(),pushList,_activity);
        pushListView.setAdapter(pushListAdapter);
        pushListView.setOnItemClickListener(pushListItemListener);
        updateButton.setOnClickListener(updateListener);

        // In single-page mode this reports entry to the level tracker, so setFragmentLevel must
        // have been called first.
        if (isTwoPages == false) {
            _fragmentLevel.enterFragment();
        }
        return baseView;
    }//end of onCreateView
}
