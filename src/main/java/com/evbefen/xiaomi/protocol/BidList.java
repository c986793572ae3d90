package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.ArrayList;

/**
 * Fetches the bids for an order, reusing NewBid.BidInfo for each entry.
 */
public class BidList extends HttpRequestBase {
    /*
    获取报价列表
    /order/truckorders/{order_id}/bids

    Response
    {
       "count": 2,
       "items": [
          {
             "user_id": 0,
             "price": 290,
             "price_type": 0,
             "bid_status": 1,
             "cargo_amount": "12.6",
             "truck_no": null,
             "truck_type": "9米6/9米8",
             "biz_orders": 3,
             "biz_rating": 5,
             "bid_id": 1,
             "bid_time": "2014-09-06 12:21:35",
             "voice_name": "1409850348_2564x1216_63f92c06ed9196dab983fd80531d7f1c.m4a",
             "voice_duration": 2000,
             "is_praise": true,
             "praise_count": 20,
             "mibi_count": 2,
             "msg": "老乡有事么？",
             "tag": "轻拿轻放,价格便宜,准时"
          },
          {
             "user_id": 0,
             "price": 290,
             "price_type": 0,
             "bid_status": 1,
             "cargo_amount": "12.6",
             "truck_no": null,
             "truck_type": "9米6/9米8",
             "biz_orders": 3,
             "biz_rating": 5,
             "bid_id": 2,
             "bid_time": "2014-09-06 12:21:35",
             "voice_name": "1409850348_2564x1216_63f92c06ed9196dab983fd80531d7f1c.m4a",
             "voice_duration": 2000,
             "is_praise": false,
             "praise_count": 20,
             "mibi_count": 2,
             "msg": "老乡有事么？",
             "tag": "轻拿轻放,价格便宜,准时"
          }
       ]
    }


    * */

    public static class BidListData extends ResponseBase{
        /**
         * The count is taken from the server as given; it is not checked against the size of
         * items.
         */
        int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public ArrayList<NewBid.BidInfo> getItems() {
            return items;
        }

        public void setItems(ArrayList<NewBid.BidInfo> items) {
            this.items = items;
        }

        /**
         * Null when the response has no items key, so callers should check before iterating.
         */
        ArrayList<NewBid.BidInfo> items;
    }
    /**
     * Assigns targetId directly instead of calling setTargetId, and sets no request type, unlike
     * Bid, which posts to the same path.
     */
    public BidList(int order_id) {
        super("/order/truckorders/%d/bids", null, BidListData.class);
        this.targetId = order_id;
    }
}
