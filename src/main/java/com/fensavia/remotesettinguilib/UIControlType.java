/*
 * Maps an int to a UI control type; any out-of-range index yields Error.
 */
package com.fensavia.remotesettinguilib;

public enum UIControlType {
	Error,
	IdleTimeout;

	/**
	 * Cached once, because values() builds a new array on each call.
	 */
	private static final UIControlType[] values = values();
	
	public static UIControlType get(int index) {
		try {
			return values[index];
		}
		catch(ArrayIndexOutOfBoundsException e) {
			return Error;
		}
	}
};
