/*
 * Maps an integer to a view mode by ordinal position, returning Error for any out-of-range index.
 */
package com.garroria.apns.uilib;

public enum ViewMode {
    Error,
    None,
    Normal,
    RemoteSetting,
    PrivacyMask;

    private static final ViewMode[] values = values();

    public static ViewMode get(int idx) {
        try {
            return values[idx];
        }
        catch(ArrayIndexOutOfBoundsException e) {
            return Error;
        }
    }
}
