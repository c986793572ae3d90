/*
 * Resubmits the two certification images to /auth/recert with request type 1, reading the reply as
 * AuthSmsCode.SessionData.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class ReAuth extends HttpRequestBase{
    public static class RequestParam {
        /**
         * Both images default to an empty string, so an unset one reads as "" rather than null.
         */
        String certimg1 = "";
        String certimg2 = "";
        
        public String getCertimg1() {
            return certimg1;
        }
        public void setCertimg1(String certimg1) {
            this.certimg1 = certimg1;
        }
        public String getCertimg2() {
            return certimg2;
        }
        public void setCertimg2(String certimg2) {
            this.certimg2 = certimg2;
        }
    }
    
    public ReAuth(RequestParam param) {
        super("/auth/recert", param, AuthSmsCode.SessionData.class);
        this.requestType = 1;
    }
}
