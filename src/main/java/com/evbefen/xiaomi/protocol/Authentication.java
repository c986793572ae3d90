/*
 * Submits a user's certification details in one request to /auth/newcert: type, names, business
 * scope, truck data and location. The reply is read as AuthSmsCode.SessionData, so the same fields
 * as the login reply are parsed from it. ReqParam comes in ready-made and is sent as given. The
 * constructor only fixes the path, the body, the reply type and the request type.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class Authentication extends HttpRequestBase {
    public static class ReqParam{
        int user_type;
        String user_name;
        String org_name;
        /**
         * Defaults to an empty string, as do truck_type and truck_length, so their getters return
         * "" rather than null. user_name and org_name have no default and stay null.
         */
        String biz_scope = "";
        /**
         * Stays 0 when no referrer phone is set.
         */
        long recomend_phone;
        String truck_type = "";
        String truck_length = "";
        /**
         * Both coordinates default to 0.0 when no location is given.
         */
        double cert_location_lon;
        double cert_location_lat;
        boolean biz_scope_incity;

        public boolean isBiz_scope_incity() {
            return biz_scope_incity;
        }

        public void setBiz_scope_incity(boolean biz_scope_incity) {
            this.biz_scope_incity = biz_scope_incity;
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

        public int getUser_type() {
            return user_type;
        }

        public void setUser_type(int user_type) {
            this.user_type = user_type;
        }

        public long getRecomend_phone() {
            return recomend_phone;
        }

        public void setRecomend_phone(long recomend_phone) {
            this.recomend_phone = recomend_phone;
        }

        public String getBiz_scope() {
            return biz_scope;
        }

        public void setBiz_scope(String biz_scope) {
            this.biz_scope = biz_scope;
        }

        public String getTruck_type() {
            return truck_type;
        }

        public void setTruck_type(String truck_type) {
            this.truck_type = truck_type;
        }

        public String getTruck_length() {
            return truck_length;
        }

        public void setTruck_length(String truck_length) {
            this.truck_length = truck_length;
        }

        public double getCert_location_lon() {
            return cert_location_lon;
        }

        public void setCert_location_lon(double cert_location_lon) {
            this.cert_location_lon = cert_location_lon;
        }

        public double getCert_location_lat() {
            return cert_location_lat;
        }

        public void setCert_location_lat(double cert_location_lat) {
            this.cert_location_lat = cert_location_lat;
        }

    }
    public Authentication(ReqParam parm) {
        super("/auth/newcert", parm, AuthSmsCode.SessionData.class);
        // Set through the field, while AcceptBid and AddTruck use setRequestType.
        this.requestType = 1;
    }
}
