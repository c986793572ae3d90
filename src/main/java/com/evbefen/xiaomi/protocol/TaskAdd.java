package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * Starts a task for one of the user's trucks.
 */
public class TaskAdd extends HttpRequestBase {
    public TaskAdd(int truckId, TaskParam param) {
        // The truck id fills the %d in the path; the task goes as the JSON body.
        super("/social/trucks/%d/task", param, ResponseBase.class);
        targetId = truckId;
        // Both requests in this package that send a body (this one and UploadPoi) set requestType
        // to 1.
        requestType = 1;
    }

    /**
     * Route and start time of the task; from_no and to_no stay 0 when no region was picked.
     */
    public static class TaskParam {
        /**
         * The field names keep their underscores because they double as the JSON keys of the body.
         */
        int from_no;
        int to_no;
        String from_name;
        String to_name;
        String date_time;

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

        public String getDate_time() {
            return date_time;
        }

        public void setDate_time(String date_time) {
            this.date_time = date_time;
        }
    }
}
