/*
 * Builds a request for truck order counts and reads the reply into CallTruckHomeData, which holds
 * two counters, UnDeal and InTask.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class CallTruckHome extends HttpRequestBase {

    public CallTruckHome() {
        super("/order/truckorders/count", null, CallTruckHomeData.class);
    }


    public static class CallTruckHomeData extends ResponseBase {
        int UnDeal;
        int InTask;

        public int getUnDeal() {
            return UnDeal;
        }

        /**
         * The parameter differs from the field only in case, so the plain assignment reaches the
         * field.
         */
        public void setUnDeal(int unDeal) {
            UnDeal = unDeal;
        }

        public int getInTask() {
            return InTask;
        }

        public void setInTask(int inTask) {
            InTask = inTask;
        }
    }
}
