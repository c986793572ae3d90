package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.HashMap;
import java.util.List;

/**
 * Truck orders the current user has bid on, one page at a time.
 */
public class BidHistory extends HttpRequestBase {
    public BidHistory(int page) {
        // This mirrors BidCargoHistory for truck orders. Its items are BidOrders.BidOrder, the
        // same record as the subscribe list.
        super("/order/truckorders/bids", null, BidHistoryData.class);
        HashMap<String, String> hm = new HashMap<String, String>();
        // Only the page goes out, and the user is not named in the request.
        hm.put("page", Integer.toString(page));
        this.setParams(hm);
    }

    /**
     * One page of orders; index echoes the page served, total counts all of them.
     */
    public static class BidHistoryData extends ResponseBase {
        int total;
        int index;
        List<BidOrders.BidOrder> items;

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

        public List<BidOrders.BidOrder> getItems() {
            return items;
        }

        public void setItems(List<BidOrders.BidOrder> items) {
            this.items = items;
        }
    }
}
