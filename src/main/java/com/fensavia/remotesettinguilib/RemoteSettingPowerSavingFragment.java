/*
 * Shows the power-saving choices as a single-choice list and, for two setting types, adds a "wake
 * up on motion" row with a switch. The owner must inject state through the setters before the view
 * is built: the stream, which supplies the RemoteSetting object, the parallel label and value
 * lists, the initially checked label, and the menu fragment and fragment level. onAttach stores
 * the host activity, and onCreateView reads all of this state. Choosing a new list item or
 * toggling the switch writes straight to the shared RemoteSetting.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Map;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingPowerSavingFragment extends RemoteSettingFragmentBase 
{
    //UI Object
    private TextView powerSavingTitle;
    /**
     * Row holding the wake-up label on the left and the switch on the right; it is created only
     * for setting types 1 and 2, so it stays null otherwise.
     */
    private RelativeLayout wackupOnMotionLayout;  
    
    private View powerSavingIntervalSeparated;
    private View wackupOnMotionSeparated;
    
    private TextView wackupOnMotionText;
    
    private Switch wackupOnMotionSwitch;
    private ToggleButton wackupOnMotionToggle;
    
    private Button wackupOnMotionButton;

    private ListView powerSavingList;
    private FragmentActivity _activity;
    private ArrayAdapter<String> powerSavingAdapter;
    /**
     * Label of the currently selected option, kept in step with the list so that a click on the
     * already-selected row can be ignored.
     */
    private String checkStr;
    private StreamingRx _streamingRx;    
    private RemoteSetting _remoteSetting;
    private View baseView;
    private boolean isTwoPages = false;
    private FragmentLevel _fragmentLevel;
    private RemoteSettingMenuFragment menuFragment = null;
    /**
     * Parallel to powerSavingObjList: the label at index i names the PowerSaving value at index i,
     * and a click uses one index for both lists.
     */
    private ArrayList<String> powerSavingListStr = new ArrayList<>();
    private ArrayList<RemoteSetting.PowerSaving> powerSavingObjList = new ArrayList<>();


    /**
     * Writes to RemoteSetting only when the switch state differs from the stored flag. For
     * example, with the stored flag true, checking the switch makes no call, and unchecking it
     * calls setWackupOnMotion(false).
     */
    private CompoundButton.OnCheckedChangeListener wackupOnMotionChangeListener = new
        CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if(isChecked) {
                /*Set wackup on motion on*/
                if (_remoteSetting.getWackupOnMotion() == false) {
                    _remoteSetting.setWackupOnMotion(isChecked);
                }
            } else {
                /*Set wackup on motion off*/
                if(_remoteSetting.getWackupOnMotion()) {
                    _remoteSetting.setWackupOnMotion(isChecked);
                }
            }
        }
    };

    public void setFragmentLevel(FragmentLevel l) {
        _fragmentLevel = l;
    }

    public void setStreamingRx(StreamingRx s) {
        _streamingRx = s;
        if (s != null) {
            // A null stream leaves any previously set RemoteSetting in place. A non-null stream
            // must be given before onCreateView, which reads _remoteSetting without a null check.
            _remoteSetting = s.getRemoteSettingObj();
        }
    }

    public void setTwoPages(boolean t) {
        isTwoPages = t;
    }

    public void setListStr(ArrayList<String> list) { powerSavingListStr = list;}
    public void setObjList(ArrayList<RemoteSetting.PowerSaving> list) {powerSavingObjList = list;}
    public void setMenuFragment(RemoteSettingMenuFragment fragment) {menuFragment = fragment;}
    public void setChecked(String str) {checkStr = str;}
    public void setMap(Map<RemoteSetting.PowerSaving, String> map) {
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be a FragmentActivity, or this cast throws ClassCastException.
        _activity = (FragmentActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.remote_setting_detail,
                container, false);

        powerSavingTitle = (TextView )baseView.findViewById(R.id.remote_setting_detail_title);
        powerSavingTitle.setText(R.string.remote_setting_power_saving);

        powerSavingList = (ListView) baseView.findViewById(R.id.remote_setting_detail_listview);
        powerSavingList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        powerSavingAdapter = new ArrayAdapter<String>(_activity, android.R.layout.simple_list_item_single_choice, powerSavingListStr);
        powerSavingList.setAdapter(powerSavingAdapter);
        // indexOf returns -1 when checkStr is null or is not one of the labels.
        powerSavingList.setItemChecked(powerSavingListStr.indexOf(checkStr), true);
        powerSavingList.setItemsCanFocus(true);
        powerSavingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ArrayAdapter reports each row's position as its id, so id indexes both parallel
                // lists directly.
                String itemString = powerSavingListStr.get((int) id);
                // Re-selecting the checked row does nothing, so the menu and the setting are only
                // updated on a real change.
                if(!itemString.equals(checkStr)) {
                    menuFragment.updatePowerSavingInfo(itemString);
                    checkStr = itemString;
                    _remoteSetting.setPowerSaving(powerSavingObjList.get((int) id));
                }
            }
        });

        // Only these two setting types get the wake-up row with its separators. Any other type
        // shows only the list.
        if (_remoteSetting.getSettingType() == RemoteSetting.SettingType.Setting_Type_1 ||
            _remoteSetting.getSettingType() == RemoteSetting.SettingType.Setting_Type_2) {
            LinearLayout mainLinearLayout = (LinearLayout )baseView.findViewById(R.id.remote_setting_detail_linear_layout);
            powerSavingIntervalSeparated = inflater.inflate(R.layout.remote_setting_item_separated,
                    mainLinearLayout, false);
            mainLinearLayout.addView(powerSavingIntervalSeparated);


            wackupOnMotionText = new TextView(_activity, null, android.R.attr.textAppearanceLarge);
            wackupOnMotionText.setText(_activity.getString(R.string.remote_setting_wakeup_on_motion));
            wackupOnMotionText.setVisibility(View.VISIBLE);

            wackupOnMotionLayout = (RelativeLayout )inflater.inflate(
                    R.layout.remote_setting_relative_layout, mainLinearLayout, false);
            RelativeLayout.LayoutParams wackupOnMotionTextLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            wackupOnMotionTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Margins are in pixels, in the order left, top, right, bottom.
            wackupOnMotionTextLayoutParams.setMargins(10, 5, 5, 5);
            wackupOnMotionLayout.addView(wackupOnMotionText, wackupOnMotionTextLayoutParams);
            wackupOnMotionLayout.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams wackupOnMotionLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            wackupOnMotionLayoutParams.setMargins(0, 10, 0, 0);
            mainLinearLayout.addView(wackupOnMotionLayout, wackupOnMotionLayoutParams);


            wackupOnMotionSeparated = inflater.inflate(R.layout.remote_setting_sub_item_separated,
                    mainLinearLayout, false);
            mainLinearLayout.addView(wackupOnMotionSeparated);

            // Switch is a Button subclass, so both fields refer to the same widget. The Switch
            // field is used to set the state, and the Button field is used to add it to the
            // layout.
            wackupOnMotionButton = wackupOnMotionSwitch = new Switch(_activity);
            // The initial state is set before the listener is attached at the next step, so this
            // setChecked cannot write back to RemoteSetting.
            if(_remoteSetting.getWackupOnMotion()) {
                wackupOnMotionSwitch.setChecked(true);
            }
            else {
                wackupOnMotionSwitch.setChecked(false);
            }
            wackupOnMotionSwitch.setOnCheckedChangeListener(wackupOnMotionChangeListener);

            RelativeLayout.LayoutParams wackupOnMotionSwitchLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            wackupOnMotionSwitchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            wackupOnMotionLayout.addView(wackupOnMotionButton, wackupOnMotionSwitchLayoutParams);
        }

        // In single-page mode the fragment reports its entry to the level tracker, so
        // setFragmentLevel must have been called. In two-page mode the tracker is not touched.
        if (isTwoPages == false) {
            _fragmentLevel.enterFragment();
        }

        return baseView;
    }//end of onCreateView
}
