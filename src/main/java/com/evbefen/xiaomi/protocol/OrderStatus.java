/*
 * Integer codes for a truck order's state: -1 for has-bid, then 1 through 4 for open, locked,
 * finished and timed out.
 */
package com.evbefen.xiaomi.protocol;

public interface OrderStatus {
    
    public static final int OrderStatusHasBid = -1;
    public static final int OrderStatusOpen = 1;
    public static final int OrderStatusLocked = 2;
    public static final int OrderStatusFinish = 3;
    public static final int OrderStatusTimeOut = 4;
}
