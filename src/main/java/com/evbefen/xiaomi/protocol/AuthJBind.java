/*
 * Works like the other bind request but sends the jpush user id. The constructor copies that id
 * and the device IMEI from the CoreData singleton into a RequestParam and stores it as the body.
 * The values are captured when the object is built, and no reply class is passed.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import com.evbefen.xiaomi.CoreData;

/**
 * Jpush Bind
 * /auth/jbind
 */
public class AuthJBind extends HttpRequestBase {
    public static class RequestParam{
        String jpush_user_id;
        String device_id;

        public String getJpush_user_id() {
            return jpush_user_id;
        }

        public void setJpush_user_id(String jpush_user_id) {
            this.jpush_user_id = jpush_user_id;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }
    }
    public AuthJBind() {
        super("/auth/jbind", null, null);
        this.requestType = 1;
        RequestParam p = new RequestParam();
        p.setJpush_user_id(CoreData.sharedInstance().getJpush_user_id());
        p.setDevice_id(CoreData.sharedInstance().getIMEI());
        this.params = p;
    }
}
