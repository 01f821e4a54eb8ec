/*
 * Builds a scrolling system-information screen for a remote device: a title, then
 * firmware-version, connection, system-ID and security sections, each a short list of label/value
 * rows, and an optional RF-power switch. onCreateView fills the row lists from the RemoteSetting
 * taken from the StreamingRx, lays the sections out, and asks the host Handler to fetch device
 * system info; setSystemInfo later writes firmware versions and the device ID into those rows.
 * Toggling the switch sends the new RF power state over the stream's socket on a new thread, first
 * offering to apply pending setting changes if there are any. The handler and stream setters must
 * run before the view is created, and the fragment level setter must too in single-page mode.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.fensavia.rxdblib.DBGetResource;
import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;
import tw.com.fensavia.streaminglib.StreamingTx;

public class RemoteSettingSystemInfoFragmentList extends RemoteSettingFragmentBase {
	private FragmentActivity _activity;
	private FragmentLevel _fragmentLevel;
	
	private RelativeLayout rfPowerEnhanceRelativeLayout;
	private Button rfPowerStateButton;
	private Switch rfPowerStateSwitch;
	private ToggleButton rfPowerStateToggle;
	
	private View baseView;
	private View systemInfoTitleView;
	private View firmwareVersionView;
	private View connectionView;
	private View systemIdView;
	private View securityView;
	private View rfPowerEnhanceView;
	
	private LinearLayout llayout;
	private TextView systemInfoTitle;
	private TextView firmwareVersionTitle;
	private TextView connectionTitle;
	private TextView systemIdTitle;
	private TextView securityTitle;
	
	/**
	 * Map keys for the label and value of each row; the adapters bind them to text1 and text2 of
	 * the two-line platform row layout.
	 */
	private static final String listItem = "Item";
	private static final String listSubItem = "SubItem";
	private ListView firmwareVersionList;
	private ListView connectionList;
	private ListView systemIdList;
	private ListView securityList;

	private SimpleAdapter firmwareVersionAdapter;
	private SimpleAdapter connectionAdapter;
	private SimpleAdapter systemIdAdapter;
	private SimpleAdapter securityAdapter;
	
	/**
	 * Row data for the four lists, held in fields and filled only while empty, so recreating the
	 * view reuses the rows already built, values included.
	 */
	private ArrayList<HashMap<String, String>> firmwareVersionItems = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> connectionItems = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> systemIdItems = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> securityItems = new ArrayList<HashMap<String, String>>();
	
	/**
	 * When true, the full-width scroll layout is inflated and enterFragment is skipped.
	 */
	private boolean isTwoPages = false;
	
	/**
	 * Initial switch state, read only while the view is created; setRfPowerState does not change a
	 * switch that already exists.
	 */
	private boolean rfPowerEnhanceEnable = false;
	
	private Handler handler;
	
	private StreamingRx _streamingRx;
	private RemoteSetting _remoteSetting;

	/**
	 * Also caches the RemoteSetting that onCreateView reads connection and security values from; a
	 * null stream leaves any earlier RemoteSetting in place.
	 */
	public void setStreamingRx(StreamingRx streamingRx) {
		_streamingRx = streamingRx;
		if(_streamingRx != null) {
			_remoteSetting = _streamingRx.getRemoteSettingObj();
		}
	}
	
	public void setFragmentLevel(FragmentLevel fragmentLevel) {
		_fragmentLevel = fragmentLevel;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public void setTwoPages(boolean isTwoPages) {
		this.isTwoPages = isTwoPages;
	}
	/**
	 * Must run after onCreateView, since it writes into rows built there: index 0 of the firmware
	 * list gets the device version and indices 1 to 4 get the first four Camera_Version entries,
	 * so that array needs at least four. For example Camera_Version {3, 5, 7, 9} sets the four
	 * channel rows to 3, 5, 7 and 9. Setting the adapters again makes the lists show the new
	 * values; the DID chars become the system-ID row's value.
	 */
	public void setSystemInfo(Bundle bundle) {
		
		firmwareVersionItems.get(0).put(listSubItem, String.format("%d", bundle.getInt("Device_Version")));
		int[] chVersion = bundle.getIntArray("Camera_Version");
		for(int i=0; i<4; i++) {
			firmwareVersionItems.get(i+1).put(listSubItem, String.format("%d", chVersion[i]));
		}
		firmwareVersionList.setAdapter(firmwareVersionAdapter);
		
		char[] DID = bundle.getCharArray("Device_DID");
		systemIdItems.get(0).put(listSubItem, String.copyValueOf(DID));
		systemIdList.setAdapter(systemIdAdapter);
	}
	
	public void setRfPowerState(boolean enable) {
		rfPowerEnhanceEnable = enable;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		_activity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(isTwoPages) {
			baseView = inflater.inflate(R.layout.remote_setting_menu_scroll_full, container, false);
		}else {
			baseView = inflater.inflate(R.layout.remote_setting_menu_scroll, container, false);
		}
		// Sections are inflated without a parent and appended to the menu's linear layout further
		// down, in display order.
		systemInfoTitleView = inflater.inflate(R.layout.remote_setting_menu_title, null);
		firmwareVersionView = inflater.inflate(R.layout.remote_setting_system_info_item, null);
		connectionView = inflater.inflate(R.layout.remote_setting_system_info_item, null);
		systemIdView = inflater.inflate(R.layout.remote_setting_system_info_item, null);
		securityView = inflater.inflate(R.layout.remote_setting_system_info_item, null);
		rfPowerEnhanceView = inflater.inflate(R.layout.remote_setting_rf_power_enhance, null);
		
		llayout = (LinearLayout)baseView.findViewById(R.id.remote_setting_menu_linearlayout);
		rfPowerEnhanceRelativeLayout = (RelativeLayout)rfPowerEnhanceView.findViewById(R.id.remote_setting_rf_power_enhance_relative_layout);
		systemInfoTitle = (TextView)systemInfoTitleView.findViewById(R.id.remote_setting_menu_title);
		firmwareVersionTitle = (TextView)firmwareVersionView.findViewById(R.id.remote_setting_system_info_title);
		connectionTitle = (TextView)connectionView.findViewById(R.id.remote_setting_system_info_title);
		systemIdTitle = (TextView)systemIdView.findViewById(R.id.remote_setting_system_info_title);
		securityTitle = (TextView)securityView.findViewById(R.id.remote_setting_system_info_title);

		systemInfoTitle.setText(R.string.remote_setting_system_info);
		firmwareVersionTitle.setText(R.string.remote_setting_system_info_firmware_version);
		connectionTitle.setText(R.string.remote_setting_system_info_connection);
		systemIdTitle.setText(R.string.remote_setting_system_info_system_id);
		securityTitle.setText(R.string.remote_setting_system_info_security);

		firmwareVersionList = (ListView)firmwareVersionView.findViewById(R.id.remote_setting_system_info_ListView);
		connectionList = (ListView)connectionView.findViewById(R.id.remote_setting_system_info_ListView);
		systemIdList = (ListView)systemIdView.findViewById(R.id.remote_setting_system_info_ListView);
		securityList = (ListView)securityView.findViewById(R.id.remote_setting_system_info_ListView);
		// Five firmware rows: the device, then channels 0 to 3, each showing 0 until setSystemInfo
		// fills it.
		if(firmwareVersionItems.isEmpty()) {
			HashMap<String, String> item1 = new HashMap<String, String>();
			item1.put(listItem, _activity.getString(R.string.remote_setting_system_info_firmware_version_device));
			item1.put(listSubItem, String.valueOf(0));
			firmwareVersionItems.add(item1);
			HashMap<String, String> item2 = new HashMap<String, String>();
			item2.put(listItem, _activity.getString(R.string.remote_setting_system_info_firmware_version_ch_0));
			item2.put(listSubItem, String.valueOf(0));
			firmwareVersionItems.add(item2);
			HashMap<String, String> item3 = new HashMap<String, String>();
			item3.put(listItem, _activity.getString(R.string.remote_setting_system_info_firmware_version_ch_1));
			item3.put(listSubItem, String.valueOf(0));
			firmwareVersionItems.add(item3);
			HashMap<String, String> item4 = new HashMap<String, String>();
			item4.put(listItem, _activity.getString(R.string.remote_setting_system_info_firmware_version_ch_2));
			item4.put(listSubItem, String.valueOf(0));
			firmwareVersionItems.add(item4);
			HashMap<String, String> item5 = new HashMap<String, String>();
			item5.put(listItem, _activity.getString(R.string.remote_setting_system_info_firmware_version_ch_3));
			item5.put(listSubItem, String.valueOf(0));
			firmwareVersionItems.add(item5);
		}
		
		if(connectionItems.isEmpty()) {
			HashMap<String, String> item1 = new HashMap<String, String>();
			if(_remoteSetting.netIsStaticIp()) {
				item1.put(listItem, _activity.getString(R.string.remote_setting_system_info_connection_mode_static));
			}else {
				item1.put(listItem, _activity.getString(R.string.remote_setting_system_info_connection_mode_dhcp));
			}
			item1.put(listSubItem, "");
			connectionItems.add(item1);
			// Address rows are added only in static-IP mode, decided by comparing the first row's
			// label with the static-mode string; in DHCP mode the section holds just the mode row.
			if(item1.get(listItem).equals(_activity.getString(R.string.remote_setting_system_info_connection_mode_static))) {
				HashMap<String, String> item2 = new HashMap<String, String>();
				item2.put(listItem, _activity.getString(R.string.remote_setting_system_info_connection_mode_static_ip));
				item2.put(listSubItem, _remoteSetting.getIpAddress());
				connectionItems.add(item2);
				HashMap<String, String> item3 = new HashMap<String, String>();
				item3.put(listItem, _activity.getString(R.string.remote_setting_system_info_connection_mode_static_netmask));
				item3.put(listSubItem, _remoteSetting.getNetMask());
				connectionItems.add(item3);
				HashMap<String, String> item4 = new HashMap<String, String>();
				item4.put(listItem, _activity.getString(R.string.remote_setting_system_info_connection_mode_static_gateway));
				item4.put(listSubItem, _remoteSetting.getDefaultGw());
				connectionItems.add(item4);
				HashMap<String, String> item5 = new HashMap<String, String>();
				item5.put(listItem, _activity.getString(R.string.remote_setting_system_info_connection_mode_static_dns_server));
				item5.put(listSubItem, _remoteSetting.getDnsServer());
				connectionItems.add(item5);
			}
		}
		
		if(systemIdItems.isEmpty()) {
			HashMap<String, String> item1 = new HashMap<String, String>();
			item1.put(listItem, _activity.getString(R.string.remote_setting_system_info_system_id));
			// Placeholder value until setSystemInfo replaces it with the device ID.
			item1.put(listSubItem, (_activity.getString(R.string.remote_setting_system_info_system_id_did)));
			systemIdItems.add(item1);
		}
		
		if(securityItems.isEmpty()) {
			HashMap<String, String> item1 = new HashMap<String, String>();
			item1.put(listItem, _activity.getString(R.string.remote_setting_system_info_security_code));
			item1.put(listSubItem, _remoteSetting.getSecurityCode());
			securityItems.add(item1);
		}
		
		firmwareVersionAdapter = new SimpleAdapter(_activity, firmwareVersionItems, android.R.layout.simple_list_item_2, 
				new String[] {listItem, listSubItem}, new int[] {android.R.id.text1, android.R.id.text2});
		connectionAdapter = new SimpleAdapter(_activity, connectionItems, android.R.layout.simple_list_item_2, 
				new String[] {listItem, listSubItem}, new int[] {android.R.id.text1, android.R.id.text2});
		systemIdAdapter = new SimpleAdapter(_activity, systemIdItems, android.R.layout.simple_list_item_2, 
				new String[] {listItem, listSubItem}, new int[] {android.R.id.text1, android.R.id.text2});
		securityAdapter = new SimpleAdapter(_activity, securityItems, android.R.layout.simple_list_item_2, 
				new String[] {listItem, listSubItem}, new int[] {android.R.id.text1, android.R.id.text2});
		
		firmwareVersionList.setAdapter(firmwareVersionAdapter);
		connectionList.setAdapter(connectionAdapter);
		systemIdList.setAdapter(systemIdAdapter);
		securityList.setAdapter(securityAdapter);
		
		// The lists sit inside a scrolling layout, so each one is sized to the full height of its
		// rows instead of scrolling on its own.
		setListViewHeightBasedOnChildren(firmwareVersionList);
		setListViewHeightBasedOnChildren(connectionList);
		setListViewHeightBasedOnChildren(systemIdList);
		setListViewHeightBasedOnChildren(securityList);
		
        // Switch is a Button subclass, so the same object is stored in both fields.
        rfPowerStateSwitch = new Switch(_activity);
        rfPowerStateButton = rfPowerStateSwitch;
        
        // The state is set before the listener is attached, so the initial value does not send
        // anything to the device.
        if(rfPowerEnhanceEnable) {
        	rfPowerStateSwitch.setChecked(true);
        }else {
        	rfPowerStateSwitch.setChecked(false);
        }

        rfPowerStateSwitch.setOnCheckedChangeListener(rfPowerStateChangeListener);
          
		// Pins the switch to the right edge of the RF-power row.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // The switch is always created and attached to its row, but that row is added to the
        // screen only when the rfPowerState boolean resource is true.
        rfPowerEnhanceRelativeLayout.addView(rfPowerStateButton,params);

		llayout.addView(systemInfoTitleView);
		llayout.addView(firmwareVersionView);
		llayout.addView(connectionView);
		llayout.addView(systemIdView);
		llayout.addView(securityView);
		if(_activity.getResources().getBoolean(R.bool.rfPowerState)) {
			llayout.addView(rfPowerEnhanceView);
		}
		
        // Asks the host to request system info from the device; the message's what value is the
        // enum ordinal.
        handler.sendEmptyMessage(MessageType.GetDeviceSystemInfo.ordinal());

		// Only in single-page mode does opening this screen count as entering a deeper fragment
		// level.
		if(!isTwoPages) _fragmentLevel.enterFragment();
		return baseView;
	}

	/**
	 * Measures every row the adapter produces, using the list's current width and no height limit,
	 * and sets the list's height to the sum plus one divider between each pair of rows. For
	 * example three rows of 48 px with a 2 px divider give 144 + 4 = 148 px. Returns without
	 * change when the list has no adapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
    	ListAdapter adapter = listView.getAdapter();
    	if (adapter == null) {
    		return;
    	}

    	int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
    		View.MeasureSpec.UNSPECIFIED);
    	View view = null;
    	int totalHeight = 0;

    	for (int i = 0; i < adapter.getCount(); i++) {
    		// The previous row view is passed back as the convert view, so an adapter that
    		// recycles it measures one view for every position.
    		view = adapter.getView(i, view, listView);
    		if (i == 0) {
    			// Gives the first row layout params before it is measured.
    			view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
    				ViewGroup.LayoutParams.WRAP_CONTENT));
    		}

    		view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
    		totalHeight += view.getMeasuredHeight();
    	}

    	ViewGroup.LayoutParams params = listView.getLayoutParams();
    	params.height = totalHeight
    		+ (listView.getDividerHeight() * (adapter.getCount() - 1));
    	listView.setLayoutParams(params);
    	listView.requestLayout();
    }

	/**
	 * Builds, without showing, a dialog that cannot be cancelled by back or outside taps; an OK or
	 * Cancel button is added only for a non-null listener, its label looked up by resource name in
	 * the host app's package.
	 */
	private Dialog genDialog(String title, String msg, int iconId, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity)
			.setIcon(iconId)
			.setTitle(title)
			.setMessage(msg);
		
		if(okListener != null) {
			String okButtonName = getString(DBGetResource.getResourseIdByName(_activity.getBaseContext().getPackageName(), "string", "button_ok"));
			builder.setPositiveButton(okButtonName, okListener);
		}
		if(cancelListener != null) {
			String cancelButtonName = getString(DBGetResource.getResourseIdByName(_activity.getBaseContext().getPackageName(), "string", "button_cancel"));
			builder.setNegativeButton(cancelButtonName, cancelListener);
		}

		builder.setCancelable(false);
		return builder.create();
	}
	
	  /**
	   * If the RemoteSetting reports unsaved changes, a dialog asks first: OK sends
	   * SetRemoteSetting to the handler and then the RF state, Cancel sends only the RF state.
	   * With no changes the state is sent at once. In every case the switch keeps its new
	   * position.
	   */
	  private CompoundButton.OnCheckedChangeListener rfPowerStateChangeListener = new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton button, final boolean isChecked) {

          	if(_streamingRx.getRemoteSettingObj().isModifiy()) {
			    	genDialog(
							getString(R.string.remote_setting_update_setting_title),
							getString(R.string.remote_setting_update_setting_context),
							android.R.drawable.ic_dialog_info,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									handler.sendEmptyMessage(MessageType.SetRemoteSetting.ordinal());
									SetRFPowerState(isChecked);
								}},
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									SetRFPowerState(isChecked);
								}}).show();
          	}else {
            	SetRFPowerState(isChecked);
          	}
          }
          
          // Opens a new StreamingTx on the receiver's socket channel and runs the task returned
          // for value 1 (checked) or 0 (unchecked) on its own thread, so the listener returns
          // without waiting for it.
          private void SetRFPowerState(boolean isChecked) {
              StreamingTx streamingTx = null;
              Thread setRFPowerEnableThread = null;
              if(isChecked) {
            	  streamingTx = new StreamingTx(_streamingRx.getSocketChannel());
            	  setRFPowerEnableThread = new Thread(streamingTx.setRFPowerStateForRemoteSetting(1));
            	  setRFPowerEnableThread.start();
              }else {
            	  streamingTx = new StreamingTx(_streamingRx.getSocketChannel());
            	  setRFPowerEnableThread = new Thread(streamingTx.setRFPowerStateForRemoteSetting(0));
            	  setRFPowerEnableThread.start();
              }
          	
          }
      };
}
