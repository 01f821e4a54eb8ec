/*
 * Connection states with an ordinal lookup: get(1) gives Connected, and values such as -1 or 3
 * give Error.
 */
package com.garroria.apns.uilib;

public enum ConnectionState {
    Error,
    Connected,
    Disconnected;

    private static final ConnectionState[] values = ConnectionState.values();

    public static ConnectionState get(int ordinal) {
        try {
            return values[ordinal];
        } catch (ArrayIndexOutOfBoundsException e) {
            return Error;
        }
	}
}
