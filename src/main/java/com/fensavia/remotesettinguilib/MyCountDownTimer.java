/*
 * When the countdown ends, sends a UIControl message carrying an IdleTimeout entry to the handler
 * set through setHander. Ticks do nothing.
 */
package com.fensavia.remotesettinguilib;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import tw.com.fensavia.streaminglib.MessageType;

public class MyCountDownTimer extends CountDownTimer {
	
	/**
	 * Static, so every timer instance shares one handler and the last setHander call replaces it
	 * for all of them.
	 */
	private static Handler handler;
	
	public MyCountDownTimer (long millisInFuture, long countDownInterval) {
		super (millisInFuture, countDownInterval);
	}
	
	public void setHander (Handler handler) {
		MyCountDownTimer.handler = handler;
	}

	@Override
	public void onFinish () {
		
		HashMap<String, Object> result_map = new HashMap<>();
		result_map.put ("UIControl", UIControlType.IdleTimeout);
		
		// The message's what is the UIControl ordinal. setHander must have been called before the
		// timer finishes.
		Message uiControl_msg = handler.obtainMessage (MessageType.UIControl.ordinal(), result_map);
		uiControl_msg.sendToTarget();

	}

	@Override
	public void onTick (long millisUntilFinished) {


	}
}
