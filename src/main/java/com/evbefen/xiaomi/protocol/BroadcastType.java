/*
 * Integer codes 1 to 4 for broadcast types; none of them uses 0.
 */
package com.evbefen.xiaomi.protocol;

public interface BroadcastType {
    public static final int BroadcastTypeAll = 1;
    public static final int BroadcastTypeZhuan = 2;
    public static final int BroadcastTypeExperience = 3;
    public static final int BroadcastTypeSingle= 4;
}
