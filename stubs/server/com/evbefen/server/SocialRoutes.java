/*
 * Backend replacement (see Backend): the endpoints of my trucks, truck and firm details, locating, complaints.
 *
 * Relations live in b.friends, one row a relation: {owner_id, friend_id, type, tag, create_time}.
 * type is the list the friend is in: 3 or 4 for a truck (long-haul, local), 0 for a client,
 * 1 forwarder, 2 line, 5 fleet (FirmList's types); tag "熟" marks a familiar truck.
 * A truck's task is a row of b.tasks (the RunningTasks fields) with user_id = the owner and
 * bidder_id = the truck; it is open while task_status < 5 and it is not canceled.
 */
package com.evbefen.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class SocialRoutes {

    /** The relations of this owner, of the given types (all types when none are given). */
    static List<JSONObject> relations(Backend b, long ownerId, int... types) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject r : b.friends) {
            if (r.getLongValue("owner_id") != ownerId) {
                continue;
            }
            boolean match = types.length == 0;
            for (int t : types) {
                match |= r.getIntValue("type") == t;
            }
            if (match) {
                out.add(r);
            }
        }
        return out;
    }

    static JSONObject relation(Backend b, long ownerId, long friendId, int... types) {
        for (JSONObject r : relations(b, ownerId, types)) {
            if (r.getLongValue("friend_id") == friendId) {
                return r;
            }
        }
        return null;
    }

    /** Puts the friend into the owner's list of this type, once; gives the relation. */
    static JSONObject relate(Backend b, long ownerId, long friendId, int type) {
        JSONObject r = relation(b, ownerId, friendId, type);
        if (r == null) {
            r = new JSONObject(true);
            r.put("owner_id", ownerId);
            r.put("friend_id", friendId);
            r.put("type", type);
            r.put("tag", "");
            r.put("create_time", Backend.now());
            b.friends.add(r);
        }
        return r;
    }

    /** The user's newest position, or null. */
    static JSONObject lastPoi(Backend b, long userId) {
        for (int i = b.pois.size() - 1; i >= 0; i--) {
            if (b.pois.get(i).getLongValue("user_id") == userId) {
                return b.pois.get(i);
            }
        }
        return null;
    }

    /** The owner's open task for this truck, or null. */
    static JSONObject openTask(Backend b, long ownerId, long truckId) {
        for (JSONObject t : b.tasks.values()) {
            if (t.getLongValue("user_id") == ownerId && t.getLongValue("bidder_id") == truckId
                    && !t.getBooleanValue("canceled") && t.getIntValue("task_status") < 5) {
                return t;
            }
        }
        return null;
    }

    static String str(JSONObject o, String key) {
        String s = o.getString(key);
        return s == null ? "" : s;
    }

    static int num(JSONObject o, String key) {
        try {
            return o.getIntValue(key);
        } catch (RuntimeException e) {
            return (int) o.getDoubleValue(key);
        }
    }

    /** The badges: 身 ID verified, 行 driving licence, 商 business licence, 定 SMS location. */
    static String icons(JSONObject u) {
        String s = "";
        if (u.getIntValue("id_card_status") == 1) {
            s += "身";
        }
        boolean cert = str(u, "certimg1").length() > 0 || str(u, "certimg2").length() > 0;
        int type = u.getIntValue("user_type");
        if (cert && (type == 3 || type == 4)) {
            s += "行";
        }
        if (cert && type != 3 && type != 4) {
            s += "商";
        }
        if (u.getIntValue("cell_state") == 2) {
            s += "定";
        }
        return s;
    }

    /** The rated tasks that this truck ran, oldest first. */
    static List<JSONObject> ratings(Backend b, long truckId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject t : b.tasks.values()) {
            if (t.getLongValue("bidder_id") == truckId && t.containsKey("rating")) {
                out.add(t);
            }
        }
        return out;
    }

    static float rating(Backend b, JSONObject u) {
        List<JSONObject> rated = ratings(b, u.getLongValue("user_id"));
        if (rated.isEmpty()) {
            return u.getFloatValue("rating");
        }
        float sum = 0;
        for (JSONObject t : rated) {
            sum += t.getFloatValue("rating");
        }
        return sum / rated.size();
    }

    static int bidCount(Backend b, long userId) {
        int n = 0;
        for (JSONObject bid : b.bids.values()) {
            if (bid.getLongValue("bidder_id") == userId) {
                n++;
            }
        }
        return n;
    }

    /** A truck as the owner's list shows it (MyTrucks.TruckInfo). */
    static JSONObject truckInfo(Backend b, JSONObject owner, JSONObject u) {
        long id = u.getLongValue("user_id");
        JSONObject rel = relation(b, owner.getLongValue("user_id"), id);
        JSONObject poi = lastPoi(b, id);
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("phone", u.getLongValue("phone"));
        o.put("user_type", u.getIntValue("user_type"));
        o.put("name", str(u, "user_name"));
        o.put("org_name", str(u, "org_name"));
        o.put("tag", rel == null ? "" : str(rel, "tag"));
        o.put("truck_length", str(u, "truck_length"));
        o.put("truck_type", str(u, "truck_type"));
        o.put("truck_load", num(u, "truck_load"));
        o.put("bid_count", bidCount(b, id));
        o.put("rating", Math.round(rating(b, u)));
        o.put("praise_count", u.getIntValue("praise_count"));
        o.put("cell_state", u.getIntValue("cell_state"));
        if (poi != null) {
            o.put("poi_lat", poi.getDoubleValue("lat"));
            o.put("poi_lon", poi.getDoubleValue("lon"));
            o.put("poi_last_time", poi.getString("time"));
            o.put("last_address", str(poi, "address"));
        } else {
            // Never located: a time long past, so the app shows the truck offline.
            o.put("poi_last_time", new SimpleDateFormat(Backend.TIME).format(new Date(0)));
            o.put("last_address", "");
        }
        o.put("user_status", u.getIntValue("user_status"));
        o.put("id_card_status", u.getIntValue("id_card_status"));
        o.put("is_friend", rel != null);
        o.put("in_task", openTask(b, owner.getLongValue("user_id"), id) != null);
        o.put("biz_scope_names", str(u, "biz_scope_names"));
        o.put("icons", icons(u));
        return o;
    }

    /** One truck in detail: the union of TruckDetail and MyTruckdetail. */
    static JSONObject truckDetail(Backend b, JSONObject owner, JSONObject u) {
        long id = u.getLongValue("user_id");
        JSONObject o = truckInfo(b, owner, u);
        o.put("rating", rating(b, u));
        o.put("nickname", str(u, "user_name"));
        o.put("id_card_no", str(u, "id_card_no"));
        o.put("last_poi", o.getString("last_address"));
        o.put("certimg1", str(u, "certimg1"));
        o.put("certimg2", str(u, "certimg2"));
        o.put("certimg1_min", str(u, "certimg1_min"));
        o.put("certimg2_min", str(u, "certimg2_min"));
        JSONObject task = openTask(b, owner.getLongValue("user_id"), id);
        o.put("task_from", task == null ? "" : str(task, "from_name"));
        o.put("task_to", task == null ? "" : str(task, "to_name"));
        o.put("task_time", task == null ? "" : str(task, "date_time"));
        JSONArray items = new JSONArray();
        for (JSONObject t : ratings(b, id)) {
            JSONObject r = new JSONObject(true);
            r.put("rater_name", str(t, "user_name"));
            r.put("rater_org_name", str(t, "org_name"));
            r.put("rating", t.getFloatValue("rating"));
            r.put("rating_msg", str(t, "rating_msg"));
            r.put("create_time", t.getString("end_time") == null ? Backend.now() : t.getString("end_time"));
            items.add(0, r);
        }
        JSONObject records = new JSONObject(true);
        records.put("count", items.size());
        records.put("items", items);
        o.put("rating_records", records);
        return o;
    }

    /** A firm as FirmInfo shows it. */
    static JSONObject firmInfo(Backend b, JSONObject viewer, JSONObject u) {
        long id = u.getLongValue("user_id");
        int orders = 0;
        for (JSONObject order : b.truckOrders.values()) {
            orders += order.getLongValue("user_id") == id ? 1 : 0;
        }
        for (JSONObject order : b.cargoOrders.values()) {
            orders += order.getLongValue("user_id") == id ? 1 : 0;
        }
        JSONObject rel = viewer == null ? null : relation(b, viewer.getLongValue("user_id"), id);
        String names = str(u, "biz_scope_names");
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("name", str(u, "user_name"));
        o.put("phone", u.getLongValue("phone"));
        o.put("user_type", u.getIntValue("user_type"));
        o.put("org_name", str(u, "org_name"));
        o.put("order_count", orders);
        o.put("bid_count", bidCount(b, id));
        o.put("praise_count", u.getIntValue("praise_count"));
        o.put("biz_scope", str(u, "biz_scope"));
        o.put("biz_scope_names", names);
        o.put("biz_display_names", names.startsWith("#") ? names.substring(1) : names);
        o.put("org_address", str(u, "org_address"));
        o.put("org_lon", u.getDoubleValue("org_lon"));
        o.put("org_lat", u.getDoubleValue("org_lat"));
        o.put("certimg1", str(u, "certimg1"));
        o.put("certimg2", str(u, "certimg2"));
        o.put("is_friend", rel != null);
        o.put("tag", rel == null ? "" : str(rel, "tag"));
        o.put("order_phone", u.getLongValue("phone"));
        o.put("vip_level", u.getIntValue("vip_level"));
        return o;
    }

    /** A stored position as TruckLocateData, with the user's own fields. */
    static JSONObject locateData(Backend b, JSONObject poi) {
        JSONObject u = b.userById(poi.getLongValue("user_id"));
        JSONObject o = new JSONObject(true);
        o.put("lon", poi.getDoubleValue("lon"));
        o.put("lat", poi.getDoubleValue("lat"));
        o.put("time", poi.getString("time"));
        o.put("speed", Math.round(poi.getFloatValue("speed")));
        o.put("dir", poi.getFloatValue("dir"));
        o.put("poi_type", poi.containsKey("poi_type") ? poi.getIntValue("poi_type") : 1);
        o.put("address", str(poi, "address"));
        o.put("city", str(poi, "city"));
        if (u != null) {
            o.put("org_name", str(u, "org_name"));
            o.put("user_name", str(u, "user_name"));
            o.put("user_type", u.getIntValue("user_type"));
            o.put("truck_type", str(u, "truck_type"));
            o.put("truck_length", str(u, "truck_length"));
            o.put("rating", rating(b, u));
            o.put("icons", icons(u));
        }
        return o;
    }

    static JSONObject user(Backend b, long id, String missing) {
        JSONObject u = b.userById(id);
        if (u == null) {
            throw new Backend.Reply(404, missing);
        }
        return u;
    }

    /** A phone sent as the raw body, with or without quotes. */
    static long phone(Backend.Call c) {
        String s = c.text().replace("\"", "");
        if (!s.matches("1\\d{10}")) {
            throw new Backend.Reply(400, "请输入正确的手机号码");
        }
        return Long.parseLong(s);
    }

    static long seconds(String time) throws Exception {
        return new SimpleDateFormat(Backend.TIME).parse(time).getTime() / 1000;
    }

    static void install(final Backend b) {
        // My trucks: the owner's relations of truck types (0 = all of them).
        b.route("GET", "/social/trucks", c -> {
            JSONObject me = c.user();
            int type = c.query.get("type") == null ? 0 : Integer.parseInt(c.query.get("type"));
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject r : type == 0 ? relations(b, me.getLongValue("user_id"), 3, 4)
                    : relations(b, me.getLongValue("user_id"), type)) {
                JSONObject u = b.userById(r.getLongValue("friend_id"));
                if (u != null) {
                    items.add(truckInfo(b, me, u));
                }
            }
            return Backend.page(items, c.page(), 100);
        });

        // Add a truck by phone; friend_id -1 when the phone has no account yet.
        Backend.Route add = c -> {
            JSONObject me = c.user();
            long phone = phone(c);
            if (phone == me.getLongValue("phone")) {
                throw new Backend.Reply(400, "不能添加自己");
            }
            JSONObject res = new JSONObject();
            JSONObject u = b.users.get(phone);
            if (u == null) {
                res.put("friend_id", -1);
                return res;
            }
            int type = c.path.groupCount() > 0 ? (int) c.id(1) : u.getIntValue("user_type") == 4 ? 4 : 3;
            relate(b, me.getLongValue("user_id"), u.getLongValue("user_id"), type);
            res.put("friend_id", u.getLongValue("user_id"));
            return res;
        };
        b.route("POST", "/social/trucks", add);
        b.route("POST", "/social/trucks/([34])", add);

        // Add a truck whose driver has no account: the account is made from what the owner knows.
        b.route("POST", "/social/trucks/add/(\\d+)", c -> {
            JSONObject me = c.user();
            long phone = c.id(1);
            JSONObject p = c.json();
            if (str(p, "user_name").trim().isEmpty()) {
                throw new Backend.Reply(400, "请输入司机姓名");
            }
            JSONObject u = b.users.get(phone);
            if (u == null) {
                u = b.newUser(phone);
                u.put("user_type", p.getIntValue("user_type") == 4 ? 4 : 3);
                for (String k : new String[] { "user_name", "org_name", "truck_type", "truck_length" }) {
                    u.put(k, str(p, k));
                }
                b.putScope(u, str(p, "biz_scope"));
                u.put("cell_state", 0);
            }
            relate(b, me.getLongValue("user_id"), u.getLongValue("user_id"), u.getIntValue("user_type") == 4 ? 4 : 3);
            return new JSONObject();
        });

        Backend.Route detail = c -> {
            JSONObject me = c.user();
            JSONObject u = c.path.pattern().pattern().contains("phone") ? b.users.get(c.id(1))
                    : b.userById(c.id(1));
            if (u == null) {
                throw new Backend.Reply(404, "该车辆不存在");
            }
            return truckDetail(b, me, u);
        };
        b.route("GET", "/social/trucks/(\\d+)", detail);
        b.route("GET", "/social/trucks/phone/(\\d+)", detail);

        b.route("DELETE", "/social/trucks/(\\d+)", c -> {
            JSONObject me = c.user();
            JSONObject r = relation(b, me.getLongValue("user_id"), c.id(1), 3, 4);
            if (r == null) {
                throw new Backend.Reply(404, "该车辆不在您的专属车中");
            }
            b.friends.remove(r);
            return new JSONObject();
        });

        // A task that the owner reports for one of his trucks.
        b.route("POST", "/social/trucks/(\\d+)/task", c -> {
            JSONObject me = c.user();
            long truckId = c.id(1);
            if (relation(b, me.getLongValue("user_id"), truckId, 3, 4) == null) {
                throw new Backend.Reply(400, "他还不是您的专属车，不能添加任务");
            }
            if (openTask(b, me.getLongValue("user_id"), truckId) != null) {
                throw new Backend.Reply(400, "该车辆已在任务中");
            }
            JSONObject u = user(b, truckId, "该车辆不存在");
            JSONObject p = c.json();
            int id = b.nextId("task");
            JSONObject t = new JSONObject(true);
            t.put("task_id", id);
            t.put("task_status", 1);
            t.put("canceled", false);
            t.put("warning_flag", 0);
            t.put("user_id", me.getLongValue("user_id"));
            t.put("user_name", str(me, "user_name"));
            t.put("org_name", str(me, "org_name"));
            t.put("phone", me.getLongValue("phone"));
            t.put("bidder_id", truckId);
            t.put("bidder_type", u.getIntValue("user_type"));
            t.put("bidder_name", str(u, "user_name"));
            t.put("bidder_org_name", str(u, "org_name"));
            t.put("bidder_phone", u.getLongValue("phone"));
            t.put("bidder_cell_state", u.getIntValue("cell_state"));
            JSONObject info = truckInfo(b, me, u);
            t.put("bidder_lon", info.getDoubleValue("poi_lon"));
            t.put("bidder_lat", info.getDoubleValue("poi_lat"));
            t.put("bidder_address", info.getString("last_address"));
            t.put("bidder_last_time", info.getString("poi_last_time"));
            t.put("from_no", p.getIntValue("from_no"));
            t.put("to_no", p.getIntValue("to_no"));
            t.put("from_name", str(p, "from_name"));
            t.put("to_name", str(p, "to_name"));
            String time = str(p, "date_time").isEmpty() ? Backend.now() : p.getString("date_time");
            t.put("date_time", time);
            t.put("order_time", time);
            b.tasks.put(id, t);
            return new JSONObject();
        });

        b.route("DELETE", "/social/trucks/(\\d+)/task", c -> {
            JSONObject me = c.user();
            JSONObject t = openTask(b, me.getLongValue("user_id"), c.id(1));
            if (t == null) {
                throw new Backend.Reply(404, "该车辆没有任务");
            }
            t.put("canceled", true);
            t.put("task_status", 6);
            t.put("end_time", Backend.now());
            return new JSONObject();
        });

        // Firms: one firm, the owner's lists by type, and leaving a list.
        b.route("GET", "/social/firms/(\\d+)", c -> firmInfo(b, c.user(), user(b, c.id(1), "该用户不存在")));

        b.route("GET", "/social/firms", c -> {
            JSONObject me = c.user();
            int type = Integer.parseInt(c.query.get("type") == null ? "0" : c.query.get("type"));
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject r : relations(b, me.getLongValue("user_id"), type)) {
                JSONObject u = b.userById(r.getLongValue("friend_id"));
                if (u != null) {
                    items.add(firmInfo(b, me, u));
                }
            }
            return Backend.page(items, c.page(), 10);
        });

        b.route("DELETE", "/social/firms/(\\d+)", c -> {
            JSONObject me = c.user();
            boolean found = false;
            for (Iterator<JSONObject> it = b.friends.iterator(); it.hasNext();) {
                JSONObject r = it.next();
                int type = r.getIntValue("type");
                if (r.getLongValue("owner_id") == me.getLongValue("user_id")
                        && r.getLongValue("friend_id") == c.id(1) && type != 3 && type != 4) {
                    it.remove();
                    found = true;
                }
            }
            if (!found) {
                throw new Backend.Reply(404, "该商户不在您的列表中");
            }
            return null;
        });

        b.route("POST", "/sys/complaint", c -> {
            JSONObject me = c.user();
            JSONObject p = c.json();
            if (str(p, "reasion_type").isEmpty()) {
                throw new Backend.Reply(400, "请选择投诉原因！");
            }
            user(b, p.getLongValue("bad_user_id"), "被投诉的用户不存在");
            JSONObject row = new JSONObject(true);
            row.put("complaint_id", b.nextId("complaint"));
            row.put("user_id", me.getLongValue("user_id"));
            for (String k : new String[] { "bad_user_id", "order_id", "bid_id" }) {
                row.put(k, p.getLongValue(k));
            }
            row.put("reasion_type", p.getString("reasion_type"));
            row.put("reasion_msg", str(p, "reasion_msg"));
            row.put("create_time", Backend.now());
            b.complaints.add(row);
            return null;
        });

        // Positions: the newest fix, a paid SMS (cell) fix, the driver's consent and the track.
        b.route("GET", "/lbs/poi/(\\d+)/sec", c -> {
            c.user();
            JSONObject poi = lastPoi(b, c.id(1));
            return poi == null ? null : locateData(b, poi);
        });

        b.route("POST", "/lbs/poi/cell/(\\d+)/apply", c -> {
            c.user();
            JSONObject u = user(b, c.id(1), "该司机不存在");
            if (u.getIntValue("cell_state") == 2) {
                throw new Backend.Reply(400, "该司机已开通短信定位");
            }
            u.put("cell_state", 1);
            System.out.println("SMS to " + u.getLongValue("phone") + ": 回复Y开通短信定位");
            return null;
        });

        b.route("GET", "/lbs/poi/cell/(\\d+)", c -> {
            JSONObject me = c.user();
            JSONObject u = user(b, c.id(1), "该司机不存在");
            if (u.getIntValue("cell_state") != 2) {
                throw new Backend.Reply(400, "该司机尚未开通短信定位");
            }
            if (me.getIntValue("mibi_count") < 2) {
                throw new Backend.Reply(400, "蜜币不足");
            }
            JSONObject last = lastPoi(b, c.id(1));
            if (last == null) {
                throw new Backend.Reply(400, "定位失败，本次不收费");
            }
            JSONObject poi = (JSONObject) last.clone();
            poi.put("poi_type", 3);
            poi.put("speed", 0);
            poi.put("time", Backend.now());
            b.pois.add(poi);
            b.mibi(me, -2, "短信定位");
            return locateData(b, poi);
        });

        // The track between two epoch seconds (the app sends whole minutes: the end minute counts).
        b.route("GET", "/lbs/track/(\\d+)/(\\d+)/(\\d+)", c -> {
            c.user();
            long from = c.id(2), to = c.id(3) + 59;
            JSONArray items = new JSONArray();
            for (JSONObject poi : b.pois) {
                long s = seconds(poi.getString("time"));
                if (poi.getLongValue("user_id") == c.id(1) && s >= from && s <= to) {
                    items.add(0, locateData(b, poi));
                }
            }
            JSONObject o = new JSONObject();
            o.put("count", items.size());
            o.put("items", items);
            return o;
        });
    }
}
