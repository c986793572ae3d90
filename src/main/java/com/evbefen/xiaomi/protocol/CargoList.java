package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.HashMap;
import java.util.List;

/**
 * The current shipper's cargo orders, one page at a time.
 */
public class CargoList extends HttpRequestBase {
    /**
     * status 0 lists all of the shipper's cargo orders, 1 the dealt ones, 2 the undealt ones.
     */
    public CargoList(int page, int status) {
        super("/order/cargoorders", null, CargoListData.class);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("page", Integer.toString(page));
        // Both values go out as strings. For example, page 2 of the dealt orders is CargoList(2,
        // 1).
        hm.put("status", Integer.toString(status));
        this.setParams(hm);
    }

    /**
     * One page of the shipper's cargo orders.
     */
    public static class CargoListData extends ResponseBase {
        /**
         * This has the same total, index and items paging shape as the other list replies.
         */
        int total;
        int index;
        List<CargoInfo> items;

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

        public List<CargoInfo> getItems() {
            return items;
        }

        public void setItems(List<CargoInfo> items) {
            this.items = items;
        }
    }

    /**
     * A cargo order as its owner sees it: the BidCargo fields plus the bid count and the
     * bidder who won it (bidder_id 0 while there is none).
     */
    public static class CargoInfo extends BidCargoes.BidCargo {
        int bidder_id;
        String bidder_name;
        String bidder_org;
        int bids_count;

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

        public String getBidder_org() {
            return bidder_org;
        }

        public void setBidder_org(String bidder_org) {
            this.bidder_org = bidder_org;
        }

        public int getBids_count() {
            return bids_count;
        }

        public void setBids_count(int bids_count) {
            this.bids_count = bids_count;
        }
    }
}
