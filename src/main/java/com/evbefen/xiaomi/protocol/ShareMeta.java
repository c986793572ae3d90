package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.HashMap;

/**
 * Fetches the page, title and thumbnail for sharing a deal, an exchange or a call.
 */
public class ShareMeta extends HttpRequestBase {
    /**
     * type is DealEarn (recordId a bid id), ShopEarn (an exchange record id) or BidCall (a cargo
     * order id).
     */
    public ShareMeta(String type, String recordId) {
        super("/act/sharemeta", null, ShareMetaData.class);
        HashMap<String, String> hash = new HashMap<String, String>();
        // type is sent as given, so its spelling has to match one of the three names listed above.
        hash.put("type", type);
        // The key is related_id even though the argument is recordId. It is a String, so the
        // caller converts a numeric id.
        hash.put("related_id", recordId);
        setParams(hash);
    }

    /**
     * What a WeChat share shows.
     */
    public static class ShareMetaData extends ResponseBase {
        String url;
        String title;
        String description;
        /**
         * Base64 thumbnail; empty means the app logo.
         */
        String pic;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }
}
