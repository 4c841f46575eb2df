/*
 * Permission name strings for cloud-to-device messaging and wake locks, grouped in a nested class.
 */
package com.ixtania.juniorbzone;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ixtania.juniorbzone.permission.C2D_MESSAGE";
        public static final String WAKE_LOCK="android.permission.WAKE_LOCK";
    }
}
