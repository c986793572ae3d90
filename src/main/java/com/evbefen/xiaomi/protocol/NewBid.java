/*
 * Fetches the new bids on one truck order. The constructor pairs a path template holding a %d slot
 * with the order id stored as the target, passes no params, and names BidInfo as the reply type.
 * BidInfo is a plain holder of bid, bidder and order fields, each with a getter and setter.
 * NewCargoBid.CargoBidInfo is its cargo-order counterpart without the bidder type and order
 * fields.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class NewBid extends HttpRequestBase {
   
    public NewBid(int orderId) {
        super("/order/truckorders/%d/newbids", null, BidInfo.class);
        // Writes the inherited targetId field directly, while NewCargoBid sets its target through
        // setTargetId; in both, the params stay null.
        this.targetId = orderId;
    }
    
    /**
     * Fields are package-private, so code in this package can read them without the accessors. A
     * field left unset keeps its Java default: 0, false or null.
     */
    public static class BidInfo extends ResponseBase {
        int bid_id;
        int bid_status;
        int bidder_id;
        int bidder_type;
        String bidder_name;
        String bidder_org;
        /**
         * Held as a long, so the number is purely numeric and cannot keep a leading zero or any
         * separator.
         */
        long bidder_phone;
        String bid_time;
        boolean is_deal;
        boolean is_user_rated;
        boolean is_bidder_rated;
        /**
         * The order the bid is on. The push "tb" carries this body to BidRecordActivity, which
         * reads it as a BidRecords.RecordItem and needs the order's id and time.
         */
        int order_id;
        /**
         * Held as text, like bid_time, so its format is whatever string is stored; nothing here
         * parses it.
         */
        String order_time;
        
        public int getOrder_id() {
            return order_id;
        }
        public void setOrder_id(int order_id) {
            this.order_id = order_id;
        }
        public String getOrder_time() {
            return order_time;
        }
        public void setOrder_time(String order_time) {
            this.order_time = order_time;
        }
        public int getBid_id() {
            return bid_id;
        }
        public void setBid_id(int bid_id) {
            this.bid_id = bid_id;
        }
        public int getBid_status() {
            return bid_status;
        }
        public void setBid_status(int bid_status) {
            this.bid_status = bid_status;
        }
        public int getBidder_id() {
            return bidder_id;
        }
        public void setBidder_id(int bidder_id) {
            this.bidder_id = bidder_id;
        }
        public int getBidder_type() {
            return bidder_type;
        }
        public void setBidder_type(int bidder_type) {
            this.bidder_type = bidder_type;
        }
        public String getBidder_name() {
            return bidder_name;
        }
        public void setBidder_name(String bidder_name) {
            this.bidder_name = bidder_name;
        }
        public String getBidder_org() {
            return bidder_org;
        }
        public void setBidder_org(String bidder_org) {
            this.bidder_org = bidder_org;
        }
        public long getBidder_phone() {
            return bidder_phone;
        }
        public void setBidder_phone(long bidder_phone) {
            this.bidder_phone = bidder_phone;
        }
        public String getBid_time() {
            return bid_time;
        }
        public void setBid_time(String bid_time) {
            this.bid_time = bid_time;
        }
        public boolean isIs_deal() {
            return is_deal;
        }
        public void setIs_deal(boolean is_deal) {
            this.is_deal = is_deal;
        }
        public boolean isIs_user_rated() {
            return is_user_rated;
        }
        public void setIs_user_rated(boolean is_user_rated) {
            this.is_user_rated = is_user_rated;
        }
        public boolean isIs_bidder_rated() {
            return is_bidder_rated;
        }
        public void setIs_bidder_rated(boolean is_bidder_rated) {
            this.is_bidder_rated = is_bidder_rated;
        }
    }
}
