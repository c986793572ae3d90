/*
 * Builds a paged firm list request: the type and page numbers go into a string map passed as
 * parameters, and the reply is read into FirmListData, which holds a total, an index and a list of
 * FirmInfoData.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.ArrayList;
import java.util.HashMap;

public class FirmList extends HttpRequestBase {
    /**
     * The type codes are 0, 1, 2 and 5; 3 and 4 have no name here.
     */
    public static final int MY_CLIENT = 0;
    public static final int HUO_DAI = 1;
    public static final int ZHUAN_XIAN = 2;
    public static final int CHE_DUI = 5;


    public FirmList(int type, int page) {
        super("/social/firms", null, FirmListData.class);
        // For type CHE_DUI and page 2 the map is {type=5, page=2}, with both values as strings; a
        // HashMap keeps no key order.
        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put("type", Integer.toString(type));
        hash.put("page", Integer.toString(page));
        super.setParams(hash);
    }

    public static class FirmListData extends ResponseBase {
        int total;
        int index;
        ArrayList<FirmInfo.FirmInfoData> items;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public ArrayList<FirmInfo.FirmInfoData> getItems() {
            return items;
        }

        public void setItems(ArrayList<FirmInfo.FirmInfoData> items) {
            this.items = items;
        }


    }

}
