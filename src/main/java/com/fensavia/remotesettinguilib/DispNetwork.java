/*
 * Reports RemoteSetting's getDispNetwork value, read again from the RemoteSetting given at
 * construction on each getState call.
 */
package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

public class DispNetwork extends DispState {

    public DispNetwork(RemoteSetting remoteSetting) {
        super(remoteSetting);
    }

    @Override
    public boolean getState() {
        return _remoteSetting.getDispNetwork();
    }
}
