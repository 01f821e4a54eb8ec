package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

/**
 * The lost-link alarm is RemoteSetting's video loss: on when a 5 s or 10 s period is set.
 */
public class AlarmLostLink extends AlarmState {

	public AlarmLostLink(RemoteSetting remoteSetting) {
		super(remoteSetting);
	}

	@Override
	public boolean getState() {
		return _remoteSetting.getVideoLoss() == RemoteSetting.VideoLoss.Time_5_sec
				|| _remoteSetting.getVideoLoss() == RemoteSetting.VideoLoss.Time_10_sec;
	}
}
