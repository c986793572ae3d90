package com.evbefen.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.evbefen.http.HttpClient;
import com.evbefen.xiaomi.bid.BidActivity;
import com.evbefen.xiaomi.protocol.AuthSmsCode;
import com.evbefen.xiaomi.protocol.NewCargo;
import com.evbefen.xiaomi.protocol.NewOrder;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.protocol.ProfileNotifyStatus;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi.util.SoundUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.update.UpdateResponse;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state: session, profile, location, the last search parameters and the push ids.
 * load(Context) opens the region database, the file root and the sounds, and restores from
 * SharedPreferences what the setters save. The session/profile token is handed to HttpClient.
 */
public class CoreData {
	private static final String PREFS = "coredata";
	private static final String KEY_SESSION = "session";
	private static final String KEY_PROFILE = "profile";
	private static final String KEY_LAST_FILTED = "last_filted";
	private static final String KEY_LAST_CHANGTU = "last_changtu";
	private static final String KEY_LAST_CARGO = "last_cargo";
	private static final String KEY_CITY = "city";
	private static final String KEY_DISTRICT = "district";
	private static final String KEY_BIND_STATUS = "bind_status";
	private static final String KEY_BAIDU_USER_ID = "baidu_user_id";
	private static final String KEY_BAIDU_CHANNEL_ID = "baidu_channel_id";
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	/**
	 * Created eagerly, but every field stays empty until load runs.
	 */
	private static final CoreData s_instance = new CoreData();

	public static CoreData sharedInstance() {
		return s_instance;
	}

	/**
	 * The from/to region filter last used on the bid list.
	 */
	public static class FiltedData {
		int from_no;
		int to_no;

		public int getFrom_no() {
			return from_no;
		}

		public void setFrom_no(int from_no) {
			this.from_no = from_no;
		}

		public int getTo_no() {
			return to_no;
		}

		public void setTo_no(int to_no) {
			this.to_no = to_no;
		}
	}

	/**
	 * umconfig: the Umeng online config has been received in this process.
	 */
	public static class DailyData {
		public boolean umconfig;
	}

	private boolean inited = false;
	private Context context;
	private SharedPreferences prefs;

	private AuthSmsCode.SessionData session;
	private Profile.ProfileData profileData;
	private boolean profileInvalid = false;

	private Location location;
	private String city;
	private String district;

	private FiltedData lastFlitedData;
	private NewOrder.NewOrderParam lastChangtuParam;
	private NewCargo.NewCargoParam lastCargoParam;

	private int bindStatus;
	/**
	 * Stays -1 until setUpdateStatus is called.
	 */
	private int updateStatus = -1;
	private UpdateResponse updateResponse;
	private boolean forceUpdate;
	private boolean debugBtnVisible = true;
	private DailyData dailyData = new DailyData();
	/**
	 * Handed out as is: callers change this same list.
	 */
	private List<BidActivity.LocationNotificationBody> lnbs = new ArrayList<BidActivity.LocationNotificationBody>();
	private IWXAPI wxapi;

	private CoreData() {
	}

	/**
	 * Runs once per process; later calls return at once.
	 */
	public void load(Context ctx) {
		// inited is set only at the end, so a load that throws is retried on the next call.
		if (inited) {
			return;
		}
		// Keep the application context so the singleton does not hold on to an Activity.
		context = ctx.getApplicationContext();
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

		// Must come first, because the RegionDb path is built from FileUtil.getRootDir().
		FileUtil.setRootDir(context.getFilesDir().getAbsolutePath());
		if (RegionDb.getSingleton() == null) {
			RegionDb.createSingleton(context, FileUtil.getRootDir() + "/" + RegionDb.FileName);
		}
		SoundUtil.init();

		session = readJson(KEY_SESSION, AuthSmsCode.SessionData.class);
		profileData = readJson(KEY_PROFILE, Profile.ProfileData.class);
		lastFlitedData = readJson(KEY_LAST_FILTED, FiltedData.class);
		lastChangtuParam = readJson(KEY_LAST_CHANGTU, NewOrder.NewOrderParam.class);
		lastCargoParam = readJson(KEY_LAST_CARGO, NewCargo.NewCargoParam.class);
		city = prefs.getString(KEY_CITY, null);
		district = prefs.getString(KEY_DISTRICT, null);
		bindStatus = prefs.getInt(KEY_BIND_STATUS, 0);

		// The profile's token is preferred. Failing that, applyToken falls back to the session's.
		applyToken(profileData != null ? profileData.getToken() : null);
		inited = true;
	}

	public boolean isInited() {
		return inited;
	}

	public Context getApplicationContext() {
		return context;
	}

	private <T> T readJson(String key, Class<T> cls) {
		String s = prefs.getString(key, null);
		// A missing or empty key, or JSON that no longer parses into cls, is treated as not saved.
		// A bad entry never stops startup.
		if (TextUtils.isEmpty(s)) {
			return null;
		}
		try {
			return JSON.parseObject(s, cls);
		} catch (Exception e) {
			Log.w("CoreData", "cannot restore " + key, e);
			return null;
		}
	}

	private void saveJson(String key, Object value) {
		// Before load nothing is persisted; the value lives in memory only.
		if (prefs == null) {
			return;
		}
		if (value == null) {
			// Remove the key so readJson gives null on the next start. commit writes
			// synchronously.
			prefs.edit().remove(key).commit();
		} else {
			prefs.edit().putString(key, JSON.toJSONString(value)).commit();
		}
	}

	private void saveString(String key, String value) {
		// Per SharedPreferences, putting null removes the key.
		if (prefs != null) {
			prefs.edit().putString(key, value).commit();
		}
	}

	/**
	 * Hands HttpClient the given token, or else the one held by the session, then the profile;
	 * null when neither has one.
	 */
	private void applyToken(String preferred) {
		String token = preferred;
		// The order is the given token, then the session's, then the profile's. For example,
		// setSession(null) still keeps the profile's token.
		if (TextUtils.isEmpty(token) && session != null) {
			token = session.getToken();
		}
		if (TextUtils.isEmpty(token) && profileData != null) {
			token = profileData.getToken();
		}
		// An empty token becomes null so HttpClient.authorized() is false.
		HttpClient.setToken(TextUtils.isEmpty(token) ? null : token);
	}

	// ---------------------------------------------------------------- session and profile

	public AuthSmsCode.SessionData getSession() {
		return session;
	}

	public void setSession(AuthSmsCode.SessionData session) {
		this.session = session;
		saveJson(KEY_SESSION, session);
		applyToken(session != null ? session.getToken() : null);
	}

	/**
	 * Logout: forgets the session and the profile, and the token with them.
	 */
	public void clearSession() {
		session = null;
		profileData = null;
		saveJson(KEY_SESSION, null);
		saveJson(KEY_PROFILE, null);
		// Both token sources are gone, so clear the token directly. City, district and the last
		// parameters are kept.
		HttpClient.setToken(null);
	}

	public Profile.ProfileData getProfileData() {
		return profileData;
	}

	public void setProfileData(Profile.ProfileData profileData) {
		this.profileData = profileData;
		saveJson(KEY_PROFILE, profileData);
		applyToken(profileData != null ? profileData.getToken() : null);
	}

	public boolean isProfileInvalid() {
		return profileInvalid;
	}

	public void setProfileInvalid(boolean profileInvalid) {
		this.profileInvalid = profileInvalid;
	}

	/**
	 * GET /profile; on success stores the profile, marks it valid and sends the local broadcast
	 * BroadcastAction.ACTION_PROFILE. A failure leaves the profile invalid, so the next check retries.
	 */
	public void requestProfile() {
		Profile req = new Profile();
		HttpClient.get(context, req.getFullUrl(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = AppUtil.bytesToString(responseBody, getCharset());
				Profile.ProfileData pd = null;
				try {
					pd = JSON.parseObject(content, Profile.ProfileData.class);
				} catch (Exception e) {
					Log.w("CoreData", "bad profile: " + content, e);
				}
				// A body that does not parse changes nothing: the profile and the invalid flag
				// stay as they were, and no broadcast is sent.
				if (pd != null) {
					// This also reapplies the token from the new profile.
					setProfileData(pd);
					setProfileInvalid(false);
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BroadcastAction.ACTION_PROFILE));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failure is only logged; profileInvalid is left unchanged.
				Log.v("CoreData", "profile failed: " + statusCode + " "
						+ AppUtil.bytesToString(responseBody, getCharset()));
			}
		});
	}

	/**
	 * Stores the listen-order status in the profile at once (callers read it back straight away)
	 * and sends it to the server: PUT /profile/notifystatus.
	 */
	public void setProfileNotifyStatus(int status) {
		if (profileData != null) {
			// The local change is kept even if the PUT fails; nothing rolls it back.
			profileData.setNotify_status(status);
			saveJson(KEY_PROFILE, profileData);
		}
		ProfileNotifyStatus req = new ProfileNotifyStatus(status);
		HttpClient.put(context, req.getFullUrl(), req.getPostData(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.v("CoreData", "notify status failed: " + statusCode);
			}
		});
	}

	// ---------------------------------------------------------------- location

	public Location getLocation() {
		return location;
	}

	/**
	 * Also sends the local broadcast BroadcastAction.ACTION_LOCATION_CHANGED.
	 */
	public void setLocation(Location location) {
		this.location = location;
		// Before load the location is still stored, but no broadcast is sent. The location is
		// never persisted.
		if (context != null) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BroadcastAction.ACTION_LOCATION_CHANGED));
		}
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
		saveString(KEY_CITY, city);
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
		saveString(KEY_DISTRICT, district);
	}

	/**
	 * The located region in RegionDb, from the district and city names; null when unknown.
	 */
	private Region currentRegion() {
		if (TextUtils.isEmpty(city)) {
			return null;
		}
		// The district is preferred, with the city given as context for the search.
		String name = TextUtils.isEmpty(district) ? city : district;
		// RegionDb's singleton only exists once load has run.
		return RegionDb.getSingleton().searchDistrict(name, city);
	}

	/**
	 * The city id (the province id for a direct city); 0 when unknown.
	 */
	public int getCityId() {
		Region r = currentRegion();
		return r != null ? r.getCityId() : 0;
	}

	/**
	 * The district id; 0 when unknown.
	 */
	public int getDistrictId() {
		// Without a district this gives 0, even when the city is known.
		if (TextUtils.isEmpty(district)) {
			return 0;
		}
		Region r = currentRegion();
		return r != null ? r.getRegion3Id() : 0;
	}

	// ---------------------------------------------------------------- last parameters

	public FiltedData getLastFlitedData() {
		return lastFlitedData;
	}

	public void setLastFlitedData(FiltedData lastFlitedData) {
		this.lastFlitedData = lastFlitedData;
		saveJson(KEY_LAST_FILTED, lastFlitedData);
	}

	public NewOrder.NewOrderParam getLastChangtuParam() {
		return lastChangtuParam;
	}

	public void setLastChangtuParam(NewOrder.NewOrderParam lastChangtuParam) {
		this.lastChangtuParam = lastChangtuParam;
		saveJson(KEY_LAST_CHANGTU, lastChangtuParam);
	}

	public NewCargo.NewCargoParam getLastCargoParam() {
		return lastCargoParam;
	}

	public void setLastCargoParam(NewCargo.NewCargoParam lastCargoParam) {
		this.lastCargoParam = lastCargoParam;
		saveJson(KEY_LAST_CARGO, lastCargoParam);
	}

	public List<BidActivity.LocationNotificationBody> getLnbs() {
		return lnbs;
	}

	// ---------------------------------------------------------------- push and device

	/**
	 * The saved Baidu push user id; null while not bound.
	 */
	public String getBaiduUserId() {
		// null before load.
		return prefs != null ? prefs.getString(KEY_BAIDU_USER_ID, null) : null;
	}

	/**
	 * The saved Baidu push channel id; null while not bound.
	 */
	public String getBaiduChannelId() {
		return prefs != null ? prefs.getString(KEY_BAIDU_CHANNEL_ID, null) : null;
	}

	/**
	 * Keeps the ids that Baidu push bound this device with.
	 */
	public void setBaiduIds(String userId, String channelId) {
		saveString(KEY_BAIDU_USER_ID, userId);
		saveString(KEY_BAIDU_CHANNEL_ID, channelId);
	}

	public String getJpush_user_id() {
		// Uses the context set by load.
		return JPushInterface.getRegistrationID(context);
	}

	public void setBindStatus(int bindStatus) {
		this.bindStatus = bindStatus;
		if (prefs != null) {
			prefs.edit().putInt(KEY_BIND_STATUS, bindStatus).commit();
		}
	}

	/**
	 * The device id, or null when it cannot be read (no permission, no telephony).
	 */
	public String getIMEI() {
		try {
			// getDeviceId throws SecurityException without the phone-state permission.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm != null ? tm.getDeviceId() : null;
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getAppVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public IWXAPI getWXAPI() {
		// Created on first use. It needs the context set by load.
		if (wxapi == null) {
			wxapi = WXAPIFactory.createWXAPI(context, WX_APP_ID);
		}
		return wxapi;
	}

	// ---------------------------------------------------------------- update and misc

	/**
	 * Below 0 until the Umeng update check has answered (0 update, 1 latest).
	 */
	public int getUpdateStatus() {
		return updateStatus;
	}

	public void setUpdateStatus(int updateStatus) {
		this.updateStatus = updateStatus;
	}

	public UpdateResponse getUpdateResponse() {
		return updateResponse;
	}

	public void setUpdateResponse(UpdateResponse updateResponse) {
		this.updateResponse = updateResponse;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public void setDebugBtnVisible(boolean debugBtnVisible) {
		this.debugBtnVisible = debugBtnVisible;
	}

	public DailyData getDailyData() {
		return dailyData;
	}
}
