/*
 * Binds the shared Firebase token service to this app's package and adds no behaviour of its own.
 */
package com.bravenex.tvac18000Adhoc;

import com.garroria.apns.uilib.StreamingFirebaseInstanceIDService;

public class AppFirebaseInstanceIDService extends StreamingFirebaseInstanceIDService {
    public AppFirebaseInstanceIDService() {
    }
}
