/*
 * Backend replacement (see Backend): the endpoints of a shipper takes a bid: bid records, the deal, tasks on the way, tracking, rating.
 */
package com.evbefen.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Handles the shipper's side of taking a bid, reading and changing the Backend's shared maps of
 * bids, truck and cargo orders, tasks, friends and users in place. Routes first resolve the caller
 * with c.user(); ownership of an order is checked through ownOrder or ownOrderOf, and any failure
 * is thrown as a Backend.Reply carrying a status and message. deal() marks the bid and its order
 * dealt (order status 3). For a non-cargo bid it also creates a task that copies the order's route
 * and coupon fields, tags the bidder as familiar, and refreshes the shipper's task_count. Rating a
 * task closes it at status 5 and awards RATE_MIBI.
 */
class DealRoutes {
    /** Mibi that a deal's red envelope holds, and the reward for rating a task. */
    static final int DEAL_REDBAG_MIBI = 10;
    static final int RATE_MIBI = 5;

    static void install(Backend b) {
        // The bids of one truck order, as its owner sees them: BidRecords reads RecordItems,
        // BidList reads BidInfos from the same path, so each row carries both.
        b.route("GET", "/order/truckorders/(\\d+)/bids", c -> {
            JSONObject me = c.user();
            JSONObject order = ownOrder(b, me, (int) c.id(1));
            JSONArray items = new JSONArray();
            for (JSONObject bid : b.bids.values()) {
                if (isTruckBid(bid) && bid.getIntValue("order_id") == order.getIntValue("order_id")) {
                    if (bid.getIntValue("bid_status") == 0) {
                        bid.put("bid_status", 1); // the shipper has now seen it
                    }
                    items.add(recordItem(b, me, bid, order));
                }
            }
            JSONObject o = new JSONObject();
            o.put("count", items.size());
            o.put("items", items);
            return o;
        });

        b.route("POST", "/order/bids/(\\d+)/deal", c -> {
            String t = c.text();
            String time = t.startsWith("\"") ? JSON.parseObject(t, String.class) : t;
            deal(b, c.user(), (int) c.id(1), time, null);
            return new JSONObject();
        });
        b.route("POST", "/order/bids/deal/v2", c -> {
            JSONObject p = c.json();
            deal(b, c.user(), p.getIntValue("bid_id"), p.getString("order_time"), p);
            return new JSONObject();
        });

        b.route("GET", "/order/bids/(\\d+)/iscall", c -> {
            c.user();
            JSONObject bid = bid(b, (int) c.id(1));
            JSONObject o = new JSONObject();
            o.put("iscall", bid.getBooleanValue("called") || bid.getIntValue("bid_status") == 2);
            return o;
        });

        b.route("POST", "/order/bids/(\\d+)/praise", c -> {
            JSONObject me = c.user();
            JSONObject bid = bid(b, (int) c.id(1));
            ownOrderOf(b, me, bid);
            if (!bid.getBooleanValue("praised")) {
                bid.put("praised", true);
                JSONObject bidder = b.userById(bid.getIntValue("bidder_id"));
                if (bidder != null) {
                    bidder.put("praise_count", bidder.getIntValue("praise_count") + 1);
                }
            }
            return null;
        });

        // The red envelope of a deal: one for each dealt bid, and one deal envelope a day.
        b.route("GET", "/act/redbag", c -> {
            JSONObject me = c.user();
            if (!"DealEarn".equals(c.query.get("type"))) {
                return null;
            }
            JSONObject bid = bid(b, Integer.parseInt(c.query.get("related_id")));
            ownOrderOf(b, me, bid);
            String today = Backend.now().substring(0, 10);
            if (!bid.getBooleanValue("is_deal") || bid.containsKey("redbag_log_id")
                    || today.equals(me.getString("deal_redbag_day"))) {
                return null;
            }
            int logId = b.nextId("redbag");
            bid.put("redbag_log_id", logId);
            bid.put("redbag_mibi", DEAL_REDBAG_MIBI);
            me.put("deal_redbag_day", today);
            b.mibi(me, DEAL_REDBAG_MIBI, "成交红包");
            JSONObject o = new JSONObject(true);
            o.put("mibi_count", DEAL_REDBAG_MIBI);
            o.put("level", 4);
            o.put("log_id", logId);
            o.put("name", "成交红包");
            o.put("pic", "");
            o.put("url", b.origin() + "/actweb/redbag/" + logId);
            o.put("redbag_url", "");
            o.put("share_title", "成交得红包");
            o.put("share_desc", "成交一单得" + DEAL_REDBAG_MIBI + "蜜币");
            return o;
        });

        b.route("GET", "/act/sharemeta", c -> {
            c.user();
            String type = c.query.get("type");
            String id = c.query.get("related_id");
            String title;
            if ("DealEarn".equals(type)) {
                title = "我在小秘上成交了一单";
            } else if ("ShopEarn".equals(type)) {
                title = "我在小秘上用蜜币换了好礼";
            } else if ("BidCall".equals(type)) {
                title = "我在小秘上找到了专线";
            } else {
                throw new Backend.Reply(400, "未知的分享类型");
            }
            JSONObject o = new JSONObject(true);
            o.put("url", b.origin() + "/actweb/share/" + type + "/" + id);
            o.put("title", title);
            o.put("description", "分享给朋友，一起赚蜜币");
            o.put("pic", "");
            return o;
        });

        // The shipper's truck orders: status 1 = dealt, 2 = not dealt (open, taken or closed).
        b.route("GET", "/order/truckorders", c -> {
            JSONObject me = c.user();
            boolean dealt = "1".equals(c.query.get("status"));
            List<JSONObject> all = new ArrayList<JSONObject>();
            for (JSONObject o : b.truckOrders.values()) {
                if (o.getIntValue("user_id") == me.getIntValue("user_id")
                        && (o.getIntValue("order_status") == 3) == dealt) {
                    all.add(orderInfo(b, o));
                }
            }
            Collections.reverse(all);
            return Backend.page(all, c.page(), 10);
        });

        b.route("POST", "/social/tasks/rating", c -> {
            JSONObject me = c.user();
            JSONObject t = b.tasks.get(Integer.parseInt(c.query.get("task_id")));
            if (t == null) {
                throw new Backend.Reply(404, "订单不存在");
            }
            if (t.getIntValue("user_id") != me.getIntValue("user_id")) {
                throw new Backend.Reply(400, "无权评价该订单");
            }
            if (t.getIntValue("task_status") == 6) {
                throw new Backend.Reply(400, "订单已取消");
            }
            if (t.getBooleanValue("is_user_rated")) {
                throw new Backend.Reply(400, "您已评价过了");
            }
            JSONObject p = c.json();
            float rating = p.getFloatValue("rating");
            t.put("rating", rating);
            t.put("rating_msg", p.getString("rating_msg"));
            t.put("is_user_rated", true);
            t.put("task_status", 5);
            t.put("end_time", Backend.now()); // the bidder's rating and records are read off his rated tasks
            b.mibi(me, RATE_MIBI, "评价奖励");
            countTasks(b, me);
            JSONObject o = new JSONObject(true);
            o.put("coupon_note", "评价奖励" + RATE_MIBI + "蜜币已存入您的账户");
            o.put("mibi", RATE_MIBI);
            o.put("title", "评价有奖");
            o.put("desc", "评价司机服务，赚取蜜币");
            o.put("url", b.origin() + "/actweb/share/RateTask/" + t.getIntValue("task_id"));
            o.put("pic", "");
            return o;
        });
    }

    /** Takes a bid: the order is dealt, the bidder becomes a familiar truck and a task starts. */
    static void deal(Backend b, JSONObject me, int bidId, String time, JSONObject place) {
        JSONObject bid = bid(b, bidId);
        JSONObject order = ownOrderOf(b, me, bid);
        if (order.getIntValue("order_status") == 3 || bid.getBooleanValue("is_deal")) {
            throw new Backend.Reply(400, "订单已成交");
        }
        if (order.getIntValue("order_status") == 4) {
            throw new Backend.Reply(400, "订单已关闭");
        }
        if (bid.getIntValue("bid_status") == 3) {
            throw new Backend.Reply(400, "对方已放弃该订单");
        }
        JSONObject bidder = b.userById(bid.getIntValue("bidder_id"));
        int bidderType = bidder == null ? bid.getIntValue("bidder_type") : bidder.getIntValue("user_type");
        if (place != null) {
            for (String side : new String[] { "from", "to" }) {
                if (place.getString(side + "_name") != null && place.getString(side + "_name").length() > 0) {
                    order.put(side + "_name", place.getString(side + "_name"));
                    order.put(side + "_lon", place.getDoubleValue(side + "_lon"));
                    order.put(side + "_lat", place.getDoubleValue(side + "_lat"));
                }
            }
        }
        if (time != null && time.length() > 0) {
            order.put("order_time", time);
        }
        bid.put("is_deal", true);
        order.put("order_status", 3);
        order.put("deal_bid_id", bidId);
        order.put("bidder_id", bid.getIntValue("bidder_id"));
        order.put("bidder_type", bidderType);
        order.put("bidder_name", bidder == null ? bid.getString("bidder_name") : bidder.getString("user_name"));
        order.put("bidder_org", bidder == null ? bid.getString("bidder_org") : bidder.getString("org_name"));
        if (!"cargo".equals(bid.getString("order_kind"))) {
            JSONObject t = new JSONObject(true);
            int taskId = b.nextId("task");
            t.put("task_id", taskId);
            // A deal with a merchant or a fleet cannot be tracked: it goes straight to history.
            t.put("task_status", bidderType == 1 || bidderType == 5 ? 6 : 1);
            t.put("canceled", false);
            t.put("warning_flag", 0);
            t.put("order_id", order.getIntValue("order_id"));
            t.put("bid_id", bidId);
            t.put("user_id", me.getIntValue("user_id"));
            t.put("user_name", me.getString("user_name"));
            t.put("org_name", me.getString("org_name"));
            t.put("phone", me.getLongValue("phone"));
            t.put("bidder_id", bid.getIntValue("bidder_id"));
            t.put("bidder_type", bidderType);
            t.put("bidder_name", order.getString("bidder_name"));
            t.put("bidder_org_name", order.getString("bidder_org"));
            t.put("bidder_phone", bidder == null ? bid.getLongValue("bidder_phone") : bidder.getLongValue("phone"));
            for (String k : new String[] { "from_no", "to_no", "from_name", "to_name", "from_lon", "from_lat", "to_lon",
                    "to_lat", "km", "order_time", "coupon_type_name", "coupon_remark", "coupon_code", "coupon_credit",
                    "coupon_color" }) {
                if (order.containsKey(k)) {
                    t.put(k, order.get(k));
                }
            }
            t.put("date_time", Backend.now());
            t.put("bidder_address", "");
            t.put("bidder_cell_state", bidder == null ? 0 : bidder.getIntValue("cell_state"));
            b.tasks.put(taskId, t);
            // The bidder becomes one of the shipper's familiar trucks (or firms).
            if (bidder != null) {
                SocialRoutes.relate(b, me.getLongValue("user_id"), bidder.getLongValue("user_id"), bidderType)
                        .put("tag", "熟");
            }
            countTasks(b, me);
        } else {
            order.put("bid_id", bidId);
        }
        CallTruckRoutes.recount(b, me);
    }

    static boolean isTruckBid(JSONObject bid) {
        return !"cargo".equals(bid.getString("order_kind"));
    }

    static JSONObject bid(Backend b, int id) {
        JSONObject bid = b.bids.get(id);
        if (bid == null) {
            throw new Backend.Reply(404, "抢单记录不存在");
        }
        return bid;
    }

    static JSONObject ownOrder(Backend b, JSONObject me, int orderId) {
        JSONObject o = b.truckOrders.get(orderId);
        if (o == null) {
            throw new Backend.Reply(404, "订单不存在");
        }
        if (o.getIntValue("user_id") != me.getIntValue("user_id")) {
            throw new Backend.Reply(400, "这不是您的订单");
        }
        return o;
    }

    /** The order that a bid (on a truck or a cargo order) was made on, which must be the caller's. */
    static JSONObject ownOrderOf(Backend b, JSONObject me, JSONObject bid) {
        JSONObject o = (isTruckBid(bid) ? b.truckOrders : b.cargoOrders).get(bid.getIntValue("order_id"));
        if (o == null) {
            throw new Backend.Reply(404, "订单不存在");
        }
        if (o.getIntValue("user_id") != me.getIntValue("user_id")) {
            throw new Backend.Reply(400, "这不是您的订单");
        }
        return o;
    }

    static boolean isFriend(Backend b, JSONObject me, int userId) {
        for (JSONObject f : b.friends) {
            if (f.getIntValue("owner_id") == me.getIntValue("user_id") && f.getIntValue("friend_id") == userId) {
                return true;
            }
        }
        return false;
    }

    /** The shipper's count of trucks on the way, which Home shows. */
    static void countTasks(Backend b, JSONObject shipper) {
        if (shipper == null) {
            return;
        }
        int n = 0;
        for (JSONObject t : b.tasks.values()) {
            if (t.getIntValue("user_id") == shipper.getIntValue("user_id") && t.getIntValue("task_status") < 5) {
                n++;
            }
        }
        shipper.put("task_count", n);
    }

    static JSONObject recordItem(Backend b, JSONObject me, JSONObject bid, JSONObject order) {
        JSONObject r = new JSONObject(true);
        JSONObject u = b.userById(bid.getIntValue("bidder_id"));
        if (u == null) {
            u = new JSONObject();
        }
        r.put("bid_id", bid.getIntValue("bid_id"));
        r.put("order_id", order.getIntValue("order_id"));
        r.put("order_time", order.getString("order_time"));
        r.put("bid_time", bid.getString("bid_time"));
        r.put("bid_status", bid.getIntValue("bid_status"));
        r.put("is_deal", bid.getBooleanValue("is_deal"));
        r.put("is_user_rated", bid.getBooleanValue("is_user_rated"));
        r.put("is_bidder_rated", bid.getBooleanValue("is_bidder_rated"));
        r.put("bidder_id", bid.getIntValue("bidder_id"));
        r.put("bidder_type", u.containsKey("user_type") ? u.getIntValue("user_type") : bid.getIntValue("bidder_type"));
        r.put("bidder_name", u.containsKey("user_name") ? u.getString("user_name") : bid.getString("bidder_name"));
        r.put("bidder_org", u.containsKey("org_name") ? u.getString("org_name") : bid.getString("bidder_org"));
        r.put("bidder_phone", u.containsKey("phone") ? u.getLongValue("phone") : bid.getLongValue("bidder_phone"));
        r.put("rating", u.containsKey("user_id") ? Math.round(SocialRoutes.rating(b, u)) : 0);
        r.put("praise_count", u.getIntValue("praise_count"));
        r.put("truck_type", u.getString("truck_type"));
        r.put("truck_length", u.getString("truck_length"));
        r.put("icons", SocialRoutes.icons(u));
        r.put("tag", isFriend(b, me, bid.getIntValue("bidder_id")) ? "熟" : "");
        r.put("quote_price", bid.getFloatValue("quote_price"));
        JSONObject poi = SocialRoutes.lastPoi(b, bid.getLongValue("bidder_id"));
        r.put("poi_last_address", poi == null ? "" : poi.getString("address"));
        r.put("poi_last_time", poi == null ? null : poi.getString("time"));
        r.put("poi_lon", poi == null ? 0 : poi.getDoubleValue("lon"));
        r.put("poi_lat", poi == null ? 0 : poi.getDoubleValue("lat"));
        r.put("from_distance", poi == null || order.getDoubleValue("from_lon") == 0 ? 0
                : Math.round(GrabRoutes.km(order.getDoubleValue("from_lat"), order.getDoubleValue("from_lon"),
                        poi.getDoubleValue("lat"), poi.getDoubleValue("lon")) * 10) / 10.0);
        return r;
    }

    static JSONObject orderInfo(Backend b, JSONObject order) {
        JSONObject o = (JSONObject) order.clone();
        int n = 0;
        for (JSONObject bid : b.bids.values()) {
            if (isTruckBid(bid) && bid.getIntValue("order_id") == order.getIntValue("order_id")) {
                n++;
            }
        }
        o.put("bids_count", n);
        if (!o.containsKey("helps")) {
            JSONObject helps = new JSONObject();
            helps.put("count", 0);
            helps.put("items", new JSONArray());
            o.put("helps", helps);
        }
        return o;
    }

}
