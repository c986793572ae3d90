/*
 * Strips one trailing 省, 市, 区, 县 or 旗 from a region name, so "杭州市" becomes "杭州". Other names are
 * returned unchanged.
 */
package com.evbefen.xiaomi.util;

public class FormatCityDistrictUtil {

	public static String formatCity(String name){
		return name.endsWith("省") | name.endsWith("市") | name.endsWith("区") | name.endsWith("县") | name.endsWith("旗") ? name.substring(0, name.length()- 1) : name;
	}
	
}
