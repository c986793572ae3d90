/*
 * Backend replacement (see Backend): the endpoints of cargo orders: selling, grabbing and their bids.
 *
 * A cargo order is a row of b.cargoOrders (the NewCargoParam fields + order_id, user_id,
 * order_time, order_status, poi_district, bidder_id, bid_id). order_status: 1 open, 2 held by
 * the line that grabbed it, 3 dealt, 4 closed. A line that grabs an order holds it until it calls
 * the merchant; a line that does not call within CALL_TIMEOUT gives it up (its bid turns 3) and
 * the order opens again for the other lines. Bids are rows of b.bids with order_kind "cargo"
 * (bid_status 0 new, 1 seen by the merchant, 2 the line called, 3 given up).
 * A viewer sees order_status -1 on an open or held order that it has bid on.
 */
package com.evbefen.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class CargoRoutes {
    /** The time a line has to call the merchant after grabbing (the app's phoneCallTimeout). */
    static final long CALL_TIMEOUT = 60 * 1000;
    static final int PAGE = 10;

    static void install(Backend b) {
        b.route("POST", "/order/cargoorders/matchcount", c -> matchLines(b, c.user(), c.json()).size());

        b.route("POST", "/order/cargoorders/match/(\\d+)", c -> {
            JSONObject me = c.user();
            JSONObject p = c.json();
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject u : matchLines(b, me, p)) {
                JSONObject f = SocialRoutes.firmInfo(b, me, u);
                f.put("biz_display_names", displayNames(u, p));
                items.add(f);
            }
            return Backend.page(items, (int) c.id(1), PAGE);
        });

        b.route("POST", "/order/cargoorders", c -> {
            JSONObject me = certified(c.user());
            JSONObject p = c.json();
            if (p.getIntValue("from_no") <= 0) {
                throw new Backend.Reply(400, "请选择起始地");
            }
            if (p.getIntValue("to_no") <= 0) {
                throw new Backend.Reply(400, "请选择到达地");
            }
            int type = p.getIntValue("cargo_type");
            if (type != 1 && type != 2) {
                throw new Backend.Reply(400, "请选择货物类型");
            }
            float amount = p.getFloatValue("cargo_amount");
            if (amount <= 1e-06) {
                throw new Backend.Reply(400, "请填写货物数量");
            }
            if (amount > 100f) {
                throw new Backend.Reply(400, "货物数量不能大于100");
            }
            JSONObject o = new JSONObject(true);
            int id = b.nextId("cargo");
            o.put("order_id", id);
            o.put("user_id", me.getLongValue("user_id"));
            for (String k : new String[] { "from_no", "to_no", "cargo_type", "voice_duration" }) {
                o.put(k, p.getIntValue(k));
            }
            for (String k : new String[] { "from_name", "to_name", "msg", "voice_name" }) {
                o.put(k, SocialRoutes.str(p, k));
            }
            o.put("cargo_amount", amount);
            o.put("broadcast_type", 1);
            o.put("order_time", Backend.now());
            o.put("order_status", 1);
            JSONObject poi = SocialRoutes.lastPoi(b, me.getLongValue("user_id"));
            String district = poi == null ? "" : SocialRoutes.str(poi, "district");
            o.put("poi_district", district.isEmpty() ? o.getString("from_name") : district);
            o.put("mibi_count", 0);
            o.put("bidder_id", 0);
            o.put("bid_id", 0);
            b.cargoOrders.put(id, o);
            JSONObject r = new JSONObject();
            r.put("order_id", id);
            return r;
        });

        // The merchant's own orders: status 0 all, 1 dealt, 2 not dealt yet.
        b.route("GET", "/order/cargoorders", c -> {
            JSONObject me = c.user();
            int status = Integer.parseInt(c.query.get("status") == null ? "0" : c.query.get("status"));
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject o : mine(b, me)) {
                int s = settle(b, o);
                if (status == 0 || (status == 1 && s == 3) || (status == 2 && (s == 1 || s == 2))) {
                    items.add(0, cargoInfo(b, o, me));
                }
            }
            return Backend.page(items, c.page(), PAGE);
        });

        b.route("GET", "/order/cargoorders/count", c -> {
            JSONObject me = c.user();
            int sell = 0, deal = 0, undeal = 0, buy = 0;
            for (JSONObject o : mine(b, me)) {
                int s = settle(b, o);
                sell++;
                deal += s == 3 ? 1 : 0;
                undeal += s == 1 || s == 2 ? 1 : 0;
            }
            for (JSONObject bid : b.bids.values()) {
                buy += isCargo(bid) && bid.getLongValue("bidder_id") == me.getLongValue("user_id") ? 1 : 0;
            }
            JSONObject r = new JSONObject(true);
            r.put("Buy", buy);
            r.put("Sell", sell);
            r.put("Deal", deal);
            r.put("UnDeal", undeal);
            return r;
        });

        // The lines' list: orders on their routes, newest first, before the cursor.
        b.route("GET", "/order/cargoorders/subscribe2", c -> {
            JSONObject me = c.user();
            long before = Long.parseLong(c.query.get("before_order_id") == null ? "0" : c.query.get("before_order_id"));
            List<int[]> scope = scope(me);
            JSONArray items = new JSONArray();
            List<JSONObject> all = new ArrayList<JSONObject>(b.cargoOrders.values());
            for (int i = all.size() - 1; i >= 0 && items.size() < PAGE; i--) {
                JSONObject o = all.get(i);
                if (o.getLongValue("user_id") == me.getLongValue("user_id")
                        || (before > 0 && o.getIntValue("order_id") >= before)) {
                    continue;
                }
                if (scope.isEmpty() || onRoutes(scope, o.getIntValue("from_no"), o.getIntValue("to_no"))) {
                    items.add(bidCargo(b, o, me));
                }
            }
            JSONObject r = new JSONObject();
            r.put("count", items.size());
            r.put("items", items);
            return r;
        });

        b.route("GET", "/order/cargoorders/status", c -> {
            JSONObject me = c.user();
            JSONObject r = new JSONObject(true);
            String ids = c.query.get("order_ids");
            for (String s : (ids == null ? "" : ids).split(",")) {
                JSONObject o = s.matches("\\d+") ? b.cargoOrders.get(Integer.parseInt(s)) : null;
                if (o != null) {
                    r.put(s, statusFor(b, o, me));
                }
            }
            return r;
        });

        // The orders this line grabbed, newest grab first.
        b.route("GET", "/order/cargoorders/bids", c -> {
            JSONObject me = c.user();
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject bid : b.bids.values()) {
                JSONObject o = isCargo(bid) ? b.cargoOrders.get(bid.getIntValue("order_id")) : null;
                if (o != null && bid.getLongValue("bidder_id") == me.getLongValue("user_id")) {
                    items.add(0, bidCargo(b, o, me));
                }
            }
            return Backend.page(items, c.page(), PAGE);
        });

        b.route("GET", "/order/cargoorders/(\\d+)", c -> bidCargo(b, order(b, c), c.user()));

        b.route("POST", "/order/cargoorders/(\\d+)/close", c -> {
            JSONObject o = own(b, c);
            int s = settle(b, o);
            if (s == 3) {
                throw new Backend.Reply(400, "订单已成交，不能取消");
            }
            if (s == 4) {
                throw new Backend.Reply(400, "订单已经关闭");
            }
            o.put("order_status", 4);
            return null;
        });

        b.route("POST", "/order/cargoorders/(\\d+)/reopen", c -> {
            JSONObject o = own(b, c);
            if (settle(b, o) == 3) {
                throw new Backend.Reply(400, "订单已成交");
            }
            for (JSONObject bid : bidsOf(b, o)) {
                if (bid.getIntValue("bid_status") < 2) {
                    bid.put("bid_status", 3);
                }
            }
            o.put("order_status", 1);
            return null;
        });

        b.route("GET", "/order/cargoorders/(\\d+)/bids", c -> {
            JSONObject o = own(b, c);
            settle(b, o);
            JSONArray items = new JSONArray();
            for (JSONObject bid : bidsOf(b, o)) {
                items.add(0, bidInfo(b, bid));
            }
            JSONObject r = new JSONObject();
            r.put("count", items.size());
            r.put("items", items);
            return r;
        });

        // A line grabs the order: the merchant's firm on success, an empty reply when it is gone.
        b.route("POST", "/order/cargoorders/(\\d+)/bids", c -> {
            JSONObject me = certified(c.user());
            JSONObject o = order(b, c);
            if (me.getIntValue("user_type") != 2) {
                throw new Backend.Reply(400, "只有专线才能抢货");
            }
            if (o.getLongValue("user_id") == me.getLongValue("user_id")) {
                throw new Backend.Reply(400, "不能抢自己的订单");
            }
            if (settle(b, o) != 1 || myBid(b, o, me) != null) {
                return null;
            }
            JSONObject bid = new JSONObject(true);
            int id = b.nextId("bid");
            bid.put("bid_id", id);
            bid.put("order_kind", "cargo");
            bid.put("order_id", o.getIntValue("order_id"));
            bid.put("bidder_id", me.getLongValue("user_id"));
            bid.put("bid_time", Backend.now());
            bid.put("bid_status", 0);
            bid.put("is_deal", false);
            bid.put("is_user_rated", false);
            bid.put("is_bidder_rated", false);
            b.bids.put(id, bid);
            o.put("order_status", 2);
            return SocialRoutes.firmInfo(b, me, b.userById(o.getLongValue("user_id")));
        });

        // The merchant asks for the newest bid that still holds the order (an empty reply: none).
        b.route("GET", "/order/cargoorders/(\\d+)/newbids", c -> {
            JSONObject o = own(b, c);
            settle(b, o);
            JSONObject live = null;
            for (JSONObject bid : bidsOf(b, o)) {
                live = bid.getIntValue("bid_status") == 3 ? live : bid;
            }
            if (live == null) {
                return null;
            }
            if (live.getIntValue("bid_status") == 0) {
                live.put("bid_status", 1);
            }
            return bidInfo(b, live);
        });

        b.route("POST", "/order/cargoorders/(\\d+)/call", c -> {
            JSONObject bid = myBidOrFail(b, order(b, c), c.user());
            if (bid.getIntValue("bid_status") == 3) {
                throw new Backend.Reply(400, "规定时间内未联系货主，已视为放弃");
            }
            bid.put("bid_status", 2);
            return null;
        });

        b.route("POST", "/order/cargoorders/(\\d+)/praise", c -> {
            JSONObject o = order(b, c);
            JSONObject bid = myBidOrFail(b, o, c.user());
            if (bid.getBooleanValue("is_bidder_rated")) {
                throw new Backend.Reply(400, "您已经赞过了");
            }
            bid.put("is_bidder_rated", true);
            JSONObject owner = b.userById(o.getLongValue("user_id"));
            owner.put("praise_count", owner.getIntValue("praise_count") + 1);
            return null;
        });

        // A line adds the merchant to its clients (FirmList type 0).
        b.route("POST", "/social/firms", c -> {
            JSONObject me = c.user();
            JSONObject u = b.users.get(SocialRoutes.phone(c));
            if (u == null) {
                throw new Backend.Reply(400, "该号码尚未注册物流小秘");
            }
            if (u == me) {
                throw new Backend.Reply(400, "不能添加自己");
            }
            SocialRoutes.relate(b, me.getLongValue("user_id"), u.getLongValue("user_id"), 0);
            return null;
        });
    }

    static boolean isCargo(JSONObject bid) {
        return "cargo".equals(bid.getString("order_kind"));
    }

    /** Orders need a certified user while the data waits for review or was refused. */
    static JSONObject certified(JSONObject u) {
        if (u.getIntValue("user_status") == 1) {
            throw new Backend.Reply(403, "您的认证资料正在等待审核");
        }
        if (u.getIntValue("user_status") == 2) {
            throw new Backend.Reply(403, "您的认证资料未通过审核");
        }
        return u;
    }

    static JSONObject order(Backend b, Backend.Call c) {
        c.user();
        JSONObject o = b.cargoOrders.get((int) c.id(1));
        if (o == null) {
            throw new Backend.Reply(404, "订单不存在");
        }
        return o;
    }

    static JSONObject own(Backend b, Backend.Call c) {
        JSONObject o = order(b, c);
        if (o.getLongValue("user_id") != c.user().getLongValue("user_id")) {
            throw new Backend.Reply(400, "这不是您的订单");
        }
        return o;
    }

    static List<JSONObject> mine(Backend b, JSONObject me) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : b.cargoOrders.values()) {
            if (o.getLongValue("user_id") == me.getLongValue("user_id")) {
                out.add(o);
            }
        }
        return out;
    }

    /** The bids on this order, oldest first. */
    static List<JSONObject> bidsOf(Backend b, JSONObject o) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject bid : b.bids.values()) {
            if (isCargo(bid) && bid.getIntValue("order_id") == o.getIntValue("order_id")) {
                out.add(bid);
            }
        }
        return out;
    }

    static JSONObject myBid(Backend b, JSONObject o, JSONObject me) {
        for (JSONObject bid : bidsOf(b, o)) {
            if (bid.getLongValue("bidder_id") == me.getLongValue("user_id")) {
                return bid;
            }
        }
        return null;
    }

    static JSONObject myBidOrFail(Backend b, JSONObject o, JSONObject me) {
        JSONObject bid = myBid(b, o, me);
        if (bid == null) {
            throw new Backend.Reply(400, "您没有抢这个订单");
        }
        return bid;
    }

    /**
     * Brings a held order up to date: the line that grabbed it and did not call in time gives it
     * up, and the order opens again. Gives the order's status.
     */
    static int settle(Backend b, JSONObject o) {
        if (o.getIntValue("order_status") == 2) {
            boolean held = false;
            for (JSONObject bid : bidsOf(b, o)) {
                int s = bid.getIntValue("bid_status");
                if (s < 2 && System.currentTimeMillis() - millis(bid.getString("bid_time")) > CALL_TIMEOUT) {
                    bid.put("bid_status", 3);
                } else if (s != 3) {
                    held = true;
                }
            }
            if (!held) {
                o.put("order_status", 1);
            }
        }
        return o.getIntValue("order_status");
    }

    static long millis(String time) {
        try {
            return new SimpleDateFormat(Backend.TIME).parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static int statusFor(Backend b, JSONObject o, JSONObject me) {
        int s = settle(b, o);
        return (s == 1 || s == 2) && myBid(b, o, me) != null ? -1 : s;
    }

    /** The order as a line sees it (BidCargoes.BidCargo). */
    static JSONObject bidCargo(Backend b, JSONObject o, JSONObject me) {
        JSONObject owner = b.userById(o.getLongValue("user_id"));
        JSONObject bid = myBid(b, o, me);
        JSONObject rel = SocialRoutes.relation(b, me.getLongValue("user_id"), o.getLongValue("user_id"));
        JSONObject r = new JSONObject(true);
        for (String k : new String[] { "order_id", "user_id", "from_no", "to_no", "from_name", "to_name", "cargo_type",
                "cargo_amount", "order_time", "mibi_count", "msg", "voice_name", "voice_duration", "poi_district" }) {
            r.put(k, o.get(k));
        }
        r.put("order_status", statusFor(b, o, me));
        r.put("bid_status", bid == null ? 0 : bid.getIntValue("bid_status"));
        r.put("user_name", SocialRoutes.str(owner, "user_name"));
        r.put("org_name", SocialRoutes.str(owner, "org_name"));
        r.put("org_address", SocialRoutes.str(owner, "org_address"));
        r.put("org_lon", owner.getDoubleValue("org_lon"));
        r.put("org_lat", owner.getDoubleValue("org_lat"));
        r.put("phone", owner.getLongValue("phone"));
        r.put("praise_count", owner.getIntValue("praise_count"));
        r.put("tag", rel == null ? "" : SocialRoutes.str(rel, "tag"));
        return r;
    }

    /** The order as its merchant's list shows it (CargoList.CargoInfo). */
    static JSONObject cargoInfo(Backend b, JSONObject o, JSONObject me) {
        JSONObject r = bidCargo(b, o, me);
        JSONObject bidder = b.userById(o.getLongValue("bidder_id"));
        r.put("bidder_id", o.getLongValue("bidder_id"));
        r.put("bidder_name", bidder == null ? "" : SocialRoutes.str(bidder, "user_name"));
        r.put("bidder_org", bidder == null ? "" : SocialRoutes.str(bidder, "org_name"));
        r.put("bids_count", bidsOf(b, o).size());
        return r;
    }

    /** A bid as its merchant sees it (NewCargoBid.CargoBidInfo). */
    static JSONObject bidInfo(Backend b, JSONObject bid) {
        JSONObject u = b.userById(bid.getLongValue("bidder_id"));
        JSONObject r = new JSONObject(true);
        for (String k : new String[] { "bid_id", "bid_status", "bidder_id", "bid_time", "is_deal", "is_user_rated",
                "is_bidder_rated" }) {
            r.put(k, bid.get(k));
        }
        r.put("bidder_name", SocialRoutes.str(u, "user_name"));
        r.put("bidder_org", SocialRoutes.str(u, "org_name"));
        r.put("bidder_phone", u.getLongValue("phone"));
        return r;
    }

    /** A line's routes from its biz_scope "#from-to#from-to" (region codes). */
    static List<int[]> scope(JSONObject u) {
        List<int[]> out = new ArrayList<int[]>();
        for (String s : SocialRoutes.str(u, "biz_scope").split("#")) {
            String[] ft = s.split("-");
            if (ft.length == 2 && ft[0].matches("\\d+") && ft[1].matches("\\d+")) {
                out.add(new int[] { Integer.parseInt(ft[0]), Integer.parseInt(ft[1]) });
            }
        }
        return out;
    }

    /** One region contains the other: a province (xx0000) its cities, a city (xxxx00) its districts. */
    static boolean near(int a, int b) {
        return a == b || (a % 10000 == 0 && a / 10000 == b / 10000) || (b % 10000 == 0 && a / 10000 == b / 10000)
                || (a % 100 == 0 && a / 100 == b / 100) || (b % 100 == 0 && a / 100 == b / 100);
    }

    static int route(List<int[]> scope, int from, int to) {
        for (int i = 0; i < scope.size(); i++) {
            if (near(scope.get(i)[0], from) && near(scope.get(i)[1], to)) {
                return i;
            }
        }
        return -1;
    }

    static boolean onRoutes(List<int[]> scope, int from, int to) {
        return route(scope, from, to) >= 0;
    }

    /** The certified lines (user_type 2) that run the order's route. */
    static List<JSONObject> matchLines(Backend b, JSONObject me, JSONObject p) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject u : b.users.values()) {
            if (u != me && u.getIntValue("user_type") == 2 && u.getIntValue("user_status") == 3
                    && onRoutes(scope(u), p.getIntValue("from_no"), p.getIntValue("to_no"))) {
                out.add(u);
            }
        }
        return out;
    }

    /** The line's routes by name, "A-B#C-D", the route that matches the order first. */
    static String displayNames(JSONObject u, JSONObject p) {
        List<int[]> scope = scope(u);
        List<String> names = new ArrayList<String>();
        for (String s : SocialRoutes.str(u, "biz_scope_names").split("#")) {
            if (s.contains("-")) {
                names.add(s);
            }
        }
        int m = route(scope, p.getIntValue("from_no"), p.getIntValue("to_no"));
        StringBuilder sb = new StringBuilder(m < names.size() ? names.get(m)
                : SocialRoutes.str(p, "from_name") + "-" + SocialRoutes.str(p, "to_name"));
        for (int i = 0; i < names.size(); i++) {
            if (i != m) {
                sb.append('#').append(names.get(i));
            }
        }
        return sb.toString();
    }
}
