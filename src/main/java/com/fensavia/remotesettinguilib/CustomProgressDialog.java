package com.fensavia.remotesettinguilib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

/**
 * A ProgressDialog whose content is padded by paddingX dp on the left and right and paddingY dp
 * at the top and bottom.
 */
public class CustomProgressDialog extends ProgressDialog {

	private int _paddingX;
	private int _paddingY;

	public CustomProgressDialog(Context context, int paddingX, int paddingY) {
		super(context);
		_paddingX = paddingX;
		_paddingY = paddingY;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		float density = getContext().getResources().getDisplayMetrics().density;
		int x = (int) (_paddingX * density);
		int y = (int) (_paddingY * density);
		findViewById(android.R.id.content).setPadding(x, y, x, y);
	}
}
