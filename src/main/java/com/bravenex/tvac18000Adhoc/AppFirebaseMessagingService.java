/*
 * Exposes the inherited streaming Firebase messaging service under this app's package.
 */
package com.bravenex.tvac18000Adhoc;

import com.garroria.apns.uilib.StreamingFirebaseMessagingService;

public class AppFirebaseMessagingService extends StreamingFirebaseMessagingService {
}
