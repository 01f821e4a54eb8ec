/*
 * Reports RemoteSetting's getRecordDateTime value, read again from the RemoteSetting given at
 * construction on each getState call.
 */
package com.fensavia.remotesettinguilib;

import tw.com.fensavia.streaminglib.RemoteSetting;

public class DispRecordDate extends DispState {

    public DispRecordDate(RemoteSetting remoteSetting) {
        super(remoteSetting);
    }

    @Override
    public boolean getState() {
        return _remoteSetting.getRecordDateTime();
    }
}
