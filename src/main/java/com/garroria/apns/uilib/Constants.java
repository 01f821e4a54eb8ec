/*
 * Holds one shared string key and, through BaseColumns, the standard _ID and _COUNT column names.
 */
package com.garroria.apns.uilib;

import android.provider.BaseColumns;

public interface Constants extends BaseColumns {
	public static final String Skip_Fcm_Gcm_Changed_Msg = "Skip_Gcm_Fcm_Changed_Msg";
}
