/*
 * Requests one page of the user's coupons from /profile/coupons. The reply, MiTicketInfo, holds
 * total, index and that page's MiTicketInfoItem entries. GetAllMiTicket's reply subclasses
 * MiTicketInfo, so both endpoints yield the same shape and can feed the same code. Each item
 * carries the coupon's fields from the reply plus the local open flag that only the list uses.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.HashMap;
import java.util.List;

/**
 * The user's coupons (蜜券), one page at a time.
 */
public class MiTicketRecords extends HttpRequestBase {
    public MiTicketRecords(int page) {
        // The reply class is MiTicketInfo itself, the type that GetAllMiTicket's AllMiTicketInfo
        // extends.
        super("/profile/coupons", null, MiTicketInfo.class);
        HashMap<String, String> hm = new HashMap<String, String>();
        // The page goes out as a decimal string, so page 2 is sent as "2".
        hm.put("page", Integer.toString(page));
        this.setParams(hm);
    }

    /**
     * One page of coupons; index echoes the page served.
     */
    public static class MiTicketInfo extends ResponseBase {
        int total;
        int index;
        List<MiTicketInfoItem> items;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public List<MiTicketInfoItem> getItems() {
            return items;
        }

        public void setItems(List<MiTicketInfoItem> items) {
            this.items = items;
        }
    }

    /**
     * One coupon.
     */
    public static class MiTicketInfoItem {
        String coupon_code;
        String coupon_type_name;
        int mibi_count;
        /**
         * 0 usable on any order, 1 not on orders for a chosen truck.
         */
        int limit_broadcast;
        /**
         * Kept as the string the reply sends; nothing here parses it or checks it against the
         * current time.
         */
        String end_time;
        /**
         * May hold a literal backslash-n where a line breaks.
         */
        String coupon_rule;
        String coupon_note;
        /**
         * Hex colour, with or without the leading '#'.
         */
        String coupon_color;
        /**
         * 0 unused, 1 in use, 2 used, 3 expired.
         */
        int coupon_status;
        /**
         * Client-side only: whether the list shows the coupon's details.
         */
        boolean open;

        public String getCoupon_code() {
            return coupon_code;
        }

        public void setCoupon_code(String coupon_code) {
            this.coupon_code = coupon_code;
        }

        public String getCoupon_type_name() {
            return coupon_type_name;
        }

        public void setCoupon_type_name(String coupon_type_name) {
            this.coupon_type_name = coupon_type_name;
        }

        public int getMibi_count() {
            return mibi_count;
        }

        public void setMibi_count(int mibi_count) {
            this.mibi_count = mibi_count;
        }

        public int getLimit_broadcast() {
            return limit_broadcast;
        }

        public void setLimit_broadcast(int limit_broadcast) {
            this.limit_broadcast = limit_broadcast;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        /**
         * Returned unchanged, so the literal backslash-n is not turned into a line break here;
         * whoever displays the rule must do that.
         */
        public String getCoupon_rule() {
            return coupon_rule;
        }

        public void setCoupon_rule(String coupon_rule) {
            this.coupon_rule = coupon_rule;
        }

        public String getCoupon_note() {
            return coupon_note;
        }

        public void setCoupon_note(String coupon_note) {
            this.coupon_note = coupon_note;
        }

        /**
         * Returned as stored, so any code that needs the leading '#' must add it when it is
         * absent.
         */
        public String getCoupon_color() {
            return coupon_color;
        }

        public void setCoupon_color(String coupon_color) {
            this.coupon_color = coupon_color;
        }

        /**
         * coupon_status is a plain int; nothing here keeps it within 0 to 3.
         */
        public int getCoupon_status() {
            return coupon_status;
        }

        public void setCoupon_status(int coupon_status) {
            this.coupon_status = coupon_status;
        }

        public boolean isOpen() {
            return open;
        }

        /**
         * Changes only this object, so nothing is sent to the server and the flag resets whenever
         * the list is fetched again.
         */
        public void setOpen(boolean open) {
            this.open = open;
        }
    }
}
