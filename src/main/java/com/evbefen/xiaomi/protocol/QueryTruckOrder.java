/*
 * Looks up truck orders between two city numbers, passing them as a String map of from_no and
 * to_no and expecting BidOrders.BidOrdersData.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.HashMap;

public class QueryTruckOrder extends HttpRequestBase {
    
    public QueryTruckOrder(int before_order_id, int from_no, int to_no) {
        super("/order/truckorders/bycity", null, BidOrders.BidOrdersData.class);
        // Each int becomes its decimal string, so a from_no of 110 is stored as "110".
        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put("to_no", Integer.toString(to_no));
        hash.put("from_no", Integer.toString(from_no));
        
        hash.put("before_order_id", Integer.toString(before_order_id));
        setParams(hash);
    }
    
    /**
     * Leaves the before_order_id key out of the map entirely rather than putting "0".
     */
    public QueryTruckOrder(int from_no, int to_no) {
        super("/order/truckorders/bycity", null, BidOrders.BidOrdersData.class);
        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put("to_no", Integer.toString(to_no));
        hash.put("from_no", Integer.toString(from_no));
        setParams(hash);
    }
}
