/*
 * Lists one row per camera channel with its current motion-sensitivity label, and lets the user
 * change a channel's level through a single-choice dialog that writes the chosen value back to the
 * RemoteSetting taken from the StreamingRx. setStreamingRx and setChannels must be called before
 * the view is created, and setFragmentLevel must be too unless two-page mode is set. onCreateView
 * builds three lists that work together: the rows, the dialog's choice labels, and the matching
 * MotionSensitivity values. One dialog choice index picks from the last two lists at once, so
 * their entries must stay in the same order.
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

public class RemoteSettingMotionSensitivityFragmentList extends RemoteSettingFragmentBase {
	/**
	 * Number of rows built, one per channel; 0 gives an empty list.
	 */
	private int _channels;
	private RemoteSetting _remoteSetting;
	private StreamingRx _streamingRx;
	/**
	 * When true, onCreateView skips the enterFragment call, so _fragmentLevel may then be left
	 * unset.
	 */
	private boolean isTwoPages = false;
	private FragmentActivity _activity;
	private FragmentLevel _fragmentLevel;
	private View baseView;
	private static final String listItem = "Item";
	private static final String listSubItem = "SubItem";

	private ListView motionSensitivityList;
	private SimpleAdapter motionSensitivityAdapter;
	
	/**
	 * One map per channel row, keyed by listItem for the title and listSubItem for the current
	 * level label. A row's position equals its channel index, and the list is kept across view
	 * recreation.
	 */
	private ArrayList<HashMap<String, String>> motionSensitivityItemlist = new ArrayList<HashMap<String, String>>();
	/**
	 * MotionSensitivity value for each dialog choice, in the same order as
	 * motionSensitivityListStr.
	 */
	private ArrayList<RemoteSetting.MotionSensitivity> motionSensitivityMap = new ArrayList<RemoteSetting.MotionSensitivity>();
	/**
	 * Dialog choice labels, rebuilt on each onCreateView.
	 */
	private ArrayList<String> motionSensitivityListStr = new ArrayList<String>();
	
	public void setChannels(int channels){
		_channels = channels;
	}
	
	/**
	 * Also caches the StreamingRx's RemoteSetting; a null argument keeps any setting cached
	 * earlier.
	 */
	public void setStreamingRx(StreamingRx streamingRx){
		this._streamingRx = streamingRx;
		if(this._streamingRx != null){
			_remoteSetting = this._streamingRx.getRemoteSettingObj();
		}
	}
	
	public void setFragmentLevel(FragmentLevel fragmentLevel){
		_fragmentLevel = fragmentLevel;
	}
	
	public void setTwoPages(boolean twoPages){
		isTwoPages = twoPages;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// The host must be a FragmentActivity; any other Activity makes this cast throw
		// ClassCastException.
		_activity = (FragmentActivity)activity;
	}
	
	@Override
	public View onCreateView(
    		LayoutInflater inflate, ViewGroup container, Bundle saveInstanceState){
		baseView = inflate.inflate(R.layout.remote_setting_detail, container, false);

		TextView textview = (TextView)baseView.findViewById(R.id.remote_setting_detail_title);
		textview.setText(_activity.getString(R.string.remote_setting_motion_sensitifity));
		
		// Rows are built only the first time, so on later view creation the existing rows are
		// reused, including labels already changed through the dialog.
		if (motionSensitivityItemlist.isEmpty()){
			for (int i=0; i < _channels; i++){
				HashMap<String, String> item = new HashMap<String, String>();
				item.put(
						listItem, 
						_activity.getString(R.string.remote_setting_camera_setting)+ " " + (i+1));
				// The label depends on the value and, for the four PIR-related values, on
				// resolution support: with HD_VGA they read as off/low/medium/high, otherwise as
				// PIR labels. For example, PIR_ON_OR_MOTION_LOW shows the medium label on HD_VGA
				// and the PIR middle label otherwise. These are the same strings the dialog
				// offers, which lets onClick and showListDialog find the current choice by its
				// text.
				switch (_streamingRx.getRemoteSettingObj().getChannelMotionSensitivity(i))
				{
				case OFF:
					if(_remoteSetting.ResolutionSupport() == RemoteSetting.CameraResolutionSupport.HD_VGA){
						item.put(listSubItem, _activity.getString(R.string.remote_setting_motion_sensitifity_off));
					}else{
						item.put(listSubItem, _activity.getString(R.string.remote_setting_motion_sensitifity_PIR));
					}	
					break;
				case PIR_ON:
					if(_remoteSetting.ResolutionSupport() == RemoteSetting.CameraResolutionSupport.HD_VGA){
						item.put(listSubItem, _activity.getString(R.string.remote_setting_motion_sensitifity_low));
					}else{
						item.put(listSubItem, _activity.getString(R.string.remote_setting_motion_sensitifity_PIR_motion_low));
					}
					break;
				case PIR_ON_OR_MOTION_LOW:
					if(_remoteSetting.ResolutionSupport() == RemoteSetting.CameraResolutionSupport.HD_VGA){
						item.put(listSubItem, _activity.getString(R.string.remote_setting_motion_sensitifity_medium));
					}else{
						item.put(listSubItem, _activity.getString(R.string.remote_setting_motion_sensitifity_PIR_motion_middle));
					}
					break;
				case PIR_ON_OR_MOTION_HIGH:
					if(_remoteSetting.ResolutionSupport() == RemoteSetting.CameraResolutionSupport.HD_VGA){
						item.put(listSubItem, _activity.getString(R.string.remote_setting_motion_sensitifity_high));
					}else{
						item.put(listSubItem, _activity.getString(R.string.remote_setting_motion_sensitifity_PIR_motion_high));
					}
					break;
				case LOW:
					item.put(listSubItem, _activity.getString(R.string.remote_setting_motion_sensitifity_low));
					break;
				case MEDIUM:
					item.put(listSubItem,
							_activity.getString(R.string.remote_setting_motion_sensitifity_medium));
					break;
				case HIGH:
					item.put(listSubItem,
							_activity.getString(R.string.remote_setting_motion_sensitifity_high));
					break;	
				}
				motionSensitivityItemlist.add(item);
			}
		}
		
		// Binds each row map to the two-line item layout: listItem goes to text1 and listSubItem
		// to text2.
		motionSensitivityAdapter = new SimpleAdapter(
				_activity,
				motionSensitivityItemlist,
				android.R.layout.simple_list_item_2, 
				new String[] {listItem, listSubItem} ,
				new int []{android.R.id.text1, android.R.id.text2});
		
		motionSensitivityList = (ListView) baseView.findViewById(R.id.remote_setting_detail_listview);
		motionSensitivityList.setAdapter(motionSensitivityAdapter);
		motionSensitivityList.setTextFilterEnabled(true);
		
		// The view can be created again, so rebuild the choices instead of appending to them
		motionSensitivityListStr.clear();
		// Setting types 1 and 2 offer three levels; any other type offers four, labelled by
		// resolution support in the same way as the rows.
		switch (_remoteSetting.getSettingType()){
		case Setting_Type_1:
		case Setting_Type_2:		
			motionSensitivityListStr.add(_activity.getString(R.string.remote_setting_motion_sensitifity_low));
			motionSensitivityListStr.add(_activity.getString(R.string.remote_setting_motion_sensitifity_medium));
			motionSensitivityListStr.add(_activity.getString(R.string.remote_setting_motion_sensitifity_high));
			break;
		default:
			if(_remoteSetting.ResolutionSupport() == RemoteSetting.CameraResolutionSupport.HD_VGA){
				motionSensitivityListStr.add(_activity.getString(R.string.remote_setting_motion_sensitifity_off));
				motionSensitivityListStr.add(_activity.getString(R.string.remote_setting_motion_sensitifity_low));
				motionSensitivityListStr.add(_activity.getString(R.string.remote_setting_motion_sensitifity_medium));
				motionSensitivityListStr.add(_activity.getString(R.string.remote_setting_motion_sensitifity_high));
			}else{
				motionSensitivityListStr.add(_activity.getString(R.string.remote_setting_motion_sensitifity_PIR));
				motionSensitivityListStr.add(_activity.getString(R.string.remote_setting_motion_sensitifity_PIR_motion_low));
				motionSensitivityListStr.add(_activity.getString(R.string.remote_setting_motion_sensitifity_PIR_motion_middle));
				motionSensitivityListStr.add(_activity.getString(R.string.remote_setting_motion_sensitifity_PIR_motion_high));
			}
			break;
		}

		// Filled only once, since its content depends on the setting type alone, and in the same
		// order as the labels above. For example, in the default case choice 1 is the low (or PIR
		// motion low) label and maps to PIR_ON.
		if (motionSensitivityMap.isEmpty()){
			switch (_remoteSetting.getSettingType()){
			case Setting_Type_1:
			case Setting_Type_2:		
				motionSensitivityMap.add(RemoteSetting.MotionSensitivity.LOW);
				motionSensitivityMap.add(RemoteSetting.MotionSensitivity.MEDIUM);
				motionSensitivityMap.add(RemoteSetting.MotionSensitivity.HIGH);
				break;
			default:
				motionSensitivityMap.add(RemoteSetting.MotionSensitivity.OFF);
				motionSensitivityMap.add(RemoteSetting.MotionSensitivity.PIR_ON);
				motionSensitivityMap.add(RemoteSetting.MotionSensitivity.PIR_ON_OR_MOTION_LOW);
				motionSensitivityMap.add(RemoteSetting.MotionSensitivity.PIR_ON_OR_MOTION_HIGH);
				break;
			}
		}
		
		motionSensitivityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// SimpleAdapter uses the row position as the item id, so index is both the row and
				// the channel number passed to setChannelMotionSensitivity.
				final int index = (int)id;
				DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A change is applied only when the picked label differs from the row's
						// current one. The same which indexes both the label list and the value
						// list; for example, choice 3 in the default case sets the high label and
						// PIR_ON_OR_MOTION_HIGH.
						if(!motionSensitivityItemlist.get(index).get(listSubItem).equals(motionSensitivityListStr.get(which))){
							updateListSubItem(index, motionSensitivityListStr.get(which));
							_remoteSetting.setChannelMotionSensitivity(
									index, motionSensitivityMap.get(which));
						}
						// Closes the dialog after any pick, so one tap both selects and confirms.
						dialog.cancel();
					}
				};
				showListDialog(motionSensitivityItemlist.get(index).get(listItem), 
								motionSensitivityListStr.toArray(new String[motionSensitivityListStr.size()]), 
								motionSensitivityItemlist.get(index).get(listSubItem), 
								itemClickListener);
			}
		});
		// In single-page mode the fragment reports entering a new level; two-page mode skips this.
		if(!isTwoPages){
			_fragmentLevel.enterFragment();
		}
		return baseView;
	}

	private void showListDialog(String title, String [] items,  String selectedItem, DialogInterface.OnClickListener itemClickListener){
		int clickIndex = 0;
		AlertDialog.Builder builder =  new AlertDialog.Builder(_activity);
		final ArrayList<String> itemList = new ArrayList<String>(Arrays.asList(items));
		DialogInterface.OnClickListener emptyListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
			}
		};
		// Preselects the entry whose text equals the current label, stopping at the first match.
		for(clickIndex = 0; clickIndex < itemList.size(); clickIndex++)
		{
			if(itemList.get(clickIndex).equals(selectedItem)){
				break;
			}
		}
		
		builder.setTitle(title);
		// The Cancel listener does nothing, so the dialog closes with no change.
		builder.setNegativeButton(_activity.getString(R.string.button_cancel), emptyListener);
		builder.setSingleChoiceItems(items, clickIndex, itemClickListener);
		builder.show();
	}
	
	private void updateListSubItem(int pos, String subItem){
		motionSensitivityItemlist.get(pos).put(listSubItem, subItem);
		// The row map is changed in place, and setting the adapter again makes the ListView redraw
		// its rows with the new text.
		motionSensitivityList.setAdapter(motionSensitivityAdapter);
	}
}
