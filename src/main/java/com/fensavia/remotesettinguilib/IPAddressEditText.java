package com.fensavia.remotesettinguilib;

import android.content.Context;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

/**
 * A one-line field for an IPv4 address in dotted form: digits and dots only, at most 15
 * characters ("255.255.255.255").
 */
public class IPAddressEditText extends EditText {

	public IPAddressEditText(Context context) {
		super(context);
		setSingleLine(true);
		setKeyListener(DigitsKeyListener.getInstance("0123456789."));
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
	}
}
