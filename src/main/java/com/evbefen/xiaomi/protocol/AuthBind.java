/*
 * Registers the device's push identifiers with the server. The constructor reads the push user id,
 * the channel id and the device id from the CoreData singleton and stores them as the body. Those
 * values are read only once, when the object is built. It therefore has to be constructed after
 * they are known, and a later change in CoreData does not reach an existing request.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import com.evbefen.xiaomi.CoreData;

public class AuthBind extends HttpRequestBase {
    /*
     百度云推送绑定
    /auth/bind

    Request
    {
        "baidu_user_id": "...",
        "baidu_channel_id": "...",
        "device_id": "123"
    }

    Response
    {
    }
    * */
    public static class RequestParam{
        String baidu_channel_id;
        String baidu_user_id;
        String device_id;

        public String getBaidu_channel_id() {
            return baidu_channel_id;
        }

        public void setBaidu_channel_id(String baidu_channel_id) {
            this.baidu_channel_id = baidu_channel_id;
        }

        public String getBaidu_user_id() {
            return baidu_user_id;
        }

        public void setBaidu_user_id(String baidu_user_id) {
            this.baidu_user_id = baidu_user_id;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }
    }
    public AuthBind() {
        super("/auth/bind", null, null);
        this.requestType = 1;
        RequestParam p = new RequestParam();
        p.setBaidu_user_id(CoreData.sharedInstance().getBaiduUserId());
        p.setBaidu_channel_id(CoreData.sharedInstance().getBaiduChannelId());
        // The device id is taken from the IMEI getter.
        p.setDevice_id(CoreData.sharedInstance().getIMEI());
        // Assigned directly to the inherited field rather than through setParams.
        this.params = p;
    }
}
