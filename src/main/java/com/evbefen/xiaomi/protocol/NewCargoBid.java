/*
 * Fetches the new bids on one cargo order, the same way NewBid does for truck orders. The cargo id
 * becomes the target for the path's %d slot, no params are passed, and CargoBidInfo is named as
 * the reply type.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class NewCargoBid extends HttpRequestBase {
   
    public NewCargoBid(int cargoId) {
        super("/order/cargoorders/%d/newbids", null, CargoBidInfo.class);
        // Sets the target through setTargetId, where NewBid assigns targetId itself.
        setTargetId(cargoId);
    }
    
    /**
     * Carries the same bid and bidder fields as NewBid.BidInfo except bidder_type, order_id and
     * order_time, so a cargo bid holds no order id or order time.
     */
    public static class CargoBidInfo extends ResponseBase {
        int bid_id;
        int bid_status;
        int bidder_id;
        String bidder_name;
        /**
         * A long, as in BidInfo, so only digits are kept. The accessors below use the same
         * snake_case names as the fields.
         */
        long bidder_phone;
        String bidder_org;
        String bid_time;
        /**
         * The boolean getters add an is prefix to a field name that already starts with is, giving
         * isIs_deal, isIs_user_rated and isIs_bidder_rated.
         */
        boolean is_deal;
        boolean is_user_rated;
        boolean is_bidder_rated;
        
        public int getBid_id() {
            return bid_id;
        }
        public void setBid_id(int bid_id) {
            this.bid_id = bid_id;
        }
        public int getBidder_id() {
            return bidder_id;
        }
        public void setBidder_id(int bidder_id) {
            this.bidder_id = bidder_id;
        }
        public String getBidder_name() {
            return bidder_name;
        }
        public void setBidder_name(String bidder_name) {
            this.bidder_name = bidder_name;
        }
        public long getBidder_phone() {
            return bidder_phone;
        }
        public void setBidder_phone(long bidder_phone) {
            this.bidder_phone = bidder_phone;
        }
        public String getBidder_org() {
            return bidder_org;
        }
        public void setBidder_org(String bidder_org) {
            this.bidder_org = bidder_org;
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
        public int getBid_status() {
            return bid_status;
        }
        public void setBid_status(int bid_status) {
            this.bid_status = bid_status;
        }
    }
}
