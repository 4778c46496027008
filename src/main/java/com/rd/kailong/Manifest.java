/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.rd.kailong;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.rd.kailong.permission.JPUSH_MESSAGE";
    }
}
