/*
 * Requests /shop/places with no parameters and no body. The reply nests three levels:
 * MarketAndPlaceResponseData holds the markets in items, each MarketAndPlaceResponseDto holds its
 * placeList, and each PlaceData is one pickup place. Only the top level extends ResponseBase.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.List;

/**
 * Markets and the places where real goods are picked up.
 */
public class MarketAndPlaceData extends HttpRequestBase {
    public MarketAndPlaceData() {
        // The null argument means no request object; the whole reply is parsed into
        // MarketAndPlaceResponseData.
        super("/shop/places", null, MarketAndPlaceResponseData.class);
    }

    /**
     * All markets.
     */
    public static class MarketAndPlaceResponseData extends ResponseBase {
        List<MarketAndPlaceResponseDto> items;

        public List<MarketAndPlaceResponseDto> getItems() {
            return items;
        }

        public void setItems(List<MarketAndPlaceResponseDto> items) {
            this.items = items;
        }
    }

    /**
     * One market with its pickup places.
     */
    public static class MarketAndPlaceResponseDto {
        /**
         * placeList is the key read inside each market item; it is the only field a market keeps
         * here.
         */
        List<PlaceData> placeList;

        public List<PlaceData> getPlaceList() {
            return placeList;
        }

        public void setPlaceList(List<PlaceData> placeList) {
            this.placeList = placeList;
        }
    }

    /**
     * A pickup place; place_adress keeps the wire key's spelling.
     */
    public static class PlaceData {
        /**
         * place_id is an int; the name and the address are kept as plain strings.
         */
        int place_id;
        String place_name;
        String place_adress;

        public int getPlace_id() {
            return place_id;
        }

        public void setPlace_id(int place_id) {
            this.place_id = place_id;
        }

        public String getPlace_name() {
            return place_name;
        }

        public void setPlace_name(String place_name) {
            this.place_name = place_name;
        }

        public String getPlace_adress() {
            return place_adress;
        }

        public void setPlace_adress(String place_adress) {
            this.place_adress = place_adress;
        }
    }
}
