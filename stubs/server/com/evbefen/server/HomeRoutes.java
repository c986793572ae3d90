/*
 * Backend replacement (see Backend): the endpoints of home, nearby trucks, daily reward, red envelopes, positions.
 */
package com.evbefen.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSONObject;

class HomeRoutes {
    /** Trucks farther than this from the asked point are not "nearby". */
    static final double NEARBY_KM = 50;

    static void install(Backend b) {
        seedViews(b);

        // The daily red envelope: once a day a user, the mibi go to the account at once; a second
        // ask the same day gets an empty reply (nothing to open).
        b.route("GET", "/act/daily", c -> {
            JSONObject me = c.user();
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if (today.equals(me.getString("daily_date"))) {
                return null;
            }
            me.put("daily_date", today);
            int mibi = 5 + b.random.nextInt(26);
            b.mibi(me, mibi, "每日红包");
            int logId = b.nextId("daily");
            JSONObject o = new JSONObject(true);
            o.put("mibi_count", mibi);
            o.put("level", 4);
            o.put("log_id", logId);
            o.put("name", mibi + "蜜币");
            o.put("pic", "");
            o.put("url", b.origin() + "/actweb/redbag?log_id=" + logId);
            o.put("redbag_url", "");
            o.put("share_title", "小秘每日红包");
            o.put("share_desc", "我在物流小秘领到了" + mibi + "蜜币");
            return o;
        });

        // A position of the signed-in user (CoreService): stored as a phone fix (poi_type 1).
        b.route("POST", "/lbs/poi", c -> {
            JSONObject me = c.user();
            JSONObject req = c.json();
            if (req.getDoubleValue("lat") == 0 || req.getDoubleValue("lon") == 0) {
                throw new Backend.Reply(400, "位置无效");
            }
            JSONObject poi = new JSONObject(true);
            poi.put("user_id", me.getLongValue("user_id"));
            poi.put("phone", me.getLongValue("phone"));
            poi.put("user_type", me.getIntValue("user_type"));
            for (String k : new String[] { "lon", "lat", "dir", "speed", "time", "province", "city", "district", "address" }) {
                poi.put(k, req.get(k));
            }
            if (poi.getString("time") == null) {
                poi.put("time", Backend.now());
            }
            poi.put("poi_type", 1);
            b.pois.add(poi);
            return null;
        });

        // Trucks near a point with their newest position, nearest first, filtered by the flow
        // they run to (city = a region code, 0 any), their type and their length.
        b.route("GET", "/lbs/nearbynice", c -> {
            double lat = Double.parseDouble(c.query.get("lat"));
            double lon = Double.parseDouble(c.query.get("lon"));
            int region = c.query.get("city") == null ? 0 : Integer.parseInt(c.query.get("city"));
            String type = c.query.get("truck_type");
            String length = c.query.get("truck_length");
            List<JSONObject> items = new ArrayList<JSONObject>();
            if ("true".equals(c.query.get("need_truck"))) {
                for (JSONObject u : b.users.values()) {
                    int ut = u.getIntValue("user_type");
                    JSONObject poi = SocialRoutes.lastPoi(b, u.getLongValue("user_id"));
                    if ((ut != 3 && ut != 4) || poi == null
                            || (type != null && !type.equals(u.getString("truck_type")))
                            || (length != null && !length.equals(u.getString("truck_length")))
                            || (region != 0 && !runsTo(u.getString("biz_scope"), region))) {
                        continue;
                    }
                    double km = CallTruckRoutes.km(lat, lon, poi.getDoubleValue("lat"), poi.getDoubleValue("lon"));
                    if (km <= NEARBY_KM) {
                        JSONObject o = SocialRoutes.locateData(b, poi);
                        o.put("pic", CallTruckRoutes.pic(u.getLongValue("user_id")));
                        o.put("km", km);
                        items.add(o);
                    }
                }
            }
            items.sort((x, y) -> Double.compare(x.getDoubleValue("km"), y.getDoubleValue("km")));
            JSONObject o = new JSONObject(true);
            o.put("count", items.size());
            o.put("items", items);
            return o;
        });
    }

    /**
     * Whether the truck's lines ("#from-to#..", or "#city#city") run into the region: the
     * destination of each line, or the city itself; a province or city code holds the codes
     * below it (160000 > 160100 > 160101).
     */
    static boolean runsTo(String bizScope, int region) {
        if (bizScope == null) {
            return false;
        }
        for (String line : bizScope.split("#")) {
            String[] ends = line.split("-");
            String to = ends[ends.length - 1].trim();
            if (to.matches("\\d+")) {
                int code = Integer.parseInt(to);
                if (within(code, region) || within(region, code)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean within(int code, int area) {
        if (area % 10000 == 0) {
            return code / 10000 == area / 10000;
        }
        if (area % 100 == 0) {
            return code / 100 == area / 100;
        }
        return code == area;
    }

    /**
     * The views of the other containers: the cargo-home banner (F3), the note texts that head the
     * bid list (TB) and the task list (TT), and the help pages (content_type 3, no banner).
     */
    static void seedViews(Backend b) {
        Object[][] seeds = { { "F3", 1, 1, "/actweb/cargo", new Color(0xef6c00) },
                { "TB", 1, 1, "/actweb/listen", "设好主营线路，只听您线路上的货" },
                { "TT", 1, 1, "/actweb/task", "按时装货送达，好评多得蜜币" },
                { "HELP", 3, 3, "/actweb/help?topic=", new Color(0x546e7a) } };
        for (int i = 0; i < seeds.length; i++) {
            JSONObject v = new JSONObject(true);
            v.put("view_id", 11 + i);
            v.put("view_type", seeds[i][1]);
            if (seeds[i][4] instanceof Color) {
                String file = "view_" + seeds[i][0].toString().toLowerCase() + ".png";
                b.files.put(file, image((Color) seeds[i][4]));
                v.put("view_url", "/files/" + file);
            } else {
                v.put("view_url", seeds[i][4]);
            }
            v.put("content_type", seeds[i][2]);
            v.put("content_link", seeds[i][3]);
            v.put("container", seeds[i][0]);
            v.put("view_index", i);
            b.views.add(v);
        }
    }

    static byte[] image(Color color) {
        try {
            BufferedImage img = new BufferedImage(310, 100, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(color);
            g.fillRect(0, 0, 310, 100);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bo);
            return bo.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
