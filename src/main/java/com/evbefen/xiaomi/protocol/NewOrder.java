/*
 * Creates a truck order from a NewOrderParam, using request type 1. The one-argument constructor
 * uses the open truck-order path and expects TruckOrderMatch.MatchData back. The two-argument form
 * uses the friend path with the same param and expects MyTrucks.MyTrucksData. NewOrderParam is
 * both the request body here and the reply type OrderInfo reads, so a field added to it shows up
 * on both sides.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class NewOrder extends HttpRequestBase {
    public NewOrder(NewOrderParam param) {
        // The path has no %d slot, and no target id is set.
        super("/order/truckorders", param, TruckOrderMatch.MatchData.class);
        this.requestType = 1;
    }
    
    /**
     * Choosing this overload is what selects the friend path and reply type; the constructor body
     * reads only param.
     */
    public NewOrder(NewOrderParam param, boolean with) {
        super("/order/truckorders/friend", param, MyTrucks.MyTrucksData.class);
        this.requestType = 1;
    }
    
    /**
     * Extends ResponseBase even though it is built as a request, because OrderInfo also decodes a
     * fetched order into it. The public no-argument constructor leaves every field at its Java
     * default (0, 0.0, false or null) until a setter runs.
     */
    public static class NewOrderParam extends ResponseBase {
        int order_type;
        String truck_type;
        String truck_length;
        String order_time;
        int broadcast_type;   //广播类型
        String msg;
        
        /**
         * Values for broadcast_type: BROADCAST_ALL is 1 and BROADCAST_SINGLE is 4. No constants
         * for 2 or 3 are declared here.
         */
        public static final int BROADCAST_ALL = 1;
        public static final int BROADCAST_SINGLE = 4;
        
        String from_name;
        String to_name;
        
        /**
         * Amount and distance are floats, so they keep only about seven significant digits. For
         * example, a value like 1234.5678 is held only to within about 0.0001.
         */
        float cargo_amount;
        float km;
        int cargo_type;
        int for_user_id;
        int mibi_count;
        
        /**
         * The origin and the destination each carry a number plus a double longitude and latitude.
         * QueryTruckOrder searches by the same from_no and to_no numbers.
         */
        int from_no;
        double from_lon;
        double from_lat;
        int to_no;
        double to_lon;
        double to_lat;
        
        int voice_duration;
        String voice_name;
        
        /**
         * tel is a String, unlike the long phone fields in the bid and profile types, so it can
         * keep leading zeros or separators.
         */
        String tel;
        String coupon_code;
        
        public NewOrderParam() {}
        
        public int getCargo_type() {
            return cargo_type;
        }

        public String getCoupon_code() {
            return coupon_code;
        }

        public void setCoupon_code(String coupon_code) {
            this.coupon_code = coupon_code;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public int getVoice_duration() {
            return voice_duration;
        }
        public void setVoice_duration(int voice_duration) {
            this.voice_duration = voice_duration;
        }
        public String getVoice_name() {
            return voice_name;
        }
        public void setVoice_name(String voice_name) {
            this.voice_name = voice_name;
        }
        public void setCargo_type(int cargo_type) {
            this.cargo_type = cargo_type;
        }
        public float getCargo_amount() {
            return cargo_amount;
        }
        public void setCargo_amount(float cargo_amount) {
            this.cargo_amount = cargo_amount;
        }
        public float getKm() {
            return km;
        }
        /**
         * The parameter is named kn but is stored into km.
         */
        public void setKm(float kn) {
            this.km = kn;
        }
        public int getFor_user_id() {
            return for_user_id;
        }
        public void setFor_user_id(int for_user_id) {
            this.for_user_id = for_user_id;
        }
        public int getMibi_count() {
            return mibi_count;
        }
        public void setMibi_count(int mibi_count) {
            this.mibi_count = mibi_count;
        }
        public int getFrom_no() {
            return from_no;
        }
        public double getFrom_lon() {
            return from_lon;
        }
        public void setFrom_lon(double from_lon) {
            this.from_lon = from_lon;
        }
        public double getFrom_lat() {
            return from_lat;
        }
        public void setFrom_lat(double from_lat) {
            this.from_lat = from_lat;
        }
        public double getTo_lon() {
            return to_lon;
        }
        public void setTo_lon(double to_lon) {
            this.to_lon = to_lon;
        }
        public double getTo_lat() {
            return to_lat;
        }
        public void setTo_lat(double to_lat) {
            this.to_lat = to_lat;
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
        public String getFrom_name() {
            return from_name;
        }
        public void setFrom_name(String from_name) {
            this.from_name = from_name;
        }
        public String getTo_name() {
            return to_name;
        }
        public void setTo_name(String to_name) {
            this.to_name = to_name;
        }
        public int getOrder_type() {
            return order_type;
        }
        public void setOrder_type(int order_type) {
            this.order_type = order_type;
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
        public String getOrder_time() {
            return order_time;
        }
        public void setOrder_time(String order_time) {
            this.order_time = order_time;
        }
        public int getBroadcast_type() {
            return broadcast_type;
        }
        public void setBroadcast_type(int broadcast_type) {
            this.broadcast_type = broadcast_type;
        }
        public String getMsg() {
            return msg;
        }
        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
