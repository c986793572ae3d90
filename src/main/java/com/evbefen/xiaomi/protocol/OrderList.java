package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.HashMap;
import java.util.List;

/**
 * The current user's truck orders, one page at a time.
 */
public class OrderList extends HttpRequestBase {
    /**
     * isDeal picks the dealt orders (status 1) or the undealt ones (status 2).
     */
    public OrderList(boolean isDeal, int page) {
        super("/order/truckorders", null, OrderListData.class);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("page", Integer.toString(page));
        // Only 1 or 2 can be sent. Unlike CargoList, there is no status 0 that lists every order.
        hm.put("status", isDeal ? "1" : "2");
        this.setParams(hm);
    }

    /**
     * One page of the user's truck orders.
     */
    public static class OrderListData extends ResponseBase {
        int total;
        int index;
        List<OrderInfo> items;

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

        public List<OrderInfo> getItems() {
            return items;
        }

        public void setItems(List<OrderInfo> items) {
            this.items = items;
        }
    }

    /**
     * A truck order as its owner sees it, the same record the today list carries.
     */
    public static class OrderInfo extends TodayOrders.TodayOrder {
    }
}
