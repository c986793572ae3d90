/*
 * Backend replacement (see Backend): the endpoints of sign-in and certification. A new user sends
 * its role and business data (/auth/newcert), uploads its two certificate photos, then submits
 * or skips them (/auth/savecert/{1|0}) and waits for an operator's review (review()).
 */
package com.evbefen.server;

import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSONObject;

public class CertRoutes {
    static void install(Backend b) {
        b.route("POST", "/auth/newcert", c -> {
            JSONObject u = c.user();
            JSONObject req = c.json();
            int type = req.getIntValue("user_type");
            String name = req.getString("user_name");
            if (type != 1 && type != 2) {
                throw new Backend.Reply(400, "请选择角色");
            }
            if (name == null || name.trim().length() < 2) {
                throw new Backend.Reply(400, "请输入您的姓名");
            }
            String scope = req.getString("biz_scope");
            if (type == 2 && (scope == null || scope.isEmpty())) {
                throw new Backend.Reply(400, "请添加至少一条主营线路");
            }
            u.put("user_type", type);
            u.put("user_name", name.trim());
            if (req.getString("org_name") != null) {
                u.put("org_name", req.getString("org_name"));
            }
            b.putScope(u, scope == null ? "" : scope);
            u.put("biz_scope_incity", req.getBooleanValue("biz_scope_incity"));
            u.put("recomend_phone", req.getLongValue("recomend_phone"));
            u.put("truck_type", req.getString("truck_type"));
            u.put("truck_length", req.getString("truck_length"));
            u.put("cert_location_lon", req.getDoubleValue("cert_location_lon"));
            u.put("cert_location_lat", req.getDoubleValue("cert_location_lat"));
            return b.session(u, c.token);
        });
        b.route("POST", "/auth/uploadcertimg([12])", c -> {
            JSONObject u = c.user();
            byte[] file = filePart(c.body);
            if (file == null || file.length == 0) {
                throw new Backend.Reply(400, "请选择照片");
            }
            String n = c.path.group(1);
            String url = b.storeFile("cert" + u.getIntValue("user_id") + "_" + n + "_" + b.nextId("certimg") + ".jpg", file);
            u.put("certimg" + n, url);
            u.put("certimg" + n + "_min", url);
            JSONObject o = new JSONObject();
            o.put("url", url);
            return o;
        });
        b.route("POST", "/auth/savecert/([01])", c -> {
            JSONObject u = c.user();
            int t = u.getIntValue("user_type");
            if (t != 1 && t != 2) {
                throw new Backend.Reply(400, "请先提交认证资料");
            }
            if (c.id(1) == 1) {
                if (empty(u.getString("certimg1"))) {
                    throw new Backend.Reply(400, "请上传个人名片或营业执照");
                }
                if (empty(u.getString("certimg2"))) {
                    throw new Backend.Reply(400, "请上传门头照片");
                }
            }
            // Submitted with or without photos: the data waits for an operator.
            u.put("user_status", 1);
            return b.session(u, c.token);
        });
        b.route("POST", "/auth/recert", c -> {
            JSONObject u = c.user();
            JSONObject req = c.json();
            for (String k : new String[] { "certimg1", "certimg2" }) {
                if (!empty(req.getString(k))) {
                    u.put(k, req.getString(k));
                    u.put(k + "_min", req.getString(k));
                }
            }
            if (empty(u.getString("certimg1")) || empty(u.getString("certimg2"))) {
                throw new Backend.Reply(400, "请上传认证照片");
            }
            u.put("user_status", 1);
            return b.session(u, c.token);
        });
    }

    /**
     * The operator's review of a user's certification: passed makes the user registered (3),
     * otherwise certification failed (2).
     */
    public static void review(Backend b, long phone, boolean passed) {
        synchronized (b) {
            b.users.get(phone).put("user_status", passed ? 3 : 2);
        }
    }

    /**
     * The signed-in user of a call to a feature that needs certification; 403 otherwise, with the
     * body the app's guard reads ("等待审核" after the start: under review; else: re-certify).
     */
    public static JSONObject certified(Backend.Call c) {
        JSONObject u = c.user();
        int s = u.getIntValue("user_status");
        if (s == 1) {
            throw new Backend.Reply(403, "您的资料正在等待审核");
        }
        if (s != 3) {
            throw new Backend.Reply(403, "您的资料未通过小秘认证");
        }
        return u;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * The content of the multipart field "file": the body opens with its boundary line, and each
     * part is its headers, a blank line and the content up to the next boundary line.
     */
    static byte[] filePart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n");
        if (!text.startsWith("--") || eol < 0) {
            return null;
        }
        String boundary = "\r\n" + text.substring(0, eol);
        int part = eol + 2;
        while (part < text.length()) {
            int head = text.indexOf("\r\n\r\n", part);
            if (head < 0) {
                return null;
            }
            int end = text.indexOf(boundary, head + 4);
            if (end < 0) {
                return null;
            }
            if (text.substring(part, head).contains("name=\"file\"")) {
                return text.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            }
            part = end + boundary.length() + 2;
        }
        return null;
    }
}
