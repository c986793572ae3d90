/*
 * Rates a task. The task id goes into the path's query string, and a RateTaskParam holding the
 * rating and message becomes the params. The reply is read as RateData, with request type 1.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class RateTask extends HttpRequestBase {

    public static class RateTaskParam {
        /**
         * rating is a float, so half steps such as 3.5 are kept.
         */
        float rating;
        String rating_msg;
        
        public float getRating() {
            return rating;
        }
        public void setRating(float rating) {
            this.rating = rating;
        }
        public String getRating_msg() {
            return rating_msg;
        }
        public void setRating_msg(String rating_msg) {
            this.rating_msg = rating_msg;
        }
    }
    
    /**
     * The reply fields are all private strings except mibi, which is an int. Each has a plain
     * getter and setter.
     */
    public static class RateData extends ResponseBase {
        private String coupon_note;
        private int mibi;
        private String title;
        private String desc;
        private String url;
        private String pic;

        public String getCoupon_note() {
            return coupon_note;
        }

        public void setCoupon_note(String coupon_note) {
            this.coupon_note = coupon_note;
        }

        public int getMibi() {
            return mibi;
        }

        public void setMibi(int mibi) {
            this.mibi = mibi;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }
    
    public RateTask(int taskId, float rate, String comment) {
        // The task id is joined to the path as a query parameter rather than through a %d slot and
        // targetId. For example, taskId 42 gives /social/tasks/rating?task_id=42.
        super("/social/tasks/rating?task_id=" + taskId, null, RateData.class);
        setRequestType(1);
        
        RateTaskParam param = new RateTaskParam();
        param.setRating(rate);
        param.setRating_msg(comment);
        
        this.setParams(param);
    }
}
