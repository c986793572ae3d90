/*
 * Builds the request that accepts a bid, in one of two forms. The first sends a DealParam object
 * to a fixed path. The second sends a bid id and a time string to a path that has a %d slot. Both
 * constructors pass everything to HttpRequestBase through its constructor and setters. Nothing is
 * sent here; the caller still has to hand the object to whatever runs these requests.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class AcceptBid extends HttpRequestBase {
    /*
接受议价
/order/bids/deal/v2

Request
{
    "bid_id": 2000000,
    "order_time": "2014-09-07 13:14:57",
    "from_name": "望京SOHO",
    "to_name": "蓟门桥",
    "from_lon": 116.1,
     "from_lat": 39.0,
    "to_lon": 114.1,
     "to_lat": 31.2

}

Response
{
}
     */
    public static class DealParam{
        //{"from_name":"望京SOHO","to_name":"蓟门桥","from_lon":116.1,"from_lat":39.0,"to_lon":114.1,"to_lat":31.2}
        int bid_id;
        /**
         * Kept as text and never parsed, so whatever format the caller supplies is passed on
         * unchanged.
         */
        String order_time;
        String from_name;
        String to_name;
        /**
         * Coordinates are plain doubles that default to 0.0, so an unset point reads as longitude
         * 0, latitude 0 rather than as missing.
         */
        double from_lon;
        double from_lat;
        double to_lon;
        double to_lat;

        public int getBid_id() {
            return bid_id;
        }

        public void setBid_id(int bid_id) {
            this.bid_id = bid_id;
        }

        public String getOrder_time() {
            return order_time;
        }

        public void setOrder_time(String order_time) {
            this.order_time = order_time;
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
    }
    public AcceptBid(DealParam param){
        // The reply type is the bare ResponseBase, matching the empty object documented as the
        // response.
        super("/order/bids/deal/v2", null, HttpRequestBase.ResponseBase.class);
        setRequestType(1);
        setParams(param);
    }
    public AcceptBid(int bid_id,String time) {
        // Unlike the DealParam form, this form passes no response class.
        super("/order/bids/%d/deal", null, null);
        setTargetId(bid_id);
        // The time is wrapped in double quotes so the body is a JSON string literal: passing abc
        // yields "abc", quotes included.
        setParams("\""+time+"\"");
        setRequestType(1);
    }
}
