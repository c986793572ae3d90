/*
 * Builds the request that asks the server to send an SMS verification code to a phone number. The
 * constructor fills a RequestParam with the phone, a code type picked from a boolean, and device
 * and push identifiers read from the CoreData singleton. It then stores that object as the request
 * params, and replies are parsed as a plain ResponseBase.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import com.evbefen.xiaomi.CoreData;

public class GetSmsCode extends HttpRequestBase {

    public GetSmsCode(long phone, boolean smstype) {
	super("/auth/verify", null, HttpRequestBase.ResponseBase.class);

	// The same requestType value 1 is set by IdentifyVerify, the match requests and the recommend
	// requests in this package.
	this.requestType = 1;
	RequestParam rp = new RequestParam();
	rp.setPhone(phone);
	// smstype true sends type 1 and false sends type 2, so no other type value can come out of
	// this constructor.
	if (smstype) {
	    rp.setType(1);
	} else {
	    rp.setType(2);
	}
	// These identifiers are read from CoreData at construction time and replace the empty-string
	// defaults with whatever CoreData returns at that moment.
	rp.setBaidu_user_id(CoreData.sharedInstance().getBaiduUserId());
	rp.setChannel_id(CoreData.sharedInstance().getBaiduChannelId());
	rp.setApp_version(CoreData.sharedInstance().getAppVersion());
	rp.setDevice_id(CoreData.sharedInstance().getIMEI());

	rp.setJpush_user_id(CoreData.sharedInstance().getJpush_user_id());
	// push_provider is fixed to JPUSH (1), which pairs it with the jpush_user_id set above; BAIDU
	// (0) is never chosen here.
	rp.setPush_provider(RequestParam.JPUSH);

	this.params = rp;

    }

    public static class RequestParam {
	private String device_id = "";
	private String baidu_user_id = "";
	private String channel_id = "";
	private String app_version;
	/**
	 * app_id keeps its default of 2 because the constructor never sets it.
	 */
	private int app_id = 2;
	private long phone; // 电话号码
	private int type; // 短信类型

	public static final int BAIDU = 0;
	public static final int JPUSH = 1;
	private String jpush_user_id; // JPUSH 推送的channelID
	private int push_provider; // device_token目前提供给哪个推送使用。
				   // 1-极光
				   // 0-百度

	public int getPush_provider() {
	    return push_provider;
	}

	public void setPush_provider(int push_provider) {
	    this.push_provider = push_provider;
	}

	public String getJpush_user_id() {
	    return jpush_user_id;
	}

	public void setJpush_user_id(String jpush_user_id) {
	    this.jpush_user_id = jpush_user_id;
	}

	public long getPhone() {
	    return phone;
	}

	public void setPhone(long phone) {
	    this.phone = phone;
	}

	public int getType() {
	    return type;
	}

	public void setType(int type) {
	    this.type = type;
	}

	public String getDevice_id() {
	    return device_id;
	}

	public void setDevice_id(String device_id) {
	    this.device_id = device_id;
	}

	public String getBaidu_user_id() {
	    return baidu_user_id;
	}

	public void setBaidu_user_id(String baidu_user_id) {
	    this.baidu_user_id = baidu_user_id;
	}

	public String getChannel_id() {
	    return channel_id;
	}

	public void setChannel_id(String channel_id) {
	    this.channel_id = channel_id;
	}

	public String getApp_version() {
	    return app_version;
	}

	public void setApp_version(String app_version) {
	    this.app_version = app_version;
	}

	public int getApp_id() {
	    return app_id;
	}

	public void setApp_id(int app_id) {
	    this.app_id = app_id;
	}

    }
}
