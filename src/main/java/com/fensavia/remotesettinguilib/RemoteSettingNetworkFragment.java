/*
 * Edits the network settings held in the RemoteSetting from the StreamingRx: DHCP or static
 * addressing, IP address, net mask, gateway, DNS server and a security code. onCreateView loads
 * each value into its editor, isNetModify compares the editors with the stored values, and
 * doSetNet writes back only the values that differ. Writing happens only after the user confirms a
 * dialog. That dialog is shown by the Update button in two-page mode, or when the fragment stops
 * in single-page mode. setStreamingRx must be called before the view is created, and
 * setFragmentLevel must be too in single-page mode.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingNetworkFragment  extends RemoteSettingFragmentBase{
	private FragmentActivity _activity;
	private View baseView;
	private StreamingRx _streamingRx;
	private RemoteSetting _remoteSetting;
	private FragmentLevel _fragmentLevel;
	
	/**
	 * Holds the address rows, shown only while static mode is selected.
	 */
	LinearLayout staticLL;
	LinearLayout ipAddressLL;
	LinearLayout netMaskLL;
	LinearLayout gateWayLL;
	LinearLayout dnsServerLL;
	RadioGroup radiogroup;
	RadioButton radioDhcp;
	RadioButton radioStatic;
    TextView subTitle;
    Button buttonUpdate;
	/**
	 * Address editors are created in code, not taken from the layout, and added into the matching
	 * row containers.
	 */
	IPAddressEditText ipAddressText;
	IPAddressEditText netMaskText; 
	IPAddressEditText gateWayText;
	IPAddressEditText dnsServerText;
	EditText securityCodeText;
	View separatedView;
	View separatedRadioView;
	
	private boolean isTwoPages = false;
	private boolean networkSettingModifiable = false;
	
	public void setFragmentLevel(FragmentLevel fragmentLevel){
		_fragmentLevel = fragmentLevel;
	}
	
	/**
	 * Also caches the StreamingRx's RemoteSetting; a null argument keeps any setting cached
	 * earlier.
	 */
	public void setStreamingRx(StreamingRx streamingRx){
		this._streamingRx = streamingRx;
		if(this._streamingRx != null){
			_remoteSetting = this._streamingRx.getRemoteSettingObj();
		}
	}
	
	public void setTwoPages(boolean twoPages){
		isTwoPages = twoPages;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// The host must be a FragmentActivity; any other Activity makes this cast throw
		// ClassCastException.
		_activity = (FragmentActivity)activity;
	}
	
	@Override
	public View onCreateView(
    		LayoutInflater inflate, ViewGroup container, Bundle saveInstanceState){
		baseView = inflate.inflate(R.layout.remote_setting_netowrk, container, false);
		// New editors are made on each view creation, so they start from the values currently
		// stored in RemoteSetting, not from earlier unsaved edits.
		ipAddressText = new IPAddressEditText(_activity);
		netMaskText = new IPAddressEditText(_activity); 
		gateWayText = new IPAddressEditText(_activity);
		dnsServerText = new IPAddressEditText(_activity);
		ipAddressText.setText(_remoteSetting.getIpAddress());
		netMaskText.setText(_remoteSetting.getNetMask());
		gateWayText.setText(_remoteSetting.getDefaultGw());
		dnsServerText.setText(_remoteSetting.getDnsServer());
		
		staticLL = (LinearLayout)baseView.findViewById(R.id.remoteSettingNetworkStaticIP_LL);
		ipAddressLL = (LinearLayout)baseView.findViewById(R.id.remoteSettingNetworkStaticIP_IP_LL);
		netMaskLL = (LinearLayout)baseView.findViewById(R.id.remoteSettingNetworkStatic_Mask_LL);
		gateWayLL = (LinearLayout)baseView.findViewById(R.id.remoteSettingNetworkStatic_Gateway_LL);
		dnsServerLL = (LinearLayout)baseView.findViewById(R.id.remoteSettingNetwork_DNS_LL);
		
		subTitle = (TextView)baseView.findViewById(R.id.remoteSettingNetSubTitle);
		separatedView = baseView.findViewById(R.id.remoteSettingNet_Title_Separated_1);
		separatedRadioView = baseView.findViewById(R.id.remoteSettingNet_RadioGroup_Separated_1);
		
		// Each container gets its editor here; the containers come from the freshly inflated
		// layout, so no editor is added twice.
		ipAddressLL.addView(ipAddressText);
		netMaskLL.addView(netMaskText);
		gateWayLL.addView(gateWayText);
		dnsServerLL.addView(dnsServerText);
		
		radiogroup = (RadioGroup)baseView.findViewById(R.id.remoteSettingNetRadioGroup);
		radioDhcp = (RadioButton)baseView.findViewById(R.id.remoteSettingNetRadioDhcp);
		radioStatic = (RadioButton)baseView.findViewById(R.id.remoteSettingNetRadioStatic);
		
		securityCodeText = (EditText)baseView.findViewById(R.id.remoteSettingNetwork_SecurotyCode_EditText);
		
	    securityCodeText.setKeyListener(
	    		DigitsKeyListener.getInstance(
	    				"1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
	    securityCodeText.setInputType(InputType.TYPE_CLASS_TEXT);
	    // Rejects an insertion as a whole if any of its characters is not a letter or digit:
	    // returning "" drops it, and returning null keeps it. For example, pasting "ab-12" inserts
	    // nothing, while "ab12" goes in.
	    InputFilter alphaNumericFilter = new InputFilter() {
	        @Override
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	            for (int i = start; i < end; i++) {
	                if (!Character.isLetterOrDigit(source.charAt(i))) {
	                    return "";
	                }
	            }

	            return null;   
	        }
	    };
	    // The length filter caps the code at 12 characters. Because the filters are set before
	    // setText, the loaded code passes through them too: a longer stored code shows cut to 12,
	    // and one with any other character shows empty. isNetModify then reports either case as a
	    // change.
	    securityCodeText.setFilters(new InputFilter[] { alphaNumericFilter, new InputFilter.LengthFilter(12) });
	    securityCodeText.setText(_remoteSetting.getSecurityCode());
	    
	    // Clearing first, and checking one button before the listener is attached, means the
	    // initial state fires no change callback.
	    radiogroup.clearCheck();
	    
	    // The static rows, separators and subtitle follow the stored mode when the view opens.
	    if (_remoteSetting.netIsStaticIp()){
			staticLL.setVisibility(View.VISIBLE);
			radioStatic.setChecked(true);
		    subTitle.setText(_activity.getString(R.string.remote_setting_system_info_connection_mode_static));
		    separatedView.setVisibility(View.VISIBLE);
		    separatedRadioView.setVisibility(View.VISIBLE);
		}else{
			staticLL.setVisibility(View.GONE);
			radioDhcp.setChecked(true);
		    subTitle.setText(_activity.getString(R.string.remote_setting_system_info_connection_mode_dhcp));
		    separatedView.setVisibility(View.GONE);
		    separatedRadioView.setVisibility(View.GONE);
		}
	    
	    radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only switches which rows are visible. The stored mode is written later by
				// doSetNet, after confirmation, from whichever button is checked.
				if (checkedId == R.id.remoteSettingNetRadioDhcp){
					staticLL.setVisibility(View.GONE);
					_remoteSetting.netIsStaticIp();
					separatedView.setVisibility(View.GONE);
					separatedRadioView.setVisibility(View.GONE);
				}else if(checkedId == R.id.remoteSettingNetRadioStatic){
					staticLL.setVisibility(View.VISIBLE);
					_remoteSetting.netIsStaticIp();
					separatedView.setVisibility(View.VISIBLE);
					separatedRadioView.setVisibility(View.VISIBLE);
				}
			}
		});
	    
	    // The DHCP/static choice is shown only when networkSettingModifiable is true. Otherwise
	    // the mode stays as loaded, though its radio state is still compared and written.
	    if(!networkSettingModifiable){
		    radiogroup.setVisibility(View.GONE);
	    }
	    
	    buttonUpdate = (Button)baseView.findViewById(R.id.Net_Button_Update);
	    
	    buttonUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Nothing is shown when the editors match the stored values. OK writes them with
				// doSetNet, and Cancel leaves them unsaved in the editors.
				if(isNetModify()){
					genDialog(_activity.getString(R.string.dialog_confirm_title),
							_activity.getString(R.string.remote_setting_network_msg),
							android.R.drawable.ic_dialog_alert,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									doSetNet();
								}
							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
			}
	    	
	    });
	    
	    // In single-page mode the button is hidden, and onStop offers the same confirmation
	    // instead.
	    if(!isTwoPages){
	    	buttonUpdate.setVisibility(View.GONE);
	    }
	    
		if(!isTwoPages){
			_fragmentLevel.enterFragment();
		}
		
		return baseView;
	}
	
	public void setMenuFragment(RemoteSettingMenuFragment menuFragment){
		
	}
	
	/**
	 * In single-page mode, leaving the screen with unsaved changes asks whether to apply them.
	 * When the activity itself pauses or stops, which leaves the settings, there is no one to
	 * ask, and the unconfirmed changes are dropped.
	 */
	@Override
	public void onStop(){
		// The dialog is built on the activity, not on the fragment, so it can outlive this stop.
		// Its OK handler still reaches this fragment's editors through the fields.
		if(!isTwoPages && _activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
			if(isNetModify()){
				genDialog(_activity.getString(R.string.dialog_confirm_title),
						_activity.getString(R.string.remote_setting_network_msg),
						android.R.drawable.ic_dialog_alert,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								doSetNet();
							}
						},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		}
		super.onStop();
	}
	
    private Dialog genDialog(String dialogTitle, String dialogMessage, int dialogIcon,
    		DialogInterface.OnClickListener okListener,
    		DialogInterface.OnClickListener cancelListener){
    	// Returns the dialog without showing it, and callers call show(). A null listener leaves
    	// out its button, and setCancelable(false) blocks the back key and outside taps, so the
    	// user must press a button.
    	AlertDialog.Builder builder =  new AlertDialog.Builder(_activity)
    		.setIcon(dialogIcon)
    		.setTitle(dialogTitle)
    		.setMessage(dialogMessage);
       	if(okListener != null){
       		builder.setPositiveButton(_activity.getString(R.string.button_ok), okListener);
       	}
       	if(cancelListener != null){
       		builder.setNegativeButton(_activity.getString(R.string.button_cancel), cancelListener);
       	}
		builder.setCancelable(false);
		return builder.create();
    }
	
	private boolean isNetModify(){
		int checkID = radiogroup.getCheckedRadioButtonId();
		
		if(checkID == R.id.remoteSettingNetRadioDhcp){
			if (_remoteSetting.netIsStaticIp())
				return true;
		}else if(checkID == R.id.remoteSettingNetRadioStatic){
			if (!_remoteSetting.netIsStaticIp())
				return true;
		}
		
		if (!_remoteSetting.getIpAddress().equals(ipAddressText.getText().toString())){
			return true;
		}
		
		if (!_remoteSetting.getNetMask().equals(netMaskText.getText().toString())){
			return true;
		}
		
		if (!_remoteSetting.getDefaultGw().equals(gateWayText.getText().toString())){
			return true;
		}
		
		if (!_remoteSetting.getDnsServer().equals(dnsServerText.getText().toString())){
			return true;
		}
		
		if (!_remoteSetting.getSecurityCode().equals(securityCodeText.getText().toString())){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Follows the same checks as isNetModify, but calls each setter only for a value that differs
	 * from the stored one. The mode comes first, then IP, mask, gateway, DNS and security code;
	 * with no radio button checked, the mode is left as it is.
	 */
	private void doSetNet(){
		int checkID = radiogroup.getCheckedRadioButtonId();
			
		if(checkID == R.id.remoteSettingNetRadioDhcp){
			if (_remoteSetting.netIsStaticIp()){
				_remoteSetting.setNetIsStaticIp(false);
			}
		}else if(checkID == R.id.remoteSettingNetRadioStatic){
			if (!_remoteSetting.netIsStaticIp()){
				_remoteSetting.setNetIsStaticIp(true);
			}
		}
			
		if (!_remoteSetting.getIpAddress().equals(ipAddressText.getText().toString())){
			_remoteSetting.setIpAddress(ipAddressText.getText().toString());
		}
			
		if (!_remoteSetting.getNetMask().equals(netMaskText.getText().toString())){
			_remoteSetting.setNetMask(netMaskText.getText().toString());
		}
			
		if (!_remoteSetting.getDefaultGw().equals(gateWayText.getText().toString())){
			_remoteSetting.setDefaultGw(gateWayText.getText().toString());
		}
			
		if (!_remoteSetting.getDnsServer().equals(dnsServerText.getText().toString())){
			_remoteSetting.setDnsServer(dnsServerText.getText().toString());
		}
			
		if (!_remoteSetting.getSecurityCode().equals(securityCodeText.getText().toString())){
			_remoteSetting.setSecurityCode(securityCodeText.getText().toString());
		}
	}
}
