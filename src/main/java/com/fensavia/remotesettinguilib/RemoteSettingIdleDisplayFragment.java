/*
 * Shows a single-choice list of idle display options and applies the chosen one to the
 * RemoteSetting taken from the StreamingRx. The caller supplies parallel lists of labels and
 * IdleDisplay values, plus the label that is currently chosen, before the view is created. A click
 * on a different entry updates the menu fragment's label, the remembered choice and the remote
 * setting together.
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

public class RemoteSettingIdleDisplayFragment extends RemoteSettingFragmentBase {
    private View baseView;
    private FragmentActivity _activity;
    private RemoteSetting _remoteSetting;
    private StreamingRx _streamingRx;
    private FragmentLevel _fragmentLevel;
    private TextView idleDisplayTitle;

    private ListView idleDisplayList;

    private ArrayAdapter<String> idleDisplayAdapter;
    /**
     * Label of the currently chosen entry. It is matched against the labels to set the initial
     * check and to ignore clicks on the entry that is already chosen.
     */
    private String checkStr;

    private boolean isTwoPages = false;
    private RemoteSettingMenuFragment menuFragment = null;
    /**
     * The two lists are parallel, so the label at position i belongs to the IdleDisplay at
     * position i, and the click handler relies on that pairing.
     */
    private ArrayList<String> idleDisplayListStr = new ArrayList<>();
    private ArrayList<RemoteSetting.IdleDisplay> idleDisplayObjList = new ArrayList<>();


    public void setFragmentLevel(FragmentLevel fragmentLevel) {
        _fragmentLevel = fragmentLevel;
    }

    public void setStreamingRx(StreamingRx streamingRx) {
        this._streamingRx = streamingRx;
        if (streamingRx != null)
            this._remoteSetting = streamingRx.getRemoteSettingObj();
    }

    public void setTwoPages(boolean isTwoPages) {
        this.isTwoPages = isTwoPages;
    }

    /**
     * Call before onCreateView, which builds the adapter from the list held at that time.
     */
    public void setListStr(ArrayList<String> idleDisplayListStr) {
        this.idleDisplayListStr = idleDisplayListStr;
    }

    public void setObjList(ArrayList<RemoteSetting.IdleDisplay> idleDisplayObjList) {
        this.idleDisplayObjList = idleDisplayObjList;
    }


    public void setMap(Map<RemoteSetting.IdleDisplay, String> idleDisplayMap){
    }

    public void setMenuFragment(RemoteSettingMenuFragment menuFragment) {
        this.menuFragment = menuFragment;
    }

    public void setChecked(String checkStr) {
        this.checkStr = checkStr;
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
        idleDisplayTitle = (TextView) baseView.findViewById(R.id.remote_setting_detail_title);
        idleDisplayTitle.setText(R.string.remote_setting_idle_display);

        idleDisplayList = (ListView) baseView.findViewById(R.id.remote_setting_detail_listview);

        idleDisplayList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        idleDisplayAdapter = new ArrayAdapter<>(_activity, android.R.layout.simple_list_item_single_choice, idleDisplayListStr);
        idleDisplayList.setAdapter(idleDisplayAdapter);
        // indexOf finds the row whose text equals checkStr, so the saved choice appears checked
        // when the list opens.
        idleDisplayList.setItemChecked(idleDisplayListStr.indexOf(checkStr), true);
        idleDisplayList.setItemsCanFocus(true);
        idleDisplayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ArrayAdapter reports each row's id as its position, so id indexes both parallel
                // lists directly; for example, a click on the third row gives index 2 in each
                // list.
                int index = (int) id;
                String item = idleDisplayListStr.get(index);
                // Clicking the entry that is already checked does nothing. The menu label is
                // updated before checkStr and the setting, which requires setMenuFragment to have
                // been called.
                if (!item.equals(checkStr)) {
                    menuFragment.updateIdleDisplayInfo(item);
                    checkStr = item;
                    _remoteSetting.setIdleDisplay(idleDisplayObjList.get(index));
                }
            }
        });

        if (!isTwoPages)
            this._fragmentLevel.enterFragment();

        return baseView;
    }
}
