/*
 * Shows a single-choice list of scan-period labels, checks the row equal to checkStr, and when a
 * different row is clicked reports its label to the menu fragment and sends the matching
 * ScanPeriod to the remote setting. Callers inject the label list, the object list, the menu
 * fragment, the checked label, the level and the StreamingRx before the view is created. The two
 * lists are matched by position, so label i must describe object i.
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

public class RemoteSettingScanPeriodFragment extends RemoteSettingFragmentBase {
  private boolean isTwoPages = false;
  private View baseView;
  private TextView scanPeriodTitle;
  private ListView scanPeriodList;
  private FragmentActivity _activity;
  private ArrayAdapter<String> scanPeriodAdapter;
  private ArrayList<String> scanPeriodListStr = new ArrayList<String>();
  private ArrayList<RemoteSetting.ScanPeriod> scanPeriodObjList = new ArrayList<RemoteSetting.ScanPeriod>();
  private RemoteSettingMenuFragment menuFragment = null;
  private String checkStr;
  private RemoteSetting _remoteSetting;
  private StreamingRx _streamingRx;
  private FragmentLevel _fragmentLevel;

  public void setFragmentLevel(FragmentLevel level) { _fragmentLevel = level; }
  public void setStreamingRx(StreamingRx streamingRx) {
    _streamingRx = streamingRx;
    if (_streamingRx != null) {
      // The RemoteSetting is fetched once here; passing null keeps whatever RemoteSetting was
      // stored before.
      _remoteSetting = _streamingRx.getRemoteSettingObj();
    }
  }
  public void setTwoPages(boolean b) { isTwoPages = b; }
  /**
   * The adapter wraps the list held at view creation, so replacing it afterwards does not change
   * the rows already shown.
   */
  public void setListStr(ArrayList<String> l) { scanPeriodListStr = l; }
  public void setObjList(ArrayList<RemoteSetting.ScanPeriod> l) { scanPeriodObjList = l; }
  public void setMenuFragment(RemoteSettingMenuFragment f) { menuFragment = f; }
  public void setChecked(String str) { checkStr = str; }

  public void setMap(Map<RemoteSetting.ScanPeriod,String> scanPeriodMap) {
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    _activity = (FragmentActivity) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    baseView = inflater.inflate(R.layout.remote_setting_detail,container,false);
    scanPeriodTitle = baseView.findViewById(R.id.remote_setting_detail_title);
    scanPeriodTitle.setText(R.string.remote_setting_scan_period);
    scanPeriodList = baseView.findViewById(R.id.remote_setting_detail_listview);
    scanPeriodList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    scanPeriodAdapter = new ArrayAdapter<String>(_activity, android.R.layout.simple_list_item_single_choice,
                                                 scanPeriodListStr);
    scanPeriodList.setAdapter(scanPeriodAdapter);
    // indexOf gives -1 when checkStr is null or not among the labels.
    scanPeriodList.setItemChecked(scanPeriodListStr.indexOf(checkStr),true);
    scanPeriodList.setItemsCanFocus(true);
    scanPeriodList.setOnItemClickListener(new ListView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // An ArrayAdapter's item id is the row position, so id indexes both the label list and the
        // object list.
        int index = (int)id;
        String str = scanPeriodListStr.get(index);
        // Clicking the row that is already checked sends nothing to the menu fragment or the
        // remote setting.
        if(!str.equals(checkStr)) {
          menuFragment.updatePowerSavingInfo(str);
          checkStr = str;
          _remoteSetting.setScanPeriod(scanPeriodObjList.get(index));
        }
      }
    } );
    // Only the single-page layout steps the fragment level on entry.
    if(!isTwoPages)
      _fragmentLevel.enterFragment();
    return baseView;
  }
}
