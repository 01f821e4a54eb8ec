/*
 * Builds and drives the remote-settings menu for a streamed device, working from the RemoteSetting
 * object that StreamingRx provides. onCreateView fills the row lists and value/label tables, which
 * vary with the setting type, then adds either one expandable menu (types 1 and 2) or separate
 * section lists to a linear layout. A tapped row is matched by its displayed text against string
 * resources. It then opens a detail fragment or a single-choice dialog, and a choice is written
 * both to RemoteSetting and into the shared row maps. Data coming back from the device enters
 * through the public set/update methods, and requests leave as MessageType ordinals sent to the
 * supplied Handler. setStreamingRx, setFragmentLevel and setHandler must be called before
 * onCreateView, which uses all three without null checks.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.RemotePushSetting;
import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.RemoteSetting.CameraResolutionSupport;
import tw.com.fensavia.streaminglib.RemoteSetting.IdleDisplay;
import tw.com.fensavia.streaminglib.RemoteSetting.Language;
import tw.com.fensavia.streaminglib.RemoteSetting.PowerSaving;
import tw.com.fensavia.streaminglib.RemoteSetting.ScanPeriod;
import tw.com.fensavia.streaminglib.RemoteSetting.SettingType;
import tw.com.fensavia.streaminglib.RemoteSetting.VideoFluencyLevel;
import tw.com.fensavia.streaminglib.StreamingRx;

/**
 * Menu fragment with two modes: when the inflated layout contains a remote_setting_detail frame,
 * detail pages replace that side pane. Otherwise they replace null_layput and go on the back
 * stack, and some choices use dialogs instead. Fields declared further down (flags, keys, row
 * indexes) are part of the same state.
 */
public class RemoteSettingMenuFragment extends RemoteSettingFragmentBase implements View.OnClickListener {
    /**
     * Set in onAttach and used for string lookups, dialogs and the support FragmentManager, so
     * most methods here need the fragment to be attached first.
     */
    private FragmentActivity _activity;
    private StreamingRx _streamingRx;
    /**
     * Taken from the StreamingRx in setStreamingRx; onCreateView reads its setting type many
     * times, so it must be non-null by then.
     */
    private RemoteSetting _remoteSetting;

    private ListView CameraMenuList;
    private ListView RecordMenuList;
    private ListView SystemMenuList;
    private ListView StorageMenuList;
    private ListView SystemInfoMenuList;
    private ListView PushSettingMenuList;
    /**
     * Only filled and added to the layout when usingExpandableList is true; the plain lists are
     * still built and sized in that case but not added.
     */
    private ExpandableListView MainMenuList;
    /**
     * Container inside the inflated scroll layout; section views are appended to it in an order
     * that depends on the setting type.
     */
    private LinearLayout llayout;

    private ArrayAdapter<String> CameraAdapter;
    private ArrayAdapter<String> RecordAdapter;
    /**
     * Two-line adapter over SystemMenuItems, binding the "Item" and "SubItem" keys to text1 and
     * text2, so rows show a title and the current value.
     */
    private SimpleAdapter SystemAdapter;
    private ArrayAdapter<String> StorageAdapter;
    private ArrayAdapter<String> SystemInfoAdapter;
    private ArrayAdapter<String> PushSettingAdapter;
    /**
     * Built over MainMenuExpandableMenuItems as groups and MenuMenuExpandableMenuSecondItems as
     * child lists; updateListSubItem notifies it after any System row change.
     */
    private SimpleExpandableListAdapter MainMenuExpandableAdapter;

    /**
     * Each item list is filled only while empty, so if onCreateView runs again on the same
     * instance the existing rows (and any values written into them) are reused.
     */
    private ArrayList<String> CameraMenuItems = new ArrayList<String>();
    private ArrayList<String> RecordMenuItems = new ArrayList<String>();
    /**
     * Each row is a map with "Item" (title) and "SubItem" (current value). The same list object is
     * also the first child list of the expandable menu, so writing a value into a row shows in
     * both views.
     */
    private ArrayList<HashMap<String, String>> SystemMenuItems = new ArrayList<HashMap<String, String>>();
    private ArrayList<String> StorageMenuItems = new ArrayList<String>();
    private ArrayList<String> SystemInfoMenuItems = new ArrayList<String>();
    private ArrayList<String> PushSettingMenuItems = new ArrayList<String>();

    /**
     * Rows for the expandable menu's Camera group; updateVideoFluencyInfo searches it by title.
     */
    private ArrayList<HashMap<String, String>> CameraExpandableMenuItems = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> RecordExpandableMenuItems = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> StorageExpandableMenuItems = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> SystemInfoExpandableMenuItems = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> PushExpandableMenuItems = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> NetworkExpandableMenuItems = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> AlarmExpandableMenuItems = new ArrayList<HashMap<String, String>>();

    /**
     * Child lists of the expandable menu; entry i must belong to group i of
     * MainMenuExpandableMenuItems, so both are appended in the same order.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> MenuMenuExpandableMenuSecondItems=new ArrayList<ArrayList<HashMap<String, String>>>();
    private ArrayList<HashMap<String, String>> MainMenuExpandableMenuItems = new ArrayList<HashMap<String, String>>();

    private View CameraView;
    private View RecordView;
    private View SystemView;
    private View StorageView;
    private View SystemInfoView;
    private View PushSettingView;
    private View MainMenuView;

    private TextView CameraTitle;
    private TextView RecordTitle;
    private TextView SystemTitle;
    private TextView StorageTitle;
    private TextView SystemInfoTitle;
    private TextView PushSettingTitle;

    private FragmentLevel _fragmentLevel;
    /**
     * Becomes true when the layout has a detail pane; it decides between side-pane pages and
     * back-stack pages or dialogs throughout.
     */
    private boolean isTwoPages = false;

    /**
     * Display labels for the choice dialogs and pages; position i of each label list must name the
     * value at position i of the matching ObjList, because a dialog's chosen index is looked up in
     * the ObjList.
     */
    private ArrayList<String> languageListStr = new ArrayList<String>();
    private ArrayList<String> idleDisplayListStr = new ArrayList<String>();
    private ArrayList<String> powerSavingListStr = new ArrayList<String>();
    private ArrayList<String> scanPeriodListStr = new ArrayList<String>();
    private ArrayList<String> videoFluencyLevelListStr = new ArrayList<String>();
    /**
     * Value-to-label maps, used to show the current value in a row and to find which entry to
     * pre-check.
     */
    private Map<Language, String> languageMap = new HashMap<Language, String>();
    private Map<IdleDisplay, String> idleDisplayMap = new HashMap<IdleDisplay, String>();
    private Map<PowerSaving, String> powerSavingMap = new HashMap<PowerSaving, String>();
    private Map<ScanPeriod, String> scanPeriodMap = new HashMap<ScanPeriod, String>();
    private Map<VideoFluencyLevel, String> videoFluencyLevelMap = new HashMap<VideoFluencyLevel, String>();
    /**
     * Value lists paired by position with the label lists above; the dialog handlers call their
     * set methods with ObjList.get(which).
     */
    private ArrayList<Language> languageObjList = new ArrayList<Language>();
    private ArrayList<IdleDisplay> idleDisplayObjList = new ArrayList<IdleDisplay>();
    private ArrayList<PowerSaving> powerSavingObjList = new ArrayList<PowerSaving>();
    private ArrayList<ScanPeriod> scanPeriodObjList = new ArrayList<ScanPeriod>();
    private ArrayList<VideoFluencyLevel> videoFluencyLevelObjList = new ArrayList<VideoFluencyLevel>();

    /**
     * Device clock from setDeviceDateTime: "year" is a short, and "month", "day", "hour", "minute"
     * are bytes, with month counted from 1 (the send side at 1532 adds 1 to the picker's month).
     * It stays null until the first call, in which case the date row shows the phone's date.
     */
    private Bundle deviceDateTime = null;

    /**
     * Besides the base class's own handling, passes the call to the last detail fragment opened
     * through changeToDetail or changeToChannelDetail, if any.
     */
    public void LeaveFragment() {
        super.LeaveFragment();
        if (subFragment != null) {
            subFragment.LeaveFragment();
        }

    }

    /**
     * A null argument stores null in _streamingRx but leaves any earlier _remoteSetting in place.
     */
    public void setStreamingRx(StreamingRx streamingRx) {
        _streamingRx = streamingRx;
        if (_streamingRx != null) {
            _remoteSetting = _streamingRx.getRemoteSettingObj();
        }
    }

    public void setFragmentLevel(FragmentLevel level) {
        _fragmentLevel = level;
    }

    private Map<Integer, Bitmap> cameras;

    /**
     * Handed unchanged to the motion area page when it is opened; the map is not read here.
     */
    public void setCameras(Map<Integer, Bitmap> map) {
        cameras = map;
    }

    private Handler handler;
    /**
     * Every device request is sent here as an empty message or Message whose what is a MessageType
     * ordinal; onCreateView sends several, so this must be set first.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private boolean supportRemotePushSetting = false;
    /**
     * Read while onCreateView builds rows and decides whether to request the push device list, so
     * later changes do not rebuild the menu.
     */
    public void setSupportRemotePushSetting(boolean supportRemotePushSetting) {
        this.supportRemotePushSetting = supportRemotePushSetting;
    }

    private MyCountDownTimer _uiTimeoutTimer;
    /**
     * Only forwarded to the storage format page when it is opened.
     */
    public void setUITimeoutTimer(MyCountDownTimer timer) {
        _uiTimeoutTimer = timer;
    }

    /**
     * Stores the device clock and, when the System rows already exist, rewrites the date row's
     * value. Before onCreateView the rows are empty and the Bundle is only kept, so
     * addMenuDateItemWithSubItem uses it when the row is created.
     */
    public void setDeviceDateTime(Bundle dateTimeInfo) {
        deviceDateTime = dateTimeInfo;
        if (!SystemMenuItems.isEmpty()) {
            for (int i=0; i<SystemMenuItems.size(); i++) {
                // The date row is found by its localized title rather than DateTimeInfoIndex, so
                // every row with that title is rewritten and the fragment must be attached for
                // getString.
                if (SystemMenuItems.get(i).get(listItem).equals(_activity.getString(R.string.remote_setting_date_time))) {
                    HashMap<String, String> hashMap = SystemMenuItems.get(i);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");


                    try {
                        // The Bundle parts are joined into a "yyyy/MM/dd HH:mm" string and parsed
                        // back to a Date so the date part can be shown in the phone's locale date
                        // format; on ParseException the row keeps its old text.
                        Date d = sdf.parse(String.format("%04d/%02d/%02d %02d:%02d",
                                deviceDateTime.getShort("year"),
                                deviceDateTime.getByte("month"),
                                deviceDateTime.getByte("day"),
                                deviceDateTime.getByte("hour"),
                                deviceDateTime.getByte("minute")));

                        // The time is appended separately as 24-hour two-digit fields regardless
                        // of locale, e.g. hour 9 and minute 5 give " 09:05".
                        // changeToDateTimeDetail parses this same shape back with the locale
                        // pattern plus " HH:mm".
                        String timeFormat = " %02d:%02d";
                        String t = String.format(timeFormat, deviceDateTime.getByte("hour"), deviceDateTime.getByte("minute"));
                        hashMap.put(listSubItem, DateFormat.getDateFormat(_activity).format(d) + t);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Setting the adapter again makes the System list rebind and show the new
                    // value.
                    SystemMenuList.setAdapter(SystemAdapter);
                }
            }
        }
    }

    /**
     * Set each time the system info page is opened and cleared in onCreateView; setSystemInfo
     * forwards data only while a page exists and drops it otherwise.
     */
    RemoteSettingSystemInfoFragmentList systemInfoFragment = null;
    public void setSystemInfo(Bundle b) {
        if (systemInfoFragment != null) {
            systemInfoFragment.setSystemInfo(b);
        }
    }

    /**
     * Returns the camera page last opened by changeToChannelDetail, or null if none was opened
     * since onCreateView.
     */
    public RemoteSettingCameraFragment getCameraFragment() {
        return cameraFragment;
    }

    public RemoteSettingStorageFormatFragmentList getFormatFragment() {
        return formatFragment;
    }

    /**
     * Kept so data arriving from outside can be forwarded to an open page; onCreateView resets
     * several of them.
     */
    RemoteSettingCameraFragment cameraFragment = null;
    RemoteSettingStorageFormatFragmentList formatFragment = null;
    /**
     * Set to this in onCreateView and given to detail pages, which can then call the update
     * methods here to refresh row values.
     */
    RemoteSettingMenuFragment menuFragment = null;
    RemoteSettingPushSettingFragment pushSettingFragment = null;
    RemoteSettingPushListFragment pushListFragment = null;
    RemoteSettingLanguageFragment languageFragment = null;
    /**
     * Last detail fragment shown, replaced on every navigation; only used by LeaveFragment.
     */
    RemoteSettingFragmentBase subFragment = null;

    /**
     * The row index is recorded when the System rows are built; -1 means no date row exists yet,
     * and the call is then ignored.
     */
    public void updateDatTimeSubInfo(String dtInfo) {
        if (DateTimeInfoIndex >= 0) {
            updateListSubItem(SystemMenuList, SystemAdapter, SystemMenuItems.get(DateTimeInfoIndex), dtInfo);
        }
    }

    /**
     * LanguageInfoIndex is set only for setting types other than 1 and 2 and only when the
     * languageSetting bool resource is true, so otherwise this does nothing.
     */
    public void updateLanguageInfo(String languageInfo) {
        if (LanguageInfoIndex >= 0) {
            updateListSubItem(SystemMenuList, SystemAdapter, SystemMenuItems.get(LanguageInfoIndex), languageInfo);
        }
    }

    /**
     * The value lands in the Idle display row through updateListSubItem, which also rebinds the
     * list and the expandable menu.
     */
    public void updateIdleDisplayInfo(String displayInfo) {
        if (IdleDisplayInfoIndex >= 0) {
            updateListSubItem(SystemMenuList, SystemAdapter, SystemMenuItems.get(IdleDisplayInfoIndex), displayInfo);
        }
    }

    /**
     * Which row this writes depends on the setting type, because onCreateView assigns
     * PowerSavingInfoIndex in both branches.
     */
    public void updatePowerSavingInfo(String powerSavingInfo) {
        if (PowerSavingInfoIndex >= 0) {
            updateListSubItem(SystemMenuList, SystemAdapter, SystemMenuItems.get(PowerSavingInfoIndex), powerSavingInfo);
        }
    }

    /**
     * The video fluency row is in the expandable menu of types 1 and 2 only.
     */
    public void updateVideoFluencyInfo(String videoFluencyInfo) {
        // Every row whose title is the video fluency label is updated, and the expandable adapter
        // is notified once per match; a non-expandable Camera list is not touched.
        for (HashMap<String, String> item : CameraExpandableMenuItems) {
            if (item.get(listItem).equals(_activity.getString(R.string.remote_setting_video_fluency_level))) {
                item.put(listSubItem, videoFluencyInfo);
                MainMenuExpandableAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * When true, opening the language choice in single-pane mode first shows a confirmation
     * dialog, and the list only appears after OK.
     */
    private boolean showLanguageResetDefult = false;
    /**
     * Rebuilds the language label list, map and value list from device codes 0 to 13; codes
     * outside that range are skipped in all three, so positions stay paired. For example {0, 4}
     * gives labels [English, Simplified Chinese] and values [English, Simp_Ch]. A repeated code is
     * added twice to the lists but once to the map. Needs _activity and _remoteSetting set.
     */
    public void updateLangList(short[] lang) {
        Log.d("remote setting menu", "updateLangList length " + lang.length);
        for (int i=0; i < lang.length; i++) {
            Log.d("remote setting menu", "List " + lang[i]);
        }

        languageListStr.clear();
        languageMap.clear();
        languageObjList.clear();
        for (short value: lang) {
            switch (value){
                case 0:
                    languageListStr.add(_activity.getString(R.string.remote_setting_device_language_english));
                    languageMap.put(Language.English, _activity.getString(R.string.remote_setting_device_language_english));
                    languageObjList.add(Language.English);
                    break;
                case 1:
                    languageListStr.add(_activity.getString(R.string.remote_setting_device_language_french));
                    languageMap.put(Language.French, _activity.getString(R.string.remote_setting_device_language_french));
                    languageObjList.add(Language.French);
                    break;
                case 2:
                    languageListStr.add(_activity.getString(R.string.remote_setting_device_language_spanish));
                    languageMap.put(Language.Spnish, _activity.getString(R.string.remote_setting_device_language_spanish));
                    languageObjList.add(Language.Spnish);
                    break;
                case 3:
                    languageListStr.add(_activity.getString(R.string.remote_setting_device_language_german));
                    languageMap.put(Language.German, _activity.getString(R.string.remote_setting_device_language_german));
                    languageObjList.add(Language.German);
                    break;
                case 4:
                    languageListStr.add(_activity.getString(R.string.remote_setting_device_language_simp_ch));
                    languageMap.put(Language.Simp_Ch, _activity.getString(R.string.remote_setting_device_language_simp_ch));
                    languageObjList.add(Language.Simp_Ch);
                    break;
                case 5:
                    languageListStr.add(_activity.getString(R.string.remote_setting_device_language_trad_ch));
                    languageMap.put(Language.Trad_Ch, _activity.getString(R.string.remote_setting_device_language_trad_ch));
                    languageObjList.add(Language.Trad_Ch);
                    break;
                case 6:
                    languageListStr.add(_activity.getString(R.string.remote_setting_device_language_japanese));
                    languageMap.put(Language.Japanese, _activity.getString(R.string.remote_setting_device_language_japanese));
                    languageObjList.add(Language.Japanese);
                    break;
                case 7:
                    languageListStr.add(_activity.getString(R.string.remote_setting_device_language_dutch));
                    languageMap.put(Language.Dutch, _activity.getString(R.string.remote_setting_device_language_dutch));
                    languageObjList.add(Language.Dutch);
                    break;
                case 8:
                    languageListStr.add(_activity.getString(R.string.remote_setting_device_language_danish));
                    languageMap.put(Language.Danish, _activity.getString(R.string.remote_setting_device_language_danish));
                    languageObjList.add(Language.Danish);
                    break;
                case 9:
                    languageListStr.add(_activity.getString(R.string.remote_setting_device_language_italian));
                    languageMap.put(Language.Italian, _activity.getString(R.string.remote_setting_device_language_italian));
                    languageObjList.add(Language.Italian);
                    break;
                case 10:
                    languageListStr.add(_activity.getString(R.string.remote_setting_device_language_polish));
                    languageMap.put(Language.Polish, _activity.getString(R.string.remote_setting_device_language_polish));
                    languageObjList.add(Language.Polish);
                    break;
                case 11:
                    languageListStr.add(_activity.getString(R.string.remote_setting_device_language_russian));
                    languageMap.put(Language.Russian, _activity.getString(R.string.remote_setting_device_language_russian));
                    languageObjList.add(Language.Russian);
                    break;
                case 12:
                    languageListStr.add(_activity.getString(R.string.remote_setting_device_language_swedish));
                    languageMap.put(Language.Swedish, _activity.getString(R.string.remote_setting_device_language_swedish));
                    languageObjList.add(Language.Swedish);
                    break;
                case 13:
                    languageListStr.add(_activity.getString(R.string.remote_setting_device_language_portuguese));
                    languageMap.put(Language.Portuguese, _activity.getString(R.string.remote_setting_device_language_portuguese));
                    languageObjList.add(Language.Portuguese);
                    break;
            }
        }

        // The filtered value list is also handed to RemoteSetting.
        _remoteSetting.updateLanguageList(languageObjList);

        // languageSubItem exists only when the language row was built; if the current language is
        // not in the new list, the map lookup yields null and the row shows no value, which
        // showLanguageList treats as nothing chosen.
        if (languageSubItem != null) {
            Log.d("remote setting menu", "update language sub : " + languageMap.get(_remoteSetting.getLanguage()) + " ("+ _remoteSetting.getLanguage() + "}");
            updateListSubItem(SystemMenuList, SystemAdapter, languageSubItem, languageMap.get(_remoteSetting.getLanguage()));
        }

        // An open two-page language page receives the new lists and the label of the current
        // language to check.
        if (isTwoPages && languageFragment != null) {
            languageFragment.updateLanguageList(languageListStr, languageMap, languageObjList, languageMap.get(_remoteSetting.getLanguage()));
        }

        // Row text may have changed length, so every list height is recalculated.
        resizeMenu();
    }

    RemotePushSetting _remotePushtList = null;
    /**
     * The list is cached even when no list page is open, so a page opened later by
     * checkAndChangeToPushSetting gets it straight away.
     */
    public void updatePushList(RemotePushSetting pushSetting) {
        if (pushListFragment != null) {
            pushListFragment.updatePushList(pushSetting);
        }
        _remotePushtList = pushSetting;
    }

    private Map<String, Integer> _usbPartitionIndexMap = null;
    /**
     * Stored only; passed to the storage format page when it is opened, and only when non-null and
     * non-empty.
     */
    public void updateUsbPartitionIndexMap(Map<String, Integer> usbPartitionIndexMap) {
        _usbPartitionIndexMap = usbPartitionIndexMap;
    }

    private boolean _partitionUSB = false;
    /**
     * Stored only; the format page receives it when opened, and only when true.
     */
    public void updatePartitionUSBCapability(boolean partitionUSB) {
        _partitionUSB = partitionUSB;
    }

    private boolean rfPowerEnhanceEnable = false;
    /**
     * Stored and given to the system info page when it is next opened; onCreateView requests this
     * state from the device.
     */
    public void setRfPowerState(boolean enable) {
        rfPowerEnhanceEnable = enable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The cast throws ClassCastException when the host is not a FragmentActivity; the support
     * FragmentManager used for navigation needs this type.
     */
    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);

        _activity = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, as a Fragment's view must be; the layout
        // variant picked at runtime decides whether the detail frame exists.
        View view = inflater.inflate(R.layout.remote_setting_menu_scroll, container, false);

        // Its presence alone switches on two-page mode.
        FrameLayout detailLayout = (FrameLayout) view.findViewById(R.id.remote_setting_detail);

        if (detailLayout != null) {
            Log.d("remote setting", "detail !!");
            isTwoPages = true;
            detailLayout.setBackgroundColor(0x80323232);
            // Setting types 1 and 2 replace the pane background set just above with a different
            // color.
            if (_remoteSetting.getSettingType() == SettingType.Setting_Type_1 ||
                    _remoteSetting.getSettingType() == SettingType.Setting_Type_2)
                detailLayout.setBackgroundColor(0xd2d2d2d2);
        }

        // For types 1 and 2, storage, system info and push items live inside the System section
        // and the whole menu is one expandable list; these flags are read by the row builders,
        // layout code and checkAndChangeToSystem below.
        if (_remoteSetting.getSettingType() == SettingType.Setting_Type_1 ||
                _remoteSetting.getSettingType() == SettingType.Setting_Type_2) {
            storageSettingInSystem = true;
            systemInfoInSystem = true;
            pushSettingInSystem = true;
            usingExpandableList = true;
        }

        // A new view starts with no open detail pages, so references left from an earlier view are
        // cleared; menuFragment is pointed at this for pages that call back.
        cameraFragment = null;
        formatFragment = null;
        systemInfoFragment = null;
        menuFragment = this;
        languageFragment = null;

        // Each section gets its own copy of the same item layout, inflated without a parent, which
        // is why layout params are set by hand before some are added to llayout.
        CameraView = inflater.inflate(R.layout.remote_setting_menu_item, null);
        RecordView = inflater.inflate(R.layout.remote_setting_menu_item, null);
        SystemView = inflater.inflate(R.layout.remote_setting_menu_item, null);
        StorageView = inflater.inflate(R.layout.remote_setting_menu_item, null);
        SystemInfoView = inflater.inflate(R.layout.remote_setting_menu_item, null);
        PushSettingView = inflater.inflate(R.layout.remote_setting_menu_item, null);
        MainMenuView = inflater.inflate(R.layout.remote_setting_menu_expandablelist_item, null);

        llayout = (LinearLayout) view.findViewById(R.id.remote_setting_menu_linearlayout);

        CameraTitle = (TextView) CameraView.findViewById(R.id.remote_setting_menu_title);
        RecordTitle = (TextView) RecordView.findViewById(R.id.remote_setting_menu_title);
        SystemTitle = (TextView) SystemView.findViewById(R.id.remote_setting_menu_title);
        StorageTitle = (TextView) StorageView.findViewById(R.id.remote_setting_menu_title);
        SystemInfoTitle = (TextView) SystemInfoView.findViewById(R.id.remote_setting_menu_title);
        PushSettingTitle = (TextView) PushSettingView.findViewById(R.id.remote_setting_menu_title);

        CameraTitle.setText(R.string.remote_setting_camera_setting);
        RecordTitle.setText(R.string.remote_setting_record_setting);
        SystemTitle.setText(R.string.remote_setting_system_setting);
        StorageTitle.setText(R.string.remote_setting_storage_setting);
        SystemInfoTitle.setText(R.string.remote_setting_system_info);
        PushSettingTitle.setText(R.string.remote_setting_push_notification);

        CameraMenuList = (ListView) CameraView.findViewById(R.id.remote_setting_menuListView);
        RecordMenuList = (ListView) RecordView.findViewById(R.id.remote_setting_menuListView);
        SystemMenuList = (ListView) SystemView.findViewById(R.id.remote_setting_menuListView);
        StorageMenuList = (ListView) StorageView.findViewById(R.id.remote_setting_menuListView);
        SystemInfoMenuList = (ListView) SystemInfoView.findViewById(R.id.remote_setting_menuListView);
        PushSettingMenuList = (ListView) PushSettingView.findViewById(R.id.remote_setting_menuListView);
        MainMenuList = (ExpandableListView) MainMenuView.findViewById(R.id.remote_setting_menuListView);

        // These defaults only apply while the map is empty; a device list stored earlier by
        // updateLangList is kept.
        if (languageMap.isEmpty()) {
            languageMap.put(Language.English, _activity.getString(R.string.remote_setting_device_language_english));
            languageMap.put(Language.French, _activity.getString(R.string.remote_setting_device_language_french));
            languageMap.put(Language.Spnish, _activity.getString(R.string.remote_setting_device_language_spanish));
            languageMap.put(Language.German, _activity.getString(R.string.remote_setting_device_language_german));
            languageMap.put(Language.Simp_Ch, _activity.getString(R.string.remote_setting_device_language_simp_ch));
            languageMap.put(Language.Trad_Ch, _activity.getString(R.string.remote_setting_device_language_trad_ch));
            languageMap.put(Language.Japanese, _activity.getString(R.string.remote_setting_device_language_japanese));
        }
        if (idleDisplayMap.isEmpty()) {
            idleDisplayMap.put(IdleDisplay.Display_QUAD, _activity.getString(R.string.remote_setting_idle_display_QUAD));
            idleDisplayMap.put(IdleDisplay.Display_Smart_QUAD, _activity.getString(R.string.remote_setting_idle_display_smart_QUAD));
            idleDisplayMap.put(IdleDisplay.Time_10_Sec_Intervals, _activity.getString(R.string.remote_setting_idle_display_10sec_intervals));
            idleDisplayMap.put(IdleDisplay.Time_5_Sec_Intervals, _activity.getString(R.string.remote_setting_idle_display_5sec_intervals));
        }
        // Types 1 and 2 offer five screen-off choices, other types three in a different order; the
        // value list (573) and label list (921) use the same per-type order so positions match.
        if (powerSavingMap.isEmpty()) {
            switch (_remoteSetting.getSettingType()) {
                case Setting_Type_1:
                case Setting_Type_2:
                    powerSavingMap.put(PowerSaving.Screen_Always_On, _activity.getString(R.string.remote_setting_power_saving_screen_always_on));
                    powerSavingMap.put(PowerSaving.Screen_Off_Acter_30_Seconds, _activity.getString(R.string.remote_setting_power_saving_screen_off_30_seconds));
                    powerSavingMap.put(PowerSaving.Screen_Off_Acter_2_Minutes, _activity.getString(R.string.remote_setting_power_saving_screen_off_2_min));
                    powerSavingMap.put(PowerSaving.Screen_Off_Acter_5_Minutes, _activity.getString(R.string.remote_setting_power_saving_screen_off_5_min));
                    powerSavingMap.put(PowerSaving.Screen_Off_Acter_10_Minutes, _activity.getString(R.string.remote_setting_power_saving_screen_off_10_min));
                    break;
                default:
                    powerSavingMap.put(PowerSaving.Screen_Off_Acter_5_Minutes, _activity.getString(R.string.remote_setting_power_saving_screen_off_5_min));
                    powerSavingMap.put(PowerSaving.Screen_Off_Acter_10_Minutes, _activity.getString(R.string.remote_setting_power_saving_screen_off_10_min));
                    powerSavingMap.put(PowerSaving.Screen_Always_On, _activity.getString(R.string.remote_setting_power_saving_screen_always_on));
                    break;
            }
        }

        // Scan periods exist only for types 1 and 2; type 1 has six choices with 25 s, type 2
        // five. Each label is the number followed by the seconds string.
        if (_remoteSetting.getSettingType() == SettingType.Setting_Type_1 ||
                _remoteSetting.getSettingType() == SettingType.Setting_Type_2) {
            if (scanPeriodMap.isEmpty()) {
                scanPeriodMap.put(ScanPeriod.Period_5s, "5" + _activity.getString(R.string.remote_setting_seconds_string));
                scanPeriodMap.put(ScanPeriod.Period_10s, "10" + _activity.getString(R.string.remote_setting_seconds_string));
                scanPeriodMap.put(ScanPeriod.Period_15s, "15" + _activity.getString(R.string.remote_setting_seconds_string));
                scanPeriodMap.put(ScanPeriod.Period_20s, "20" + _activity.getString(R.string.remote_setting_seconds_string));
                if (_remoteSetting.getSettingType() == SettingType.Setting_Type_1)
                    scanPeriodMap.put(ScanPeriod.Period_25s, "25" + _activity.getString(R.string.remote_setting_seconds_string));
                scanPeriodMap.put(ScanPeriod.Period_30s, "30" + _activity.getString(R.string.remote_setting_seconds_string));
            }
        }

        if (videoFluencyLevelMap.isEmpty()) {
            videoFluencyLevelMap.put(VideoFluencyLevel.Low_Latency_and_Normal_Quality, _activity.getString(R.string.remote_setting_video_fluency_level_low_latency));
            videoFluencyLevelMap.put(VideoFluencyLevel.Medium_Latency_and_Better_Quality, _activity.getString(R.string.remote_setting_video_fluency_level_medium_latency));
            videoFluencyLevelMap.put(VideoFluencyLevel.High_Latency_and_Best_Quality, _activity.getString(R.string.remote_setting_video_fluency_level_high_latency));
        }

        // Four channel rows always; the video fluency row is added only for types 1 and 2 with
        // FHD_HD_VGA or HD_VGA resolution support.
        if (CameraMenuItems.isEmpty()) {
            CameraMenuItems.add(_activity.getString(R.string.remote_setting_channel_0));
            CameraMenuItems.add(_activity.getString(R.string.remote_setting_channel_1));
            CameraMenuItems.add(_activity.getString(R.string.remote_setting_channel_2));
            CameraMenuItems.add(_activity.getString(R.string.remote_setting_channel_3));

            if ((_remoteSetting.ResolutionSupport() == CameraResolutionSupport.FHD_HD_VGA ||
                    _remoteSetting.ResolutionSupport() == CameraResolutionSupport.HD_VGA) &&
                    (_remoteSetting.getSettingType() == SettingType.Setting_Type_1 ||
                            _remoteSetting.getSettingType() == SettingType.Setting_Type_2))
                CameraMenuItems.add(_activity.getString(R.string.remote_setting_video_fluency_level));
        }

        // Record rows by type: type 3 gets schedule, motion sensitivity, motion area and
        // detection; types 1 and 2 get schedule, motion detection and motion area; other types get
        // schedule and motion area.
        if (RecordMenuItems.isEmpty()) {
            RecordMenuItems.add(_activity.getString(R.string.remote_setting_record_schedule));
            if (_remoteSetting.getSettingType() == SettingType.Setting_Type_3)
                RecordMenuItems.add(_activity.getString(R.string.remote_setting_motion_sensitifity));
            if (_remoteSetting.getSettingType() == SettingType.Setting_Type_1 ||
             _remoteSetting.getSettingType() == SettingType.Setting_Type_2)
                RecordMenuItems.add(_activity.getString(R.string.remote_setting_motion_detection));
            RecordMenuItems.add(_activity.getString(R.string.remote_setting_motion_area));
            if (_remoteSetting.getSettingType() == SettingType.Setting_Type_3)
                RecordMenuItems.add(_activity.getString(R.string.remote_setting_detection));
        }

        // Expandable versions of the Camera and Record rows, each a map with an empty value; this
        // block only runs for types 1 and 2.
        if (usingExpandableList) {
            if (CameraExpandableMenuItems.isEmpty()) {
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_channel_0), "", CameraExpandableMenuItems);
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_channel_1), "", CameraExpandableMenuItems);
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_channel_2), "", CameraExpandableMenuItems);
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_channel_3), "", CameraExpandableMenuItems);

                if (_remoteSetting.ResolutionSupport() == CameraResolutionSupport.FHD_HD_VGA ||
                        _remoteSetting.ResolutionSupport() == CameraResolutionSupport.HD_VGA)
                    addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_video_fluency_level), "", CameraExpandableMenuItems);
            }

            if (RecordExpandableMenuItems.isEmpty()) {
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_record_schedule), "", RecordExpandableMenuItems);
                if (_remoteSetting.getSettingType() == SettingType.Setting_Type_3)
                    addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_motion_sensitifity), "", RecordExpandableMenuItems);
                // Unlike the plain Record list, motion detection is added here with no type check.
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_motion_detection), "", RecordExpandableMenuItems);
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_motion_area), "", RecordExpandableMenuItems);
                if (_remoteSetting.getSettingType() == SettingType.Setting_Type_3)
                    addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_detection), "", RecordExpandableMenuItems);
            }
        }

        // Default language values, in the same order as the default labels at 906 and the default
        // map entries at 458.
        if (languageObjList.isEmpty()) {
            languageObjList.add(Language.English);
            languageObjList.add(Language.French);
            languageObjList.add(Language.Spnish);
            languageObjList.add(Language.German);
            languageObjList.add(Language.Simp_Ch);
            languageObjList.add(Language.Trad_Ch);
            languageObjList.add(Language.Japanese);
        }
        if (idleDisplayObjList.isEmpty()) {
            idleDisplayObjList.add(IdleDisplay.Display_QUAD);
            idleDisplayObjList.add(IdleDisplay.Display_Smart_QUAD);
            idleDisplayObjList.add(IdleDisplay.Time_10_Sec_Intervals);
            idleDisplayObjList.add(IdleDisplay.Time_5_Sec_Intervals);
        }
        if (powerSavingObjList.isEmpty()) {
            switch (_remoteSetting.getSettingType()) {
                case Setting_Type_1:
                case Setting_Type_2:
                    powerSavingObjList.add(PowerSaving.Screen_Always_On);
                    powerSavingObjList.add(PowerSaving.Screen_Off_Acter_30_Seconds);
                    powerSavingObjList.add(PowerSaving.Screen_Off_Acter_2_Minutes);
                    powerSavingObjList.add(PowerSaving.Screen_Off_Acter_5_Minutes);
                    powerSavingObjList.add(PowerSaving.Screen_Off_Acter_10_Minutes);
                    break;
                default:
                    powerSavingObjList.add(PowerSaving.Screen_Off_Acter_5_Minutes);
                    powerSavingObjList.add(PowerSaving.Screen_Off_Acter_10_Minutes);
                    powerSavingObjList.add(PowerSaving.Screen_Always_On);
                    break;
            }
        }

        if (_remoteSetting.getSettingType() == SettingType.Setting_Type_1 ||
                _remoteSetting.getSettingType() == SettingType.Setting_Type_2) {
            if (scanPeriodObjList.isEmpty()) {
                scanPeriodObjList.add(ScanPeriod.Period_5s);
                scanPeriodObjList.add(ScanPeriod.Period_10s);
                scanPeriodObjList.add(ScanPeriod.Period_15s);
                scanPeriodObjList.add(ScanPeriod.Period_20s);
                if (_remoteSetting.getSettingType() == SettingType.Setting_Type_1)
                    scanPeriodObjList.add(ScanPeriod.Period_25s);
                scanPeriodObjList.add(ScanPeriod.Period_30s);
            }
        }

        if (videoFluencyLevelObjList.isEmpty()) {
            videoFluencyLevelObjList.add(VideoFluencyLevel.Low_Latency_and_Normal_Quality);
            videoFluencyLevelObjList.add(VideoFluencyLevel.Medium_Latency_and_Better_Quality);
            videoFluencyLevelObjList.add(VideoFluencyLevel.High_Latency_and_Best_Quality);
        }

        // Built once per fragment instance; after adding a row whose value can change later, its
        // position is recorded from size() - 1 so the update methods can reach it directly.
        if (SystemMenuItems.isEmpty()) {

            switch (_remoteSetting.getSettingType()) {
                case Setting_Type_1:
                case Setting_Type_2:

                    // The network row and the push rows sit in the System group only for type 2;
                    // type 1 gets a separate Network group instead (722). The push rows carry a
                    // null value.
                    if (netwrokSettingEnable && _remoteSetting.getSettingType() == SettingType.Setting_Type_2) {
                        if (_remoteSetting.netIsStaticIp())
                            addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_network_title),
                                    _activity.getString(R.string.remote_setting_system_info_connection_mode_static), SystemMenuItems);
                        else
                            addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_network_title),
                                    _activity.getString(R.string.remote_setting_system_info_connection_mode_dhcp), SystemMenuItems);

                        if (supportRemotePushSetting && pushSettingInSystem) {
                            addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_push_notification_setting),
                                    null, SystemMenuItems);
                            addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_push_notification_list),
                                    null, SystemMenuItems);
                        }
                    }

                    // The date row's value comes from deviceDateTime if already set, otherwise
                    // from the phone clock.
                    addMenuDateItemWithSubItem(_activity.getString(R.string.remote_setting_date_time), SystemMenuItems);
                    DateTimeInfoIndex = SystemMenuItems.size() - 1;
                    addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_storage_status), "", SystemMenuItems);
                    addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_storage_format), "", SystemMenuItems);
                    addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_display), "", SystemMenuItems);
                    addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_system_info), "", SystemMenuItems);

                    // The value is the label of the current scan period; it is null when the
                    // period has no entry in scanPeriodMap.
                    addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_scan_period), scanPeriodMap.get(_remoteSetting.getScanPeriod()), SystemMenuItems);
                    // the Scan period page hands its choice to updatePowerSavingInfo
                    PowerSavingInfoIndex = SystemMenuItems.size() - 1;

                    if (!usingExpandableList)
                        addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_alarm), "", SystemMenuItems);
                    break;
                default:
                    // Default row order: date/time, optional language, display, idle display,
                    // power saving, optional network.
                    addMenuDateItemWithSubItem(_activity.getString(R.string.remote_setting_date_time), SystemMenuItems);
                    DateTimeInfoIndex = SystemMenuItems.size() - 1;
                    // The language row exists only when this bool resource is true; its map is
                    // kept in languageSubItem so updateLangList can refresh it.
                    if (_activity.getResources().getBoolean(R.bool.languageSetting)) {
                        languageSubItem = addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_device_language),
                                languageMap.get(_remoteSetting.getLanguage()), SystemMenuItems);
                        LanguageInfoIndex = SystemMenuItems.size() - 1;
                    }
                    addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_display), "", SystemMenuItems);
                    addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_idle_display), idleDisplayMap.get(_remoteSetting.getIdleDisplay()), SystemMenuItems);
                    // IdleDisplayInfoIndex is set only on this branch, so its update method does
                    // nothing for types 1 and 2 (whose PowerSavingInfoIndex is the Scan period row).
                    IdleDisplayInfoIndex = SystemMenuItems.size() - 1;
                    // Current power-saving label, null if the device value has no entry in
                    // powerSavingMap.
                    addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_power_saving), powerSavingMap.get(_remoteSetting.getPowerSaving()), SystemMenuItems);
                    PowerSavingInfoIndex = SystemMenuItems.size() - 1;
                    // The value shows whether the device uses a static address or DHCP, as
                    // RemoteSetting reports it when the rows are built.
                    if (netwrokSettingEnable) {
                        if (_remoteSetting.netIsStaticIp())
                            addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_network_title),
                                    _activity.getString(R.string.remote_setting_system_info_connection_mode_static), SystemMenuItems);
                        else
                            addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_network_title),
                                    _activity.getString(R.string.remote_setting_system_info_connection_mode_dhcp), SystemMenuItems);
                    }
            }
        }

        // Plain lists for the separate Storage, System info and Push sections; filled once, like
        // the others.
        if (StorageMenuItems.isEmpty()) {
            StorageMenuItems.add(_activity.getString(R.string.remote_setting_storage_status));
            StorageMenuItems.add(_activity.getString(R.string.remote_setting_storage_format));
        }

        if (SystemInfoMenuItems.isEmpty()) {
            SystemInfoMenuItems.add(_activity.getString(R.string.remote_setting_system_info));
        }

        if (PushSettingMenuItems.isEmpty()) {
            PushSettingMenuItems.add(_activity.getString(R.string.remote_setting_push_notification_setting));
            PushSettingMenuItems.add(_activity.getString(R.string.remote_setting_push_notification_list));
        }

        if (usingExpandableList) {
            if (StorageExpandableMenuItems.isEmpty()) {
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_storage_status), "", StorageExpandableMenuItems);
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_storage_format), "", StorageExpandableMenuItems);
            }

            if (SystemInfoExpandableMenuItems.isEmpty()) {
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_storage_format), "", SystemInfoExpandableMenuItems);
            }

            if (PushExpandableMenuItems.isEmpty()) {
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_push_notification_setting), "", PushExpandableMenuItems);
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_push_notification_list), "", PushExpandableMenuItems);
            }

            // Network row plus, when push is supported, the push setting and list rows; this list
            // only becomes a child group for type 1.
            if (NetworkExpandableMenuItems.isEmpty()) {
                if (_remoteSetting.netIsStaticIp())
                    addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_network_title), _activity.getString(R.string.remote_setting_system_info_connection_mode_static), NetworkExpandableMenuItems);
                else
                    addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_network_title), _activity.getString(R.string.remote_setting_system_info_connection_mode_dhcp), NetworkExpandableMenuItems);

                if (supportRemotePushSetting) {
                    addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_push_notification_setting), "", NetworkExpandableMenuItems);
                    addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_push_notification_list), "", NetworkExpandableMenuItems);
                }
            }

            if (AlarmExpandableMenuItems.isEmpty()) {
                addMenuItemWithSubItem(_activity.getString(R.string.remote_setting_alarm), "", AlarmExpandableMenuItems);
            }

            // Groups and child lists are appended pairwise: type 1 gives System, Network, Record
            // schedule, Camera, Alarm; type 2 the same without Network. Other types leave both
            // lists empty.
            if (MainMenuExpandableMenuItems.isEmpty()) {
                switch (_remoteSetting.getSettingType()) {
                    case Setting_Type_1:
                    case Setting_Type_2:
                        addMenuItemWithoutSubItem(_activity.getString(R.string.remote_setting_system_setting), MainMenuExpandableMenuItems);
                        if (_remoteSetting.getSettingType() == SettingType.Setting_Type_1)
                            addMenuItemWithoutSubItem(_activity.getString(R.string.remote_setting_network_title), MainMenuExpandableMenuItems);
                        addMenuItemWithoutSubItem(_activity.getString(R.string.remote_setting_record_schedule), MainMenuExpandableMenuItems);
                        addMenuItemWithoutSubItem(_activity.getString(R.string.remote_setting_camera_setting), MainMenuExpandableMenuItems);
                        addMenuItemWithoutSubItem(_activity.getString(R.string.remote_setting_alarm), MainMenuExpandableMenuItems);

                        // The System group shows the SystemMenuItems list itself, not a copy, so a
                        // child's position equals its index there, as checkAndChangeToSystem
                        // relies on.
                        MenuMenuExpandableMenuSecondItems.add(SystemMenuItems);
                        if (_remoteSetting.getSettingType() == SettingType.Setting_Type_1)
                            MenuMenuExpandableMenuSecondItems.add(NetworkExpandableMenuItems);
                        MenuMenuExpandableMenuSecondItems.add(RecordExpandableMenuItems);
                        MenuMenuExpandableMenuSecondItems.add(CameraExpandableMenuItems);
                        MenuMenuExpandableMenuSecondItems.add(AlarmExpandableMenuItems);

                        break;
                    default:
                        break;
                }


            }
        }

        // Adapters wrap the lists directly; rows added later show once the adapter rebinds or is
        // notified.
        CameraAdapter = new ArrayAdapter<String>(
                _activity, android.R.layout.simple_list_item_1, CameraMenuItems);

        RecordAdapter = new ArrayAdapter<String>(
                _activity, android.R.layout.simple_list_item_1, RecordMenuItems);

        SystemAdapter = new SimpleAdapter(
                _activity, SystemMenuItems, android.R.layout.simple_list_item_2,
                new String[]{"Item", "SubItem"}, new int[]{android.R.id.text1, android.R.id.text2});

        StorageAdapter = new ArrayAdapter<String>(
                _activity, android.R.layout.simple_list_item_1, StorageMenuItems);

        SystemInfoAdapter = new ArrayAdapter<String>(
                _activity, android.R.layout.simple_list_item_1, SystemInfoMenuItems);

        PushSettingAdapter = new ArrayAdapter<String>(
                _activity, android.R.layout.simple_list_item_1, PushSettingMenuItems);

        // Group rows bind only "Item" to text1; child rows bind title and value to text1 and
        // text2.
        MainMenuExpandableAdapter = new SimpleExpandableListAdapter(_activity, MainMenuExpandableMenuItems,
                R.layout.remote_setting_simple_expandable_list_item_2_2, new String[]{"Item", "SubItem"}, new int[]{android.R.id.text1},
                MenuMenuExpandableMenuSecondItems, android.R.layout.simple_expandable_list_item_2,
                new String[]{"Item", "SubItem"}, new int[]{android.R.id.text1, android.R.id.text2});

        CameraMenuList.setAdapter(CameraAdapter);
        RecordMenuList.setAdapter(RecordAdapter);
        SystemMenuList.setAdapter(SystemAdapter);
        StorageMenuList.setAdapter(StorageAdapter);
        SystemInfoMenuList.setAdapter(SystemInfoAdapter);
        PushSettingMenuList.setAdapter(PushSettingAdapter);

        MainMenuList.setAdapter(MainMenuExpandableAdapter);

        // Each list's height is set to fit all its rows, which must happen after the adapters are
        // attached because the measurement reads them.
        resizeMenu();

        // Row taps are routed by the row's text, so a row title must equal its string resource
        // exactly for the tap to do anything.
        CameraMenuList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // simple_list_item_1 rows are a bare TextView, so the tapped view is cast directly
                // and its text copied to a String.
                TextView textView = (TextView) view;
                StringBuilder sb = new StringBuilder(textView.getText().length()).append(textView.getText());

                checkAndChangeToCamera(sb.toString());
            }
        });

        RecordMenuList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                TextView textView = (TextView) view;
                StringBuilder sb = new StringBuilder(textView.getText().length()).append(textView.getText());

                checkAndChangeToRecord(sb.toString());
            }
        });

        SystemMenuList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // For SimpleAdapter the row id equals its position, so id indexes SystemMenuItems
                // and is passed on as the row index.
                String t = SystemMenuItems.get((int) id).get(listItem);

                checkAndChangeToSystem(t, (int) id);
            }
        });

        StorageMenuList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                TextView textView = (TextView) view;
                StringBuilder sb = new StringBuilder(textView.getText().length()).append(textView.getText());

                checkAndChangeToStorageSetting(sb.toString());
            }
        });

        SystemInfoMenuList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                TextView textView = (TextView) view;
                StringBuilder sb = new StringBuilder(textView.getText().length()).append(textView.getText());

                checkAndChangeToSysteminfo(sb.toString());
            }
        });

        PushSettingMenuList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // The title is read from the list by id, which equals the position for
                // ArrayAdapter.
                String t = PushSettingMenuItems.get((int) id);

                checkAndChangeToPushSetting(t);
            }
        });

        MainMenuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group and child objects are the row maps given to
                // SimpleExpandableListAdapter, so their titles are read by the "Item" key.
                String groupTitle = ((HashMap<String, String>) MainMenuExpandableAdapter.getGroup(groupPosition)).get(listItem);
                String childTitle = ((HashMap<String, String>) MainMenuExpandableAdapter.getChild(groupPosition, childPosition)).get(listItem);

                if (groupTitle.equals(_activity.getString(R.string.remote_setting_system_setting)))
                    checkAndChangeToSystem(childTitle, childPosition);
                else if (groupTitle.equals(_activity.getString(R.string.remote_setting_record_schedule)))
                    checkAndChangeToRecord(childTitle);
                else if (groupTitle.equals(_activity.getString(R.string.remote_setting_network_title))) {
                    // The Network group may hold the network row and the push rows, so both
                    // matchers are tried; each ignores titles that are not its own.
                    checkAndChangeToNetworkSetting(childTitle);
                    checkAndChangeToPushSetting(childTitle);
                }
                else if (groupTitle.equals(_activity.getString(R.string.remote_setting_camera_setting)))
                    checkAndChangeToCamera(childTitle);
                else if (groupTitle.equals(_activity.getString(R.string.remote_setting_alarm)))
                    checkAndChangeToAlarm(childTitle);
                // Returning true marks the child click as handled.
                return true;
            }
        });
        // Types 1 and 2 show only the expandable menu, with a 10 px vertical margin, and request
        // the push device list when push is supported.
        if (usingExpandableList) {
            LinearLayout.LayoutParams p;
            p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.setMargins(0, 10, 0, 10);    //left,top,right,bottom
            MainMenuView.setLayoutParams(p);
            llayout.addView(MainMenuView);
            if (supportRemotePushSetting)
                handler.sendEmptyMessage(MessageType.GetPushSettingDeviceList.ordinal());
        } else {
            switch (_remoteSetting.getSettingType()) {
                case Setting_Type_1:
                case Setting_Type_2:
                    LinearLayout.LayoutParams p;
                    p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    p.setMargins(0, 10, 0, 10);    //left,top,right,bottom
                    SystemView.setLayoutParams(p);
                    llayout.addView(SystemView);
                    StorageTitle.setLayoutParams(p);
                    if (!storageSettingInSystem)
                        llayout.addView(StorageView);
                    if (!systemInfoInSystem)
                        llayout.addView(SystemInfoView);
                    llayout.addView(RecordView);
                    llayout.addView(CameraView);
                    if (supportRemotePushSetting) {
                        if (!pushSettingInSystem) {
                            llayout.addView(PushSettingView);
                            handler.sendEmptyMessage(MessageType.GetPushSettingDeviceList.ordinal());
                        }
                    }
                    break;
                // Other types show Camera, Record, System, Storage and System info in that order,
                // plus the Push section and a push device list request when supported.
                default:
                    llayout.addView(CameraView);
                    llayout.addView(RecordView);
                    llayout.addView(SystemView);
                    llayout.addView(StorageView);
                    llayout.addView(SystemInfoView);
                    if (supportRemotePushSetting) {
                        llayout.addView(PushSettingView);
                        handler.sendEmptyMessage(MessageType.GetPushSettingDeviceList.ordinal());
                    }
                    break;
            }
        }

        // Requests the device's language list and RF power state; updateLangList and
        // setRfPowerState accept such data when it is passed back in.
        handler.sendEmptyMessage(MessageType.GetLanguageListForRemoteSetting.ordinal());
        handler.sendEmptyMessage(MessageType.GetRfPowerStateForRemoteSetting.ordinal());

        // Default labels, used until updateLangList replaces them; they must stay in the order of
        // the default language values.
        if (languageListStr.isEmpty()) {
            languageListStr.add(_activity.getString(R.string.remote_setting_device_language_english));
            languageListStr.add(_activity.getString(R.string.remote_setting_device_language_french));
            languageListStr.add(_activity.getString(R.string.remote_setting_device_language_spanish));
            languageListStr.add(_activity.getString(R.string.remote_setting_device_language_german));
            languageListStr.add(_activity.getString(R.string.remote_setting_device_language_simp_ch));
            languageListStr.add(_activity.getString(R.string.remote_setting_device_language_trad_ch));
            languageListStr.add(_activity.getString(R.string.remote_setting_device_language_japanese));
        }
        if (idleDisplayListStr.isEmpty()) {
            idleDisplayListStr.add(_activity.getString(R.string.remote_setting_idle_display_QUAD));
            idleDisplayListStr.add(_activity.getString(R.string.remote_setting_idle_display_smart_QUAD));
            idleDisplayListStr.add(_activity.getString(R.string.remote_setting_idle_display_10sec_intervals));
            idleDisplayListStr.add(_activity.getString(R.string.remote_setting_idle_display_5sec_intervals));
        }
        // Same per-type order as powerSavingMap and powerSavingObjList, so dialog index which
        // picks the matching value.
        if (powerSavingListStr.isEmpty()) {
            switch (_remoteSetting.getSettingType()) {
                case Setting_Type_1:
                case Setting_Type_2:
                    powerSavingListStr.add(_activity.getString(R.string.remote_setting_power_saving_screen_always_on));
                    powerSavingListStr.add(_activity.getString(R.string.remote_setting_power_saving_screen_off_30_seconds));
                    powerSavingListStr.add(_activity.getString(R.string.remote_setting_power_saving_screen_off_2_min));
                    powerSavingListStr.add(_activity.getString(R.string.remote_setting_power_saving_screen_off_5_min));
                    powerSavingListStr.add(_activity.getString(R.string.remote_setting_power_saving_screen_off_10_min));
                    break;
                default:
                    powerSavingListStr.add(_activity.getString(R.string.remote_setting_power_saving_screen_off_5_min));
                    powerSavingListStr.add(_activity.getString(R.string.remote_setting_power_saving_screen_off_10_min));
                    powerSavingListStr.add(_activity.getString(R.string.remote_setting_power_saving_screen_always_on));
                    break;
            }
        }
        if (_remoteSetting.getSettingType() == SettingType.Setting_Type_1 ||
                _remoteSetting.getSettingType() == SettingType.Setting_Type_2) {
            if (scanPeriodListStr.isEmpty()) {
                scanPeriodListStr.add("5" + _activity.getString(R.string.remote_setting_seconds_string));
                scanPeriodListStr.add("10" + _activity.getString(R.string.remote_setting_seconds_string));
                scanPeriodListStr.add("15" + _activity.getString(R.string.remote_setting_seconds_string));
                scanPeriodListStr.add("20" + _activity.getString(R.string.remote_setting_seconds_string));
                if (_remoteSetting.getSettingType() == SettingType.Setting_Type_1)
                    scanPeriodListStr.add("25" + _activity.getString(R.string.remote_setting_seconds_string));
                scanPeriodListStr.add("30" + _activity.getString(R.string.remote_setting_seconds_string));
            }
        }
        if (videoFluencyLevelListStr.isEmpty()) {
            videoFluencyLevelListStr.add(_activity.getString(R.string.remote_setting_video_fluency_level_low_latency));
            videoFluencyLevelListStr.add(_activity.getString(R.string.remote_setting_video_fluency_level_medium_latency));
            videoFluencyLevelListStr.add(_activity.getString(R.string.remote_setting_video_fluency_level_high_latency));
        }

        // Marks entry into the fragment level only if it is not already marked, so re-creating the
        // view does not enter twice.
        if (!_fragmentLevel.inFragment())
            _fragmentLevel.enterFragment();


        return view;
    }

    /**
     * In two-page mode each resume fills the detail pane with a default page: system info for
     * types 1 and 2, channel 0 for the others.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isTwoPages) {
            switch (_remoteSetting.getSettingType()) {
                case Setting_Type_1:
                case Setting_Type_2:
                    checkAndChangeToSysteminfo(_activity.getString(R.string.remote_setting_system_info));
                    break;
                default:
                    changeToChannelDetail(0);
                    break;
            }
        }
    }

    /**
     * Recomputes the height of every list so the section lists grow to show all rows.
     */
    private void resizeMenu() {
        setListViewHeightBasedOnChildren(CameraMenuList);
        setListViewHeightBasedOnChildren(RecordMenuList);
        setListViewHeightBasedOnChildren(SystemMenuList);
        setListViewHeightBasedOnChildren(StorageMenuList);
        setListViewHeightBasedOnChildren(SystemInfoMenuList);
        setListViewHeightBasedOnChildren(PushSettingMenuList);
        setListViewHeightBasedOnChildren(MainMenuList);
    }

    /**
     * Group row with only a title; the map is returned so a caller can keep a reference to it.
     */
    private HashMap<String, String> addMenuItemWithoutSubItem(String title, ArrayList<HashMap<String, String>> item) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(listItem, title);

        item.add(map);
        return map;
    }

    /**
     * The value may be "" or null; a null value leaves the second text line empty.
     */
    private HashMap<String, String> addMenuItemWithSubItem(String title, String subTitle, ArrayList<HashMap<String, String>> item) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(listItem, title);
        map.put(listSubItem, subTitle);

        item.add(map);

        return map;
    }

    /**
     * Date row: without device time it shows only the phone's current date in locale format; with
     * device time it shows the device date plus " HH:mm".
     */
    private HashMap<String, String> addMenuDateItemWithSubItem(String title, ArrayList<HashMap<String, String>> item) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(listItem, title);

        if (deviceDateTime == null) {
            Date date = new Date(System.currentTimeMillis());
            map.put(listSubItem, DateFormat.getDateFormat(_activity).format(date));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            try {
                // If parsing fails the row is still added, but with no value.
                Date d = sdf.parse(String.format("%04d/%02d/%02d %02d:%02d", 
                                                deviceDateTime.getShort("year"), 
                                                deviceDateTime.getByte("month"), 
                                                deviceDateTime.getByte("day"),
                                                deviceDateTime.getByte("hour"),
                                                deviceDateTime.getByte("minute")));

                String timeFormat = " %02d:%02d";
                String t = String.format(timeFormat, deviceDateTime.getByte("hour"), deviceDateTime.getByte("minute"));
                map.put(listSubItem, DateFormat.getDateFormat(_activity).format(d) + t);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        item.add(map);
        return map;
    }

    /**
     * Titles that match no camera row are ignored; channel rows map to channel indexes 0 to 3.
     */
    private void checkAndChangeToCamera(final String t) {
        if (t.equals(_activity.getString(R.string.remote_setting_channel_0))) {
            changeToChannelDetail(0);
        } else if (t.equals(_activity.getString(R.string.remote_setting_channel_1))) {
            changeToChannelDetail(1);
        } else if (t.equals(_activity.getString(R.string.remote_setting_channel_2))) {
            changeToChannelDetail(2);
        } else if (t.equals(_activity.getString(R.string.remote_setting_channel_3))) {
            changeToChannelDetail(3);
        } else if (t.equals(_activity.getString(R.string.remote_setting_video_fluency_level))) {
            // Two-page mode opens a page that receives the fluency labels, map, values and
            // currently checked label; single-pane mode shows a choice dialog over the same lists.
            if (isTwoPages) {
                RemoteSettingVideoFluencyLevelFragment videoFluencyLevelFragment = new RemoteSettingVideoFluencyLevelFragment();
                videoFluencyLevelFragment.setStreamingRx(_streamingRx);
                videoFluencyLevelFragment.setFragmentLevel(_fragmentLevel);
                videoFluencyLevelFragment.setTwoPages(isTwoPages);
                videoFluencyLevelFragment.setMenuFragment(menuFragment);
                videoFluencyLevelFragment.setListStr(videoFluencyLevelListStr);
                videoFluencyLevelFragment.setMap(videoFluencyLevelMap);
                videoFluencyLevelFragment.setObjList(videoFluencyLevelObjList);
                videoFluencyLevelFragment.setChecked(videoFluencyLevelMap.get(_remoteSetting.getVideoFluencyLevel()));
                changeToDetail(videoFluencyLevelFragment);
            } else {
                final DialogInterface.OnClickListener videoFluencyLevelClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen position picks the value from videoFluencyLevelObjList; this
                        // path changes only RemoteSetting, not the row text.
                        _remoteSetting.setVideoFluencyLevel(videoFluencyLevelObjList.get(which));

                        dialog.cancel();
                    }
                };

                String title = _activity.getString(R.string.remote_setting_video_fluency_level);
                showListDialog(title, videoFluencyLevelListStr.toArray(new String[videoFluencyLevelListStr.size()]), videoFluencyLevelMap.get(_remoteSetting.getVideoFluencyLevel()), videoFluencyLevelClick);
            }
        }
    }

    /**
     * Opens the page for a Record row; titles that match none are ignored.
     */
    private void checkAndChangeToRecord(final String t) {
        if (t.equals(_activity.getString(R.string.remote_setting_record_schedule))) {
            switch (_remoteSetting.getSettingType()) {
                case Setting_Type_1:
                case Setting_Type_2:
                    // For types 1 and 2 the scheduler page depends on the device's scheduler type:
                    // 4 gets its own page, and any other value gets the page that also receives
                    // the handler and device time.
                    if (_remoteSetting.getRecordSchedulerType() == 4) {
                        RemoteSettingRecordSchedulerMode4FragmentList recordScheduler4Fragment = new RemoteSettingRecordSchedulerMode4FragmentList();
                        recordScheduler4Fragment.setStreamingRx(_streamingRx);
                        recordScheduler4Fragment.setFragmentLevel(_fragmentLevel);
                        recordScheduler4Fragment.setTwoPages(isTwoPages);
                        changeToDetail(recordScheduler4Fragment);
                    } else {
                        RemoteSettingRecordSchedulerMode1FragmentList recordSchedulerFragment = new RemoteSettingRecordSchedulerMode1FragmentList();
                        recordSchedulerFragment.setStreamingRx(_streamingRx);
                        recordSchedulerFragment.setHandler(handler);
                        recordSchedulerFragment.setFragmentLevel(_fragmentLevel);
                        recordSchedulerFragment.setDeviceDateTime(deviceDateTime);
                        recordSchedulerFragment.setTwoPages(isTwoPages);
                        changeToDetail(recordSchedulerFragment);
                    }
                    break;
                default:
                    RemoteSettingRecordSchedulerFragmentList recordSchedulerFragment = new RemoteSettingRecordSchedulerFragmentList();
                    recordSchedulerFragment.setStreamingRx(_streamingRx);
                    recordSchedulerFragment.setFragmentLevel(_fragmentLevel);
                    recordSchedulerFragment.setTwoPages(isTwoPages);
                    changeToDetail(recordSchedulerFragment);
                    break;
            }
        } else if (t.equals(_activity.getString(R.string.remote_setting_motion_sensitifity))) {
            RemoteSettingMotionSensitivityFragmentList motionSensitivityFragment = new RemoteSettingMotionSensitivityFragmentList();
            motionSensitivityFragment.setStreamingRx(_streamingRx);
            motionSensitivityFragment.setFragmentLevel(_fragmentLevel);
            // The sensitivity page is told about four channels, matching the four channel rows.
            motionSensitivityFragment.setChannels(4);
            motionSensitivityFragment.setTwoPages(isTwoPages);
            changeToDetail(motionSensitivityFragment);
        } else if (t.equals(_activity.getString(R.string.remote_setting_motion_detection))) {
            RemoteSettingMotionDetectionFragment motionDetectionFragment = new RemoteSettingMotionDetectionFragment();
            motionDetectionFragment.setStreamingRx(_streamingRx);
            motionDetectionFragment.setFragmentLevel(_fragmentLevel);
            motionDetectionFragment.setTwoPages(isTwoPages);
            changeToDetail(motionDetectionFragment);
        } else if (t.equals(_activity.getString(R.string.remote_setting_motion_area))) {
            RemoteSettingMotionArea motionAreaFragment = new RemoteSettingMotionArea();
            motionAreaFragment.setStreamingRx(_streamingRx);
            motionAreaFragment.setFragmentLevel(_fragmentLevel);
            // The motion area page receives the map given to setCameras, which may still be null.
            motionAreaFragment.setCameras(cameras);
            motionAreaFragment.setTwoPages(isTwoPages);
            changeToDetail(motionAreaFragment);
        } else if (t.equals(_activity.getString(R.string.remote_setting_detection))) {
            RemoteSettingDetectionFragmentList detectionFragment = new RemoteSettingDetectionFragmentList();
            detectionFragment.setStreamingRx(_streamingRx);
            detectionFragment.setFragmentLevel(_fragmentLevel);
            detectionFragment.setTwoPages(isTwoPages);
            changeToDetail(detectionFragment);
        }
    }

    /**
     * The format page is kept in formatFragment so getFormatFragment can reach it; the status page
     * is not kept.
     */
    private void checkAndChangeToStorageSetting(String t) {
        if (t.equals(_activity.getString(R.string.remote_setting_storage_status))) {
            RemoteSettingStorageStatusFragmentList storageStatusFragment = new RemoteSettingStorageStatusFragmentList();
            storageStatusFragment.setStreamingRx(_streamingRx);
            storageStatusFragment.setFragmentLevel(_fragmentLevel);
            storageStatusFragment.setTwoPages(isTwoPages);
            changeToDetail(storageStatusFragment);
        } else if (t.equals(_activity.getString(R.string.remote_setting_storage_format))) {
            formatFragment = new RemoteSettingStorageFormatFragmentList();
            formatFragment.setStreamingRx(_streamingRx);
            formatFragment.setFragmentLevel(_fragmentLevel);
            formatFragment.setHandler(handler);
            formatFragment.setTwoPages(isTwoPages);
            formatFragment.setUITimeoutTimer(_uiTimeoutTimer);
            // The partition map is passed only when non-empty and the capability only when true,
            // so the page keeps its own defaults otherwise.
            if (_usbPartitionIndexMap != null && !_usbPartitionIndexMap.isEmpty())
                formatFragment.updateUsbPartitionIndexMap(_usbPartitionIndexMap);
            if (_partitionUSB)
                formatFragment.updatePartitionUSB(_partitionUSB);
            changeToDetail(formatFragment);
        }
    }

    /**
     * A new page is created on each call and kept so setSystemInfo can forward data to it.
     */
    private void checkAndChangeToSysteminfo(String t) {
        if (t.equals(_activity.getString(R.string.remote_setting_system_info))) {
            systemInfoFragment = new RemoteSettingSystemInfoFragmentList();
            systemInfoFragment.setStreamingRx(_streamingRx);
            systemInfoFragment.setFragmentLevel(_fragmentLevel);
            systemInfoFragment.setHandler(handler);
            systemInfoFragment.setTwoPages(isTwoPages);
            systemInfoFragment.setRfPowerState(rfPowerEnhanceEnable);

            changeToDetail(systemInfoFragment);
        }
    }

    /**
     * The page gets menuFragment so it can call back into this menu.
     */
    private void checkAndChangeToNetworkSetting(String t) {
        if (t.equals(_activity.getString(R.string.remote_setting_network_title))) {
            RemoteSettingNetworkFragment networkSettingFragment = new RemoteSettingNetworkFragment();
            networkSettingFragment.setStreamingRx(_streamingRx);
            networkSettingFragment.setFragmentLevel(_fragmentLevel);
            networkSettingFragment.setTwoPages(isTwoPages);
            networkSettingFragment.setMenuFragment(menuFragment);

            changeToDetail(networkSettingFragment);
        }
    }

    /**
     * index is the row's position in SystemMenuItems, from a list tap's id or from the System
     * group's child position, which coincide because that group is the same list. Titles not
     * handled here fall through to the matchers at the end.
     */
    private void checkAndChangeToSystem(final String t, final int index) {
        if (t.equals(_activity.getString(R.string.remote_setting_date_time))) {
            changeToDateTimeDetail(index);
        }
        else if (t.equals(_activity.getString(R.string.remote_setting_device_language))) {
            // The language row also needs the resource flag at tap time; when it is false the tap
            // does nothing.
            if (_activity.getResources().getBoolean(R.bool.languageSetting)) {
                if (isTwoPages) {
                    languageFragment = new RemoteSettingLanguageFragment();
                    languageFragment.setStreamingRx(_streamingRx);
                    languageFragment.setFragmentLevel(_fragmentLevel);
                    languageFragment.setTwoPages(isTwoPages);
                    languageFragment.setMenuFragment(menuFragment);
                    languageFragment.setListStr(languageListStr);
                    languageFragment.setMap(languageMap);
                    languageFragment.setObjList(languageObjList);
                    // The row's current text is what the page marks as checked.
                    languageFragment.setChecked(SystemMenuItems.get(index).get(listSubItem));
                    changeToDetail(languageFragment);
                } else {
                    if (showLanguageResetDefult) {
                        Dialog resetDialog = genDialog(_activity.getString(R.string.remote_setting_device_language),
                                _activity.getString(R.string.remote_setting_resotre_to_default_msg),
                                android.R.drawable.ic_dialog_alert,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        showLanguageList(index);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }
                        );

                        resetDialog.show();
                    } else {
                        showLanguageList(index);
                    }
                }
            }
        } else if (t.equals(_activity.getString(R.string.remote_setting_display))) {
            RemoteSettingDisplayFragment displayFragment = new RemoteSettingDisplayFragment();
            displayFragment.setStreamingRx(_streamingRx);
            displayFragment.setFragmentLevel(_fragmentLevel);
            displayFragment.setTwoPages(isTwoPages);
            changeToDetail(displayFragment);
        } else if (t.equals(_activity.getString(R.string.remote_setting_idle_display))) {
            if (isTwoPages) {
                RemoteSettingIdleDisplayFragment idleDisplayFragment = new RemoteSettingIdleDisplayFragment();
                idleDisplayFragment.setStreamingRx(_streamingRx);
                idleDisplayFragment.setFragmentLevel(_fragmentLevel);
                idleDisplayFragment.setTwoPages(isTwoPages);
                idleDisplayFragment.setMenuFragment(menuFragment);
                idleDisplayFragment.setListStr(idleDisplayListStr);
                idleDisplayFragment.setMap(idleDisplayMap);
                idleDisplayFragment.setObjList(idleDisplayObjList);
                idleDisplayFragment.setChecked(SystemMenuItems.get(index).get(listSubItem));
                changeToDetail(idleDisplayFragment);
            } else {
                final DialogInterface.OnClickListener idleDisplayClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The label and value lists are paired by position; picking the current
                        // value changes nothing, otherwise the row text and RemoteSetting are both
                        // updated.
                        if (!SystemMenuItems.get(index).get(listSubItem).equals(idleDisplayListStr.get(which))) {
                            updateListSubItem(SystemMenuList, SystemAdapter, SystemMenuItems.get(index), idleDisplayListStr.get(which));
                            _remoteSetting.setIdleDisplay(idleDisplayObjList.get(which));
                        }
                        dialog.cancel();
                    }
                };
                String title = SystemMenuItems.get(index).get(listItem);
                showListDialog(title, idleDisplayListStr.toArray(new String[idleDisplayListStr.size()]), SystemMenuItems.get(index).get(listSubItem), idleDisplayClick);
            }
        } else if (t.equals(_activity.getString(R.string.remote_setting_power_saving))) {
            // Power saving always opens a page for types 1 and 2, even in single-pane mode; only
            // other types in single-pane mode use the dialog.
            if (isTwoPages || _remoteSetting.getSettingType() == SettingType.Setting_Type_1 ||
                    _remoteSetting.getSettingType() == SettingType.Setting_Type_2) {
                RemoteSettingPowerSavingFragment powerSavingFragment;
                powerSavingFragment = new RemoteSettingPowerSavingFragment();
                powerSavingFragment.setStreamingRx(_streamingRx);
                powerSavingFragment.setFragmentLevel(_fragmentLevel);
                powerSavingFragment.setTwoPages(isTwoPages);
                powerSavingFragment.setMenuFragment(menuFragment);
                powerSavingFragment.setListStr(powerSavingListStr);
                powerSavingFragment.setMap(powerSavingMap);
                powerSavingFragment.setObjList(powerSavingObjList);
                powerSavingFragment.setChecked(SystemMenuItems.get(index).get(listSubItem));
                changeToDetail(powerSavingFragment);
            } else {
                final DialogInterface.OnClickListener powerSavingClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Same paired update as the idle display dialog, using the power-saving
                        // lists.
                        if (!SystemMenuItems.get(index).get(listSubItem).equals(powerSavingListStr.get(which))) {
                            updateListSubItem(SystemMenuList, SystemAdapter, SystemMenuItems.get(index), powerSavingListStr.get(which));
                            _remoteSetting.setPowerSaving(powerSavingObjList.get(which));
                        }
                        dialog.cancel();
                    }
                };
                String title = SystemMenuItems.get(index).get(listItem);
                showListDialog(title, powerSavingListStr.toArray(new String[powerSavingListStr.size()]), SystemMenuItems.get(index).get(listSubItem), powerSavingClick);
            }
        } else if (t.equals(_activity.getString(R.string.remote_setting_scan_period))) {
            // Two-page mode opens a page given the scan period labels, map, values and the row's
            // current label.
            if (isTwoPages) {
                RemoteSettingScanPeriodFragment scanPeriodFragment = new RemoteSettingScanPeriodFragment();
                scanPeriodFragment.setStreamingRx(_streamingRx);
                scanPeriodFragment.setFragmentLevel(_fragmentLevel);
                scanPeriodFragment.setTwoPages(isTwoPages);
                scanPeriodFragment.setMenuFragment(menuFragment);
                scanPeriodFragment.setListStr(scanPeriodListStr);
                scanPeriodFragment.setMap(scanPeriodMap);
                scanPeriodFragment.setObjList(scanPeriodObjList);
                scanPeriodFragment.setChecked(SystemMenuItems.get(index).get(listSubItem));
                changeToDetail(scanPeriodFragment);
            } else {
                final DialogInterface.OnClickListener scanPeriodClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Same pairing by position as above, this time between scanPeriodListStr
                        // and scanPeriodObjList. The row's text is null for a period with no
                        // entry in scanPeriodMap, so the choice is compared with it, not it with
                        // the choice.
                        if (!scanPeriodListStr.get(which).equals(SystemMenuItems.get(index).get(listSubItem))) {
                            updateListSubItem(SystemMenuList, SystemAdapter, SystemMenuItems.get(index), scanPeriodListStr.get(which));
                            _remoteSetting.setScanPeriod(scanPeriodObjList.get(which));
                        }
                        dialog.cancel();
                    }
                };
                String title = SystemMenuItems.get(index).get(listItem);
                showListDialog(title, scanPeriodListStr.toArray(new String[scanPeriodListStr.size()]), SystemMenuItems.get(index).get(listSubItem), scanPeriodClick);
            }
        } else {
            // Any other title is offered to the network and alarm matchers, and for types 1 and 2
            // also to the storage, system info and push matchers when those items live in the
            // System section; each matcher acts only on its own titles.
            checkAndChangeToNetworkSetting(t);
            checkAndChangeToAlarm(t);
            if ((_remoteSetting.getSettingType() == SettingType.Setting_Type_1 ||
                    _remoteSetting.getSettingType() == SettingType.Setting_Type_2)) {
                if (storageSettingInSystem)
                    checkAndChangeToStorageSetting(t);
                if (systemInfoInSystem)
                    checkAndChangeToSysteminfo(t);
                if (pushSettingInSystem)
                    checkAndChangeToPushSetting(t);
            }
        }
    }

    /**
     * A new alarm page is created on each matching tap.
     */
    private void checkAndChangeToAlarm(String t) {
        if (t.equals(_activity.getString(R.string.remote_setting_alarm))) {
            RemoteSettingAlarmFragment fragment = new RemoteSettingAlarmFragment();
            fragment.setStreamingRx(_streamingRx);
            fragment.setFragmentLevel(_fragmentLevel);
            fragment.setTwoPages(isTwoPages);
            changeToDetail(fragment);
        }
    }

    /**
     * Both push pages get the handler; the list page is kept so updatePushList can reach it.
     */
    private void checkAndChangeToPushSetting(String t) {
        if (t.equals(_activity.getString(R.string.remote_setting_push_notification_setting))) {
            pushSettingFragment = new RemoteSettingPushSettingFragment();
            pushSettingFragment.setStreamingRx(_streamingRx);
            pushSettingFragment.setFragmentLevel(_fragmentLevel);
            pushSettingFragment.setHandler(handler);
            pushSettingFragment.setTwoPages(isTwoPages);

            changeToDetail(pushSettingFragment);
            Log.d("", _activity.getString(R.string.remote_setting_push_notification_setting));
        } else if (t.equals(_activity.getString(R.string.remote_setting_push_notification_list))) {
            pushListFragment = new RemoteSettingPushListFragment();
            pushListFragment.setStreamingRx(_streamingRx);
            pushListFragment.setFragmentLevel(_fragmentLevel);
            pushListFragment.setHandler(handler);
            pushListFragment.setTwoPages(isTwoPages);

            changeToDetail(pushListFragment);

            // The cached list is handed to the new list page right after the transaction is
            // committed.
            if (_remotePushtList != null)
                pushListFragment.updatePushList(_remotePushtList);

            Log.d("", _activity.getString(R.string.remote_setting_push_notification_list));
        }
    }

    /**
     * The null branch exists because the language row can be empty when the current language is
     * not in the map; calling equals on null would throw.
     */
    private void showLanguageList(final int index) {
        final DialogInterface.OnClickListener languageClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (SystemMenuItems.get(index).get(listSubItem) == null) {
                    updateListSubItem(SystemMenuList, SystemAdapter, SystemMenuItems.get(index), languageListStr.get(which));
                    _remoteSetting.setLanguage(languageObjList.get(which));
                } else if (!SystemMenuItems.get(index).get(listSubItem).equals(languageListStr.get(which))) {
                    updateListSubItem(SystemMenuList, SystemAdapter, SystemMenuItems.get(index), languageListStr.get(which));
                    _remoteSetting.setLanguage(languageObjList.get(which));
                }
                dialog.cancel();
            }
        };

        String title = SystemMenuItems.get(index).get(listItem);
        // The current row text decides which entry starts checked; with a null value none is.
        showListDialog(title, languageListStr.toArray(new String[languageListStr.size()]), SystemMenuItems.get(index).get(listSubItem), languageClick);
    }

    /**
     * Sets a ListView's height to the sum of all row heights plus dividers between rows, so the
     * list shows every row without scrolling. For example, three rows of 48 px with 1 px dividers
     * give 144 + 2 = 146 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Uses the list's current width with UNSPECIFIED mode; before layout the width is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so one view may be reused for
            // every measurement.
            listItem = listAdapter.getView(i, listItem, listView);

            // The first row gets explicit width-based layout params before it is measured.
            if (i == 0) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                listItem.setLayoutParams(params);
            }

            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Sums the heights of every group and every child whether or not the group is expanded,
     * measuring each with unspecified size. The first child of a group adds its excess over the
     * group's height instead of a divider, e.g. group 40 and first child 56 add 56 + 16; later
     * children add their height plus a divider.
     */
    public static void setListViewHeightBasedOnChildren(ExpandableListView listView) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View groupItem = null;
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            groupItem = listAdapter.getGroupView(i, true, null, listView);
            groupItem.measure(0, 0);
            totalHeight += groupItem.getMeasuredHeight();

            for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                View listItem = listAdapter.getChildView(i, j, false, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight() + (j==0&&(listItem.getMeasuredHeight()-groupItem.getMeasuredHeight()>0)?(listItem.getMeasuredHeight()-groupItem.getMeasuredHeight()):listView.getDividerHeight());
            }


        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider is added between each pair of groups; the list is not asked for a new layout
        // here.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Opens the camera page for one channel; the page is kept in cameraFragment for
     * getCameraFragment and becomes subFragment.
     */
    private void changeToChannelDetail(int chammel) {
        cameraFragment = new RemoteSettingCameraFragment();
        cameraFragment.setStreamingRx(_streamingRx);
        cameraFragment.setChammel(chammel);
        cameraFragment.setFragmentLevel(_fragmentLevel);
        cameraFragment.setHandler(handler);

        if (isTwoPages) {
            cameraFragment.setTwoPages(isTwoPages);
            FragmentManager mFragmentMgr = _activity.getSupportFragmentManager();

            FragmentTransaction transaction = mFragmentMgr.beginTransaction();
            // Two-page mode swaps the side pane without a back-stack entry; single-pane mode
            // replaces null_layput and adds to the back stack so Back returns to the menu.
            transaction.replace(R.id.remote_setting_detail, cameraFragment);
            transaction.commit();
        } else {
            FragmentManager mFragmentMgr = _activity.getSupportFragmentManager();

            FragmentTransaction transaction = mFragmentMgr.beginTransaction();
            transaction.replace(R.id.null_layput, cameraFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }

        subFragment = cameraFragment;
    }

    /**
     * Row map of the language value, set only when that row is built; updateLangList refreshes it
     * after a new list arrives.
     */
    private HashMap<String, String> languageSubItem = null;
    /**
     * Opens date and time editing. Two-page mode uses a page given the row's current time and the
     * fixed minimum and maximum; single-pane mode uses a dialog with date and time pickers that
     * sends the new time to the device.
     */
    private void changeToDateTimeDetail(final int index) {
        if (isTwoPages) {
            RemoteSettingDateTimeFragment dateTimeFragment = new RemoteSettingDateTimeFragment();
            dateTimeFragment.setStreamingRx(_streamingRx);
            dateTimeFragment.setFragmentLevel(_fragmentLevel);
            dateTimeFragment.setTwoPages(isTwoPages);
            dateTimeFragment.setHandler(handler);
            dateTimeFragment.setMenuFragment(menuFragment);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Calendar cal = Calendar.getInstance();
            Calendar max = Calendar.getInstance();
            Calendar min = Calendar.getInstance();

            try {
                // The row text is parsed with the locale date pattern plus " HH:mm", the shape
                // written by setDeviceDateTime. If it fails, the exception skips the rest of the
                // block, so the page gets no current, maximum or minimum date.
                cal.setTime(new SimpleDateFormat(((SimpleDateFormat) DateFormat.getDateFormat(_activity)).toPattern() + " HH:mm").parse(SystemMenuItems.get(index).get(listSubItem)));
                dateTimeFragment.setCurrentDate(cal);

                // Bounds come from dateTimeMin and dateTimeMax, parsed with the fixed "yyyy/MM/dd
                // HH:mm" pattern.
                max.setTime(sdf.parse(dateTimeMax));
                dateTimeFragment.setMaxDate(max);
                min.setTime(sdf.parse(dateTimeMin));
                dateTimeFragment.setMinDate(min);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            changeToDetail(dateTimeFragment);
        } else {
            final Dialog dialog = new Dialog(_activity);
            dialog.setTitle(R.string.remote_setting_date_time);
            dialog.setContentView(R.layout.remote_setting_date_time);

            Button send = (Button) dialog.findViewById(R.id.Date_Time_Set);
            Button cancel = (Button) dialog.findViewById(R.id.Date_Time_Cancel);
            final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.Date_Time_datePicker);
            // Only the spinner pickers are shown, without the calendar view.
            datePicker.setCalendarViewShown(false);
            final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.Date_Time_timePicker);
            // The time picker follows the phone's 12- or 24-hour setting.
            timePicker.setIs24HourView(DateFormat.is24HourFormat(_activity));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Calendar cal = Calendar.getInstance();

            try {
                // Same parse as in the page branch; a failure leaves the pickers at their defaults
                // and without min or max limits.
                cal.setTime(new SimpleDateFormat(((SimpleDateFormat) DateFormat.getDateFormat(_activity)).toPattern() + " HH:mm").parse(SystemMenuItems.get(index).get(listSubItem)));
                datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

                cal.setTime(sdf.parse(dateTimeMax));
                datePicker.setMaxDate(cal.getTimeInMillis());
                cal.setTime(sdf.parse(dateTimeMin));
                datePicker.setMinDate(cal.getTimeInMillis());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.cancel();
                }
            });

            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // DatePicker months count from 0, so m is raised by 1 when sent and when
                    // shown.
                    int d = datePicker.getDayOfMonth();
                    int m = datePicker.getMonth();
                    int y = datePicker.getYear();

                    int hour = timePicker.getCurrentHour();
                    int minute = timePicker.getCurrentMinute();

                    Log.d("Menu", "Date and Time " + y + "/" + m + "1/" + d + " " + hour + ":" + minute);

                    // Same keys and types that setDeviceDateTime reads, so the device and this
                    // menu share one format.
                    Bundle dateTime = new Bundle();

                    dateTime.putShort("year", (short)y);
                    dateTime.putByte("month", (byte)(m+1));
                    dateTime.putByte("day", (byte)d);
                    dateTime.putByte("hour", (byte)hour);
                    dateTime.putByte("minute", (byte)minute);

                    // The Bundle rides on a SetDeviceDateTime message to the handler; the row is
                    // updated right away without waiting for a reply.
                    Message m1 = handler.obtainMessage(MessageType.SetDeviceDateTime.ordinal());
                    m1.setData(dateTime);
                    m1.sendToTarget();

                    // The row text uses the fixed "yyyy/MM/dd HH:mm" form with two-digit fields,
                    // e.g. month index 0, day 5, hour 7 and minute 3 give ".../01/05 07:03".
                    String s = String.format("%04d/%02d/%02d %02d:%02d", y, m+1, d,  hour, minute);
                    updateListSubItem(SystemMenuList, SystemAdapter, SystemMenuItems.get(index), s);
                    dialog.cancel();
                }
            });

            dialog.show();
        }


    }

    /**
     * Shows a detail page in the side pane (no back stack) or in null_layput with a back-stack
     * entry, and records it as subFragment for LeaveFragment.
     */
    private void changeToDetail(RemoteSettingFragmentBase fragment) {
        if (isTwoPages) {
            FragmentManager mFragmentMgr = _activity.getSupportFragmentManager();

            FragmentTransaction transaction = mFragmentMgr.beginTransaction();
            transaction.replace(R.id.remote_setting_detail, fragment);
            transaction.commit();
        } else {
            FragmentManager mFragmentMgr = _activity.getSupportFragmentManager();

            FragmentTransaction transaction = mFragmentMgr.beginTransaction();
            transaction.replace(R.id.null_layput, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        subFragment = fragment;
    }

    /**
     * Shows a single-choice dialog whose Cancel button only dismisses it. Choosing an item does
     * not close the dialog by itself, so each item listener calls dialog.cancel(). A null checked
     * value matches no entry, because equals(null) is false.
     */
    private void showListDialog(String title, String[] list, String checked, DialogInterface.OnClickListener itemClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);

        // The array is copied into a list only to search for the checked label.
        ArrayList<String> l = new ArrayList<String>(Arrays.asList(list));
        // no entry is checked when the current value is not in the list
        int select = l.size();
        final DialogInterface.OnClickListener top_cancel_click = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        for (int i = 0; i < l.size(); i++) {
            if (l.get(i).equals(checked)) {
                select = i;
                break;
            }
        }
        builder.setTitle(title);
        builder.setNegativeButton(_activity.getString(R.string.button_cancel), top_cancel_click);
        builder.setSingleChoiceItems(list, select, itemClick);
        builder.show();
    }

    /**
     * Writes the new text into the shared row map and sets the same adapter again so the ListView
     * rebinds; the expandable menu of types 1 and 2, which shows the same maps, rebinds too.
     */
    private void updateListSubItem(ListView listView, SimpleAdapter adapter, HashMap<String, String> item, String t) {
        item.put(listSubItem, t);
        listView.setAdapter(adapter);
        // MainMenuExpandableAdapter is created in onCreateView, so this may only run after that.
        MainMenuExpandableAdapter.notifyDataSetChanged();
    }

    /**
     * Builds an alert with OK and Cancel buttons only for non-null listeners; it cannot be
     * dismissed with Back or by tapping outside, so the user has to press a button.
     */
    private Dialog genDialog(String title, String msg, int icon, DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener cancelClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity).setIcon(icon).setTitle(title).setMessage(msg);

        if (okClick != null)
            builder.setPositiveButton(_activity.getString(R.string.button_ok), okClick);
        if (cancelClick != null)
            builder.setNegativeButton(_activity.getString(R.string.button_cancel), cancelClick);
        builder.setCancelable(false);

        return builder.create();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Gates the network row in the System rows; nothing in this class changes it.
     */
    private boolean netwrokSettingEnable = true;
    /**
     * These flags start false and are all set true in onCreateView for setting types 1 and 2.
     */
    boolean storageSettingInSystem = false;
    boolean systemInfoInSystem = false;
    boolean pushSettingInSystem = false;
    boolean usingExpandableList = false;

    /**
     * Row map keys; they must match the "Item" and "SubItem" keys given to the adapters.
     */
    private static final String listItem = "Item";
    private static final String listSubItem = "SubItem";
    /**
     * Date limits in the same "yyyy/MM/dd HH:mm" form that changeToDateTimeDetail parses for the
     * pickers and the date page.
     */
    private final String dateTimeMin = "2010/01/01 00:00";
    private final String dateTimeMax = "2038/12/31 23:59";

    /**
     * Positions of updatable rows in SystemMenuItems, recorded when the rows are built; -1 means
     * the row does not exist and the matching update method returns without doing anything.
     */
    private int DateTimeInfoIndex = -1;
    private int LanguageInfoIndex = -1;
    private int IdleDisplayInfoIndex = -1;
    private int PowerSavingInfoIndex = -1;

}
