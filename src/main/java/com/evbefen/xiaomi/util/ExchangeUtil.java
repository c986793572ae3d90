/*
 * Holds one static exchange method whose body performs no work.
 */
package com.evbefen.xiaomi.util;

public class ExchangeUtil {
    public static void exchange(Object obj1, Object obj2){
    }
}
