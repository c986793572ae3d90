/*
 * Builds the request that lists the bids on one truck order, and defines the shapes its reply is
 * read into. The constructor passes the base request a path template, no parameters and RecordData
 * as the response class, then stores the order id as the target id. RecordData carries a count and
 * a list of RecordItem entries. Each RecordItem holds one bid's bidder details, last known
 * position, price and state as plain fields, each with a getter and setter.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.List;

public class BidRecords extends HttpRequestBase {

    /**
     * The id is not formatted into the path here; it is written straight to the inherited targetId
     * field, and the path keeps its %d placeholder.
     */
    public BidRecords(int id) {
        super("/order/truckorders/%d/bids", null, BidRecords.RecordData.class);
        targetId = id;
    }

    /**
     * count and items are separate fields, so nothing here keeps count equal to items.size(), and
     * items stays null until it is set.
     */
    public static class RecordData extends  ResponseBase{
        int count;
        List<RecordItem> items;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<RecordItem> getItems() {
            return items;
        }

        public void setItems(List<RecordItem> items) {
            this.items = items;
        }

    }

    /**
     * Field names keep their snake case and each accessor name follows its field, so renaming a
     * field also renames its getter and setter; the boolean is_deal, for example, is read through
     * isIs_deal.
     */
    public static class RecordItem extends  ResponseBase {
        /**
         * Times and addresses such as order_time, bid_time and poi_last_time are plain strings;
         * nothing here parses or checks their format.
         */
        String order_time;
        int bid_id;
        int bidder_id;
        int rating;
        int praise_count;
        int bidder_type;
        int bid_status;
        String bidder_name;
        String bidder_org;
        String truck_type;
        String truck_length;
        String poi_last_address;
        String poi_last_time;
        /**
         * The last reported position is two doubles that default to 0.0 when never set, so a zero
         * pair cannot be told apart from an unset one.
         */
        double poi_lon;
        double poi_lat;
        String icons;
        String bid_time;
        String tag;
        int order_id;
        boolean is_deal;
        String bidder_pic;
        /**
         * The quoted price is a float while the distance and coordinates are doubles, so moving
         * values between them can lose precision.
         */
        float quote_price;
        double from_distance;

        public String getBidder_pic() {
            return bidder_pic;
        }

        public void setBidder_pic(String bidder_pic) {
            this.bidder_pic = bidder_pic;
        }

        public float getQuote_price() {
            return quote_price;
        }

        public void setQuote_price(float quote_price) {
            this.quote_price = quote_price;
        }

        public double getFrom_distance() {
            return from_distance;
        }

        public void setFrom_distance(double from_distance) {
            this.from_distance = from_distance;
        }

        public String getOrder_time() {
            return order_time;
        }

        public void setOrder_time(String order_time) {
            this.order_time = order_time;
        }

        public int getOrder_id() {
            return order_id;
        }

        public void setOrder_id(int order_id) {
            this.order_id = order_id;
        }

        /**
         * Phone numbers are held as a long, so leading zeros and non-digit characters cannot be
         * kept; this field belongs to the same item even though it sits between accessors.
         */
        long bidder_phone;

        public long getBidder_phone() {
            return bidder_phone;
        }

        public void setBidder_phone(long bidder_phone) {
            this.bidder_phone = bidder_phone;
        }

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

        public int getRating() {
            return rating;
        }

        public void setRating(int rating) {
            this.rating = rating;
        }

        public int getPraise_count() {
            return praise_count;
        }

        public void setPraise_count(int praise_count) {
            this.praise_count = praise_count;
        }

        public int getBidder_type() {
            return bidder_type;
        }

        public void setBidder_type(int bidder_type) {
            this.bidder_type = bidder_type;
        }

        public int getBid_status() {
            return bid_status;
        }

        public void setBid_status(int bid_status) {
            this.bid_status = bid_status;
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

        public String getPoi_last_address() {
            return poi_last_address;
        }

        public void setPoi_last_address(String poi_last_address) {
            this.poi_last_address = poi_last_address;
        }

        public String getPoi_last_time() {
            return poi_last_time;
        }

        public void setPoi_last_time(String poi_last_time) {
            this.poi_last_time = poi_last_time;
        }

        public String getIcons() {
            return icons;
        }

        public void setIcons(String icons) {
            this.icons = icons;
        }

        public String getBid_time() {
            return bid_time;
        }

        public void setBid_time(String bid_time) {
            this.bid_time = bid_time;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public double getPoi_lon() {
            return poi_lon;
        }

        public void setPoi_lon(double poi_lon) {
            this.poi_lon = poi_lon;
        }

        public double getPoi_lat() {
            return poi_lat;
        }

        public void setPoi_lat(double poi_lat) {
            this.poi_lat = poi_lat;
        }

        public boolean isIs_deal() {
            return is_deal;
        }

        public void setIs_deal(boolean is_deal) {
            this.is_deal = is_deal;
        }
    }
}
