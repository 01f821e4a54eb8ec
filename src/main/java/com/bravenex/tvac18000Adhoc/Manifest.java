/*
 * Holds this app's C2D_MESSAGE permission name as a constant string.
 */
package com.bravenex.tvac18000Adhoc;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.bravenex.tvac18000Adhoc.permission.C2D_MESSAGE";
    }
}
