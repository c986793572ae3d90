/*
 * Builds the request that saves a vehicle certification for one id, sent with no body. It declares
 * AuthUpPhotoData, which holds a single content string, and its constructor names
 * AuthSmsCode.SessionData as the reply type.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class AuthUpPhoto extends HttpRequestBase {
    //车辆认证
    /*
    /auth/savecert/{id}
     */
    /*
    {"status":0,"code":"content","content":"car"}
     */
    public static class AuthUpPhotoData extends ResponseBase{
        String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
    public AuthUpPhoto(int id) {
        super("/auth/savecert/%d", null, AuthSmsCode.SessionData.class);
        this.setTargetId(id);
        this.setRequestType(1);
    }
}
