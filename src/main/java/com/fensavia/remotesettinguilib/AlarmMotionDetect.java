package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

/**
 * On when RemoteSetting's motion detect alarm is ON, the value the alarm page's switch writes.
 */
public class AlarmMotionDetect extends AlarmState {

	public AlarmMotionDetect(RemoteSetting remoteSetting) {
		super(remoteSetting);
	}

	@Override
	public boolean getState() {
		return _remoteSetting.getMotionDetect() == RemoteSetting.MotionDetect.ON;
	}
}
