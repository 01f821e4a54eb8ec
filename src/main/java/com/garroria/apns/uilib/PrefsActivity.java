/*
 * Shows the preference screen and keeps the summary lines of the remote ID and password entries in
 * step with the default shared preferences, showing the password masked. onResume fills both
 * summaries from the stored values and then registers for changes. onPause unregisters, so
 * summaries update live only while the activity is in the foreground.
 */
package com.garroria.apns.uilib;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

public class PrefsActivity extends PreferenceActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener{

    private final String TAG = "PrefsActivity";

    private EditTextPreference editTextPreferenceID;
    private EditTextPreference editTextPreferencePassword;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
        // The keys passed to findPreference must match those in the prefs XML and the keys read in
        // onResume and onSharedPreferenceChanged; a mismatch leaves a null field.
        editTextPreferenceID = (EditTextPreference)getPreferenceScreen().findPreference("remoteID");
        editTextPreferencePassword = (EditTextPreference)getPreferenceScreen().findPreference("remotePassword");
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume(){
        Log.d(TAG, "onResume");
        super.onResume();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String rxid = defaultSharedPreferences.getString("remoteID","");
        String remotePassword =  defaultSharedPreferences.getString("remotePassword","");
        editTextPreferenceID.setSummary(rxid);
        // The regex "." matches each character, so the summary shows one asterisk per character,
        // e.g. "abc12" becomes "*****".
        editTextPreferencePassword.setSummary(remotePassword.replaceAll(".","*"));
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause(){
        Log.d(TAG, "onPause");
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged");
        // Only these two keys update a summary; changes to any other preference are logged and
        // otherwise ignored.
        if(key.equals("remoteID")){
            editTextPreferenceID.setSummary(sharedPreferences.getString(key,""));
        }
        if(key.equals("remotePassword")){
            editTextPreferencePassword.setSummary(sharedPreferences.getString(key,"").replaceAll(".","*"));
        }
    }
}
