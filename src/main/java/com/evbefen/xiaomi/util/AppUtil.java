package com.evbefen.xiaomi.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps2d.model.LatLng;
import com.evbefen.xiaomi.CoreData;

public class AppUtil {

	public static void toast(String msg) {
		// This uses the application context, so it can be called with no activity at hand.
		toast(CoreData.sharedInstance().getApplicationContext(), msg);
	}

	/** A null message shows an empty toast, as a TextView shows null. */
	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
	}

	/** null for null bytes. */
	public static String bytesToString(byte[] bytes, String charset) {
		if (bytes == null) {
			return null;
		}
		try {
			return new String(bytes, charset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform default instead of failing.
			return new String(bytes);
		}
	}

	public static void reportException(Exception e) {
		Log.e("xiaomi", "exception", e);
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String MD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// "& 0xff" stops negative bytes from sign-extending, and %02x keeps the leading
				// zero, so the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure returns null, including a null text.
			return null;
		}
	}

	public static byte[] decodeBASE64(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}

	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel instead of truncating: 3 dp at density 1.5 is
		// 4.5, which gives 5.
		return (int) (dp * density + 0.5f);
	}

	/** A missing position comes as 0,0 from the server. */
	public static boolean IsInvalid(LatLng ll) {
		return ll == null || ll.latitude == 0 || ll.longitude == 0;
	}

	/** Drops the mark that CoreService puts at the end of an uploaded address ("." or "。"). */
	public static String addressFilter(String address) {
		if (address == null) {
			return "";
		}
		if (address.endsWith(".") || address.endsWith("。")) {
			// Only one trailing mark is removed, so "abc.." gives "abc.".
			return address.substring(0, address.length() - 1);
		}
		return address;
	}

	/** 3.0 gives "3", 2.50 gives "2.5". */
	public static String floatToString(float value) {
		// Going through Float.toString keeps the short decimal form. Building the BigDecimal from
		// the float directly would give 0.100000001490116… for 0.1f.
		return new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
	}

	/** "A-B#C-D" gives "A-B  C-D". */
	public static String scopeNamesToString(String scopeNames) {
		if (scopeNames == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String name : scopeNames.split("#")) {
			// Empty pieces from a leading, trailing or doubled "#" are skipped, so "#A##B" gives
			// "A  B".
			if (name.length() > 0) {
				if (sb.length() > 0) {
					sb.append("  ");
				}
				sb.append(name);
			}
		}
		return sb.toString();
	}

	public static void dialPhone(Context context, long phone) {
		String number = Long.toString(phone);
		// A leading 2 marks the number and is not dialed (as in FragmentBase.dialPhone).
		if (number.charAt(0) == '2') {
			number = number.substring(1);
		}
		// ACTION_CALL places the call without a dialer screen and needs the CALL_PHONE permission.
		Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + number));
		context.startActivity(intent);
	}

	/** Whether WeChat is installed; if not, tells the user so. */
	public static boolean canShareTip(Context context) {
		if (canShareWX(context)) {
			return true;
		}
		toast(context, "哎呀，您好像没有安装微信呐，安装微信才能分享给朋友哦 ^_^");
		return false;
	}

	public static boolean canShareWX(Context context) {
		return CoreData.sharedInstance().getWXAPI().isWXAppInstalled();
	}

	public static <T> T jsonToObject(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getAppBuild(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Whether the user lets apps fake the location (developer setting). */
	public static boolean isAllowMockLocation(Context context) {
		// Any value other than "1", including a missing setting, counts as not allowed.
		return "1".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
	}
}
