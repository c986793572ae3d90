package com.evbefen.xiaomi.util;

import java.math.BigDecimal;

/** Chinese reading of a number, for speech: 12.5 gives "十二点五", 1005 gives "一千零五". */
public class NumberToCN {
	private static final String[] DIGITS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	private static final String[] UNITS = { "", "十", "百", "千" };
	private static final String[] SECTIONS = { "", "万", "亿" };

	public static String number2CN(float number) {
		// Float.toString gives the shortest digits, so 12.5f stays "12.5". The sign is taken off
		// here and spoken as "负".
		String text = new BigDecimal(Float.toString(Math.abs(number))).stripTrailingZeros().toPlainString();
		int dot = text.indexOf('.');
		String intPart = dot < 0 ? text : text.substring(0, dot);
		StringBuilder sb = new StringBuilder();
		if (number < 0) {
			sb.append("负");
		}
		// The integer part must stay below 10^12, because SECTIONS only reaches 亿; larger floats
		// also run past long.
		sb.append(integerToCN(Long.parseLong(intPart)));
		if (dot >= 0) {
			sb.append("点");
			for (int i = dot + 1; i < text.length(); i++) {
				// Decimals are read digit by digit without units, so 0.25 gives "零点二五".
				sb.append(DIGITS[text.charAt(i) - '0']);
			}
		}
		return sb.toString();
	}

	private static String integerToCN(long value) {
		if (value == 0) {
			return DIGITS[0];
		}
		String result = "";
		for (int section = 0; value > 0; section++) {
			int part = (int) (value % 10000);
			value /= 10000;
			if (part == 0) {
				// 1|0000|1000 is read 一亿零一千.
				if (result.length() > 0 && !result.startsWith(DIGITS[0])) {
					result = DIGITS[0] + result;
				}
				continue;
			}
			String text = sectionToCN(part) + SECTIONS[section];
			// 1|0005 is read 一万零五.
			if (part < 1000 && value > 0) {
				text = DIGITS[0] + text;
			}
			result = text + result;
		}
		// "一十二" is read "十二".
		if (result.startsWith("一十")) {
			result = result.substring(1);
		}
		return result;
	}

	/** 1..9999 */
	private static String sectionToCN(int part) {
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		for (int unit = 3; unit >= 0; unit--) {
			int pow = (int) Math.pow(10, unit);
			int digit = part / pow % 10;
			if (digit == 0) {
				// The flag is only set after a non-zero digit, so no leading 零 appears. A pending
				// zero is written only when another digit follows: 1005 gives 一千零五, and 1200 gives
				// 一千二百.
				zero = sb.length() > 0;
			} else {
				if (zero) {
					sb.append(DIGITS[0]);
					zero = false;
				}
				sb.append(DIGITS[digit]).append(UNITS[unit]);
			}
		}
		return sb.toString();
	}
}
