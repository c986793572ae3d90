package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.HashMap;
import java.util.List;

/**
 * Cargo orders the current user has bid on, one page at a time.
 */
public class BidCargoHistory extends HttpRequestBase {
    public BidCargoHistory(int page) {
        // This pages the same way as BidHistory, but over cargo orders. Its items reuse
        // BidCargoes.BidCargo, so a change there changes this reply too.
        super("/order/cargoorders/bids", null, BidCargoHistoryData.class);
        HashMap<String, String> hm = new HashMap<String, String>();
        // No user id is sent, because the list always belongs to the current user.
        hm.put("page", Integer.toString(page));
        this.setParams(hm);
    }

    /**
     * One page of cargo orders; index echoes the page served, total counts all of them.
     */
    public static class BidCargoHistoryData extends ResponseBase {
        int total;
        int index;
        List<BidCargoes.BidCargo> items;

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

        public List<BidCargoes.BidCargo> getItems() {
            return items;
        }

        public void setItems(List<BidCargoes.BidCargo> items) {
            this.items = items;
        }
    }
}
