package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.List;

/**
 * Recent exchanges of one shop item.
 */
public class ShopRecent extends HttpRequestBase {
    public ShopRecent(int goodsId) {
        // The goods id fills the %d in the path, and there is no request body.
        super("/shop/%d/recent", null, ShopRecentData.class);
        setTargetId(goodsId);
    }

    /**
     * Lines about recent exchanges of the goods.
     */
    public static class ShopRecentData extends ResponseBase {
        List<String> items;

        public List<String> getItems() {
            return items;
        }

        public void setItems(List<String> items) {
            this.items = items;
        }
    }
}
