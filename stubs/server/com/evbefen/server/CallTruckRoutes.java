/*
 * Backend replacement (see Backend): the endpoints of a shipper calls a truck: new truck orders, matching, today's orders, voice files.
 *
 * A truck order is a row of b.truckOrders: the NewOrderParam fields as the app sent them, plus
 * order_id, the owner (user_id, user_name, org_name, org_address, phone), order_status (1 open,
 * 2 taken, 3 dealt, 4 closed), bid_status, praise_count, tag, the match counts of its creation,
 * create_time, the bound coupon (coupon_type_name, coupon_remark, coupon_credit) and helps (the
 * trucks that the hot line called for it: {count, items[{is_will, truck_phone, process_admin}]}).
 * A coupon is a row of b.coupons: the MiTicketInfoItem fields plus its owner user_id; one that an
 * order binds is in use (coupon_status 1, order_id) until the order closes.
 * A truck is a user of type 3 (long-haul) or 4 (local); it fits an order when the order's truck
 * type and length are "不限" (the type also "车型不限") or its own.
 */
package com.evbefen.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class CallTruckRoutes {

    /** Regions of the app's region table and their centres (lat, lon). */
    static final Object[][] CENTRES = {
        { 120000, 39.904, 116.407 }, { 120100, 39.928, 116.416 }, { 120200, 39.912, 116.366 },
        { 120300, 39.921, 116.443 }, { 120400, 39.959, 116.298 },
        { 150000, 32.060, 118.797 }, { 150100, 32.060, 118.797 }, { 150101, 32.048, 118.797 },
        { 150102, 32.066, 118.770 }, { 150103, 31.953, 118.840 }, { 150200, 31.299, 120.585 },
        { 150201, 31.311, 120.617 }, { 150202, 31.262, 120.632 }, { 150203, 31.385, 120.981 },
        { 150300, 31.491, 120.312 }, { 150301, 31.566, 120.296 },
        { 160000, 30.274, 120.155 }, { 160100, 30.274, 120.155 }, { 160101, 30.243, 120.169 },
        { 160102, 30.320, 120.150 }, { 160103, 30.259, 120.130 }, { 160200, 29.868, 121.544 },
        { 160201, 29.860, 121.551 }, { 160202, 29.817, 121.547 }, { 160300, 27.994, 120.699 },
        { 160301, 28.015, 120.655 },
        { 200000, 23.129, 113.264 }, { 200100, 23.129, 113.264 }, { 200101, 23.129, 113.267 },
        { 200102, 23.084, 113.318 }, { 200103, 23.125, 113.361 }, { 200200, 22.543, 114.058 },
        { 200201, 22.548, 114.131 }, { 200202, 22.522, 114.055 }, { 200203, 22.533, 113.930 },
        { 200300, 23.021, 113.752 },
        { 350000, 31.230, 121.474 }, { 350100, 31.231, 121.484 }, { 350200, 31.221, 121.544 },
        { 350300, 31.188, 121.437 }, { 350400, 31.113, 121.382 },
    };

    /** Provinces whose level-2 regions are districts of one city. */
    static final int[] DIRECT_CITIES = { 120000, 350000, 370000, 420000, 430000, 440000 };

    static double[] centre(int no) {
        for (Object[] r : CENTRES) {
            if ((Integer) r[0] == no) {
                return new double[] { (Double) r[1], (Double) r[2] };
            }
        }
        return null;
    }

    /** The city of a region: the province for a direct city, else the region's level-2 code. */
    static int city(int no) {
        int province = no / 10000 * 10000;
        for (int d : DIRECT_CITIES) {
            if (d == province) {
                return province;
            }
        }
        return no / 100 * 100;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The order's start or end point ("from"/"to"): its detail address, else its region's centre. */
    static double[] point(JSONObject o, String end) {
        double lat = o.getDoubleValue(end + "_lat"), lon = o.getDoubleValue(end + "_lon");
        if (lat != 0 && lon != 0) {
            return new double[] { lat, lon };
        }
        return centre(o.getIntValue(end + "_no"));
    }

    static boolean any(String s) {
        return s == null || s.isEmpty() || "不限".equals(s) || "车型不限".equals(s);
    }

    /** The trucks (other than the owner) that fit the order's truck type and length. */
    static List<JSONObject> fitting(Backend b, long ownerId, JSONObject p) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject u : b.users.values()) {
            int t = u.getIntValue("user_type");
            if (u.getLongValue("user_id") == ownerId || (t != 3 && t != 4)) {
                continue;
            }
            if ((any(p.getString("truck_type")) || p.getString("truck_type").equals(u.getString("truck_type")))
                    && (any(p.getString("truck_length")) || p.getString("truck_length").equals(u.getString("truck_length")))) {
                out.add(u);
            }
        }
        return out;
    }

    /** MatchData with the counts of the trucks the order reaches: familiar ones and the others. */
    static JSONObject match(Backend b, JSONObject me, JSONObject p) {
        long owner = me.getLongValue("user_id");
        int friends = 0, users = 0;
        if (p.getIntValue("broadcast_type") == 4) {
            JSONObject target = b.userById(p.getLongValue("for_user_id"));
            if (target == null) {
                throw new Backend.Reply(400, "指定的车辆不存在");
            }
            if (SocialRoutes.relation(b, owner, target.getLongValue("user_id"), 3, 4) != null) {
                friends = 1;
            } else {
                users = 1;
            }
        } else {
            for (JSONObject u : fitting(b, owner, p)) {
                if (SocialRoutes.relation(b, owner, u.getLongValue("user_id"), 3, 4) != null) {
                    friends++;
                } else {
                    users++;
                }
            }
        }
        JSONObject m = new JSONObject(true);
        m.put("order_id", 0);
        m.put("broadcast_type", p.getIntValue("broadcast_type"));
        m.put("match_users_count", users);
        m.put("match_friends_count", friends);
        m.put("MibiCount", 0);
        m.put("IsBindCoupon", false);
        return m;
    }

    static boolean unexpired(JSONObject coupon) {
        String end = coupon.getString("end_time");
        return end == null || end.compareTo(Backend.now()) > 0;
    }

    static int bidsCount(Backend b, int orderId) {
        int n = 0;
        for (JSONObject bid : b.bids.values()) {
            if ("truck".equals(bid.getString("order_kind")) && bid.getIntValue("order_id") == orderId) {
                n++;
            }
        }
        return n;
    }

    /** The user's truck orders of today that wait for a deal, newest first. */
    static List<JSONObject> today(Backend b, long userId) {
        String day = Backend.now().substring(0, 10);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : b.truckOrders.values()) {
            int s = o.getIntValue("order_status");
            if (o.getLongValue("user_id") == userId && (s == 1 || s == 2) && o.getString("create_time").startsWith(day)) {
                out.add(o);
            }
        }
        Collections.reverse(out);
        return out;
    }

    /** Keeps the profile's order counts in step with the stored orders. */
    static void recount(Backend b, JSONObject u) {
        long id = u.getLongValue("user_id");
        int all = 0;
        for (JSONObject o : b.truckOrders.values()) {
            all += o.getLongValue("user_id") == id ? 1 : 0;
        }
        u.put("truck_order_count", all);
        u.put("order_count_today", today(b, id).size());
    }

    static JSONObject order(Backend.Call c, Backend b, JSONObject me) {
        JSONObject o = b.truckOrders.get((int) c.id(1));
        if (o == null) {
            throw new Backend.Reply(404, "订单不存在");
        }
        if (o.getLongValue("user_id") != me.getLongValue("user_id")) {
            throw new Backend.Reply(400, "这不是您的订单");
        }
        return o;
    }

    /** The id as the app reads it back (DESUtil): 3 filler characters + Base64(3DES(id)). */
    static String pic(long userId) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest("123".getBytes(StandardCharsets.UTF_8));
            byte[] key = new byte[24];
            System.arraycopy(md5, 0, key, 0, 16);
            System.arraycopy(md5, 0, key, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/ISO10126Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
            byte[] data = cipher.doFinal(String.valueOf(userId).getBytes(StandardCharsets.UTF_8));
            return "xm_" + Base64.getEncoder().encodeToString(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void install(Backend b) {
        b.route("GET", "/order/truckorders/distance/(\\d+)/(\\d+)", c -> {
            int from = (int) c.id(1), to = (int) c.id(2);
            double[] f = centre(from), t = centre(to);
            if (f == null || t == null) {
                throw new Backend.Reply(404, "未知的地区");
            }
            JSONObject o = new JSONObject(true);
            o.put("truck_type", city(from) == city(to) ? 4 : 3);
            // By road, about a quarter longer than straight.
            o.put("distance", Math.round(km(f[0], f[1], t[0], t[1]) * 1.25 * 10) / 10.0);
            return o;
        });
        b.route("POST", "/order/truckorders/match", c -> match(b, c.user(), c.json()));
        b.route("POST", "/order/truckorders/friend", c -> {
            // The familiar trucks that fit the order, for the owner to pick.
            JSONObject me = c.user();
            JSONObject p = c.json();
            long owner = me.getLongValue("user_id");
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject u : fitting(b, owner, p)) {
                if (SocialRoutes.relation(b, owner, u.getLongValue("user_id"), 3, 4) != null) {
                    items.add(SocialRoutes.truckInfo(b, me, u));
                }
            }
            return Backend.page(items, 1, Math.max(items.size(), 1));
        });
        b.route("POST", "/order/truckorders", c -> {
            JSONObject me = c.user();
            JSONObject p = c.json();
            if (p.getIntValue("from_no") <= 0) {
                throw new Backend.Reply(400, "请选择始发地");
            }
            if (p.getIntValue("to_no") <= 0) {
                throw new Backend.Reply(400, "请选择目的地");
            }
            if (p.getString("truck_type") == null || p.getString("truck_type").isEmpty()
                    || p.getString("truck_length") == null || p.getString("truck_length").isEmpty()) {
                throw new Backend.Reply(400, "请选择车长车型");
            }
            double[] f = point(p, "from"), t = point(p, "to");
            if (f != null && t != null && km(f[0], f[1], t[0], t[1]) < 1) {
                throw new Backend.Reply(400, "装货地和目的地太近了");
            }
            JSONObject m = match(b, me, p);
            JSONObject coupon = null;
            String code = p.getString("coupon_code");
            if (code != null && !code.isEmpty()) {
                for (JSONObject k : b.coupons.values()) {
                    if (code.equals(k.getString("coupon_code")) && k.getLongValue("user_id") == me.getLongValue("user_id")
                            && k.getIntValue("coupon_status") == 0 && unexpired(k)) {
                        coupon = k;
                    }
                }
                if (coupon == null) {
                    throw new Backend.Reply(400, "蜜券不可用");
                }
                if (coupon.getIntValue("limit_broadcast") == 1 && p.getIntValue("broadcast_type") == 4) {
                    throw new Backend.Reply(400, "该蜜券不可用于指定车辆的订单");
                }
            }
            int id = b.nextId("truckorder");
            JSONObject o = new JSONObject(true);
            o.putAll(p);
            o.put("order_id", id);
            o.put("user_id", me.getLongValue("user_id"));
            o.put("user_name", me.getString("user_name"));
            o.put("org_name", me.getString("org_name"));
            o.put("org_address", me.getString("org_address") == null ? "" : me.getString("org_address"));
            o.put("phone", me.getLongValue("phone"));
            if (o.getString("order_time") == null || o.getString("order_time").isEmpty()) {
                o.put("order_time", Backend.now());
            }
            o.put("order_status", 1);
            o.put("bid_status", 0);
            o.put("praise_count", 0);
            o.put("tag", "");
            o.put("match_users_count", m.getIntValue("match_users_count"));
            o.put("match_friends_count", m.getIntValue("match_friends_count"));
            o.put("create_time", Backend.now());
            JSONObject helps = new JSONObject(true);
            helps.put("count", 0);
            helps.put("items", new JSONArray());
            o.put("helps", helps);
            if (coupon != null) {
                coupon.put("coupon_status", 1);
                coupon.put("order_id", id);
                o.put("coupon_type_name", coupon.getString("coupon_type_name"));
                o.put("coupon_remark", coupon.getString("coupon_note"));
                o.put("coupon_credit", coupon.getIntValue("mibi_count"));
                m.put("MibiCount", coupon.getIntValue("mibi_count"));
                m.put("IsBindCoupon", true);
                m.put("coupon_note", coupon.getString("coupon_note"));
                m.put("title", "我用蜜券在小秘叫车，得" + coupon.getIntValue("mibi_count") + "蜜币");
                m.put("desc", coupon.getString("coupon_type_name"));
                m.put("url", b.origin() + "/actweb/order/" + id);
                m.put("pic", "");
            }
            b.truckOrders.put(id, o);
            recount(b, me);
            m.put("order_id", id);
            return m;
        });
        b.route("GET", "/order/truckorders/today", c -> {
            JSONObject me = c.user();
            recount(b, me);
            JSONArray items = new JSONArray();
            for (JSONObject o : today(b, me.getLongValue("user_id"))) {
                JSONObject i = (JSONObject) o.clone();
                i.put("bids_count", bidsCount(b, o.getIntValue("order_id")));
                i.put("open", false);
                items.add(i);
            }
            return Backend.page(items, c.page(), 10);
        });
        b.route("POST", "/order/truckorders/(\\d+)/close", c -> {
            JSONObject me = c.user();
            JSONObject o = order(c, b, me);
            if (o.getIntValue("order_status") == 3) {
                throw new Backend.Reply(400, "订单已成交，不能取消");
            }
            o.put("order_status", 4);
            o.put("close_time", Backend.now());
            for (JSONObject k : b.coupons.values()) {
                if (k.getIntValue("coupon_status") == 1 && k.getIntValue("order_id") == o.getIntValue("order_id")) {
                    k.put("coupon_status", 0);
                    k.remove("order_id");
                }
            }
            recount(b, me);
            return null;
        });
        b.route("POST", "/order/truckorders/(\\d+)/recomend_sec", c -> {
            // Trucks that fit the order and were seen within 200 km of its start, nearest first.
            JSONObject me = c.user();
            JSONObject o = order(c, b, me);
            double[] start = point(o, "from");
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject u : fitting(b, me.getLongValue("user_id"), o)) {
                long id = u.getLongValue("user_id");
                JSONObject poi = SocialRoutes.lastPoi(b, id);
                if (poi == null || start == null) {
                    continue;
                }
                double d = km(start[0], start[1], poi.getDoubleValue("lat"), poi.getDoubleValue("lon"));
                if (d > 200) {
                    continue;
                }
                JSONObject rel = SocialRoutes.relation(b, me.getLongValue("user_id"), id, 3, 4);
                JSONObject r = new JSONObject(true);
                r.put("bid_id", 0);
                r.put("order_id", o.getIntValue("order_id"));
                r.put("order_time", o.getString("order_time"));
                r.put("bid_status", 0);
                r.put("is_deal", false);
                r.put("bidder_type", u.getIntValue("user_type"));
                r.put("bidder_name", SocialRoutes.str(u, "user_name"));
                r.put("bidder_org", SocialRoutes.str(u, "org_name"));
                r.put("bidder_pic", pic(id));
                r.put("rating", Math.round(SocialRoutes.rating(b, u)));
                r.put("praise_count", u.getIntValue("praise_count"));
                r.put("truck_type", SocialRoutes.str(u, "truck_type"));
                r.put("truck_length", SocialRoutes.str(u, "truck_length"));
                r.put("poi_last_address", SocialRoutes.str(poi, "address"));
                r.put("poi_last_time", poi.getString("time"));
                r.put("poi_lon", poi.getDoubleValue("lon"));
                r.put("poi_lat", poi.getDoubleValue("lat"));
                r.put("from_distance", Math.round(d * 10) / 10.0);
                r.put("icons", SocialRoutes.icons(u));
                r.put("tag", rel == null ? "" : SocialRoutes.str(rel, "tag"));
                r.put("quote_price", 0);
                items.add(r);
            }
            items.sort((x, y) -> Double.compare(x.getDoubleValue("from_distance"), y.getDoubleValue("from_distance")));
            JSONObject r = new JSONObject(true);
            r.put("count", items.size());
            r.put("items", items);
            return r;
        });
        b.route("POST", "/tool/bothcall/(\\d+)", c -> {
            // The platform rings the caller and then the truck; the calls are the only answer.
            JSONObject me = c.user();
            JSONObject u = b.userById(c.id(1));
            if (u == null) {
                throw new Backend.Reply(404, "该用户不存在");
            }
            System.out.println("CALL BACK " + me.getLongValue("phone") + " <-> " + u.getLongValue("phone"));
            return new JSONObject();
        });
        b.route("GET", "/profile/coupons/usable", c -> {
            JSONObject me = c.user();
            int status = c.query.get("status") == null ? 0 : Integer.parseInt(c.query.get("status"));
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject k : b.coupons.values()) {
                if (k.getLongValue("user_id") == me.getLongValue("user_id") && k.getIntValue("coupon_status") == status
                        && unexpired(k)) {
                    items.add(k);
                }
            }
            JSONObject r = new JSONObject(true);
            r.put("total", items.size());
            r.put("index", 1);
            r.put("items", items);
            return r;
        });
        b.route("POST", "/sound/uploadvoice", c -> {
            JSONObject me = c.user();
            byte[] voice = CertRoutes.filePart(c.body);
            if (voice == null || voice.length == 0) {
                throw new Backend.Reply(400, "录音为空");
            }
            String name = "v" + me.getIntValue("user_id") + "_" + b.nextId("voice") + ".amr";
            b.storeFile(name, voice);
            return name;
        });
        b.route("GET", "/soundrecord/([^/]+)", c -> {
            byte[] f = b.files.get(c.path.group(1));
            if (f == null) {
                throw new Backend.Reply(404, "文件不存在");
            }
            return f;
        });
    }
}
