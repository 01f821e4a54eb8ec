package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

/**
 * The on/off state of one display option held in RemoteSetting, shown by a switch on the display
 * page.
 */
public abstract class DispState {

    protected RemoteSetting _remoteSetting;

    public DispState(RemoteSetting remoteSetting) {
        _remoteSetting = remoteSetting;
    }

    public abstract boolean getState();
}
