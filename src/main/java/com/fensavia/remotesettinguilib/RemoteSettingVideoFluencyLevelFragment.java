/*
 * Shows a single-choice list of video fluency levels and records the user's pick. The host
 * supplies the display strings, a parallel list of level values at the same indexes, the currently
 * selected string and the menu fragment. When a different entry is clicked, the menu is given the
 * new label and the level at the same index is stored in the RemoteSetting taken from the stream.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Map;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingVideoFluencyLevelFragment extends RemoteSettingFragmentBase {
	
	private FragmentActivity _activity;
	private FragmentLevel _fragmentLevel;
	private RemoteSetting _remoteSetting;
	private StreamingRx _streamingRx;
	private View baseView;
	private TextView videoFluencyLevelTitle;
	private ListView videoFluencyLevelList;
	
	private boolean isTwoPages = false;
	
	private RemoteSettingMenuFragment menuFragment = null;
	
	private String checkStr;
	
	private ArrayAdapter<String> videoFluencyLevelAdapter;
	private ArrayList<String> videoFluencyLevelListStr = new ArrayList<String>();
	private ArrayList<RemoteSetting.VideoFluencyLevel> videoFluencyLevelObjList = new ArrayList<RemoteSetting.VideoFluencyLevel>();

	public void setStreamingRx(StreamingRx streamingRx) {
		_streamingRx = streamingRx;
		if(_streamingRx != null) {
			_remoteSetting = _streamingRx.getRemoteSettingObj();
		}
	}
	
	public void setMap(Map<RemoteSetting.VideoFluencyLevel, String> map) {
	}
	
	public void setFragmentLevel(FragmentLevel fragmentLevel) {
		_fragmentLevel = fragmentLevel;
	}	
	
	public void setTwoPages(boolean isTwoPages) {
		this.isTwoPages = isTwoPages;
	}
	
	/**
	 * Kept by reference; it must line up index by index with the list given to setObjList.
	 */
	public void setListStr(ArrayList<String> list) {
		videoFluencyLevelListStr = list;
	}
	
	public void setObjList(ArrayList<RemoteSetting.VideoFluencyLevel> list) {
		videoFluencyLevelObjList = list;
	}
	
	public void setMenuFragment(RemoteSettingMenuFragment menuFragment) {
		this.menuFragment = menuFragment;
	}
	
	/**
	 * Label shown as selected, matched against the display strings with equals.
	 */
	public void setChecked(String str) {
		checkStr = str;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		_activity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.remote_setting_detail, container, false);
		videoFluencyLevelTitle = (TextView)baseView.findViewById(R.id.remote_setting_detail_title);
		videoFluencyLevelList = (ListView)baseView.findViewById(R.id.remote_setting_detail_listview);
		
		videoFluencyLevelTitle.setText(R.string.remote_setting_video_fluency_level);
		
		videoFluencyLevelList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		videoFluencyLevelAdapter = new ArrayAdapter<String>(_activity, android.R.layout.simple_list_item_single_choice, videoFluencyLevelListStr);
		videoFluencyLevelList.setAdapter(videoFluencyLevelAdapter);
		// Checks the entry whose text equals checkStr.
		videoFluencyLevelList.setItemChecked(videoFluencyLevelListStr.indexOf(checkStr), true);
		videoFluencyLevelList.setItemsCanFocus(true);
		videoFluencyLevelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

				// An ArrayAdapter's row id equals its position, so this one index selects from
				// both parallel lists.
				int index= (int) id;
				
				String selectStr = videoFluencyLevelListStr.get(index);
				// Clicking the entry that is already selected changes nothing.
				if(!selectStr.equals(checkStr)) {
					menuFragment.updateVideoFluencyInfo(selectStr);
					checkStr = selectStr;
					
					_remoteSetting.setVideoFluencyLevel(videoFluencyLevelObjList.get(index));
				}
			}
        });

		// Only in single-page mode does opening this screen count as entering a deeper fragment
		// level.
		if(!isTwoPages) _fragmentLevel.enterFragment();
		return baseView;
	}
}
