/*
 * Shows and edits a remote device's storage settings as a list of two-line rows, backed by the
 * RemoteSetting that setStreamingRx takes from the StreamingRx. onCreateView builds the rows once
 * from the current settings. Tapping a row opens a single-choice dialog through showListDialog,
 * and that dialog's listener writes the choice both into the row maps (through updateListSubItem)
 * and into RemoteSetting setters. Parallel label and enum lists let one dialog position index
 * both. setStreamingRx, and setFragmentLevel unless setTwoPages(true) was called, must run before
 * the view is created, and onAttach supplies the activity used for strings and dialogs.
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

public class RemoteSettingStorageStatusFragmentList extends RemoteSettingFragmentBase {
    /**
     * Set only through setStreamingRx; _remoteSetting stays null when a null rx is passed, and
     * onCreateView dereferences it without a check.
     */
    private StreamingRx _streamingRx;
    private RemoteSetting _remoteSetting;
    private FragmentLevel _fragmentLevel;
    private FragmentActivity _activity;
    private View baseView;
    private SimpleAdapter storageAdapter;
    private ListView storageList;
    /**
     * While false, onCreateView calls _fragmentLevel.enterFragment(), so _fragmentLevel must be
     * set in that mode.
     */
    private boolean isTwoPages = false;

    /**
     * Map keys for each row: listItem is bound to text1 (title) and listSubItem to text2 (current
     * value) by the adapter.
     */
    private static final String listItem = "Item";
    private static final String listSubItem = "SubItem";
    /**
     * Row layout: row 0 is main storage. Setting_Type_1 and Setting_Type_2 add row 1 for record
     * status. Every other type adds row 1 for USB and row 2 for SD, so a device row's position
     * minus one is that device's index in the main-storage lists.
     */
    private ArrayList<HashMap<String, String>> storageItemlist = new ArrayList<HashMap<String, String>>();

    /**
     * Labels at position i match the enums at the same position in storageMainObjList and
     * storageStatusObjList, so a dialog's "which" indexes both.
     */
    private ArrayList<String> storageMainListStr = new ArrayList<String>();
    private ArrayList<String> storageStatusListStr = new ArrayList<String>();

    private ArrayList<RemoteSetting.MainStorage> storageMainObjList = new ArrayList<RemoteSetting.MainStorage>();
    private ArrayList<RemoteSetting.StorageStatus> storageStatusObjList = new ArrayList<RemoteSetting.StorageStatus>();

    public void setFragmentLevel(FragmentLevel fragLev) {
        _fragmentLevel = fragLev;
    }
    public void setStreamingRx(StreamingRx rx) {
        _streamingRx = rx;
        if (_streamingRx != null)
            _remoteSetting = _streamingRx.getRemoteSettingObj();
    }

    public void setTwoPages(boolean isTwo) {
        isTwoPages = isTwo;
    }

    @Override
    public void onAttach(Activity attachedActivity) {
        super.onAttach(attachedActivity);
        // The cast throws ClassCastException unless the host activity is a FragmentActivity.
        _activity = (FragmentActivity) attachedActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.remote_setting_detail, container, false);
        TextView detailTitle = (TextView) baseView.findViewById(R.id.remote_setting_detail_title);
        detailTitle.setText(_activity.getString(R.string.remote_setting_storage_status));

        // Rows are built only while the list is empty, so a view recreated on the same instance
        // keeps edits made through the dialogs and does not re-read RemoteSetting.
        if (storageItemlist.isEmpty()) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put(listItem, _activity.getString(R.string.remote_setting_storage_main));
            // A main storage matching neither case leaves the row without a listSubItem entry.
            switch (_remoteSetting.getMainStorage()) {
                case USB_Device:
                    item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_USB));
                    break;
                case SD_Card:
                    item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_SD));
                    break;
            }
            storageItemlist.add(item);

            // Types 1 and 2 get a single record-status row; every other type falls to default and
            // gets separate USB and SD rows.
            switch (_remoteSetting.getSettingType()) {
                case Setting_Type_1:
                case Setting_Type_2: {
                    item = new HashMap<String, String>();
                    item.put(listItem, _activity.getString(R.string.remote_setting_storage_status));
                    // Disable and Enable_Without_Cycle get the same label here, and the status
                    // dialog lists only the two enabled choices.
                    switch (_remoteSetting.getRecordStatus()) {
                        case Disable:
                        case Enable_Without_Cycle:
                            item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_status_On_without_cycle));
                            break;
                        case Enable_With_Cycle:
                            item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_status_On_with_cycle));
                            break;
                    }
                    storageItemlist.add(item);
                } break;
                default:
                    item = new HashMap<String, String>();
                    item.put(listItem, _activity.getString(R.string.remote_setting_storage_USB));
                    switch (_remoteSetting.getUSBStorageStatus()) {
                        case Disable:
                            item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_status_Off));
                            break;
                        case Enable_Without_Cycle:
                            item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_status_On_without_cycle));
                            break;
                        case Enable_With_Cycle:
                            item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_status_On_with_cycle));
                            break;
                    }
                    storageItemlist.add(item);

                    item = new HashMap<String, String>();
                    item.put(listItem, _activity.getString(R.string.remote_setting_storage_SD));
                    switch (_remoteSetting.getSDCardStorageStatus()) {
                        case Disable:
                            item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_status_Off));
                            break;
                        case Enable_Without_Cycle:
                            item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_status_On_without_cycle));
                            break;
                        case Enable_With_Cycle:
                            item.put(listSubItem, _activity.getString(R.string.remote_setting_storage_status_On_with_cycle));
                            break;
                    }
                    storageItemlist.add(item);
                    break;
            }
        }

        // The adapter reads the same map objects held in storageItemlist, so in-place edits by
        // updateListSubItem appear once the list rebinds.
        storageAdapter = new SimpleAdapter(_activity, storageItemlist, android.R.layout.simple_list_item_2, new String[]{listItem, listSubItem}, new int[] {android.R.id.text1, android.R.id.text2});

        storageList = (ListView) baseView.findViewById(R.id.remote_setting_detail_listview);
        storageList.setAdapter(storageAdapter);
        storageList.setTextFilterEnabled(true);

        // Built once in USB, SD order; positions 0 and 1 must match storageMainObjList and rows 1
        // and 2.
        if (storageMainListStr.isEmpty()) {
            storageMainListStr.add(_activity.getString(R.string.remote_setting_storage_USB));
            storageMainListStr.add(_activity.getString(R.string.remote_setting_storage_SD));
        }

        if (storageMainObjList.isEmpty()) {
            storageMainObjList.add(RemoteSetting.MainStorage.USB_Device);
            storageMainObjList.add(RemoteSetting.MainStorage.SD_Card);
        }

        if (storageStatusListStr.isEmpty()) {
            storageStatusListStr.add(_activity.getString(R.string.remote_setting_storage_status_On_without_cycle));
            storageStatusListStr.add(_activity.getString(R.string.remote_setting_storage_status_On_with_cycle));
        }

        if (storageStatusObjList.isEmpty()) {
            storageStatusObjList.add(RemoteSetting.StorageStatus.Enable_Without_Cycle);
            storageStatusObjList.add(RemoteSetting.StorageStatus.Enable_With_Cycle);
        }

        storageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // SimpleAdapter returns the position as the item id, so index equals the tapped
                // row.
                final int index = (int) id;

                if (index == 0) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing the value already shown closes the dialog without writing
                            // anything.
                            if (storageItemlist.get(index).get(listSubItem).equals(storageMainListStr.get(which))) {
                                dialog.cancel();
                                return;
                            }
                            updateListSubItem(index, storageMainListStr.get(which));
                            _remoteSetting.setMainStorage(storageMainObjList.get(which));
                            // In Setting_Type_3 the active status moves to the newly chosen
                            // device. Example: row 1 USB "On with cycle", row 2 SD "Off". Choosing
                            // SD (which 1) reads row 1's label (statusIndex 1), sets row 1 to Off,
                            // sets SD to Enable_With_Cycle, then row 2 gets "On with cycle". The
                            // label must be read before its row is overwritten.
                            if (_remoteSetting.getSettingType() == RemoteSetting.SettingType.Setting_Type_3) {
                                int statusIndex;
                                switch (which) {
                                    case 0: // USB
                                        statusIndex = storageStatusListStr.indexOf(storageItemlist.get(2).get(listSubItem));
                                        updateListSubItem(2, _activity.getString(R.string.remote_setting_storage_status_Off));
                                        _remoteSetting.setUSBStorageStatus(storageStatusObjList.get(statusIndex));
                                        break;
                                    case 1: // SD
                                        statusIndex = storageStatusListStr.indexOf(storageItemlist.get(1).get(listSubItem));
                                        updateListSubItem(1, _activity.getString(R.string.remote_setting_storage_status_Off));
                                        _remoteSetting.setSDCardStorageStatus(storageStatusObjList.get(statusIndex));
                                        break;
                                    default:
                                        statusIndex = 0;
                                        break;
                                }
                                // which + 1 turns a main-list position into that device's row.
                                updateListSubItem(which + 1, storageStatusListStr.get(statusIndex));
                            }
                            dialog.cancel();
                        }
                    };

                    showListDialog(storageItemlist.get(index).get(listItem), storageMainListStr.toArray(new String[storageMainListStr.size()]), storageItemlist.get(index).get(listSubItem), listener);

                } else {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (storageItemlist.get(index).get(listSubItem).equals(storageStatusListStr.get(which))) {
                                dialog.cancel();
                                return;
                            } else {
                                // In Setting_Type_3, giving a status to a device row that shows
                                // Off makes that device main. Example: index 2 (SD) showing Off
                                // gives mainIndex 1, so row 0 becomes SD, SD_Card is set as main
                                // storage, and row 1 is labelled Off.
                                if ((_remoteSetting.getSettingType() == RemoteSetting.SettingType.Setting_Type_3)) {
                                    int mainIndex;
                                    if (storageItemlist.get(index).get(listSubItem).equals(_activity.getString(R.string.remote_setting_storage_status_Off))) {
                                        mainIndex = index - 1;
                                        updateListSubItem(0, storageMainListStr.get(mainIndex));
                                        _remoteSetting.setMainStorage(storageMainObjList.get(mainIndex));
                                        switch (index) {
                                            case 1:
                                                updateListSubItem(2, _activity.getString(R.string.remote_setting_storage_status_Off));
                                                break;
                                            case 2:
                                                updateListSubItem(1, _activity.getString(R.string.remote_setting_storage_status_Off));
                                                break;
                                        }
                                    }
                                }
                                // The tapped row gets its new label in every case. Types 1 and 2
                                // then store it as record status; other types store it on USB or
                                // SD by row.
                                updateListSubItem(index, storageStatusListStr.get(which));
                                switch (_remoteSetting.getSettingType()) {
                                    case Setting_Type_1:
                                    case Setting_Type_2:
                                        _remoteSetting.setRecordStatus(storageStatusObjList.get(which));
                                        break;
                                    default:
                                        switch (index) {
                                            case 1: // USB
                                                _remoteSetting.setUSBStorageStatus(storageStatusObjList.get(which));
                                                break;
                                            case 2: // SD
                                                _remoteSetting.setSDCardStorageStatus(storageStatusObjList.get(which));
                                                break;
                                        }
                                        break;
                                }

                                dialog.cancel();
                            }
                        }
                    };

                    showListDialog(storageItemlist.get(index).get(listItem), storageStatusListStr.toArray(new String[storageStatusListStr.size()]), storageItemlist.get(index).get(listSubItem), listener);
                }
            }
        });
        // Only single-page mode registers this fragment with FragmentLevel.
        if (!isTwoPages) {
            _fragmentLevel.enterFragment();
        }
        return baseView;
    }

    private void showListDialog(String title, String[] items, String checkedItem, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        // Copied into a list only so the current value can be located by equals.
        ArrayList<String> storageListArr = new ArrayList<String>(Arrays.asList(items));
        // The empty listener is enough because AlertDialog dismisses itself when its negative
        // button is pressed.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        };

        // When the current value is not among the items, no entry ends up checked
        int checkedItemIndex = storageListArr.size();
        for (int i = 0; i < storageListArr.size(); i++) {
            if (storageListArr.get(i).equals(checkedItem)) {
                checkedItemIndex = i;
                break;
            }
        }

        builder.setTitle(title);
        builder.setNegativeButton(_activity.getString(R.string.button_cancel), cancelListener);
        // Tapping a single-choice item does not dismiss the dialog, which is why every listener
        // passed here calls dialog.cancel() itself.
        builder.setSingleChoiceItems(items, checkedItemIndex, listener);
        builder.show();
    }

    private void updateListSubItem(int pos, String subItem) {
        // The map is changed in place, so the adapter, which holds the same list, sees the new
        // value.
        HashMap<String, String> item = storageItemlist.get(pos);
        item.put(listSubItem, subItem);
        // Setting the same adapter again makes the ListView rebind every row from the changed
        // maps.
        storageList.setAdapter(storageAdapter);
    }
}
