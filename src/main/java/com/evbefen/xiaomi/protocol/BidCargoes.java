/*
 * Fetches a page of subscribed cargo orders. The constructor puts the before_order_id paging key
 * into a string map as the only parameter. It names BidCargoesData as the reply, which holds a
 * count and a list of BidCargo entries, one per order in the sample response. No request type is
 * set, so the base class default applies. The requests in this package that set a type use 1.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.ArrayList;
import java.util.HashMap;

public class BidCargoes extends HttpRequestBase {
    /*
    订阅货源
    /order/cargoorders/subscribe2

    Request:
    {
       "before_order_id": 0
    }

    Response:
    {
        "count": 1,
        "items": [
            {
                "order_id": 1787,
                "from_no": 1270,
                "to_no": 22,
                "cargo_type": 2,
                "cargo_amount": 3,
                "order_time": "2014-10-07 10:22:08",
                "mibi_count": 0,
                "order_status": 1,
                "user_id": 2317,
                "org_name": "",
                "biz_rating": 0,
                "biz_orders": 0,
                "voice_name": "0377b64559d2b395e44d8nm.AMR",
                "voice_duration": 0,
                "bid_status": 0,
                "is_praise": false,
                "praise_count": 0,
                "msg": "",
                "tag": "",
                "poi_district": "1270",
                "org_address": "1270"
            }
        ]
    }
    */
    public static class BidCargo extends ResponseBase{

        /**
         * Each field name matches a key in the sample items. Sample keys with no field here, such
         * as biz_rating or is_praise, have no place in this object.
         */
        int order_id;
        /**
         * from_no and to_no are numbers in the sample, not place names.
         */
        int from_no;
        int to_no;
        int cargo_type;
        /**
         * Held as a float, so fractional amounts fit; the sample shows the whole number 3.
         */
        float cargo_amount;
        String order_time;
        int mibi_count;
        int order_status;
        int user_id;
        String user_name;
        String org_name;
        int praise_count;
        /**
         * Held as a long, so it cannot keep leading zeros or a plus sign.
         */
        long phone;
        double org_lon;
        double org_lat;
        String org_address;
        String msg;
        String tag;
        String voice_name;
        /**
         * The trailing note gives the unit as seconds.
         */
        int voice_duration;//second

        public String getVoice_name() {
            return voice_name;
        }

        public void setVoice_name(String voice_name) {
            this.voice_name = voice_name;
        }

        public int getVoice_duration() {
            return voice_duration;
        }

        public void setVoice_duration(int voice_duration) {
            this.voice_duration = voice_duration;
        }

        /**
         * Declared apart from the other fields but read and written through its getter and setter
         * like the rest.
         */
        int bid_status;

        public int getOrder_id() {
            return order_id;
        }

        public void setOrder_id(int order_id) {
            this.order_id = order_id;
        }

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

        public int getCargo_type() {
            return cargo_type;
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

        public String getOrder_time() {
            return order_time;
        }

        public void setOrder_time(String order_time) {
            this.order_time = order_time;
        }

        public int getMibi_count() {
            return mibi_count;
        }

        public void setMibi_count(int mibi_count) {
            this.mibi_count = mibi_count;
        }

        public int getOrder_status() {
            return order_status;
        }

        public void setOrder_status(int order_status) {
            this.order_status = order_status;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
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

        public int getPraise_count() {
            return praise_count;
        }

        public void setPraise_count(int praise_count) {
            this.praise_count = praise_count;
        }

        public long getPhone() {
            return phone;
        }

        public void setPhone(long phone) {
            this.phone = phone;
        }

        public double getOrg_lon() {
            return org_lon;
        }

        public void setOrg_lon(double org_lon) {
            this.org_lon = org_lon;
        }

        public double getOrg_lat() {
            return org_lat;
        }

        public void setOrg_lat(double org_lat) {
            this.org_lat = org_lat;
        }

        public String getOrg_address() {
            return org_address;
        }

        public void setOrg_address(String org_address) {
            this.org_address = org_address;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public int getBid_status() {
            return bid_status;
        }

        public void setBid_status(int bid_status) {
            this.bid_status = bid_status;
        }

        public String getPoi_district() {
            return poi_district;
        }

        public void setPoi_district(String poi_district) {
            this.poi_district = poi_district;
        }

        /**
         * Kept as text even though the sample value looks numeric, so it is passed on without
         * parsing.
         */
        String poi_district;
    }
    public static class BidCargoesData extends ResponseBase{
        /**
         * The count is taken as the server reports it; nothing here recomputes it from items.
         */
        int count;
        /**
         * Typed as a concrete ArrayList; setItems replaces the whole list rather than adding to
         * it.
         */
        ArrayList<BidCargo> items;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public ArrayList<BidCargo> getItems() {
            return items;
        }

        public void setItems(ArrayList<BidCargo> items) {
            this.items = items;
        }
    }
    public BidCargoes(int lastOrderId) {
        super("/order/cargoorders/subscribe2", null, BidCargoesData.class);
        // The map holds strings, so the id is converted: lastOrderId 1787 becomes the entry
        // before_order_id -> "1787". The sample request uses 0.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("before_order_id", Integer.toString(lastOrderId));
        // Passed through setParams because the base constructor was given null for params.
        this.setParams(params);
    }

}
