/*
 * Holds the custom push-message permission name as a string constant.
 */
package com.evbefen.xiaomi;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.evbefen.xiaomi.permission.JPUSH_MESSAGE";
    }
}
