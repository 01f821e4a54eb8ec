/*
 * Shows the recording schedules for channels 0 to 3 plus a shared all-channels set, one tab per
 * set, and lets the user edit one entry at a time in a modal dialog. The setters must run before
 * the view is built: setStreamingRx supplies the RemoteSetting that onCreateView reads its lists
 * from, and setFragmentLevel is needed unless two-page mode is on. onCreateView copies each
 * channel's entries into its own list with its own adapter, and the tab listener points the shared
 * ListView at the selected pair. Tapping a row fills a dialog from that entry. Pressing OK writes
 * the dialog values back into the entry and sends the whole list for the current tab to
 * RemoteSetting.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import tw.com.fensavia.streaminglib.RecordSchedulerItem;
import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingRecordSchedulerFragmentList extends RemoteSettingFragmentBase
{
	private RemoteSetting _remoteSetting;
	private StreamingRx _streamingRx;
	private FragmentActivity _activity;
	private View baseView;
	/**
	 * List for the selected tab; the tab listener sets it to one of the five per-channel lists,
	 * and the OK handler edits and uploads it.
	 */
	ArrayList<RecordSchedulerItem> schedulerList;
	private ListView schedulerListView;
	/**
	 * Adapter bound to the ListView for the selected tab; it always pairs with schedulerList.
	 */
	private RemoteSettingRecordSchedulerAdapter schedulerAdapter;
	private RemoteSettingRecordSchedulerAdapter schedulerAdapter_0;
	private RemoteSettingRecordSchedulerAdapter schedulerAdapter_1;
	private RemoteSettingRecordSchedulerAdapter schedulerAdapter_2;
	private RemoteSettingRecordSchedulerAdapter schedulerAdapter_3;
	private RemoteSettingRecordSchedulerAdapter schedulerAdapter_all;
	private FragmentLevel _fragmentLevel;
	private TabHost tabHost;
	/**
	 * Index of the selected tab: 0 to 3 for channels, _allChannelId for the shared set; it
	 * outlives the view, so a rebuilt view reopens the same tab.
	 */
	private int _channelSelect=0;
	/**
	 * Index of the last tab label, 4 with the five labels added in onCreateView; used to tell the
	 * all-channels tab apart from a single channel.
	 */
	private int _allChannelId;
	/**
	 * When false, onCreateView reports entry to _fragmentLevel, so setFragmentLevel must have been
	 * called.
	 */
	private boolean isTwoPages=false;

	/**
	 * Edit dialog currently shown, if any; closed when the fragment is left or stopped.
	 */
	private Dialog settingDialog;

	/**
	 * Tab labels in tab order; a label's index is the tab and channel number the tab listener
	 * works out.
	 */
	private ArrayList<String> channelTabStrList=new ArrayList<>();

	/**
	 * Working copies of each channel's entries, replaced by loadSchedulerList before the adapters
	 * are built on them.
	 */
	private ArrayList<RecordSchedulerItem> ch_0_List=new ArrayList<>();
	private ArrayList<RecordSchedulerItem> ch_1_List=new ArrayList<>();
	private ArrayList<RecordSchedulerItem> ch_2_List=new ArrayList<>();
	private ArrayList<RecordSchedulerItem> ch_3_List=new ArrayList<>();
	private ArrayList<RecordSchedulerItem> ch_all_List=new ArrayList<>();

	/**
	 * Enum-to-label maps used to show an entry's mode and days as text in the dialog.
	 */
	private HashMap<RemoteSetting.RecordSchedulerEnable, String> modeStrMap=new HashMap<>();
	private HashMap<RemoteSetting.RecordSchedulerDate, String> dateStrMap=new HashMap<>();

	/**
	 * Label-to-enum maps, the inverse of the two above, used to turn the dialog's text back into
	 * enum values.
	 */
	private HashMap<String, RemoteSetting.RecordSchedulerEnable> modeEnumMap=new HashMap<>();
	private HashMap<String, RemoteSetting.RecordSchedulerDate> dateEnumMap=new HashMap<>();

	/**
	 * Choice lists for the picker dialogs; a choice's position is the index the picker passes to
	 * its click listener.
	 */
	private ArrayList<String> modeStrStrList=new ArrayList<>();
	private ArrayList<String> dateStrStrList=new ArrayList<>();

	@Override
	public void LeaveFragment(){
		super.LeaveFragment();
		closeDialog(settingDialog);
	}

	public void setFragmentLevel(FragmentLevel fragmentLevel){
		this._fragmentLevel=fragmentLevel;
	}

	/**
	 * Also takes the RemoteSetting object from the stream, which loadSchedulerList and the OK
	 * handler need; a null stream leaves the previous RemoteSetting in place.
	 */
	public void setStreamingRx(StreamingRx streamingRx)
	{
		this._streamingRx = streamingRx;

		if (this._streamingRx != null)
		{
			this._remoteSetting = this._streamingRx.getRemoteSettingObj();
		}
	}

	public void setTwoPages(boolean twoPages)
	{
		this.isTwoPages=twoPages;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this._activity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
	{
		baseView = inflater.inflate(R.layout.remote_setting_record_scheduler, viewGroup, false);
		// Has to run before the adapters are created, because it replaces the ch_*_List fields and
		// each adapter keeps the list it was given.
		loadSchedulerList();

		// The labels are kept across view rebuilds, so they are added only once, and _allChannelId
		// is set at the same time.
		if(channelTabStrList.isEmpty()) {
			channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_0));
			channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_1));
			channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_2));
			channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_3));
			channelTabStrList.add(_activity.getString(R.string.remote_setting_record_schedule_all_channel));
			_allChannelId=channelTabStrList.size()-1;
		}

		schedulerListView=baseView.findViewById(R.id.RecordSchedulerListView);

		schedulerAdapter_0=new RemoteSettingRecordSchedulerAdapter(_activity.getBaseContext(),ch_0_List,_activity);
		schedulerAdapter_1=new RemoteSettingRecordSchedulerAdapter(_activity.getBaseContext(),ch_1_List,_activity);
		schedulerAdapter_2=new RemoteSettingRecordSchedulerAdapter(_activity.getBaseContext(),ch_2_List,_activity);
		schedulerAdapter_3=new RemoteSettingRecordSchedulerAdapter(_activity.getBaseContext(),ch_3_List,_activity);
		schedulerAdapter_all=new RemoteSettingRecordSchedulerAdapter(_activity.getBaseContext(),ch_all_List,_activity);

		tabHost=baseView.findViewById(R.id.tabhost);
		tabHost.setup();

		// Each tab's tag equals its label, which lets the listener find the tab index by label;
		// all tabs share infoFrame because only the adapter changes.
		tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_0))
							.setIndicator(_activity.getString(R.string.remote_setting_channel_0),null)
							.setContent(R.id.infoFrame));
		tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_1))
							.setIndicator(_activity.getString(R.string.remote_setting_channel_1),null)
							.setContent(R.id.infoFrame));
		tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_2))
							.setIndicator(_activity.getString(R.string.remote_setting_channel_2),null)
							.setContent(R.id.infoFrame));
		tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_3))
							.setIndicator(_activity.getString(R.string.remote_setting_channel_3),null)
							.setContent(R.id.infoFrame));
		tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_record_schedule_all_channel))
							.setIndicator(_activity.getString(R.string.remote_setting_record_schedule_all_channel),null)
							.setContent(R.id.infoFrame));

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String s)
			{
				// Finds the index of the label matching the tag, e.g. the fifth label gives 4, the
				// all-channels list and adapter.
				int selectTab=0;
				for(;selectTab<channelTabStrList.size();selectTab++){
					if(channelTabStrList.get(selectTab).endsWith(s)){
						break;
					}
				}

				switch (selectTab){
					case 0:
						schedulerList=ch_0_List;
						schedulerAdapter=schedulerAdapter_0;
						break;
					case 1:
						schedulerList=ch_1_List;
						schedulerAdapter=schedulerAdapter_1;
						break;
					case 2:
						schedulerList=ch_2_List;
						schedulerAdapter=schedulerAdapter_2;
						break;
					case 3:
						schedulerList=ch_3_List;
						schedulerAdapter=schedulerAdapter_3;
						break;
					case 4:
						schedulerList=ch_all_List;
						schedulerAdapter=schedulerAdapter_all;
				}
				// Reattaching the item listener keeps row taps tied to the newly chosen list.
				schedulerListView.setAdapter(schedulerAdapter);
				schedulerListView.setOnItemClickListener(schedulerItemListener);

				_channelSelect=selectTab;
			}
		});

		// TabHost does nothing when asked for the tab that is already current, so the code first
		// selects a neighbouring tab and then the saved one, which makes the listener run for it.
		// With _channelSelect 0 it goes to tab 1, then back to 0; with 4 it goes to 3, then 4.
		int channel=_channelSelect;
		if(_channelSelect==_allChannelId){
			tabHost.setCurrentTab(_channelSelect-1);
			tabHost.setCurrentTab(channel);
		}else{
			tabHost.setCurrentTab(_channelSelect+1);
			tabHost.setCurrentTab(channel);
		}

		// Fills the label maps before any dialog can be opened, since setDialogViewInfo and
		// getSettingFromDialog read them.
		initialEnumMap();

		if(!isTwoPages)
			_fragmentLevel.enterFragment();
		return baseView;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		closeDialog(settingDialog);
	}

	/**
	 * Accepts null, for when no edit dialog has been opened yet.
	 */
	private void closeDialog(Dialog dialog){
		if(dialog!=null)
			dialog.cancel();
	}

	/**
	 * Opens the edit dialog for a tapped row, using the row id as the entry's index in both the
	 * current list and its adapter.
	 */
	AdapterView.OnItemClickListener schedulerItemListener=new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
		{
			final int index=(int)l;

			settingDialog=genDialog(_activity.getString(R.string.remote_setting_record_schedule),
							_activity.getLayoutInflater().inflate(R.layout.remote_setting_record_scheduler_setting,null),
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialogInterface, int sw)
								{
									// Builds a temporary entry from the dialog's fields, then
									// copies its four values into the stored entry, so the list
									// keeps the same object.
									RecordSchedulerItem dialogItem=getSettingFromDialog(settingDialog);
									RecordSchedulerItem copyItem=schedulerList.get(index);
									copyItem.setRecordEnableMode(dialogItem.recordEnableMode());
									copyItem.setRecordDateIndex(dialogItem.recordDateIndex());
									copyItem.setStartTime(dialogItem.recordStartHour(),dialogItem.recordStartMinute());
									copyItem.setEndTime(dialogItem.recordEndHour(),dialogItem.recordEndMinute());

									// Setting the adapter again redraws the rows so the edited
									// values show.
									schedulerListView.setAdapter(schedulerAdapter);

									// The all-channels tab uploads its shared list; any other tab
									// uploads its own list under its channel number.
									if(_channelSelect==_allChannelId)
										_remoteSetting.setRecordSchedulerM3AllChannels(ch_all_List);
									else
										_remoteSetting.setRecordSchedulerM3ByChannel(_channelSelect,schedulerList);
								}
							},
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialogInterface, int sw)
								{

								}
							});

			// The dialog is shown first, because its child views can be looked up only once the
			// dialog has built its content.
			settingDialog.show();
			setDialogViewInfo(settingDialog,(RecordSchedulerItem)schedulerAdapter.getItem(index));
		}
	};

	/**
	 * Runs when the mode row in the edit dialog is tapped; the clicked view is that row, so its
	 * label and value are looked up inside it.
	 */
	View.OnClickListener modeListener=new View.OnClickListener(){
		@Override
		public void onClick(View view)
		{
			final TextView modeInfo=view.findViewById(R.id.SchedulerSettingModeInfo);
			final TextView modeTitle=view.findViewById(R.id.SchedulerSettingModeTitle);

			// Writes the picked label into the row; the OK handler later turns it back into an
			// enum through modeEnumMap.
			DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialogInterface, int sw)
				{
					if(!modeInfo.getText().equals(modeStrStrList.get(sw))){
						modeInfo.setText(modeStrStrList.get(sw));
					}
					dialogInterface.cancel();
				}
			};

			// The current text is passed as selectItem so the picker opens with that choice
			// marked.
			showListDialog(String.valueOf(modeTitle.getText()),modeStrStrList.toArray(new String[modeStrStrList.size()]),String.valueOf(modeInfo.getText()),listener);
		}
	};

	/**
	 * Same flow as modeListener, for the days row, using dateStrStrList and, on OK, dateEnumMap.
	 */
	View.OnClickListener dateListener=new View.OnClickListener(){
		@Override
		public void onClick(View view)
		{
			final TextView dateInfo=view.findViewById(R.id.SchedulerSettingDateInfo);
			final TextView dateTitle=view.findViewById(R.id.SchedulerSettingDateTitle);
			DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialogInterface, int sw)
				{
					if(!dateInfo.getText().equals(dateStrStrList.get(sw))){
						dateInfo.setText(dateStrStrList.get(sw));
					}
					dialogInterface.cancel();
				}
			};
			showListDialog(String.valueOf(dateTitle.getText()),dateStrStrList.toArray(new String[dateStrStrList.size()]),String.valueOf(dateInfo.getText()),listener);
		}
	};

	/**
	 * Adds a button only for a non-null listener. AlertDialog closes itself after either button,
	 * so the empty cancel listener just closes it without changes.
	 */
	private Dialog genDialog(String title, View viewSetting, DialogInterface.OnClickListener dialogPositiveListener, DialogInterface.OnClickListener dialogNegativeListener){
		AlertDialog.Builder builder=new AlertDialog.Builder(_activity).setTitle(title);

		if(dialogPositiveListener!=null)
			builder.setPositiveButton(_activity.getString(R.string.button_ok),dialogPositiveListener);
		if(dialogNegativeListener!=null)
			builder.setNegativeButton(_activity.getString(R.string.button_cancel),dialogNegativeListener);

		builder.setView(viewSetting);
		// Back and outside taps cannot close the dialog; only OK or Cancel can.
		builder.setCancelable(false);

		return builder.create();
	}

	/**
	 * Loads an entry into the shown edit dialog and wires the mode and days rows to their pickers.
	 */
	private void setDialogViewInfo(Dialog dialog, RecordSchedulerItem item){
		LinearLayout modeLayout=dialog.findViewById(R.id.SchedulerSettingModeLayout);
		LinearLayout dateLayout=dialog.findViewById(R.id.SchedulerSettingDateLayout);
		TextView modeTextView=dialog.findViewById(R.id.SchedulerSettingModeInfo);
		TextView dateTextView=dialog.findViewById(R.id.SchedulerSettingDateInfo);
		TimePicker startTimePicker=dialog.findViewById(R.id.SchedulerSettingStartTimePicker);
		TimePicker endTimePicker=dialog.findViewById(R.id.SchedulerSettingEndTimePicker);
		LinearLayout channelLayout=dialog.findViewById(R.id.SchedulerSettingChannelLayout);
		View separateView=dialog.findViewById(R.id.SchedulerSettingChannelSeparated);

		// The channel row is hidden because the channel comes from the selected tab.
		channelLayout.setVisibility(View.GONE);
		separateView.setVisibility(View.GONE);

		// Both pickers follow the device's 12- or 24-hour setting.
		startTimePicker.setIs24HourView(DateFormat.is24HourFormat(_activity));
		endTimePicker.setIs24HourView(DateFormat.is24HourFormat(_activity));

		// The enum values are shown as their labels through modeStrMap and dateStrMap.
		modeTextView.setText(modeStrMap.get(item.recordEnableMode()));
		dateTextView.setText(dateStrMap.get(item.recordDateIndex()));
		startTimePicker.setCurrentHour(item.recordStartHour());
		startTimePicker.setCurrentMinute(item.recordStartMinute());
		endTimePicker.setCurrentHour(item.recordEndHour());
		endTimePicker.setCurrentMinute(item.recordEndMinute());

		modeLayout.setOnClickListener(modeListener);
		dateLayout.setOnClickListener(dateListener);
	}

	/**
	 * Reads the dialog into a new entry; the mode and days labels map back to enums through the
	 * inverse maps, so each label must be different from the others.
	 */
	private RecordSchedulerItem getSettingFromDialog(Dialog dialog){
		RecordSchedulerItem item=new RecordSchedulerItem();
		TextView modeTextView=dialog.findViewById(R.id.SchedulerSettingModeInfo);
		TextView dateTextView=dialog.findViewById(R.id.SchedulerSettingDateInfo);
		TimePicker startTimePicker=dialog.findViewById(R.id.SchedulerSettingStartTimePicker);
		TimePicker endTimePicker=dialog.findViewById(R.id.SchedulerSettingEndTimePicker);

		item.setRecordEnableMode(modeEnumMap.get(modeTextView.getText()));
		item.setRecordDateIndex(dateEnumMap.get(dateTextView.getText()));
		item.setStartTime(startTimePicker.getCurrentHour(),startTimePicker.getCurrentMinute());
		item.setEndTime(endTimePicker.getCurrentHour(),endTimePicker.getCurrentMinute());

		return item;
	}

	/**
	 * Each list is a new ArrayList, but the entries are the same objects RemoteSetting returned,
	 * so an edit changes those objects before the upload too.
	 */
	private void loadSchedulerList(){
		ch_0_List=new ArrayList<>(_remoteSetting.getRecordSchedulerM3ByChannel(0));
		ch_1_List=new ArrayList<>(_remoteSetting.getRecordSchedulerM3ByChannel(1));
		ch_2_List=new ArrayList<>(_remoteSetting.getRecordSchedulerM3ByChannel(2));
		ch_3_List=new ArrayList<>(_remoteSetting.getRecordSchedulerM3ByChannel(3));
		ch_all_List=new ArrayList<>(_remoteSetting.getRecordSchedulerM3AllChannels());
	}

	/**
	 * Shows a single-choice list with a Cancel button. The item equal to selectItem is marked, and
	 * a tap goes to listener with that item's position.
	 */
	private void showListDialog(String title,String[] items,String selectItem,DialogInterface.OnClickListener listener){
		AlertDialog.Builder dialog=new AlertDialog.Builder(_activity);
		ArrayList<String> listItemStr=new ArrayList<>(Arrays.asList(items));
		int select=0;

		DialogInterface.OnClickListener dialogNegativeListener=new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{

			}
		};

		// Finds the position of the current value, e.g. "Tue" in the days list is 5.
		for(;select<listItemStr.size();select++){
			if(listItemStr.get(select).equals(selectItem)){
				break;
			}
		}

		dialog.setTitle(title);
		dialog.setNegativeButton(_activity.getString(R.string.button_cancel),dialogNegativeListener);
		// The listener receives the tapped position and closes the picker itself.
		dialog.setSingleChoiceItems(items,select,listener);

		dialog.show();
	}

	/**
	 * The four maps are filled on every view build; putting the same keys again only replaces
	 * their values.
	 */
	private void initialEnumMap(){
		//mode
		modeStrMap.put(RemoteSetting.RecordSchedulerEnable.Clear,_activity.getString(R.string.remote_setting_record_schedule_mode_clear));
		modeStrMap.put(RemoteSetting.RecordSchedulerEnable.Continuous_Recording,_activity.getString(R.string.remote_setting_record_schedule_mode_cotinue));
		modeStrMap.put(RemoteSetting.RecordSchedulerEnable.Motion_Detection_Recording,_activity.getString(R.string.remote_setting_record_schedule_mode_motion_detect));

		modeEnumMap.put(_activity.getString(R.string.remote_setting_record_schedule_mode_clear),RemoteSetting.RecordSchedulerEnable.Clear);
		modeEnumMap.put(_activity.getString(R.string.remote_setting_record_schedule_mode_cotinue),RemoteSetting.RecordSchedulerEnable.Continuous_Recording);
		modeEnumMap.put(_activity.getString(R.string.remote_setting_record_schedule_mode_motion_detect),RemoteSetting.RecordSchedulerEnable.Motion_Detection_Recording);

		// The choice lists keep their order across rebuilds and are filled once; their order is
		// the order the picker shows.
		if(modeStrStrList.isEmpty()) {
			modeStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_mode_clear));
			modeStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_mode_cotinue));
			modeStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_mode_motion_detect));
		}

		//date
		dateStrMap.put(RemoteSetting.RecordSchedulerDate.Mon_Fri,_activity.getString(R.string.remote_setting_record_schedule_date_mon_fri));
		dateStrMap.put(RemoteSetting.RecordSchedulerDate.Mon_Sat,_activity.getString(R.string.remote_setting_record_schedule_date_mon_sat));
		dateStrMap.put(RemoteSetting.RecordSchedulerDate.Sat_Sun,_activity.getString(R.string.remote_setting_record_schedule_date_sat_sun));
		dateStrMap.put(RemoteSetting.RecordSchedulerDate.Sun,_activity.getString(R.string.remote_setting_record_schedule_date_sun));
		dateStrMap.put(RemoteSetting.RecordSchedulerDate.Mun,_activity.getString(R.string.remote_setting_record_schedule_date_mon));
		dateStrMap.put(RemoteSetting.RecordSchedulerDate.Tue,_activity.getString(R.string.remote_setting_record_schedule_date_tue));
		dateStrMap.put(RemoteSetting.RecordSchedulerDate.Wed,_activity.getString(R.string.remote_setting_record_schedule_date_wed));
		dateStrMap.put(RemoteSetting.RecordSchedulerDate.Thr,_activity.getString(R.string.remote_setting_record_schedule_date_thr));
		dateStrMap.put(RemoteSetting.RecordSchedulerDate.Fri,_activity.getString(R.string.remote_setting_record_schedule_date_fri));
		dateStrMap.put(RemoteSetting.RecordSchedulerDate.Sat,_activity.getString(R.string.remote_setting_record_schedule_date_sat));
		dateStrMap.put(RemoteSetting.RecordSchedulerDate.Everyday,_activity.getString(R.string.remote_setting_record_schedule_date_everyday));

		dateEnumMap.put(_activity.getString(R.string.remote_setting_record_schedule_date_mon_fri),RemoteSetting.RecordSchedulerDate.Mon_Fri);
		dateEnumMap.put(_activity.getString(R.string.remote_setting_record_schedule_date_mon_sat),RemoteSetting.RecordSchedulerDate.Mon_Sat);
		dateEnumMap.put(_activity.getString(R.string.remote_setting_record_schedule_date_sat_sun),RemoteSetting.RecordSchedulerDate.Sat_Sun);
		dateEnumMap.put(_activity.getString(R.string.remote_setting_record_schedule_date_sun),RemoteSetting.RecordSchedulerDate.Sun);
		dateEnumMap.put(_activity.getString(R.string.remote_setting_record_schedule_date_mon),RemoteSetting.RecordSchedulerDate.Mun);
		dateEnumMap.put(_activity.getString(R.string.remote_setting_record_schedule_date_tue),RemoteSetting.RecordSchedulerDate.Tue);
		dateEnumMap.put(_activity.getString(R.string.remote_setting_record_schedule_date_wed),RemoteSetting.RecordSchedulerDate.Wed);
		dateEnumMap.put(_activity.getString(R.string.remote_setting_record_schedule_date_thr),RemoteSetting.RecordSchedulerDate.Thr);
		dateEnumMap.put(_activity.getString(R.string.remote_setting_record_schedule_date_fri),RemoteSetting.RecordSchedulerDate.Fri);
		dateEnumMap.put(_activity.getString(R.string.remote_setting_record_schedule_date_sat),RemoteSetting.RecordSchedulerDate.Sat);
		dateEnumMap.put(_activity.getString(R.string.remote_setting_record_schedule_date_everyday),RemoteSetting.RecordSchedulerDate.Everyday);

		// Days choices in picker order, weekday groups first and Everyday last.
		if(dateStrStrList.isEmpty()){
			dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_mon_fri));
			dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_mon_sat));
			dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_sat_sun));
			dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_sun));
			dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_mon));
			dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_tue));
			dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_wed));
			dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_thr));
			dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_fri));
			dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_sat));
			dateStrStrList.add(_activity.getString(R.string.remote_setting_record_schedule_date_everyday));
		}
	}

}
