/*
 * Holds the request that adds a truck contact by phone number, with AddTruckParam as the body.
 * That body describes the user, the truck and certification data. The phone is given to
 * setTargetId while the path carries a %d placeholder. AddTruckResponse is named as the reply
 * type, and it adds nothing to ResponseBase.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class AddTruck extends HttpRequestBase {
    /*
    加车友
    /social/trucks/add/{phone}

    Request
    {
        "user_type": 1,
        "truck_type": "依维柯",
        "truck_length": "6.5",
        "biz_scope": "拉小麦",
        "biz_scope_incity": true
    }

    Response
    {
    }
    */
    public static class AddTruckParam{
        /**
         * Two int constants, 0 and 1, declared beside only_friend_order. Nothing in this class
         * checks that field against them, so any int can be set.
         */
        public final static int NOTIFY_ALL_FRIEND = 0;
        public final static int NOTIFY_FAMILIAR_FRIEND = 1;
        /**
         * Defaults to 0, the same value as NOTIFY_ALL_FRIEND.
         */
        private int only_friend_order;
        int user_type;
        String user_name;
        String org_name;
        String truck_type;
        String truck_length;
        String biz_scope;
        /**
         * Primitive fields such as this flag default to false or 0 when never set, so an unset
         * value cannot be told apart from one chosen on purpose.
         */
        boolean biz_scope_incity;
        /**
         * A phone number held as a long, which stays 0 when unset and cannot keep leading zeros.
         */
        long recomend_phone;

        public int getOnly_friend_order() {
            return only_friend_order;
        }

        public void setOnly_friend_order(int only_friend_order) {
            this.only_friend_order = only_friend_order;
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

        public boolean isBiz_scope_incity() {
            return biz_scope_incity;
        }

        public void setBiz_scope_incity(boolean biz_scope_incity) {
            this.biz_scope_incity = biz_scope_incity;
        }

        public String getTruck_type() {
            return truck_type;
        }

        public void setTruck_type(String truck_type) {
            this.truck_type = truck_type;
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

        public String getBiz_scope() {
            return biz_scope;
        }

        public void setBiz_scope(String biz_scope) {
            this.biz_scope = biz_scope;
        }

        public String getTruck_length() {
            return truck_length;
        }

        public void setTruck_length(String truck_length) {
            this.truck_length = truck_length;
        }

        /**
         * These start as empty strings rather than null, so getCertimg1 and getCertimg2 return ""
         * when no image was ever attached.
         */
        String certimg1="";
        String certimg2="";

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

        /**
         * Both certification coordinates default to 0.0 when no location is set.
         */
        double cert_location_lon;
        double cert_location_lat;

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
    public static class AddTruckResponse extends ResponseBase{

    }
    public AddTruck(long phone , AddTruckParam param) {
        // The param object goes straight to the base constructor here, whereas AcceptBid hands it
        // over afterwards through setParams.
        super("/social/trucks/add/%d", param,AddTruckResponse.class);
        this.setTargetId(phone);
        this.setRequestType(1);
    }
}
