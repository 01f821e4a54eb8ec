/*
 * Builds the screen of on/off switches for a remote device's display options, with each switch
 * bound to one flag of the RemoteSetting taken from the StreamingRx. onCreateView reads the
 * setting type once to decide which rows get a Switch and which rows are hidden. Each Switch is
 * created at runtime and starts from its Disp* state object. It then reports changes through its
 * own listener, which writes to RemoteSetting only when the value actually changes.
 * setStreamingRx, and setFragmentLevel unless two-page mode is set, must be called before the view
 * is created.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingDisplayFragment extends RemoteSettingFragmentBase {
    private View baseView;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so it is ready as
     * the context for every Switch created there.
     */
    private FragmentActivity _activity;
    /**
     * Taken from the StreamingRx in setStreamingRx. onCreateView reads its setting type, and every
     * change listener reads and writes through it.
     */
    private RemoteSetting _remoteSetting;
    private StreamingRx _streamingRx;
    private FragmentLevel _fragmentLevel;

    /**
     * One container per display option. The row's Switch is added into it at runtime, pinned to
     * the right edge.
     */
    private RelativeLayout displayRSSILayout, displayDateLayout, displayRecordDateLayout,
            displaySDUSBStatusLayout, displayCameraLayout, displayNetworkLayout;
    private Button displayRSSIButton, displayDateButton;
    private ToggleButton displayRSSIToggle, displayDateToggle;
    private Switch displayRSSISwitch, displayDateSwitch;

    private Button displayRecordDateButton;
    private ToggleButton displayRecordDateToggle;
    private Switch displayRecordDateSwitch;

    private Button displaySDUSBButton;
    private ToggleButton displaySDUSBToggle;
    private Switch displaySDUSBSwitch;

    private Button displayCameraButton;
    private ToggleButton displayCameraToggle;
    private Switch displayCameraSwitch;

    private Button displayNetworkButton;
    private ToggleButton displayNetworkToggle;
    private Switch displayNetworkSwitch;

    /**
     * Divider views hidden together with their rows. There is no divider field for the RSSI row,
     * which is never hidden.
     */
    private View displayDateSeparated, displayRecordDateSeparated,
            displaySDUSBStatusSeparated, displayCameraSeparated, displayNetworkSeparated;

    /**
     * Each state object is built over the same RemoteSetting and supplies the initial checked
     * state of one row through getState().
     */
    DispRSSI _dispRSSI;
    DispDate _dispDate;
    DispRecordDate _dispRecordDate;
    DispSDUSB _dispSDUSB;
    DispCamera _dispCamera;
    DispNetwork _dispNetwork;
    /**
     * When true, onCreateView does not call enterFragment, so no FragmentLevel is needed in that
     * mode.
     */
    private boolean isTwoPages = false;

    public void setFragmentLevel(FragmentLevel fragmentLevel) {
        _fragmentLevel = fragmentLevel;
    }

    /**
     * Must be given a non-null StreamingRx before onCreateView, since the RemoteSetting is read
     * there. A null argument leaves any earlier RemoteSetting in place.
     */
    public void setStreamingRx(StreamingRx streamingRx) {
        this._streamingRx = streamingRx;
        if (streamingRx != null)
            this._remoteSetting = streamingRx.getRemoteSettingObj();

    }

    public void setTwoPages(boolean isTwoPages) {
        this.isTwoPages = isTwoPages;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _activity = (FragmentActivity) activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout holds all six rows. The first switch below decides which rows receive a
        // Switch, and the second decides which rows stay visible.
        baseView = inflater.inflate(R.layout.remote_setting_display, container, false);
        displayRSSILayout = (RelativeLayout) baseView.findViewById(R.id.Display_RSSI_RelativeLayout);
        displayDateLayout = (RelativeLayout) baseView.findViewById(R.id.Display_Date_RelativeLayout);
        displayRecordDateLayout = (RelativeLayout) baseView.findViewById(R.id.Display_Record_Date_RelativeLayout);
        displaySDUSBStatusLayout = (RelativeLayout) baseView.findViewById(R.id.Display_SD_USB_Status_RelativeLayout);
        displayCameraLayout = (RelativeLayout) baseView.findViewById(R.id.Display_Camera_RelativeLayout);
        displayNetworkLayout = (RelativeLayout) baseView.findViewById(R.id.Display_Network_RelativeLayout);

        displayDateSeparated = baseView.findViewById(R.id.Display_Date_Separated);
        displayRecordDateSeparated = baseView.findViewById(R.id.Display_Record_Date_Separated);
        displaySDUSBStatusSeparated = baseView.findViewById(R.id.Display_SD_USB_Status_Separated);
        displayCameraSeparated = baseView.findViewById(R.id.Display_Camera_Separated);
        displayNetworkSeparated = baseView.findViewById(R.id.Display_Network_Separated);

        // All six state objects are built for every setting type, although only some of them are
        // wired to rows below.
        _dispRSSI = new DispRSSI(_remoteSetting);
        _dispDate = new DispDate(_remoteSetting);
        _dispRecordDate = new DispRecordDate(_remoteSetting);
        _dispSDUSB = new DispSDUSB(_remoteSetting);
        _dispCamera = new DispCamera(_remoteSetting);
        _dispNetwork = new DispNetwork(_remoteSetting);

        // RSSI gets a Switch for every setting type. Setting_Type_1 and Setting_Type_2 add SD/USB,
        // camera and network, and any other type adds date and record date.
        setButtonsListener(displayRSSIButton, displayRSSISwitch, displayRSSIToggle, _dispRSSI, displayRSSIChangeListener, displayRSSILayout);
        switch (_remoteSetting.getSettingType()) {
            case Setting_Type_1:
            case Setting_Type_2:
                setButtonsListener(displaySDUSBButton, displaySDUSBSwitch, displaySDUSBToggle, _dispSDUSB, displaySDUSBChangeListener, displaySDUSBStatusLayout);
                setButtonsListener(displayCameraButton, displayCameraSwitch, displayCameraToggle, _dispCamera, displayCameraChangeListener, displayCameraLayout);
                setButtonsListener(displayNetworkButton, displayNetworkSwitch, displayNetworkToggle, _dispNetwork, displayNetworkChangeListener, displayNetworkLayout);
                break;
            default:
                setButtonsListener(displayDateButton, displayDateSwitch, displayDateToggle, _dispDate, displayDateChangeListener, displayDateLayout);
                setButtonsListener(displayRecordDateButton, displayRecordDateSwitch, displayRecordDateToggle, _dispRecordDate, displayRecordDateChangeListener, displayRecordDateLayout);
                break;
        }

        // The date row is hidden for every type, including the default case where it has just
        // received a Switch.
        displayDateLayout.setVisibility(View.GONE);
        displayDateSeparated.setVisibility(View.GONE);

        // After this step, Setting_Type_1 and Setting_Type_2 show RSSI, SD/USB, camera and
        // network, while any other type shows RSSI and record date only.
        switch (_remoteSetting.getSettingType()) {
            case Setting_Type_1:
            case Setting_Type_2:
                displayRecordDateLayout.setVisibility(View.GONE);
                displayRecordDateSeparated.setVisibility(View.GONE);
                break;
            default:
                displaySDUSBStatusLayout.setVisibility(View.GONE);
                displaySDUSBStatusSeparated.setVisibility(View.GONE);

                displayCameraLayout.setVisibility(View.GONE);
                displayCameraSeparated.setVisibility(View.GONE);

                displayNetworkLayout.setVisibility(View.GONE);
                displayNetworkSeparated.setVisibility(View.GONE);
                break;
        }

        // In single-page mode, setFragmentLevel must have been called, because enterFragment is
        // invoked on that object here.
        if (!isTwoPages)
            this._fragmentLevel.enterFragment();

        return baseView;
    }

    /**
     * Wraps the content in both directions and aligns the view to the parent's right edge, so it
     * sits at the end of the row's label area.
     */
    private void setButtonOnRelativeLayout(Button button, RelativeLayout relativeLayout) {
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        relativeLayout.addView(button, relativeParams);
    }

    /**
     * Creates a fresh Switch in the activity's context and sets its checked state from dispState.
     * It then attaches the listener and places the Switch in the given row.
     */
    private void setButtonsListener(Button button, android.widget.Switch toggleSwitch, android.widget.ToggleButton toggleButton, DispState dispState, CompoundButton.OnCheckedChangeListener listener, RelativeLayout layout) {

        Switch toggle = new Switch(_activity);
        // The checked state is set before the listener is attached, so this initial value does not
        // fire the listener and write back to RemoteSetting.
        if (dispState.getState())
            toggle.setChecked(true);
        else
            toggle.setChecked(false);

        toggle.setOnCheckedChangeListener(listener);
        setButtonOnRelativeLayout(toggle, layout);
    }

    /**
     * Writes the RSSI flag only when the new switch value differs from getRSSI(). For example,
     * switching on while getRSSI() already returns true makes no setRSSI call, and switching off
     * while it returns true calls setRSSI(false).
     */
    private CompoundButton.OnCheckedChangeListener displayRSSIChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (_remoteSetting.getRSSI() != true) {
                            _remoteSetting.setRSSI(isChecked);
                        }
                    } else if (_remoteSetting.getRSSI() == true) {
                        _remoteSetting.setRSSI(isChecked);
                    }
                }
            };

    /**
     * Same change-only guard as the RSSI listener, applied to the display date-time flag.
     */
    private CompoundButton.OnCheckedChangeListener displayDateChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (_remoteSetting.getDisplayDateTime() != true) {
                            _remoteSetting.setDisplayDateTime(isChecked);
                        }
                    } else if (_remoteSetting.getDisplayDateTime() == true) {
                        _remoteSetting.setDisplayDateTime(isChecked);
                    }
                }
            };

    /**
     * Same change-only guard, applied to the record date-time flag.
     */
    private CompoundButton.OnCheckedChangeListener displayRecordDateChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (_remoteSetting.getRecordDateTime() != true) {
                            _remoteSetting.setRecordDateTime(isChecked);
                        }
                    } else if (_remoteSetting.getRecordDateTime() == true) {
                        _remoteSetting.setRecordDateTime(isChecked);
                    }
                }
            };

    /**
     * Same change-only guard, applied to the SD/USB status display flag.
     */
    private CompoundButton.OnCheckedChangeListener displaySDUSBChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (_remoteSetting.getDispSDUSBStatus() != true) {
                            _remoteSetting.setDispSDUSBStatus(isChecked);
                        }
                    } else if (_remoteSetting.getDispSDUSBStatus() == true) {
                        _remoteSetting.setDispSDUSBStatus(isChecked);
                    }
                }
            };

    /**
     * Same change-only guard, applied to the camera display flag.
     */
    private CompoundButton.OnCheckedChangeListener displayCameraChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (_remoteSetting.getDispCamera() != true) {
                            _remoteSetting.setDispCamera(isChecked);
                        }
                    } else if (_remoteSetting.getDispCamera() == true) {
                        _remoteSetting.setDispCamera(isChecked);
                    }
                }
            };

    /**
     * Same change-only guard, applied to the network display flag.
     */
    private CompoundButton.OnCheckedChangeListener displayNetworkChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (_remoteSetting.getDispNetwork() != true) {
                            _remoteSetting.setDispNetwork(isChecked);
                        }
                    } else if (_remoteSetting.getDispNetwork() == true) {
                        _remoteSetting.setDispNetwork(isChecked);
                    }
                }
            };

}
