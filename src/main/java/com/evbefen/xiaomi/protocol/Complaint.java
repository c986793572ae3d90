/*
 * Builds a type 1 complaint request whose body is a ComplaintParam filled in the constructor and
 * passed with setParams. The path has no placeholder, so no target id is set. One constructor
 * names only the user and the reason; the other also records an order id.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class Complaint extends HttpRequestBase {

    /**
     * order_id and bid_id are left at 0 here.
     */
    public Complaint(int userId, String reason, String desc) {
        super("/sys/complaint", null, null);
        super.setRequestType(1);
        ComplaintParam param = new ComplaintParam();
        param.setBad_user_id(userId);
        param.setReasion_type(reason);
        param.setReasion_msg(desc);
        super.setParams(param);
    }

    /**
     * For example, Complaint(7, 12, reason, desc) sends bad_user_id 7 and order_id 12, while
     * bid_id stays 0 because neither constructor sets it.
     */
    public Complaint(int bad_user_Id, int cargoId, String reason, String desc) {
        super("/sys/complaint", null, null);
        super.setRequestType(1);
        ComplaintParam param = new ComplaintParam();
        param.setReasion_type(reason);
        param.setReasion_msg(desc);
        param.setBad_user_id(bad_user_Id);
        param.setOrder_id(cargoId);
        super.setParams(param);
    }


    /**
     * Parameter body; the reason fields keep the reasion spelling in their names and accessors.
     */
    public static class ComplaintParam {
        int bad_user_id;
        String reasion_type;
        String reasion_msg;
        int order_id;
        int bid_id;

        public int getBad_user_id() {
            return bad_user_id;
        }

        public void setBad_user_id(int bad_user_id) {
            this.bad_user_id = bad_user_id;
        }

        public String getReasion_type() {
            return reasion_type;
        }

        public void setReasion_type(String reasion_type) {
            this.reasion_type = reasion_type;
        }

        public String getReasion_msg() {
            return reasion_msg;
        }

        public void setReasion_msg(String reasion_msg) {
            this.reasion_msg = reasion_msg;
        }

        public int getOrder_id() {
            return order_id;
        }

        public void setOrder_id(int order_id) {
            this.order_id = order_id;
        }

        public int getBid_id() {
            return bid_id;
        }

        public void setBid_id(int bid_id) {
            this.bid_id = bid_id;
        }
    }
}
