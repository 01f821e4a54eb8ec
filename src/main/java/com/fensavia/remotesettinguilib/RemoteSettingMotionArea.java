/*
 * Shows a camera snapshot for one of four channels under a grid of check boxes, and turns the
 * ticked cells into that channel's motion-detection area in the remote settings. onCreateView
 * builds either a 3x3 or a 6x8 grid, depending on the format the settings report, and loads one
 * area grid per channel. Switching tabs scales that channel's snapshot and copies its stored grid
 * onto the boxes. Each box click writes the whole grid back for the selected channel.
 * setStreamingRx and setCameras must be called before the view is created, and setFragmentLevel
 * too unless two-page mode is set.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TabHost;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Map;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingMotionArea extends RemoteSettingFragmentBase {

    private View baseView;
    private TabHost tabHost;
    private ImageView channelImg;
    /**
     * Tab index of the channel being edited, 0 to 3; it keeps its value across view recreation, so
     * the same channel is reopened.
     */
    private int _channelSelect = 0;
    private StreamingRx _streamingRx;
    private RemoteSetting _remoteSetting;
    private FragmentLevel _fragmentLevel;
    private FragmentActivity _activity;
    private boolean isTwoPages = false;
    /**
     * Holds the four tab tags in tab order, so a tag passed to onTabChanged maps back to its
     * channel index through indexOf.
     */
    private ArrayList<String> channelTabStrList = new ArrayList<String>();
    /**
     * One row-by-column grid per channel, indexed by channel; an entry is true where that cell is
     * part of the motion area.
     */
    private ArrayList<boolean[][]> motionChecked = new ArrayList<boolean[][]>();
    private Map<Integer, Bitmap> cameras;
    /**
     * Scaled snapshot currently on screen; it is recycled when replaced or destroyed.
     */
    private Bitmap tempBitmap = null;
    /**
     * Shown when the camera map has no bitmap for the channel; it is never recycled on tab change,
     * since it is reused.
     */
    private Bitmap noImg = Bitmap.createBitmap(960, 720, Bitmap.Config.ARGB_8888);

    private SparseArray<CheckBox> motionCheckedBoxRow1 = new SparseArray<CheckBox>();
    private SparseArray<CheckBox> motionCheckedBoxRow2 = new SparseArray<CheckBox>();
    private SparseArray<CheckBox> motionCheckedBoxRow3 = new SparseArray<CheckBox>();

    // 6x8 rows
    private SparseArray<CheckBox> motionCheckedBoxRow4 = new SparseArray<CheckBox>();
    private SparseArray<CheckBox> motionCheckedBoxRow5 = new SparseArray<CheckBox>();
    private SparseArray<CheckBox> motionCheckedBoxRow6 = new SparseArray<CheckBox>();



    /**
     * Maps a row index to that row's boxes, each keyed by column index, so a cell is reached as
     * get(row).get(column).
     */
    private SparseArray<SparseArray<CheckBox>> motionCheckedBox = new SparseArray<SparseArray<CheckBox>>();
    /**
     * Defaults to 3x3; onCreateView resets both dimensions from the format before any loop reads
     * them.
     */
    private int row = 3;     // y
    private int column = 3;  // x

    public void setFragmentLevel(FragmentLevel fragmentLevel) {
        this._fragmentLevel = fragmentLevel;
    }

    public void setStreamingRx(StreamingRx streamingRx) {
        // The settings object is taken from the stream here; onCreateView needs it non-null.
        this._streamingRx = streamingRx;
        if (streamingRx != null)
            this._remoteSetting = streamingRx.getRemoteSettingObj();
    }

    public void setTwoPages(boolean isTwoPages) {
        this.isTwoPages = isTwoPages;
    }

    public void setCameras(Map<Integer, Bitmap> cameras) {
        this.cameras = cameras;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails unless the host is a FragmentActivity.
        this._activity = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.remote_setting_motion_area_channel, container, false);
        switch (_remoteSetting.getMotionAreaFormat()) {
            case Format_6x8:
                row = 6;
                column = 8;
                channelImg = (ImageView) baseView.findViewById(R.id.MotionAreaImageView_6x8);
                break;
            default:
                column = 3;
                row = 3;
                channelImg = (ImageView) baseView.findViewById(R.id.MotionAreaImageView);
                break;
        }

        switch (_remoteSetting.getMotionAreaFormat()) {
            case Format_6x8:
                motionCheckedBox.put(0, motionCheckedBoxRow1);
                motionCheckedBox.put(1, motionCheckedBoxRow2);
                motionCheckedBox.put(2, motionCheckedBoxRow3);
                motionCheckedBox.put(3, motionCheckedBoxRow4);
                motionCheckedBox.put(4, motionCheckedBoxRow5);
                motionCheckedBox.put(5, motionCheckedBoxRow6);
                for (int i = 0; i < row; i++) {
                    for (int j = 0; j < column; j++) {
                        String str = "check_6x8_Row_" + (i + 1) + "_Column_" + (j + 1);
                        String pkName = baseView.getContext().getPackageName();
                        // Box ids are looked up by name, 1-based, so row 0 column 7 resolves to
                        // "check_6x8_Row_1_Column_8".
                        motionCheckedBox.get(i).put(j, (CheckBox) baseView.findViewById(getResources().getIdentifier(str, "id", pkName)));
                    }
                }
                break;
            default:
                motionCheckedBoxRow1.put(0, (CheckBox) baseView.findViewById(R.id.checkTopLeft));
                motionCheckedBoxRow1.put(1, (CheckBox) baseView.findViewById(R.id.checkTopCenter));
                motionCheckedBoxRow1.put(2, (CheckBox) baseView.findViewById(R.id.checkTopRight));

                motionCheckedBoxRow2.put(0, (CheckBox) baseView.findViewById(R.id.checkCenterLeft));
                motionCheckedBoxRow2.put(1, (CheckBox) baseView.findViewById(R.id.checkCenterCenter));
                motionCheckedBoxRow2.put(2, (CheckBox) baseView.findViewById(R.id.checkCenterRight));

                motionCheckedBoxRow3.put(0, (CheckBox) baseView.findViewById(R.id.checkBottomLeft));
                motionCheckedBoxRow3.put(1, (CheckBox) baseView.findViewById(R.id.checkBottomCenter));
                motionCheckedBoxRow3.put(2, (CheckBox) baseView.findViewById(R.id.checkBottomRight));

                motionCheckedBox.put(0, motionCheckedBoxRow1);
                motionCheckedBox.put(1, motionCheckedBoxRow2);
                motionCheckedBox.put(2, motionCheckedBoxRow3);
                break;
        }

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                switch (_remoteSetting.getMotionAreaFormat()) {
                    case Format_6x8:
                        break;
                    default:
                        // Only 3x3 boxes get a label, numbered in row-major order from 1; row 1
                        // column 2 gives 1*3+2+1 = 6.
                        motionCheckedBox.get(i).get(j).setText(_activity.getString(R.string.remote_setting_motion_area_context) + (i * column + j + 1));
                        break;
                }
                // Every box shares one listener, which rewrites the channel's whole grid rather
                // than the single cell.
                motionCheckedBox.get(i).get(j).setOnClickListener(clickListener);
            }
        }

        // One grid per channel, indexed by tab position 0 to 3, read anew with each view.
        motionChecked.clear();
        for (int i = 0; i < 4; i++) {
            motionChecked.add(_streamingRx.getRemoteSettingObj().getChannelMotionArea(i));
        }

        // All four tabs use this one frame as content, so switching tabs only swaps the image and
        // the box states.
        int infoFrame = R.id.infoFrame;

        switch (_remoteSetting.getMotionAreaFormat()) {
            case Format_6x8:
                infoFrame = R.id.infoFrame_6x8;
                // The frame for the other format is deactivated so that only the chosen grid stays
                // active.
                baseView.findViewById(R.id.infoFrame).setActivated(false);
                break;
            default:
                baseView.findViewById(R.id.infoFrame_6x8).setActivated(false);
                break;
        }

        tabHost = (TabHost) baseView.findViewById(R.id.tabhost);
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_0)).setIndicator(_activity.getString(R.string.remote_setting_channel_0), null).setContent(infoFrame));
        tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_1)).setIndicator(_activity.getString(R.string.remote_setting_channel_1), null).setContent(infoFrame));
        tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_2)).setIndicator(_activity.getString(R.string.remote_setting_channel_2), null).setContent(infoFrame));
        tabHost.addTab(tabHost.newTabSpec(_activity.getString(R.string.remote_setting_channel_3)).setIndicator(_activity.getString(R.string.remote_setting_channel_3), null).setContent(infoFrame));
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                // Returns -1 if the tag is not in the list, which would make the camera and grid
                // lookups below fail.
                _channelSelect = channelTabStrList.indexOf(s);
                Bitmap oldBitmap = tempBitmap;

                float canvasHeight;
                DisplayMetrics metrics = new DisplayMetrics();
                _activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                canvasHeight = metrics.heightPixels;

                // Both the display size and the bitmap size use their longer side, so orientation
                // does not change the ratio.
                if (metrics.widthPixels > canvasHeight)
                    canvasHeight = metrics.widthPixels;

                if (cameras.get(_channelSelect) != null) {
                    float bitmapHeight = cameras.get(_channelSelect).getHeight();

                    if (cameras.get(_channelSelect).getWidth() > bitmapHeight)
                        bitmapHeight = cameras.get(_channelSelect).getWidth();

                    float ratio = 1.5f;

                    // A zero-size bitmap keeps the default of 1.5 instead of dividing by zero.
                    if (bitmapHeight != 0) {
                        // Scales the longer bitmap side to the longer display side, with a floor
                        // of 1.5. A 1920x1080 display with a 640x480 snapshot gives 1920/640 = 3.
                        // A 1920x1080 snapshot gives 1.0, which is raised to 1.5.
                        ratio = (canvasHeight / bitmapHeight);
                        if (ratio < 1.5f)
                            ratio = 1.5f;
                    }

                    tempBitmap = big(cameras.get(_channelSelect), ratio);
                } else {
                    tempBitmap = noImg;
                }

                channelImg.setImageBitmap(tempBitmap);
                setCheckBox();
                // The old bitmap is recycled only after the view holds the new one, so the view
                // never draws a recycled bitmap.
                if (oldBitmap != null && oldBitmap != noImg)
                    oldBitmap.recycle();
            }
        });

        // The list is filled on the first view only, so recreating the view does not add the tags
        // twice.
        if (channelTabStrList.isEmpty()) {
            channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_0));
            channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_1));
            channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_2));
            channelTabStrList.add(_activity.getString(R.string.remote_setting_channel_3));
        }

        int channel = _channelSelect;
        // TabHost reports only actual changes, so moving to a neighbouring tab and back makes
        // onTabChanged run for the saved channel even when it is already current. This loads its
        // image and boxes. Channel 3 has no higher neighbour, so it steps to 2 instead.
        if (_channelSelect == 3) {
            tabHost.setCurrentTab(_channelSelect - 1);
            tabHost.setCurrentTab(channel);
        } else {
            tabHost.setCurrentTab(_channelSelect + 1);
            tabHost.setCurrentTab(channel);
        }

        // In single-page mode the fragment level is told that this fragment was entered; two-page
        // mode skips this.
        if (!isTwoPages)
            _fragmentLevel.enterFragment();

        return baseView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases both bitmaps this fragment owns once it is destroyed.
        if (tempBitmap != null) tempBitmap.recycle();
        noImg.recycle();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < column; j++) {
                    // Copies every box of the current grid into the selected channel's array
                    // before it is sent to the settings.
                    motionChecked.get(_channelSelect)[i][j] = motionCheckedBox.get(i).get(j).isChecked();
                }
            }
            _remoteSetting.setChannelMotionArea(_channelSelect, motionChecked.get(_channelSelect));
        }
    };

    private void setCheckBox() {
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                // Loads the stored grid of the selected channel onto the boxes, the reverse of the
                // click listener.
                motionCheckedBox.get(i).get(j).setChecked(motionChecked.get(_channelSelect)[i][j]);
            }
        }
    }

    private static Bitmap big(Bitmap bitmap, float ratio) {
        Matrix matrix = new Matrix();//創建操作圖片用的matrix對象
        matrix.postScale(ratio, ratio);//長和寬放大縮小的比例
        // The final true turns on filtering for smoother scaling; the result is a new bitmap, and
        // the source is left as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
