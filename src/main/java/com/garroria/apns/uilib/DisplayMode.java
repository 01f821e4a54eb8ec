/*
 * Display modes with an ordinal lookup: get(3) gives Playback, and negative or out-of-range values
 * such as 4 give Error.
 */
package com.garroria.apns.uilib;

public enum DisplayMode {

    Error,
    None,
    Live,
    Playback;

    private static final DisplayMode[] values = DisplayMode.values();

    public static DisplayMode get(int ordinal) {
        try {
            return values[ordinal];
        } catch (ArrayIndexOutOfBoundsException e) {
            return Error;
        }
    }
}
