/*
 * Reports RemoteSetting's getRSSI value, read again from the RemoteSetting given at construction
 * on each getState call.
 */
package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

public class DispRSSI extends DispState {

    public DispRSSI(RemoteSetting remoteSetting) {
        super(remoteSetting);
    }

    @Override
    public boolean getState() {
        return _remoteSetting.getRSSI();
    }
}
