/*
 * Maps a truck type string to the truck length options allowed for it, by copying a prefix, a
 * suffix or all of a length array from Const. getLengthWithType matches Const.TruckType and reads
 * Const.TruckLength. getLengthWithTypeNoLimit matches Const.TruckTypeAddNoSelect, whose matching
 * indices are one higher, and reads the same array. getLengthNoLimit matches TruckType but reads
 * Const.TruckLengthNoLimit, whose cut points are one higher. A null or empty type gives an empty
 * list, and an unmatched type gives the whole array.
 */
package com.evbefen.xiaomi.util;

import android.text.TextUtils;

import com.evbefen.xiaomi.Const;

import java.util.ArrayList;
import java.util.List;

public class TruckType4LengthUtil {

    public static List<String> getLengthWithTypeNoLimit(String carType) {
        return type4Length(carType, true);
    }

    public static List<String> getLengthWithType(String carType) {
        return type4Length(carType, false);
    }

    public static List<String> getLengthNoLimit(String carType) {
        return type4NoLimitLength(carType);
    }

    /**
     * 根据车型返回车长列表（取自TruckLengthNoLimit）
     */
    private static List<String> type4NoLimitLength(String carType) {

        // A new list each call, so callers may change it freely.
        List<String> list = new ArrayList<String>();

        if (!TextUtils.isEmpty(carType)) {

            // Example: a type equal to TruckType[1] takes TruckLengthNoLimit[0] through [3], four
            // entries.
            if (carType.equals(Const.TruckType[0])) {
                // The fixed prefix loops assume the array has at least that many entries, or they
                // throw ArrayIndexOutOfBoundsException.
                for (int i = 0; i < 3; i++) {
                    list.add(Const.TruckLengthNoLimit[i]);
                }
            } else if (carType.equals(Const.TruckType[1])) {
                for (int i = 0; i < 4; i++) {
                    list.add(Const.TruckLengthNoLimit[i]);
                }
            } else if (carType.equals(Const.TruckType[4])
                    || carType.equals(Const.TruckType[8])
                    || carType.equals(Const.TruckType[9])) {
                // Copies from index 13 to the end; an array of 13 or fewer entries leaves the list
                // empty.
                for (int i = 13; i < Const.TruckLengthNoLimit.length; i++) {
                    list.add(Const.TruckLengthNoLimit[i]);
                }
            } else if (carType.equals(Const.TruckType[5])) {
                for (int i = 4; i < Const.TruckLengthNoLimit.length; i++) {
                    list.add(Const.TruckLengthNoLimit[i]);
                }
            } else {

                // Any type matching none of the branches gets the full array.
                for (int i = 0; i < Const.TruckLengthNoLimit.length; i++) {
                    list.add(Const.TruckLengthNoLimit[i]);
                }
            }
        }

        return list;

    }


    /**
     * 根据车型返回车长列表；isNoLimit为true时按TruckTypeAddNoSelect匹配车型，否则按TruckType匹配
     */

    private static List<String> type4Length(String carType, boolean isNoLimit) {

        List<String> list = new ArrayList<String>();

        if (!TextUtils.isEmpty(carType)) {

            // This branch matches the TruckTypeAddNoSelect indices 1, 2, 5, 9, 10 and 6. They line
            // up with the TruckType indices 0, 1, 4, 8, 9 and 5 below, and the same cut points in
            // TruckLength apply.
            if (isNoLimit) {
                if (carType.equals(Const.TruckTypeAddNoSelect[1])) {
                    for (int i = 0; i < 2; i++) {
                        list.add(Const.TruckLength[i]);
                    }
                } else if (carType.equals(Const.TruckTypeAddNoSelect[2])) {
                    for (int i = 0; i < 3; i++) {
                        list.add(Const.TruckLength[i]);
                    }
                } else if (carType.equals(Const.TruckTypeAddNoSelect[5]) || carType.equals(Const.TruckTypeAddNoSelect[9]) || carType.equals(Const.TruckTypeAddNoSelect[10])) {
                    for (int i = 12; i < Const.TruckLength.length; i++) {
                        list.add(Const.TruckLength[i]);
                    }
                } else if (carType.equals(Const.TruckTypeAddNoSelect[6])) {
                    for (int i = 3; i < Const.TruckLength.length; i++) {
                        list.add(Const.TruckLength[i]);
                    }
                } else {

                    for (int i = 0; i < Const.TruckLength.length; i++) {
                        list.add(Const.TruckLength[i]);
                    }
                }

            } else {

                // Example: TruckType[0] yields TruckLength[0] and [1], while TruckType[5] yields
                // everything from index 3 on.
                if (carType.equals(Const.TruckType[0])) {
                    for (int i = 0; i < 2; i++) {
                        list.add(Const.TruckLength[i]);
                    }
                } else if (carType.equals(Const.TruckType[1])) {
                    for (int i = 0; i < 3; i++) {
                        list.add(Const.TruckLength[i]);
                    }
                } else if (carType.equals(Const.TruckType[4]) || carType.equals(Const.TruckType[8]) || carType.equals(Const.TruckType[9])) {
                    for (int i = 12; i < Const.TruckLength.length; i++) {
                        list.add(Const.TruckLength[i]);
                    }
                } else if (carType.equals(Const.TruckType[5])) {
                    for (int i = 3; i < Const.TruckLength.length; i++) {
                        list.add(Const.TruckLength[i]);
                    }
                } else {

                    for (int i = 0; i < Const.TruckLength.length; i++) {
                        list.add(Const.TruckLength[i]);
                    }
                }
            }
        }

        return list;
    }


}
