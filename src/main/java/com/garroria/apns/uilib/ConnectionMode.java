/*
 * Connection modes with an ordinal lookup: get(2) gives TCP, and negative or out-of-range values
 * give Error.
 */
package com.garroria.apns.uilib;

public enum ConnectionMode {
    Error,
    None,
    TCP,
    UDP,
    Server,
	Relay;

    /**
     * Cached once because values() returns a new array copy on each call.
     */
    private static final ConnectionMode[] values = ConnectionMode.values();

    public static ConnectionMode get(int ordinal) {
        try {
            return values[ordinal];
        } catch (ArrayIndexOutOfBoundsException e) {
            return Error;
        }
	}
}
