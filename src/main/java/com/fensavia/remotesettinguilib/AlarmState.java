package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

/**
 * The on/off state of one alarm held in RemoteSetting, shown by a switch on the alarm page.
 */
public abstract class AlarmState {

	protected RemoteSetting _remoteSetting;

	public AlarmState(RemoteSetting remoteSetting) {
		_remoteSetting = remoteSetting;
	}

	public abstract boolean getState();
}
