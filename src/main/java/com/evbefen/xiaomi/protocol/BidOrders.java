/*
 * Builds the request for subscribed truck orders and defines the reply types. The only parameter
 * is the cursor before_order_id. The reply, BidOrdersData, holds a count and one page of BidOrder
 * records. To page on, a caller takes an order_id from the page it already has and builds a new
 * BidOrders with it. BidOrder is a plain holder filled from the reply keys. The same record also
 * makes up the items of BidHistoryData, so changes to its fields reach that list too.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages through subscribed truck orders, like BidCargoes does for cargo orders.
 */
public class BidOrders extends HttpRequestBase {
    /*
    订阅车源订单
    /order/truckorders/subscribe2

    Request:
    {
       "before_order_id": 0
    }

    Response:
    {
        "count": 1,
        "items": [ BidOrder ... ]
    }
    */
    public BidOrders(int lastOrderId) {
        // No request object is passed; the cursor travels in the params set below, and the reply
        // is parsed into BidOrdersData.
        super("/order/truckorders/subscribe2", null, BidOrdersData.class);
        HashMap<String, String> params = new HashMap<String, String>();
        // 0 asks for the newest page; later pages pass the last order id already shown.
        params.put("before_order_id", Integer.toString(lastOrderId));
        // The map built here holds only before_order_id, so that is the only parameter this
        // request adds.
        this.setParams(params);
    }

    /**
     * Cursor page: a count above 0 means more orders follow; items holds this page.
     */
    public static class BidOrdersData extends ResponseBase {
        int count;
        /**
         * Declared as ArrayList, so callers get a concrete list type rather than the List
         * interface the history pages use.
         */
        ArrayList<BidOrder> items;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public ArrayList<BidOrder> getItems() {
            return items;
        }

        public void setItems(ArrayList<BidOrder> items) {
            this.items = items;
        }
    }

    /**
     * One truck order as a bidder sees it; also the reply of TruckOrderInfo and the body of
     * "to" push messages. Field names are the JSON keys.
     */
    public static class BidOrder extends ResponseBase {
        /**
         * An int, like the lastOrderId the constructor takes, so an order's id can be handed back
         * as the next cursor without conversion.
         */
        int order_id;
        int user_id;
        String user_name;
        String org_name;
        String org_address;
        /**
         * A long, since a phone number does not fit in an int.
         */
        long phone;
        int order_type;
        int broadcast_type;
        /**
         * 1 open, 2 taken, 3 dealt, 4 closed; the list sets -1 locally after its own bid.
         */
        int order_status;
        int bid_status;
        /**
         * Kept as the string the reply sends; nothing in this class parses it into a date.
         */
        String order_time;
        /**
         * from_no and to_no are ints sent alongside the text names from_name and to_name;
         * NewCargoParam uses the same four keys.
         */
        int from_no;
        int to_no;
        String from_name;
        String to_name;
        /**
         * Only the start point carries coordinates, held as double latitude and longitude.
         */
        double from_lat;
        double from_lon;
        float km;
        int cargo_type;
        /**
         * A float, like NewCargoParam.cargo_amount, so an amount such as 2.5 keeps its decimals.
         */
        float cargo_amount;
        /**
         * truck_length and truck_type are strings, not numbers, and are kept exactly as the reply
         * gives them.
         */
        String truck_length;
        String truck_type;
        String msg;
        /**
         * voice_name and voice_duration mirror the same keys of NewCargoParam, where they are only
         * set when a note was recorded.
         */
        String voice_name;
        int voice_duration;
        int mibi_count;
        int praise_count;
        /**
         * "熟" marks a familiar shipper.
         */
        String tag;

        public int getOrder_id() {
            return order_id;
        }

        public void setOrder_id(int order_id) {
            this.order_id = order_id;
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

        public String getOrg_address() {
            return org_address;
        }

        public void setOrg_address(String org_address) {
            this.org_address = org_address;
        }

        /**
         * Returns the raw long; any formatting for display or dialling is left to the caller.
         */
        public long getPhone() {
            return phone;
        }

        public void setPhone(long phone) {
            this.phone = phone;
        }

        public int getOrder_type() {
            return order_type;
        }

        public void setOrder_type(int order_type) {
            this.order_type = order_type;
        }

        public int getBroadcast_type() {
            return broadcast_type;
        }

        public void setBroadcast_type(int broadcast_type) {
            this.broadcast_type = broadcast_type;
        }

        public int getOrder_status() {
            return order_status;
        }

        /**
         * No range check is made: any int, including the local -1, is stored as it is.
         */
        public void setOrder_status(int order_status) {
            this.order_status = order_status;
        }

        public int getBid_status() {
            return bid_status;
        }

        public void setBid_status(int bid_status) {
            this.bid_status = bid_status;
        }

        public String getOrder_time() {
            return order_time;
        }

        public void setOrder_time(String order_time) {
            this.order_time = order_time;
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

        public double getFrom_lat() {
            return from_lat;
        }

        public void setFrom_lat(double from_lat) {
            this.from_lat = from_lat;
        }

        public double getFrom_lon() {
            return from_lon;
        }

        public void setFrom_lon(double from_lon) {
            this.from_lon = from_lon;
        }

        public float getKm() {
            return km;
        }

        public void setKm(float km) {
            this.km = km;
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

        public String getTruck_length() {
            return truck_length;
        }

        public void setTruck_length(String truck_length) {
            this.truck_length = truck_length;
        }

        public String getTruck_type() {
            return truck_type;
        }

        public void setTruck_type(String truck_type) {
            this.truck_type = truck_type;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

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

        public int getMibi_count() {
            return mibi_count;
        }

        public void setMibi_count(int mibi_count) {
            this.mibi_count = mibi_count;
        }

        public int getPraise_count() {
            return praise_count;
        }

        public void setPraise_count(int praise_count) {
            this.praise_count = praise_count;
        }

        /**
         * A String, so it must be compared by content with equals against the familiar-shipper
         * mark, not with ==.
         */
        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
