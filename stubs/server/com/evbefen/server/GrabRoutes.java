/*
 * Backend replacement (see Backend): the endpoints of drivers and line companies grab truck orders: order lists, bids, quotes, their tasks.
 */
package com.evbefen.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class GrabRoutes {
    /** Orders a cursor page of the grab list holds. */
    static final int PAGE = 10;

    static void install(Backend b) {
        // The route filter of the grab list; signed-out users see the orders for everyone.
        b.route("GET", "/order/truckorders/bycity", c -> {
            JSONObject me = viewer(b, c);
            int from = intParam(c, "from_no"), to = intParam(c, "to_no");
            List<JSONObject> hits = new ArrayList<JSONObject>();
            for (JSONObject o : b.truckOrders.values()) {
                if (visible(o, me) && within(o.getIntValue("from_no"), from) && within(o.getIntValue("to_no"), to)) {
                    hits.add(o);
                }
            }
            return cursorPage(b, hits, intParam(c, "before_order_id"), me);
        });
        // The orders on the user's subscribed lines (biz_scope: "#city#city" or "#from-to#from-to").
        b.route("GET", "/order/truckorders/subscribe2", c -> {
            JSONObject me = c.user();
            List<JSONObject> hits = new ArrayList<JSONObject>();
            for (JSONObject o : b.truckOrders.values()) {
                if (visible(o, me) && o.getIntValue("user_id") != me.getIntValue("user_id") && onScope(o, me.getString("biz_scope"))) {
                    hits.add(o);
                }
            }
            return cursorPage(b, hits, intParam(c, "before_order_id"), me);
        });
        b.route("GET", "/order/truckorders/status", c -> {
            JSONObject me = viewer(b, c);
            JSONObject out = new JSONObject(true);
            String ids = c.query.get("order_ids");
            for (String s : ids == null ? new String[0] : ids.split(",")) {
                JSONObject o = s.trim().isEmpty() ? null : b.truckOrders.get(Integer.parseInt(s.trim()));
                if (o != null) {
                    out.put(s.trim(), statusFor(b, o, me));
                }
            }
            return out;
        });
        // My bids of today, newest first (the total is the profile's bid_count_today).
        b.route("GET", "/order/truckorders/bids", c -> {
            JSONObject me = c.user();
            String today = Backend.now().substring(0, 10);
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject bid : myBids(b, me)) {
                JSONObject o = b.truckOrders.get(bid.getIntValue("order_id"));
                if (o != null && bid.getString("bid_time").startsWith(today)) {
                    items.add(0, view(b, o, me));
                }
            }
            return Backend.page(items, c.page(), PAGE);
        });
        // Grab: the first bid on an open order takes it and gets the shipper's firm; a taken order
        // answers with an empty body.
        b.route("POST", "/order/truckorders/(\\d+)/bids", c -> {
            JSONObject me = c.user();
            JSONObject o = order(b, c);
            certified(me);
            if (o.getIntValue("user_id") == me.getIntValue("user_id")) {
                throw new Backend.Reply(400, "不能抢自己的订单");
            }
            JSONObject owner = b.userById(o.getIntValue("user_id"));
            if (myBid(b, o, me) != null) {
                return firm(b, owner, me, o);
            }
            if (o.getIntValue("order_status") != 1 || !visible(o, me)) {
                return null;
            }
            JSONObject bid = new JSONObject(true);
            bid.put("bid_id", b.nextId("bid"));
            bid.put("order_kind", "truck");
            bid.put("order_id", o.getIntValue("order_id"));
            bid.put("bidder_id", me.getIntValue("user_id"));
            bid.put("bid_time", Backend.now());
            bid.put("bid_status", 0);
            bid.put("is_deal", false);
            bid.put("quote_price", 0f);
            bid.put("is_user_rated", false);
            bid.put("is_bidder_rated", false);
            b.bids.put(bid.getIntValue("bid_id"), bid);
            o.put("order_status", 2);
            o.put("bids_count", o.getIntValue("bids_count") + 1);
            me.put("bid_count_today", me.getIntValue("bid_count_today") + 1);
            return firm(b, owner, me, o);
        });
        // A driver turns down an order sent to him alone: the order closes.
        b.route("POST", "/order/truckorders/(\\d+)/rejectorder", c -> {
            JSONObject me = c.user();
            JSONObject o = order(b, c);
            if (o.getIntValue("broadcast_type") != 4 || o.getIntValue("for_user_id") != me.getIntValue("user_id")) {
                throw new Backend.Reply(400, "这不是指定给您的订单");
            }
            JSONArray rejects = o.getJSONArray("rejects");
            if (rejects == null) {
                o.put("rejects", rejects = new JSONArray());
            }
            rejects.add(me.getIntValue("user_id"));
            if (o.getIntValue("order_status") == 1) {
                o.put("order_status", 4);
            }
            return new JSONObject();
        });
        // One order: the stored order (the owner's NewOrderParam) with the bidder's view over it.
        b.route("GET", "/order/truckorders/(\\d+)", c -> {
            JSONObject me = c.user();
            JSONObject o = order(b, c);
            JSONObject out = (JSONObject) o.clone();
            out.putAll(view(b, o, me));
            return out;
        });
        b.route("GET", "/order/bids/order/(\\d+)", c -> {
            JSONObject me = c.user();
            JSONObject bid = myBid(b, order(b, c), me);
            if (bid == null) {
                throw new Backend.Reply(404, "没有您的抢单记录");
            }
            return record(b, bid);
        });
        // The bidder called the shipper.
        b.route("POST", "/order/truckorders/(\\d+)/call", c -> {
            JSONObject bid = ownBid(b, c);
            bid.put("bid_status", 2);
            bid.put("called", true);
            bid.put("call_time", Backend.now());
            return new JSONObject();
        });
        // The app passes the order id here; a bid id of the caller's is taken too.
        b.route("POST", "/order/bids/(\\d+)/quote", c -> {
            JSONObject me = c.user();
            JSONObject o = b.truckOrders.get((int) c.id(1));
            JSONObject bid = o == null ? null : myBid(b, o, me);
            if (bid == null) {
                bid = b.bids.get((int) c.id(1));
                if (bid == null || bid.getIntValue("bidder_id") != me.getIntValue("user_id")) {
                    throw new Backend.Reply(404, "没有您的抢单记录");
                }
            }
            float price = Float.parseFloat(c.text());
            if (price <= 0) {
                throw new Backend.Reply(400, "报价金额不能小于或等于0");
            }
            bid.put("quote_price", price);
            bid.put("quote_time", Backend.now());
            return new JSONObject();
        });
        // The bidder praises the shipper, once a bid.
        b.route("POST", "/order/truckorders/(\\d+)/praise", c -> {
            JSONObject bid = ownBid(b, c);
            if (bid.getBooleanValue("is_bidder_rated")) {
                throw new Backend.Reply(400, "您已经赞过了");
            }
            bid.put("is_bidder_rated", true);
            JSONObject owner = b.userById(b.truckOrders.get((int) c.id(1)).getIntValue("user_id"));
            owner.put("praise_count", owner.getIntValue("praise_count") + 1);
            return new JSONObject();
        });
        b.route("PUT", "/profile/notifystatus", c -> {
            JSONObject me = c.user();
            int status = Integer.parseInt(c.text().replace("\"", ""));
            if (status < 0 || status > 3) {
                throw new Backend.Reply(400, "听单设置不正确");
            }
            me.put("notify_status", status);
            return new JSONObject();
        });
        // The listening settings: delivery orders, bulk cargo and the cities (org_address "" keeps it).
        b.route("PUT", "/profile/bizscope2", c -> {
            JSONObject me = c.user();
            JSONObject p = c.json();
            me.put("biz_scope_incity", p.getBooleanValue("biz_scope_incity"));
            me.put("biz_scope_bulkcargo", p.getBooleanValue("biz_scope_bulkcargo"));
            String scope = p.getString("biz_scope") == null ? "" : p.getString("biz_scope");
            if (scope.split("#").length > 11) {
                throw new Backend.Reply(400, "最多选择10个城市");
            }
            b.putScope(me, scope);
            if (p.getString("org_address") != null && !p.getString("org_address").isEmpty()) {
                me.put("org_address", p.getString("org_address"));
            }
            return new JSONObject();
        });
        taskRoutes(b);
    }

    /** Tasks of the shipper (user_id) and of the carrier (bidder_id): running, history, steps, cancel. */
    static void taskRoutes(Backend b) {
        b.route("GET", "/social/tasks", c -> {
            JSONObject me = c.user();
            JSONArray items = new JSONArray();
            for (JSONObject t : b.tasks.values()) {
                int s = t.getIntValue("task_status");
                if (mine(t, me) && s >= 1 && s <= 4) {
                    follow(b, t);
                    items.add(t);
                }
            }
            JSONObject out = new JSONObject();
            out.put("count", items.size());
            out.put("items", items);
            return out;
        });
        b.route("GET", "/social/tasks/history", c -> {
            JSONObject me = c.user();
            String friend = c.query.get("friend_id");
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject t : b.tasks.values()) {
                int s = t.getIntValue("task_status");
                if ((s == 5 || s == 6) && mine(t, me)
                        && (friend == null || t.getString("bidder_id").equals(friend))) {
                    items.add(0, t);
                }
            }
            return Backend.page(items, c.page(), PAGE);
        });
        b.route("POST", "/social/tasks/(\\d+)/cancel", c -> {
            JSONObject t = task(b, c);
            if (!mine(t, c.user())) {
                throw new Backend.Reply(403, "这不是您的订单");
            }
            if (t.getIntValue("task_status") >= 5) {
                throw new Backend.Reply(400, "订单已结束，不能取消");
            }
            String remark = c.query.get("cancelRemark");
            t.put("task_status", 6);
            t.put("canceled", true);
            t.put("cancel_remark", "null".equals(remark) ? "" : remark);
            t.put("end_time", Backend.now());
            return new JSONObject();
        });
        // The carrier arrives at the loading point ("from", task_status 1 -> 2) or at the
        // destination ("to", 2 or 3 -> 4), within 5 km of it.
        b.route("POST", "/social/tasks/(\\d+)/(from|to)", c -> {
            JSONObject t = task(b, c);
            JSONObject me = c.user();
            if (t.getIntValue("bidder_id") != me.getIntValue("user_id")) {
                throw new Backend.Reply(403, "您不是这个订单的承运人");
            }
            JSONObject p = c.json();
            boolean from = c.path.group(2).equals("from");
            int s = t.getIntValue("task_status");
            if (from ? s != 1 : s != 2 && s != 3) {
                throw new Backend.Reply(400, "订单状态已变化，请刷新");
            }
            String k = from ? "from" : "to";
            if (t.getDoubleValue(k + "_lon") > 0 && km(p.getDoubleValue("lat"), p.getDoubleValue("lon"),
                    t.getDoubleValue(k + "_lat"), t.getDoubleValue(k + "_lon")) > 5) {
                throw new Backend.Reply(400, from ? "您离装货地还远，到了再点吧" : "您离目的地还远，到了再点吧");
            }
            String now = Backend.now();
            t.put("bidder_lon", p.getDoubleValue("lon"));
            t.put("bidder_lat", p.getDoubleValue("lat"));
            t.put("bidder_last_time", now);
            if (from) {
                t.put("task_status", 2);
                t.put("from_arrive_time", now);
            } else {
                t.put("task_status", 4);
                t.put("to_arrive_time", now);
                if (t.getString("from_leave_time") == null) {
                    t.put("from_leave_time", now);
                }
            }
            return new JSONObject();
        });
    }

    static boolean mine(JSONObject t, JSONObject me) {
        int id = me.getIntValue("user_id");
        return t.getIntValue("user_id") == id || t.getIntValue("bidder_id") == id;
    }

    static JSONObject task(Backend b, Backend.Call c) {
        JSONObject t = b.tasks.get((int) c.id(1));
        if (t == null) {
            throw new Backend.Reply(404, "订单不存在");
        }
        return t;
    }

    /**
     * The carrier's latest uploaded position goes onto the task; one more than 5 km from the
     * loading point after arriving there means the truck has left (task_status 2 -> 3).
     */
    static void follow(Backend b, JSONObject t) {
        JSONObject bidder = b.userById(t.getIntValue("bidder_id"));
        if (bidder != null) {
            t.put("bidder_cell_state", bidder.getIntValue("cell_state")); // SMS locate as it is now
        }
        JSONObject last = SocialRoutes.lastPoi(b, t.getLongValue("bidder_id"));
        if (last == null || last.getString("time") == null) {
            // No fix since the task began: the app shows the time since then (never null).
            if (t.getString("bidder_last_time") == null) {
                t.put("bidder_last_time", t.getString("date_time"));
            }
            return;
        }
        // Running with no fix for two hours: the truck is lost (warning_flag 4).
        int running = t.getIntValue("task_status");
        if (running == 1 || running == 3) {
            String stale = new java.text.SimpleDateFormat(Backend.TIME).format(new java.util.Date(System.currentTimeMillis() - 2 * 3600 * 1000L));
            t.put("warning_flag", last.getString("time").compareTo(stale) < 0 ? 4 : 0);
        }
        t.put("bidder_lon", last.getDoubleValue("lon"));
        t.put("bidder_lat", last.getDoubleValue("lat"));
        t.put("bidder_address", last.getString("address"));
        t.put("bidder_last_time", last.getString("time"));
        String arrived = t.getString("from_arrive_time");
        if (t.getIntValue("task_status") == 2 && arrived != null && last.getString("time").compareTo(arrived) > 0
                && t.getDoubleValue("from_lon") > 0 && km(last.getDoubleValue("lat"), last.getDoubleValue("lon"),
                        t.getDoubleValue("from_lat"), t.getDoubleValue("from_lon")) > 5) {
            t.put("task_status", 3);
            t.put("from_leave_time", last.getString("time"));
        }
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double r = Math.PI / 180;
        double a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
                + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lon2 - lon1) * r / 2), 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** The signed-in user, or null for a signed-out one. */
    static JSONObject viewer(Backend b, Backend.Call c) {
        Long phone = c.token == null ? null : b.sessions.get(c.token);
        return phone == null ? null : b.users.get(phone);
    }

    static int intParam(Backend.Call c, String key) {
        String v = c.query.get(key);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    static JSONObject order(Backend b, Backend.Call c) {
        JSONObject o = b.truckOrders.get((int) c.id(1));
        if (o == null) {
            throw new Backend.Reply(404, "订单不存在");
        }
        return o;
    }

    static void certified(JSONObject me) {
        int s = me.getIntValue("user_status");
        if (s == 1) {
            throw new Backend.Reply(403, "您的资料等待审核中");
        }
        if (s != 3) {
            throw new Backend.Reply(403, "请先通过小秘认证");
        }
    }

    /** A region code lies within a chosen region: 0 is the whole country, XX0000 a province, XXYY00 a city. */
    static boolean within(int code, int region) {
        if (region == 0) {
            return true;
        }
        if (region % 10000 == 0) {
            return code / 10000 == region / 10000;
        }
        if (region % 100 == 0) {
            return code / 100 == region / 100;
        }
        return code == region;
    }

    static boolean onScope(JSONObject o, String scope) {
        for (String part : scope == null ? new String[0] : scope.split("#")) {
            if (part.isEmpty()) {
                continue;
            }
            String[] ends = part.split("-");
            int a = Integer.parseInt(ends[0]);
            if (ends.length == 1 ? within(o.getIntValue("from_no"), a) || within(o.getIntValue("to_no"), a)
                    : within(o.getIntValue("from_no"), a) && within(o.getIntValue("to_no"), Integer.parseInt(ends[1]))) {
                return true;
            }
        }
        return false;
    }

    /** Orders sent to one user (broadcast_type 4) show to that user only, and not after he declined. */
    static boolean visible(JSONObject o, JSONObject me) {
        int id = me == null ? -1 : me.getIntValue("user_id");
        JSONArray rejects = o.getJSONArray("rejects");
        if (rejects != null && rejects.contains(id)) {
            return false;
        }
        return o.getIntValue("broadcast_type") != 4 || o.getIntValue("for_user_id") == id
                || o.getIntValue("user_id") == id;
    }

    /** Newest first, after the cursor; count > 0 means more orders follow this page. */
    static JSONObject cursorPage(Backend b, List<JSONObject> hits, int before, JSONObject me) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(hits);
        Collections.sort(sorted, (x, y) -> y.getIntValue("order_id") - x.getIntValue("order_id"));
        JSONArray items = new JSONArray();
        int rest = 0;
        for (JSONObject o : sorted) {
            if (before > 0 && o.getIntValue("order_id") >= before) {
                continue;
            }
            if (items.size() < PAGE) {
                items.add(view(b, o, me));
            } else {
                rest++;
            }
        }
        JSONObject out = new JSONObject();
        out.put("count", rest);
        out.put("items", items);
        return out;
    }

    static List<JSONObject> myBids(Backend b, JSONObject me) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject bid : b.bids.values()) {
            if ("truck".equals(bid.getString("order_kind")) && bid.getIntValue("bidder_id") == me.getIntValue("user_id")) {
                out.add(bid);
            }
        }
        return out;
    }

    static JSONObject myBid(Backend b, JSONObject o, JSONObject me) {
        if (me == null) {
            return null;
        }
        for (JSONObject bid : myBids(b, me)) {
            if (bid.getIntValue("order_id") == o.getIntValue("order_id")) {
                return bid;
            }
        }
        return null;
    }

    static JSONObject ownBid(Backend b, Backend.Call c) {
        JSONObject bid = myBid(b, order(b, c), c.user());
        if (bid == null) {
            throw new Backend.Reply(404, "没有您的抢单记录");
        }
        return bid;
    }

    /** An open or taken order that the viewer holds a bid on reads -1 ("I bid") to him. */
    static int statusFor(Backend b, JSONObject o, JSONObject me) {
        int s = o.getIntValue("order_status");
        return (s == 1 || s == 2) && myBid(b, o, me) != null ? -1 : s;
    }

    /** A truck order as a bidder sees it (BidOrder). */
    static JSONObject view(Backend b, JSONObject o, JSONObject me) {
        JSONObject owner = b.userById(o.getIntValue("user_id"));
        JSONObject bid = myBid(b, o, me);
        JSONObject v = new JSONObject(true);
        v.put("order_id", o.getIntValue("order_id"));
        v.put("user_id", o.getIntValue("user_id"));
        v.put("user_name", owner == null ? "" : owner.getString("user_name"));
        v.put("org_name", owner == null ? "" : owner.getString("org_name"));
        v.put("org_address", owner == null ? "" : owner.getString("org_address"));
        v.put("phone", owner == null ? 0 : owner.getLongValue("phone"));
        v.put("praise_count", owner == null ? 0 : owner.getIntValue("praise_count"));
        for (String k : new String[] { "order_type", "broadcast_type", "from_no", "to_no", "voice_duration",
                "cargo_type", "mibi_count" }) {
            v.put(k, o.getIntValue(k));
        }
        for (String k : new String[] { "from_name", "to_name", "truck_length", "truck_type", "msg", "voice_name" }) {
            v.put(k, o.getString(k));
        }
        v.put("from_lat", o.getDoubleValue("from_lat"));
        v.put("from_lon", o.getDoubleValue("from_lon"));
        v.put("km", o.getFloatValue("km"));
        v.put("cargo_amount", o.getFloatValue("cargo_amount"));
        v.put("order_time", o.getString("order_time") != null ? o.getString("order_time") : o.getString("create_time"));
        v.put("order_status", statusFor(b, o, me));
        v.put("bid_status", bid == null ? 0 : bid.getIntValue("bid_status"));
        v.put("tag", tag(b, o.getIntValue("user_id"), me));
        return v;
    }

    /** "熟" when the shipper keeps the viewer among his familiar trucks. */
    static String tag(Backend b, int ownerId, JSONObject me) {
        for (JSONObject f : b.friends) {
            if (me != null && f.getIntValue("owner_id") == ownerId && f.getIntValue("friend_id") == me.getIntValue("user_id")) {
                return f.getString("tag") == null ? "熟" : f.getString("tag");
            }
        }
        return "";
    }

    /** The shipper's firm as the Bid reply (FirmInfo); order_phone is the order's own phone if it has one. */
    static JSONObject firm(Backend b, JSONObject u, JSONObject me, JSONObject o) {
        JSONObject f = SocialRoutes.firmInfo(b, me, u);
        if (o.getLongValue("tel") > 0) {
            f.put("order_phone", o.getLongValue("tel"));
        }
        return f;
    }

    /** The caller's own bid (BidRecords.RecordItem). */
    static JSONObject record(Backend b, JSONObject bid) {
        JSONObject u = b.userById(bid.getIntValue("bidder_id"));
        JSONObject o = b.truckOrders.get(bid.getIntValue("order_id"));
        JSONObject r = new JSONObject(true);
        for (String k : new String[] { "bid_id", "order_id", "bid_time", "bid_status", "is_deal", "bidder_id", "quote_price" }) {
            r.put(k, bid.get(k));
        }
        r.put("order_time", o.getString("order_time"));
        r.put("bidder_type", u.getIntValue("user_type"));
        r.put("bidder_name", u.getString("user_name"));
        r.put("bidder_org", u.getString("org_name"));
        r.put("bidder_phone", u.getLongValue("phone"));
        r.put("truck_type", u.getString("truck_type"));
        r.put("truck_length", u.getString("truck_length"));
        r.put("praise_count", u.getIntValue("praise_count"));
        r.put("rating", u.getIntValue("rating"));
        r.put("icons", u.getString("icons") == null ? "" : u.getString("icons"));
        r.put("tag", tag(b, o.getIntValue("user_id"), u));
        return r;
    }
}
