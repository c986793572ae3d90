package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * Posts a new cargo order.
 */
public class NewCargo extends HttpRequestBase {
    public NewCargo(NewCargoParam param) {
        super("/order/cargoorders", param, NewCargoData.class);
        // The param object is the request body, and requestType 1 is the same as in
        // ApplyCellLocate.
        this.requestType = 1;
    }

    /**
     * Body of a new cargo order, also sent to CargoMatchCount and MatchCargoFirms and kept
     * as the last order in CoreData. Field names are the wire keys.
     */
    public static class NewCargoParam {
        int from_no;
        int to_no;
        String from_name;
        String to_name;
        /**
         * 1 heavy cargo in tons, 2 light cargo in cubic metres.
         */
        int cargo_type;
        /**
         * The unit follows cargo_type: 12.5 with cargo_type 1 is 12.5 tons, and with 2 it is 12.5
         * cubic metres.
         */
        float cargo_amount;
        int broadcast_type;
        String msg;
        String voice_name;
        /**
         * Seconds; voice_name and voice_duration are only set when a voice note was recorded.
         */
        int voice_duration;

        public int getFrom_no() {
            return from_no;
        }

        public void setFrom_no(int from_no) {
            this.from_no = from_no;
        }

        public int getTo_no() {
            return to_no;
        }

        public void setTo_no(int to_no) {
            this.to_no = to_no;
        }

        public String getFrom_name() {
            return from_name;
        }

        public void setFrom_name(String from_name) {
            this.from_name = from_name;
        }

        public String getTo_name() {
            return to_name;
        }

        public void setTo_name(String to_name) {
            this.to_name = to_name;
        }

        public int getCargo_type() {
            return cargo_type;
        }

        public void setCargo_type(int cargo_type) {
            this.cargo_type = cargo_type;
        }

        public float getCargo_amount() {
            return cargo_amount;
        }

        public void setCargo_amount(float cargo_amount) {
            this.cargo_amount = cargo_amount;
        }

        public int getBroadcast_type() {
            return broadcast_type;
        }

        public void setBroadcast_type(int broadcast_type) {
            this.broadcast_type = broadcast_type;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getVoice_name() {
            return voice_name;
        }

        public void setVoice_name(String voice_name) {
            this.voice_name = voice_name;
        }

        public int getVoice_duration() {
            return voice_duration;
        }

        public void setVoice_duration(int voice_duration) {
            this.voice_duration = voice_duration;
        }
    }

    /**
     * Reply: the id of the new order.
     */
    public static class NewCargoData extends ResponseBase {
        int order_id;

        public int getOrder_id() {
            return order_id;
        }

        public void setOrder_id(int order_id) {
            this.order_id = order_id;
        }
    }
}
