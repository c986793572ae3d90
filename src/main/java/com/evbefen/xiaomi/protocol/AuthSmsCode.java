/*
 * Logs in with a phone number and an SMS verification code and receives a session in return. The
 * constructor fills a RequestParam from its two arguments. It adds push ids, the app version and
 * the device id read from the CoreData singleton, sets the push provider to JPUSH and stores the
 * result as the body. The reply is parsed as SessionData, which carries the token and the user's
 * profile fields. Because the CoreData values are read during construction, the object should be
 * built only after they are set.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import com.evbefen.xiaomi.CoreData;

public class AuthSmsCode extends HttpRequestBase {
    /*
    验证手机号
    /auth/session

    Request
    {
        "phone": ...,
        "verify": "000000",
        "device_type": 3,
        "app_id": 2
    }

    Response
    {
        "token": "...",
        "user_id": 2,
        "phone": ...,
        "user_type": 1,
        "user_name": "...",
        "org_name": "...",
        "user_status": 1,
        "is_bind": true
    }
    */
    public static class RequestParam{
        private long phone;
        private String verify;
        /**
         * Preset to 3 and 2; the constructor leaves them as they are, and callers need the setters
         * to send other values.
         */
        private int device_type = 3;
        private int app_id = 2;
        /**
         * Defaults to 0, which equals BAIDU; the constructor below overwrites it with JPUSH.
         */
        private int push_provider;
        private String jpush_user_id;
        private String baidu_user_id;
        /**
         * Holds the channel id; the constructor fills it from getBaiduChannelId.
         */
        private String channel_id;
        private String app_version;
        private String device_id;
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

        public String getVerify() {
            return verify;
        }

        public void setVerify(String verify) {
            this.verify = verify;
        }

        public int getDevice_type() {
            return device_type;
        }

        public void setDevice_type(int device_type) {
            this.device_type = device_type;
        }

        public long getPhone() {
            return phone;
        }

        public void setPhone(long phone) {
            this.phone = phone;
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
        /**
         * The two values used for push_provider, 0 and 1.
         */
        public static final int BAIDU = 0;
        public static final int JPUSH = 1;
    }
    /**
     * Reply to the login. Its fields match the keys in the Response example above, and
     * has_biz_scope is an extra flag.
     */
    public static class SessionData extends ResponseBase implements UserStatus,UserType {
        private int user_id;
        /**
         * Session token from the server, null in a freshly created object until a reply fills it.
         */
        private String token;
        private long phone;
        private int user_type;
        private String user_name;
        private String org_name;
        private int user_status;
        /**
         * Like has_biz_scope, this is false in a freshly created object.
         */
        private boolean is_bind;
        private boolean has_biz_scope;

        public boolean isHas_biz_scope() {
            return has_biz_scope;
        }

        public void setHas_biz_scope(boolean has_biz_scope) {
            this.has_biz_scope = has_biz_scope;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public long getPhone() {
            return phone;
        }

        public void setPhone(long phone) {
            this.phone = phone;
        }

        public int getUser_type() {
            return user_type;
        }

        public void setUser_type(int user_type) {
            this.user_type = user_type;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getOrg_name() {
            return org_name;
        }

        public void setOrg_name(String org_name) {
            this.org_name = org_name;
        }

        public int getUser_status() {
            return user_status;
        }

        public void setUser_status(int user_status) {
            this.user_status = user_status;
        }

        public boolean isIs_bind() {
            return is_bind;
        }

        public void setIs_bind(boolean is_bind) {
            this.is_bind = is_bind;
        }
    }
    public AuthSmsCode(long phone,String verify){
        super("/auth/session", null, SessionData.class);
        this.requestType = 1;
        RequestParam p = new RequestParam();
        p.setPhone(phone);
        p.setVerify(verify);
        // Both providers' ids are filled in, even though push_provider names only one of them.
        p.setBaidu_user_id(CoreData.sharedInstance().getBaiduUserId());
        p.setChannel_id(CoreData.sharedInstance().getBaiduChannelId());
        p.setApp_version(CoreData.sharedInstance().getAppVersion());
        p.setDevice_id(CoreData.sharedInstance().getIMEI());
        // Replaces the BAIDU default of 0, so push_provider is sent as 1.
        p.setPush_provider(RequestParam.JPUSH);
        p.setJpush_user_id(CoreData.sharedInstance().getJpush_user_id());
        this.params = p;
    }
}
