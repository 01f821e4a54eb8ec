/*
 * Shows a four-row settings list for one camera channel: pairing, activity, resolution and
 * quality, each with its choice as a subtitle. onCreateView rebuilds the rows and the choice
 * lists. The resolution and quality choices depend on what the RemoteSetting reports, so
 * setStreamingRx must be called before the view is created. Tapping a row opens a confirmation
 * dialog for pairing or a pick-list dialog for the others, and picking a different entry rewrites
 * that row's subtitle and rebinds the adapter. Unless two-page mode is set, each view creation
 * also raises the shared FragmentLevel, which must be set beforehand.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingCameraFragmentList extends RemoteSettingFragmentBase implements OnClickListener {

	/**
	 * Map keys that bind each row's title and subtitle to text1 and text2 of the two-line item
	 * layout.
	 */
	private static final String listItem = "Item";
	private static final String listSubItem = "SubItem";

	/**
	 * Codes for the choices, grouped by hundreds per setting: 1xx activity, 2xx resolution, 3xx
	 * quality.
	 */
	private static final int REMOTE_SETTING_CAMERA_ACTIVITY_ENABLE = 101;
	private static final int REMOTE_SETTING_CAMERA_ACTIVITY_DISABLE = 102;
	private static final int REMOTE_SETTING_CAMERA_RESOLUTION_VGA = 203;
	private static final int REMOTE_SETTING_CAMERA_RESOLUTION_720 = 202;
	private static final int REMOTE_SETTING_CAMERA_RESOLUTION_1080 = 201;
	private static final int REMOTE_SETTING_CAMERA_RESOLUTION_CIF = 204;
	private static final int REMOTE_SETTING_CAMERA_QUALITY_LOW = 304;
	private static final int REMOTE_SETTING_CAMERA_QUALITY_MIDDLE = 303;
	private static final int REMOTE_SETTING_CAMERA_QUALITY_HIGH = 302;
	private static final int REMOTE_SETTING_CAMERA_QUALITY_TOP = 301;

	private View baseView;

	/**
	 * Zero-based; the title shows it plus one.
	 */
	private int _channel;

	private FragmentActivity _activity;

	private ListView cameraList;

	private SimpleAdapter cameraAdapter;

	/**
	 * Backs the SimpleAdapter; the row order here is the index the click handler switches on.
	 */
	private ArrayList<HashMap<String, String>> cameraItemlist = new ArrayList<HashMap<String, String>>();

	/**
	 * Each Str list and its Int list are filled in the same order, so index i of one matches index
	 * i of the other.
	 */
	private ArrayList<String> cameraActivityListStr = new ArrayList<String>();
	private ArrayList<Integer> cameraActivityListInt = new ArrayList<Integer>();

	private ArrayList<String> cameraResolutionListStr = new ArrayList<String>();
	private ArrayList<Integer> cameraResolutionListInt = new ArrayList<Integer>();

	private ArrayList<String> cameraQualityListStr = new ArrayList<String>();
	private ArrayList<Integer> cameraQualityListInt = new ArrayList<Integer>();

	private FragmentLevel _fragmentLevel;

	private boolean isTwoPages;
	
	public RemoteSettingCameraFragmentList() {
		isTwoPages = false;
	}

	/**
	 * Should be set before onCreateView, which puts the channel into the title.
	 */
	public void setChammel(int channel) {
		_channel = channel;
	}

	public void setFragmentLevel(FragmentLevel fragmentLevel) {
		_fragmentLevel = fragmentLevel;
	}

	private StreamingRx _streamingRx;
	private RemoteSetting _remoteSetting;

	public void setStreamingRx(StreamingRx streamingRx) {
		_streamingRx = streamingRx;
		if(_streamingRx!=null){
			_remoteSetting = _streamingRx.getRemoteSettingObj();
		}
	}
	

	public void setTwoPages(boolean isTwoPages) {
		this.isTwoPages = isTwoPages;
	}
	

	@Override
	public void onAttach (Activity activity) {
		
		super.onAttach (activity);
		// _activity supplies the strings and the dialog contexts; the cast throws if the host is
		// not a FragmentActivity.
		_activity = (FragmentActivity) activity;
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		baseView = inflater.inflate (R.layout.remote_setting_detail,
				container, false);

		// The view can be created again, so rebuild the rows and choices instead of appending to them
		cameraItemlist.clear ();
		// Row 0 is pairing with an empty subtitle. Rows 1 to 3 start at fixed labels (disabled,
		// VGA, high) that are not read from the RemoteSetting.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put (listItem, _activity.getString (R.string.remote_setting_camera_pairing));
		map.put (listSubItem, "");
		cameraItemlist.add (map);

		map = new HashMap<String, String>();
		map.put (listItem, _activity.getString (R.string.remote_setting_camera_activity));
		map.put (listSubItem, _activity.getString (R.string.remote_setting_camera_activity_disable));
		cameraItemlist.add (map);

		map = new HashMap<String, String>();
		map.put (listItem, _activity.getString (R.string.remote_setting_camera_resolution));
		map.put (listSubItem, _activity.getString (R.string.remote_setting_camera_resolution_VGA));
		cameraItemlist.add (map);

		map = new HashMap<String, String>();
		map.put (listItem, _activity.getString (R.string.remote_setting_camera_quality));
		map.put (listSubItem, _activity.getString (R.string.remote_setting_camera_quality_high));
		cameraItemlist.add (map);

		cameraAdapter = new SimpleAdapter (_activity, cameraItemlist,
				android.R.layout.simple_list_item_2, new String[] { listItem, listSubItem },
				new int[] { android.R.id.text1, android.R.id.text2 });

		cameraList = (ListView) baseView.findViewById (R.id.remote_setting_detail_listview);
		cameraList.setAdapter (cameraAdapter);
		cameraList.setTextFilterEnabled (true);

		TextView title = (TextView) baseView.findViewById (R.id.remote_setting_detail_title);
		// Example: channel 2 gives the camera setting label followed by " 3".
		title.setText (_activity.getString (R.string.remote_setting_camera_setting) + " " + (_channel + 1));

		// Cleared for the same reason as the rows, so a recreated view does not repeat choices.
		cameraActivityListStr.clear ();
		cameraActivityListInt.clear ();
		cameraResolutionListStr.clear ();
		cameraResolutionListInt.clear ();
		cameraQualityListStr.clear ();
		cameraQualityListInt.clear ();
		cameraActivityListStr.add (_activity.getString (R.string.remote_setting_camera_activity_enable));
		cameraActivityListStr.add (_activity.getString (R.string.remote_setting_camera_activity_disable));
		cameraActivityListInt.add (REMOTE_SETTING_CAMERA_ACTIVITY_ENABLE);
		cameraActivityListInt.add (REMOTE_SETTING_CAMERA_ACTIVITY_DISABLE);

		// HD_VGA offers 720 and VGA, FHD_HD_VGA adds 1080 in front of those, and any other value
		// offers VGA and CIF, highest first in each case.
		switch (_remoteSetting.ResolutionSupport ()) {

		case HD_VGA:
			cameraResolutionListStr.add (_activity.getString (R.string.remote_setting_camera_resolution_720));
			cameraResolutionListStr.add (_activity.getString (R.string.remote_setting_camera_resolution_VGA));
			cameraResolutionListInt.add (REMOTE_SETTING_CAMERA_RESOLUTION_720);
			cameraResolutionListInt.add (REMOTE_SETTING_CAMERA_RESOLUTION_VGA);
			break;
		case FHD_HD_VGA:
			cameraResolutionListStr.add (_activity.getString (R.string.remote_setting_camera_resolution_1080));
			cameraResolutionListStr.add (_activity.getString (R.string.remote_setting_camera_resolution_720));
			cameraResolutionListStr.add (_activity.getString (R.string.remote_setting_camera_resolution_VGA));
			cameraResolutionListInt.add (REMOTE_SETTING_CAMERA_RESOLUTION_1080);
			cameraResolutionListInt.add (REMOTE_SETTING_CAMERA_RESOLUTION_720);
			cameraResolutionListInt.add (REMOTE_SETTING_CAMERA_RESOLUTION_VGA);
			break;
		default:
			cameraResolutionListStr.add (_activity.getString (R.string.remote_setting_camera_resolution_VGA));
			cameraResolutionListStr.add (_activity.getString (R.string.remote_setting_camera_resolution_CIF));
			cameraResolutionListInt.add (REMOTE_SETTING_CAMERA_RESOLUTION_VGA);
			cameraResolutionListInt.add (REMOTE_SETTING_CAMERA_RESOLUTION_CIF);
			break;
		}

		// LEVELS_4 offers top, high, middle and low; any other value drops top and offers three
		// levels.
		switch (_remoteSetting.QualityLevels ()) {

		case LEVELS_4:
			cameraQualityListStr.add (_activity.getString (R.string.remote_setting_camera_quality_top));
			cameraQualityListStr.add (_activity.getString (R.string.remote_setting_camera_quality_high));
			cameraQualityListStr.add (_activity.getString (R.string.remote_setting_camera_quality_middle));
			cameraQualityListStr.add (_activity.getString (R.string.remote_setting_camera_quality_low));
			cameraQualityListInt.add (REMOTE_SETTING_CAMERA_QUALITY_TOP);
			cameraQualityListInt.add (REMOTE_SETTING_CAMERA_QUALITY_HIGH);
			cameraQualityListInt.add (REMOTE_SETTING_CAMERA_QUALITY_MIDDLE);
			cameraQualityListInt.add (REMOTE_SETTING_CAMERA_QUALITY_LOW);
			break;
		default:
			cameraQualityListStr.add (_activity.getString (R.string.remote_setting_camera_quality_high));
			cameraQualityListStr.add (_activity.getString (R.string.remote_setting_camera_quality_middle));
			cameraQualityListStr.add (_activity.getString (R.string.remote_setting_camera_quality_low));
			cameraQualityListInt.add (REMOTE_SETTING_CAMERA_QUALITY_HIGH);
			cameraQualityListInt.add (REMOTE_SETTING_CAMERA_QUALITY_MIDDLE);
			cameraQualityListInt.add (REMOTE_SETTING_CAMERA_QUALITY_LOW);
			break;
		}

		cameraList.setOnItemClickListener (new OnItemClickListener() {

			@Override
			public void onItemClick (AdapterView<?> a, View v, int position, long id) {

				// SimpleAdapter's item id is the position, so the index equals the row order built
				// above.
				int index = (int) id;
				switch (index) {

				case 0:
					// Either button dismisses the dialog. genDialog makes it non-cancelable, so
					// back or an outside touch does not close it.
					OnClickListener okListener = new OnClickListener() {

						public void onClick (DialogInterface dialog, int which) {

						}
					};
					OnClickListener cancelListener = new OnClickListener() {

						public void onClick (DialogInterface dialog, int which) {

						}
					};

					genDialog (_activity.getString (R.string.dialog_confirm_title),
							_activity.getString (R.string.remote_setting_camera_pairing_ask),
							android.R.drawable.ic_dialog_alert, okListener, cancelListener).show();
					break;

				case 1:
					// which is the index of the tapped entry in the list dialog, and so also its
					// index in cameraActivityListStr.
					OnClickListener cameraActivitySelectListener = new OnClickListener() {

						public void onClick (DialogInterface dialog, int which) {

							// Only a choice that differs from the current subtitle triggers an
							// update; picking the value already shown does nothing.
							if (!cameraItemlist.get (index).get (listSubItem)
									.equals (cameraActivityListStr.get (which))) {

								updateListSubItem (index, cameraActivityListStr.get (which));
							}
						}
					};

					showListDialog (cameraItemlist.get (index).get (listItem),
							cameraActivityListStr.toArray (new String[cameraActivityListStr.size()]),
							cameraActivitySelectListener);
					break;

				case 2:
					// Same pattern as the activity row, over the resolution choices built for this
					// device.
					OnClickListener resolutionSelectListener = new OnClickListener() {

						public void onClick (DialogInterface dialog, int which) {

							if (!cameraItemlist.get (index).get (listSubItem)
									.equals (cameraResolutionListStr.get (which))) {

								updateListSubItem (index, cameraResolutionListStr.get (which));
							}
						}
					};

					showListDialog (cameraItemlist.get (index).get (listItem),
							cameraResolutionListStr.toArray (new String[cameraResolutionListStr.size()]),
							resolutionSelectListener);
					break;

				case 3:
					// Same pattern again for quality. For example, with LEVELS_4 and which 1, the
					// subtitle becomes the high label.
					OnClickListener qualitySelectListener = new OnClickListener() {

						public void onClick (DialogInterface dialog, int which) {

							if (!cameraItemlist.get (index).get (listSubItem)
									.equals (cameraQualityListStr.get (which))) {

								updateListSubItem (index, cameraQualityListStr.get (which));
							}
						}
					};

					showListDialog (cameraItemlist.get (index).get (listItem),
							cameraQualityListStr.toArray (new String[cameraQualityListStr.size()]),
							qualitySelectListener);
					break;
				}
			}

		});

		// Counted only in single-page mode, as the alarm fragment does.
		if(!isTwoPages){
			_fragmentLevel.enterFragment();
		}

		return baseView;
	}
	
	/**
	 * A null listener leaves out that button. Because the dialog cannot be cancelled by back or an
	 * outside touch, at least one listener is needed to close it.
	 */
	private Dialog genDialog (String title, String messageStr, int icon,
			android.content.DialogInterface.OnClickListener okListener,
			android.content.DialogInterface.OnClickListener cancelListener) {
		
		Builder builder = new AlertDialog.Builder (_activity).setIcon (icon).setTitle (title)
				.setMessage (messageStr);
		
		if (okListener != null) {
			
			builder.setPositiveButton (_activity.getString (R.string.button_ok), okListener);
		}
		
		if (cancelListener != null) {
			
			builder.setNegativeButton (_activity.getString (R.string.button_cancel), cancelListener);
		}
		
		builder.setCancelable (false);
		return builder.create();
	}

	// Dialog for each item in ListView.
	private void showListDialog (String title, final String listItems[], OnClickListener onClickListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder (_activity);
		OnClickListener cancelListener = new OnClickListener() {
			public void onClick (DialogInterface dialog, int which) {

			}
		};
		builder.setTitle (title);
		builder.setItems (listItems, onClickListener);
		builder.setNegativeButton (_activity.getString (R.string.button_cancel), cancelListener);
		builder.show();
	}

	/**
	 * index must be one of the row positions 0 to 3 set up in onCreateView.
	 */
	private void updateListSubItem (int index, String subItem) {
		cameraItemlist.get (index).put (listSubItem, subItem);
		// Setting the adapter again makes the ListView redraw its rows with the changed subtitle.
		cameraList.setAdapter (cameraAdapter);
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {

	}
}
