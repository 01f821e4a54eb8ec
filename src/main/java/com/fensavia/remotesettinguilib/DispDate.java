/*
 * Reports RemoteSetting's getDisplayDateTime value, read again from the RemoteSetting given at
 * construction on each getState call.
 */
package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

public class DispDate extends DispState {

    public DispDate(RemoteSetting remoteSetting) {
        super(remoteSetting);
    }

    @Override
    public boolean getState() {
        return _remoteSetting.getDisplayDateTime();
    }
}
