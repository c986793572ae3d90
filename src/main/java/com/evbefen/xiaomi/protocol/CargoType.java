/*
 * Two integer cargo type codes, 1 and 2.
 */
package com.evbefen.xiaomi.protocol;

public interface CargoType {
	public static final int CargoTypeZhongHuo = 1;
	public static final int CargoTypePaoHuo =2;
}
