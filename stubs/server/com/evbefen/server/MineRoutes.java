/*
 * Backend replacement (see Backend): the endpoints of me and settings: lines, mibi shop, coupons, ID check, invitations, sharing.
 * The shop holds goods (virtual goods put a coupon into b.coupons, real goods are picked up at a
 * place of a market) and the exchange records; every mibi change goes through b.mibi (the ledger).
 */
package com.evbefen.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class MineRoutes {
    /** What an ID check costs, a first share earns, and each stage of an invited friend earns. */
    static final int ID_CHECK_MIBI = 40;
    static final int SHARE_MIBI = 5;
    static final int[] INVITE_MIBI = { 0, 10, 20, 30 };

    final Backend b;
    final Map<Integer, JSONObject> goods = new LinkedHashMap<Integer, JSONObject>();
    final List<JSONObject> markets = new ArrayList<JSONObject>();
    final Map<Integer, JSONObject> exchanges = new LinkedHashMap<Integer, JSONObject>();
    /** Shares already rewarded: "user_id:type:id". */
    final List<String> shares = new ArrayList<String>();
    /** Invitations: owner_id, phone, invite_time, and the stage (1 installed, 2 certified, 3 dealt) paid so far. */
    final List<JSONObject> invites = new ArrayList<JSONObject>();

    MineRoutes(Backend b) {
        this.b = b;
    }

    static void install(Backend b) {
        MineRoutes m = new MineRoutes(b);
        try {
            m.seed();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        m.profileRoutes();
        m.shopRoutes();
        m.contactRoutes();
    }

    void seed() throws IOException {
        long now = System.currentTimeMillis();
        addGoods(1, 0, "10元用车券", "10元用车券（叫车抵10蜜币）", 50, 0, 1000, new Color(0xf57c00));
        addGoods(2, 1, "保温杯", "小秘定制保温杯 500ml", 200, 0, 20, new Color(0x2a7fd4));
        addGoods(3, 1, "手机支架", "车载手机支架（限时兑换）", 100, now + 2 * 3600 * 1000L, 10, new Color(0x43a047));
        goods.get(1).put("desc", "兑换后放入您的蜜券\\n叫车时选择使用，每单限用一张");
        JSONObject coupon = new JSONObject(true);
        coupon.put("coupon_type_name", "用车券");
        coupon.put("mibi_count", 10);
        coupon.put("limit_broadcast", 0);
        coupon.put("coupon_rule", "叫车下单时选择使用\\n每单限用一张");
        coupon.put("coupon_note", "完成用车后获得10蜜币");
        coupon.put("coupon_color", "F57C00");
        goods.get(1).put("coupon", coupon);
        addMarket(new Object[][] { { 1, "杭州货运市场服务点", "杭州市拱墅区货运市场A区12号" }, { 2, "杭州东站服务点", "杭州市上城区东站路8号" } });
        addMarket(new Object[][] { { 3, "南京物流园服务点", "南京市江宁区物流园3号楼" } });
    }

    void addGoods(int id, int type, String name, String fullName, int price, long canBuyTime, int stock, Color color)
            throws IOException {
        BufferedImage img = new BufferedImage(320, 155, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 320, 155);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        String url = b.storeFile("goods" + id + ".png", bo.toByteArray());
        JSONObject o = new JSONObject(true);
        o.put("goods_id", id);
        o.put("goods_name", name);
        o.put("full_goods_name", fullName);
        o.put("main_img_url", url);
        o.put("img_url", url);
        o.put("desc", fullName + "\\n" + (type == 1 ? "兑换后到服务点领取" : "兑换后自动到账"));
        o.put("goods_type", type);
        o.put("price", price);
        o.put("can_buy_time", canBuyTime);
        o.put("stock", stock);
        goods.put(id, o);
    }

    void addMarket(Object[][] places) {
        JSONArray list = new JSONArray();
        for (Object[] p : places) {
            JSONObject o = new JSONObject(true);
            o.put("place_id", p[0]);
            o.put("place_name", p[1]);
            o.put("place_adress", p[2]);
            list.add(o);
        }
        JSONObject market = new JSONObject(true);
        market.put("placeList", list);
        markets.add(market);
    }

    JSONObject place(int id) {
        for (JSONObject market : markets) {
            for (Object p : market.getJSONArray("placeList")) {
                if (((JSONObject) p).getIntValue("place_id") == id) {
                    return (JSONObject) p;
                }
            }
        }
        return null;
    }

    static boolean canBuy(JSONObject g) {
        return g.getIntValue("stock") > 0 && g.getLongValue("can_buy_time") <= System.currentTimeMillis();
    }

    /** A goods row as ShopListGoods reads it. */
    static JSONObject shopGoods(JSONObject g) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[] { "goods_id", "goods_name", "full_goods_name", "main_img_url", "img_url", "desc",
                "goods_type", "price", "can_buy_time" }) {
            o.put(k, g.get(k));
        }
        o.put("can_buy", canBuy(g));
        return o;
    }

    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> l = new ArrayList<JSONObject>(rows);
        Collections.reverse(l);
        return l;
    }

    static String masked(long phone) {
        String p = String.valueOf(phone);
        return p.length() == 11 ? p.substring(0, 3) + "****" + p.substring(7) : p;
    }

    void profileRoutes() {
        // MyInfo (in-city switch, business cities) and MyLines (address, lines): "" keeps the address.
        b.route("PUT", "/profile/bizscope", c -> {
            JSONObject me = c.user();
            JSONObject p = c.json();
            String scope = p.getString("biz_scope");
            if (scope != null && !scope.matches("(#\\d+(-\\d+)?)*")) {
                throw new Backend.Reply(400, "业务范围格式不正确");
            }
            if (scope != null) {
                b.putScope(me, scope);
            }
            me.put("biz_scope_incity", p.getBooleanValue("biz_scope_incity"));
            me.put("biz_scope_bulkcargo", p.getBooleanValue("biz_scope_bulkcargo"));
            String address = p.getString("org_address");
            if (address != null && !address.trim().isEmpty()) {
                me.put("org_address", address.trim());
            }
            return new JSONObject();
        });
        b.route("GET", "/profile/mibi", c -> {
            long id = c.user().getLongValue("user_id");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject r : newestFirst(b.mibiLog)) {
                if (r.getLongValue("user_id") == id) {
                    JSONObject o = new JSONObject(true);
                    o.put("change_time", r.get("change_time"));
                    o.put("display_msg", r.get("display_msg"));
                    o.put("amount", r.get("amount"));
                    rows.add(o);
                }
            }
            return Backend.page(rows, c.page(), 10);
        });
        // The coupons of the user, newest first; an unused one past its end time shows as expired.
        b.route("GET", "/profile/coupons", c -> {
            long id = c.user().getLongValue("user_id");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject k : b.coupons.values()) {
                if (k.getLongValue("user_id") == id) {
                    if (k.getIntValue("coupon_status") == 0 && !CallTruckRoutes.unexpired(k)) {
                        k.put("coupon_status", 3);
                    }
                    rows.add(k);
                }
            }
            return Backend.page(newestFirst(rows), c.page(), 10);
        });
        // Checks the ID number (its form, birth date and, for 18 digits, the check digit) for
        // the user (user_id 0 or its own) or one of its trucks; costs 40 mibi either way.
        b.route("POST", "/tool/idcardverirty", c -> {
            JSONObject me = c.user();
            JSONObject p = c.json();
            String name = p.getString("user_name") == null ? "" : p.getString("user_name").trim();
            String no = p.getString("id_card_no") == null ? "" : p.getString("id_card_no").trim().toUpperCase();
            long uid = p.getLongValue("user_id");
            JSONObject who = uid == 0 || uid == me.getLongValue("user_id") ? me : b.userById(uid);
            if (who == null) {
                throw new Backend.Reply(404, "该用户不存在");
            }
            if (name.isEmpty() || no.isEmpty()) {
                throw new Backend.Reply(400, "请填写姓名和身份证号码");
            }
            if (me.getIntValue("mibi_count") < ID_CHECK_MIBI) {
                throw new Backend.Reply(400, "蜜币不足，验证需要" + ID_CHECK_MIBI + "蜜币");
            }
            b.mibi(me, -ID_CHECK_MIBI, "身份证验证");
            boolean ok = validIdCard(no);
            JSONObject r = new JSONObject(true);
            r.put("IsSuccess", ok);
            r.put("ErrorCode", ok ? 0 : 1);
            if (ok) {
                who.put("id_card_status", 1);
                who.put("id_card_no", no);
                r.put("Message", "验证通过：" + name + " " + no);
            } else {
                who.put("id_card_status", 2);
                r.put("Message", "验证未通过：身份证号码" + no + "无效");
            }
            return r;
        });
    }

    static boolean validIdCard(String no) {
        String birth;
        if (no.matches("\\d{15}")) {
            birth = "19" + no.substring(6, 12);
        } else if (no.matches("\\d{17}[\\dX]")) {
            birth = no.substring(6, 14);
            int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (no.charAt(i) - '0') * w[i];
            }
            if ("10X98765432".charAt(sum % 11) != no.charAt(17)) {
                return false;
            }
        } else {
            return false;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        try {
            return !f.parse(birth).after(new Date());
        } catch (Exception e) {
            return false;
        }
    }

    void shopRoutes() {
        b.route("GET", "/shop", c -> {
            JSONArray items = new JSONArray();
            for (JSONObject g : goods.values()) {
                items.add(shopGoods(g));
            }
            JSONObject o = new JSONObject(true);
            o.put("count", items.size());
            o.put("items", items);
            return o;
        });
        b.route("GET", "/shop/places", c -> {
            JSONObject o = new JSONObject(true);
            o.put("items", markets);
            return o;
        });
        b.route("GET", "/shop/(\\d+)/recent", c -> {
            JSONArray items = new JSONArray();
            for (JSONObject e : newestFirst(new ArrayList<JSONObject>(exchanges.values()))) {
                if (e.getIntValue("goods_id") == c.id(1) && items.size() < 10) {
                    items.add(masked(e.getLongValue("phone")) + " 兑换了" + e.getString("goods_name"));
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("items", items);
            return o;
        });
        // Virtual goods: POST /shop/{goods}; real goods: POST /shop/{goods}/{place}. A refusal
        // carries the same {record_id, currentMibi, msg} as the answer.
        b.route("POST", "/shop/(\\d+)(?:/(\\d+))?", c -> {
            JSONObject me = c.user();
            JSONObject g = goods.get((int) c.id(1));
            if (g == null) {
                throw new Backend.Reply(404, "商品不存在");
            }
            JSONObject place = c.path.group(2) == null ? null : place(Integer.parseInt(c.path.group(2)));
            String refusal = null;
            if (g.getIntValue("stock") <= 0) {
                refusal = "该商品已经兑完了";
            } else if (!canBuy(g)) {
                refusal = "还没到兑换时间哦";
            } else if (g.getIntValue("goods_type") == 1 && place == null) {
                refusal = "请选择兑换服务点";
            } else if (me.getIntValue("mibi_count") < g.getIntValue("price")) {
                refusal = "您的蜜币不足";
            }
            if (refusal != null) {
                throw new Backend.Reply(400, exchangeReply(0, me, refusal).toJSONString());
            }
            b.mibi(me, -g.getIntValue("price"), "兑换" + g.getString("goods_name"));
            g.put("stock", g.getIntValue("stock") - 1);
            JSONObject e = new JSONObject(true);
            e.put("record_id", b.nextId("exchange"));
            e.put("user_id", me.getLongValue("user_id"));
            e.put("phone", me.getLongValue("phone"));
            e.put("goods_id", g.getIntValue("goods_id"));
            e.put("goods_name", g.getString("goods_name"));
            e.put("place_id", place == null ? 0 : place.getIntValue("place_id"));
            e.put("time", Backend.now());
            exchanges.put(e.getIntValue("record_id"), e);
            String msg;
            if (place != null) {
                msg = "兑换成功，请到" + place.getString("place_name") + "领取";
            } else {
                JSONObject k = (JSONObject) g.getJSONObject("coupon").clone();
                int id = b.nextId("coupon");
                k.put("coupon_id", id);
                k.put("coupon_code", "MQ" + (100000 + id));
                k.put("user_id", me.getLongValue("user_id"));
                k.put("coupon_status", 0);
                k.put("end_time", new SimpleDateFormat(Backend.TIME).format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
                b.coupons.put(id, k);
                msg = "兑换成功，" + k.getString("coupon_type_name") + "已放入您的蜜券";
            }
            return exchangeReply(e.getIntValue("record_id"), me, msg);
        });
        // After a WeChat share ("shop:record", "bid:cargo order", "order:bid"): the first share of
        // a thing earns mibi, later ones 0; the answer is the bare number.
        b.route("GET", "/act/share/(shop|bid|order)/(\\d+)", c -> {
            JSONObject me = c.user();
            String type = c.path.group(1);
            int id = (int) c.id(2);
            boolean exists;
            if (type.equals("shop")) {
                exists = exchanges.containsKey(id) && exchanges.get(id).getLongValue("user_id") == me.getLongValue("user_id");
            } else if (type.equals("bid")) {
                exists = b.cargoOrders.containsKey(id);
            } else {
                exists = b.bids.containsKey(id);
            }
            if (!exists) {
                throw new Backend.Reply(404, "分享的内容不存在");
            }
            String key = me.getLongValue("user_id") + ":" + type + ":" + id;
            if (shares.contains(key)) {
                return "0";
            }
            shares.add(key);
            b.mibi(me, SHARE_MIBI, "微信分享奖励");
            return String.valueOf(SHARE_MIBI);
        });
    }

    static JSONObject exchangeReply(int recordId, JSONObject me, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("record_id", recordId);
        o.put("currentMibi", me.getIntValue("mibi_count"));
        o.put("msg", msg);
        return o;
    }

    void contactRoutes() {
        // Invites a friend by phone (1), or withdraws the invitation (0); a phone that already
        // uses the app is refused.
        b.route("POST", "/social/contact/(\\d+)/recomend/([01])", c -> {
            JSONObject me = c.user();
            long phone = c.id(1);
            if (!String.valueOf(phone).matches("1\\d{10}")) {
                throw new Backend.Reply(400, "手机号码格式不正确");
            }
            if (phone == me.getLongValue("phone")) {
                throw new Backend.Reply(400, "不能邀请自己");
            }
            JSONObject invite = null;
            for (JSONObject i : invites) {
                if (i.getLongValue("owner_id") == me.getLongValue("user_id") && i.getLongValue("phone") == phone) {
                    invite = i;
                }
            }
            if (c.id(2) == 0) {
                invites.remove(invite);
                return null;
            }
            if (invite == null && b.users.containsKey(phone)) {
                throw new Backend.Reply(400, "TA已经是物流小秘用户了");
            }
            if (invite == null) {
                invite = new JSONObject(true);
                invite.put("owner_id", me.getLongValue("user_id"));
                invite.put("phone", phone);
                invite.put("paid_stage", 0);
                invite.put("mibi", 0);
                invites.add(invite);
            }
            invite.put("invite_time", Backend.now());
            return null;
        });
        b.route("GET", "/social/contact/check", c -> {
            JSONArray items = new JSONArray();
            for (JSONObject i : settle(c.user())) {
                JSONObject o = new JSONObject(true);
                o.put("friend_phone", i.getLongValue("phone"));
                int stage = stage(i);
                o.put("recomend_status", stage == 0 ? -2 : stage);
                o.put("mibi", i.getIntValue("mibi"));
                items.add(o);
            }
            JSONObject o = new JSONObject(true);
            o.put("items", items);
            return o;
        });
        b.route("GET", "/social/contact/count", c -> {
            int friends = 0;
            int mibi = 0;
            for (JSONObject i : settle(c.user())) {
                friends += stage(i) > 0 ? 1 : 0;
                mibi += i.getIntValue("mibi");
            }
            JSONObject o = new JSONObject(true);
            o.put("friend_count", friends);
            o.put("mibi_count", mibi);
            o.put("message", "");
            return o;
        });
    }

    /** 0 not yet installed, 1 signed in, 2 certified, 3 has a deal. */
    int stage(JSONObject invite) {
        JSONObject f = b.users.get(invite.getLongValue("phone"));
        if (f == null) {
            return 0;
        }
        long id = f.getLongValue("user_id");
        for (JSONObject bid : b.bids.values()) {
            if (bid.getLongValue("bidder_id") == id && bid.getBooleanValue("is_deal")) {
                return 3;
            }
        }
        for (JSONObject o : b.truckOrders.values()) {
            if (o.getLongValue("user_id") == id && o.getIntValue("order_status") == 3) {
                return 3;
            }
        }
        return f.getIntValue("user_status") == 3 ? 2 : 1;
    }

    /** The user's invitations, each stage the friend reached paid to the user once. */
    List<JSONObject> settle(JSONObject me) {
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject i : invites) {
            if (i.getLongValue("owner_id") != me.getLongValue("user_id")) {
                continue;
            }
            for (int s = i.getIntValue("paid_stage") + 1; s <= stage(i); s++) {
                b.mibi(me, INVITE_MIBI[s], "邀请好友奖励");
                i.put("mibi", i.getIntValue("mibi") + INVITE_MIBI[s]);
                i.put("paid_stage", s);
            }
            mine.add(i);
        }
        return newestFirst(mine);
    }
}
