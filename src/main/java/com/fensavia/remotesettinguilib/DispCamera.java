/*
 * Reports RemoteSetting's getDispCamera value, read again from the RemoteSetting given at
 * construction on each getState call.
 */
package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

public class DispCamera extends DispState {

    public DispCamera(RemoteSetting remoteSetting) {
        super(remoteSetting);
    }

    @Override
    public boolean getState() {
        return _remoteSetting.getDispCamera();
    }
}
