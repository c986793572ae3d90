/*
 * Requests the daily red envelope from /act/daily with no parameters and no body. The reply is
 * parsed into ActDailyData, a plain holder of the award's fields that is read and written only
 * through getters and setters.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * The daily red envelope.
 */
public class ActDaily extends HttpRequestBase {
    public ActDaily() {
        // The null argument means no request object is sent; ActDailyData.class is the type the
        // reply is parsed into.
        super("/act/daily", null, ActDailyData.class);
    }

    /**
     * A red-envelope award; also the reply of RedbagReq.
     */
    public static class ActDailyData extends ResponseBase {
        /**
         * mibi_count uses the same key name as in BidOrder and in coupon items.
         */
        int mibi_count;
        int level;
        int log_id;
        String name;
        String pic;
        String url;
        /**
         * Empty for the native red-envelope dialog, otherwise a web page to open.
         */
        String redbag_url;
        String share_title;
        String share_desc;

        public int getMibi_count() {
            return mibi_count;
        }

        public void setMibi_count(int mibi_count) {
            this.mibi_count = mibi_count;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getLog_id() {
            return log_id;
        }

        public void setLog_id(int log_id) {
            this.log_id = log_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Returned unchanged; the caller chooses between the native dialog and the web page from
         * this value.
         */
        public String getRedbag_url() {
            return redbag_url;
        }

        public void setRedbag_url(String redbag_url) {
            this.redbag_url = redbag_url;
        }

        public String getShare_title() {
            return share_title;
        }

        public void setShare_title(String share_title) {
            this.share_title = share_title;
        }

        public String getShare_desc() {
            return share_desc;
        }

        public void setShare_desc(String share_desc) {
            this.share_desc = share_desc;
        }
    }
}
