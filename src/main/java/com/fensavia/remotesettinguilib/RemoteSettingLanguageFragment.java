/*
 * Shows a single-choice list of device languages and applies the chosen one to the RemoteSetting
 * taken from the StreamingRx. Callers provide parallel lists of labels and Language values, a
 * value-to-label map and the label that is currently chosen. They do this before the view exists,
 * or later through updateLanguageList, which rebuilds the adapter. A click on a new entry either
 * applies the change at once or, when the reset flag is on, waits for OK in a non-cancelable
 * dialog. Cancel in that dialog restores the previous check.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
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

public class RemoteSettingLanguageFragment extends RemoteSettingFragmentBase {
    private View baseView;
    private FragmentActivity _activity;
    private RemoteSetting _remoteSetting;
    private StreamingRx _streamingRx;
    private FragmentLevel _fragmentLevel;
    private TextView languageTitle;

    private ListView languageList;
    /**
     * Read only to print the label of the clicked language in the debug log.
     */
    private Map<RemoteSetting.Language, String> languageMap;
    private ArrayAdapter<String> languageAdapter;
    private ArrayList<String> languageListStr;
    private ArrayList<RemoteSetting.Language> languageObjList;
    /**
     * Label of the applied language. It sets the checked row and lets repeated clicks on the same
     * row be ignored.
     */
    private String checkStr;

    private boolean isTwoPages = false;
    private RemoteSettingMenuFragment menuFragment = null;
    /**
     * When true, a new language takes effect only after the user confirms a dialog. When false,
     * the click applies it at once.
     */
    private boolean showLanguageResetDefult = false;

    /**
     * Integer codes from 0 through 13, one per language constant.
     */
    public interface Language_ID {
        int LANG_ENGLISH = 0;
        int LANG_FRENCH = 1;
        int LANG_SPANISH = 2;
        int LANG_GERMAN = 3;
        int LANG_SIMP_CHINESE = 4;
        int LANG_TRAD_CHINESE = 5;
        int LANG_JAPANESE = 6;
        int LANG_DUTCH = 7;
        int LANG_DANISH = 8;
        int LANG_ITALIAN = 9;
        int LANG_POLISH = 10;
        int LANG_RUSSIAN = 11;
        int LANG_SWEDISH = 12;
        int LANG_PORTUGUESE = 13;
    }


    public void setFragmentLevel(FragmentLevel fragmentLevel) {
        _fragmentLevel = fragmentLevel;
    }

    public void setStreamingRx(StreamingRx streamingRx) {
        this._streamingRx = streamingRx;
        if(streamingRx != null)
            this._remoteSetting = streamingRx.getRemoteSettingObj();
    }

    public void setTwoPages(boolean isTwoPages) {
        this.isTwoPages = isTwoPages;
    }

    public void setListStr(ArrayList<String> languageListStr) {
        this.languageListStr = languageListStr;
    }

    public void setMap(Map<RemoteSetting.Language, String> languageMap) {
        this.languageMap = languageMap;
    }
    public void setObjList(ArrayList<RemoteSetting.Language> languageObjList) {
        this.languageObjList = languageObjList;
    }

    public void setMenuFragment(RemoteSettingMenuFragment menuFragment) {
        this.menuFragment = menuFragment;
    }
    public void setChecked(String checkStr) {
        this.checkStr = checkStr;
    }

    /**
     * Replaces all list data and the checked label, then builds a new adapter. The view must
     * already exist, because languageList is assigned in onCreateView.
     */
    public void updateLanguageList(ArrayList<String> listStr, Map<RemoteSetting.Language, String> lanMap, ArrayList<RemoteSetting.Language> langList, String checkStr) {
        this.languageListStr = listStr;
        this.languageMap = lanMap;
        this.languageObjList = langList;
        this.checkStr = checkStr;
        languageAdapter = new ArrayAdapter<>(_activity, android.R.layout.simple_list_item_single_choice, this.languageListStr);
        languageList.setAdapter(languageAdapter);
        // For example, with labels [A, B, C] and checkStr "B", row 1 becomes checked.
        languageList.setItemChecked(this.languageListStr.indexOf(checkStr), true);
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
        languageTitle = (TextView) baseView.findViewById(R.id.remote_setting_detail_title);
        languageTitle.setText(R.string.remote_setting_device_language);

        languageList = (ListView) baseView.findViewById(R.id.remote_setting_detail_listview) ;
        languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // languageListStr must be set before the view is created, because the adapter is built
        // over the list held at this point.
        languageAdapter = new ArrayAdapter<>(_activity, android.R.layout.simple_list_item_single_choice, languageListStr);
        languageList.setAdapter(languageAdapter);
        languageList.setItemChecked(languageListStr.indexOf(checkStr), true);
        languageList.setItemsCanFocus(true);


        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ArrayAdapter reports each row's id as its position, so index selects matching
                // entries in languageListStr and languageObjList.
                int index = (int) id;
                final String item = languageListStr.get(index);
                Log.d("Remote Setting Language", "item " + item + " checkStr " + checkStr + " lang " + languageMap.get(languageObjList.get(index)) + " " + languageObjList.get(index));
                // A click on the label that is already applied changes nothing.
                if(!item.equals(checkStr)) {
                    if (showLanguageResetDefult) {
                        genDialog(_activity.getString(R.string.remote_setting_device_language),
                                _activity.getString(R.string.remote_setting_resotre_to_default_msg),
                                android.R.drawable.ic_dialog_alert,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK applies the same three steps as the direct path: menu
                                        // label, remembered label, then the remote setting.
                                        menuFragment.updateLanguageInfo(item);
                                        checkStr = item;
                                        _remoteSetting.setLanguage(languageObjList.get(index));
                                    }},

                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The ListView has already moved its check to the clicked
                                        // row, so Cancel re-checks the row of the unchanged
                                        // checkStr.
                                        languageList.setItemChecked(languageListStr.indexOf(checkStr), true);
                                    }}).show();
                    } else {
                        menuFragment.updateLanguageInfo(item);
                        checkStr = item;
                        _remoteSetting.setLanguage(languageObjList.get(index));
                    }
                }

            }
        });

        if(!isTwoPages)
            this._fragmentLevel.enterFragment();
        return baseView;
    }

    /**
     * Builds the dialog but does not show it; the caller calls show(). A null listener leaves that
     * button out.
     */
    private Dialog genDialog(String title, String msg, int iconResId, Dialog.OnClickListener confirmListener, Dialog.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity)
                .setIcon(iconResId)
                .setTitle(title)
                .setMessage(msg);

        if(confirmListener != null)
            builder.setPositiveButton(_activity.getString(R.string.button_ok), confirmListener);

        if(cancelListener != null)
            builder.setNegativeButton(_activity.getString(R.string.button_cancel), cancelListener);

        // Because the dialog is not cancelable, back or an outside touch cannot close it, so only
        // OK or Cancel can decide the outcome.
        builder.setCancelable(false);

        return builder.create();
    }
}
