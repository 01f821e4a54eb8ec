/*
 * Reports RemoteSetting's getDispSDUSBStatus value, read again from the RemoteSetting given at
 * construction on each getState call.
 */
package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

public class DispSDUSB extends DispState {

    public DispSDUSB(RemoteSetting remoteSetting) {
        super(remoteSetting);
    }

    @Override
    public boolean getState() {
        return _remoteSetting.getDispSDUSBStatus();
    }
}
