/*
 * Lists the storages that can be formatted (SD card, USB, optionally a partition-and-format USB
 * row, and one row per USB partition), asks for confirmation on a click and then posts the
 * matching MessageType to the injected handler. Format progress comes back through the
 * setFormat…Schedule methods, which build or update one progress dialog and cancel the UI timeout
 * timer. setFormatFinish closes that dialog and starts the timer again. The partition map and
 * partition flag take effect only when listStorageItems runs, either in onCreateView or in
 * refreshStorageList. _activity, set in onAttach, must be present before any of these run.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingStorageFormatFragmentList extends RemoteSettingFragmentBase {
  private boolean isTwoPages = false;
  private View baseView;
  private ListView storageList;
  private FragmentActivity _activity;
  private ArrayList<String> storageItems = new ArrayList<String>();
  private ArrayAdapter<String> storageAdapter;
  private StreamingRx _streamingRx;
  private CustomProgressDialog _formatProgress = null;
  private FragmentLevel _fragmentLevel;
  private Handler handler;
  private MyCountDownTimer _uiTimeoutTimer;
  /**
   * Null means no per-partition rows; otherwise each value is a partition index.
   */
  private Map<String, Integer> _usbPartitionIndexMap = null;
  /**
   * Derived from _usbPartitionIndexMap on every list rebuild: maps each partition row label to its
   * partition index, so a click can turn a row back into an index.
   */
  private Map<String, Integer> _usbPartitionIndexRemoteSettingMap = new HashMap<String, Integer>();
  private boolean _partitionUSB = false;

  public void setFragmentLevel(FragmentLevel level) { _fragmentLevel = level; }
  public void setStreamingRx(StreamingRx streamingRx) {
    _streamingRx = streamingRx;
  }
  public void setHandler(Handler handler) { this.handler = handler; }
  public void setTwoPages(boolean b) { isTwoPages = b; }
  /**
   * Each names its own storage with the label of its row, whatever the order of the rows.
   */
  public void setFormatUSBSchedule(int progress) { setFormatSchedule(_activity.getString(R.string.remote_setting_storage_USB), progress); }
  public void setFormatSDCardSchedule(int progress) { setFormatSchedule(_activity.getString(R.string.remote_setting_storage_SD), progress); }
  /**
   * An empty device name leaves the title as the bare format title.
   */
  public void setFormatSchedule(int progress) { setFormatSchedule("", progress); }
  public void setFormatSchedule(int progress, int partitionIndex, int partitionTotal) { setFormatSchedule("", progress, partitionIndex, partitionTotal); }
  public void setUITimeoutTimer(MyCountDownTimer uiTimeoutTimer) { _uiTimeoutTimer = uiTimeoutTimer; }
  public void updateUsbPartitionIndexMap(Map<String, Integer> usbPartitionIndexMap) { _usbPartitionIndexMap = usbPartitionIndexMap; }
  public void updatePartitionUSB(boolean partitionUSB) { _partitionUSB = partitionUSB; }
  /**
   * The adapter holds storageItems itself and listStorageItems edits that same list in place, so a
   * notify is enough; before onCreateView the adapter is null and only the list is rebuilt.
   */
  public void refreshStorageList(){ listStorageItems(); if (storageAdapter != null) storageAdapter.notifyDataSetChanged(); }

  private void setFormatSchedule(String deviceName, int progress)
  {
    setFormatSchedule(deviceName, progress, null);
  }

  private void setFormatSchedule(String deviceName, int progress, int partitionIndex, int partitionTotal)
  {
    setFormatSchedule(deviceName, progress, " (" + partitionIndex + "/" + partitionTotal + ")");
  }

  /**
   * The progress dialog is built on the first progress report and reused for later reports. A null
   * partitionSuffix means no partition suffix. For partition 2 of 3 the suffix is " (2/3)". It is
   * written into the title on every report, so the title follows each partition step.
   */
  private void setFormatSchedule(String deviceName, int progress, String partitionSuffix)
  {
    if (_formatProgress == null)
    {
      _formatProgress = new CustomProgressDialog(_activity, 8, 8);
      if (partitionSuffix != null)
        _formatProgress.setTitle(getString(R.string.remote_setting_storage_format_progress_title) + deviceName + partitionSuffix);
      else
        _formatProgress.setTitle(getString(R.string.remote_setting_storage_format_progress_title) + deviceName);
      _formatProgress.setMessage(_activity.getString(R.string.remote_setting_storage_format_progress_context));
      _formatProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      _formatProgress.setProgress(progress);
      // Progress values are read against a maximum of 100.
      _formatProgress.setMax(100);
      _formatProgress.setCancelable(false);
      _formatProgress.show();
    }
    if (partitionSuffix != null)
      _formatProgress.setTitle(getString(R.string.remote_setting_storage_format_progress_title) + deviceName + partitionSuffix);
    _formatProgress.setProgress(progress);
    // Each progress report cancels the UI timeout so it cannot fire while formatting is running.
    _uiTimeoutTimer.cancel();
  }

  public void setFormatFinish()
  {
    // A second finish call finds no dialog and only starts the timer again.
    if (_formatProgress != null)
    {
      _formatProgress.cancel();
      // Clearing the field makes the next format build a new dialog with a new title.
      _formatProgress = null;
    }
    _uiTimeoutTimer.start();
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
    TextView detailTitle = baseView.findViewById(R.id.remote_setting_detail_title);
    detailTitle.setText(_activity.getString(R.string.remote_setting_storage_format));

    storageList = baseView.findViewById(R.id.remote_setting_detail_listview);
    listStorageItems();
    storageAdapter = new ArrayAdapter<String>(_activity, android.R.layout.simple_list_item_1 , storageItems);
    storageList.setAdapter(storageAdapter);
    storageList.setOnItemClickListener(new ListView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        int index = (int)id;
        String askStr;
        // Rows whose text contains the USB label get the second question text; all other rows get
        // the first.
        if (storageItems.get(index).contains(_activity.getString(R.string.remote_setting_storage_USB)))
          askStr = _activity.getString(R.string.remote_setting_storage_format_ask_2) +
                  " " + storageItems.get(index);
        else
          askStr = _activity.getString(R.string.remote_setting_storage_format_ask) +
                  " " + storageItems.get(index);

        genDialog(_activity.getString(R.string.dialog_confirm_title),
                  askStr,
                  android.R.drawable.ic_dialog_alert,
                  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Exact matches are tested first, so the plain SD, USB and partition-format rows
              // each send their own message. Only a row that contains the USB label without
              // equalling it reaches the last branch, which posts the partition index from
              // _usbPartitionIndexRemoteSettingMap as the message object. If the contains test
              // came first, it would also catch the plain USB row.
              if (storageItems.get(index).equals(_activity.getString(R.string.remote_setting_storage_SD))) {
                handler.sendEmptyMessage(MessageType.FormatStorageSDCard.ordinal());
              }
              else if (storageItems.get(index).equals(_activity.getString(R.string.remote_setting_storage_USB))) {
                handler.sendEmptyMessage(MessageType.FormatStorageUSB.ordinal());
              }

              else if (storageItems.get(index).equals(_activity.getString(R.string.remote_setting_storage_partition_format_USB)))
                handler.sendEmptyMessage(MessageType.PartitionAndFormatUSB.ordinal());
              else if (storageItems.get(index).contains(_activity.getString(R.string.remote_setting_storage_USB)))
                handler.obtainMessage(MessageType.FormatStorageUSBPartitions.ordinal(), _usbPartitionIndexRemoteSettingMap.get(storageItems.get(index))).sendToTarget();
            }
        },
                  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
      }
    });
    if(!isTwoPages)
      _fragmentLevel.enterFragment();
    return baseView;
  }

  /**
   * Rebuilds storageItems in place. Without a partition map the order depends on _partitionUSB:
   * SD, partition-format, USB when it is set, or USB, SD when it is not.
   */
  private void listStorageItems()
  {
    storageItems.clear();
    if (storageItems.isEmpty())
    {
      if (_partitionUSB)
      {
        storageItems.add(_activity.getString(R.string.remote_setting_storage_SD));
        storageItems.add(_activity.getString(R.string.remote_setting_storage_partition_format_USB));
        storageItems.add(_activity.getString(R.string.remote_setting_storage_USB));
      }
      else
      {
        storageItems.add(_activity.getString(R.string.remote_setting_storage_USB));
        storageItems.add(_activity.getString(R.string.remote_setting_storage_SD));
      }
    }
    // With a partition map the rows are rebuilt with SD first. For example, a map with keys "a"→1
    // and "b"→2 and _partitionUSB false gives SD, USB, then "<USB label> 1" and "<USB label> 2".
    if (_usbPartitionIndexMap != null) {
      String[] keys = _usbPartitionIndexMap.keySet().toArray(new String[_usbPartitionIndexMap.size()]);
      Arrays.sort(keys);
      // Cleared on every rebuild so that partitions missing from the new map lose their rows and
      // lookups.
      _usbPartitionIndexRemoteSettingMap.clear();
      for (String key : keys)
      {
        String partitionStr = String.format("%s %d", _activity.getString(R.string.remote_setting_storage_USB), _usbPartitionIndexMap.get(key).intValue());
        _usbPartitionIndexRemoteSettingMap.put(partitionStr, _usbPartitionIndexMap.get(key));
      }
      storageItems.clear();
      storageItems.add(_activity.getString(R.string.remote_setting_storage_SD));
      if (_partitionUSB)
        storageItems.add(_activity.getString(R.string.remote_setting_storage_partition_format_USB));
      storageItems.add(_activity.getString(R.string.remote_setting_storage_USB));
      keys = _usbPartitionIndexRemoteSettingMap.keySet().toArray(new String[_usbPartitionIndexRemoteSettingMap.size()]);
      // Labels are sorted as strings, so "<USB label> 10" comes before "<USB label> 2".
      Arrays.sort(keys);
      for (String key : keys)
        storageItems.add(key);
    }
  }

  /**
   * A null listener omits its button. The dialog cannot be cancelled, so it closes only through a
   * button, and the caller must still show it.
   */
  private Dialog genDialog(String title, String msg, int icon, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel){
    AlertDialog.Builder ad = new AlertDialog.Builder(_activity)
            .setIcon(icon)
            .setTitle(title)
            .setMessage(msg);
    if (ok != null)
      ad.setPositiveButton(_activity.getString(R.string.button_ok), ok);
    if (cancel != null)
      ad.setNegativeButton(_activity.getString(R.string.button_cancel), cancel);
    ad.setCancelable(false);
    return ad.create();
  }
}
