package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * Latest known position of a truck.
 */
public class TruckLocate extends HttpRequestBase {
    public TruckLocate(int userId) {
        // The id given here is a user id and fills the %d in the path, so a truck is looked up
        // through its user.
        super("/lbs/poi/%d/sec", null, TruckLocateData.class);
        this.setTargetId(userId);
    }

    /**
     * One position report of a truck; also the item of TruckTrack and IndexDisplay and the
     * reply of LocateByCell.
     */
    public static class TruckLocateData extends ResponseBase {
        /**
         * A missing position comes as 0,0; AppUtil.IsInvalid treats either coordinate being 0 as
         * no position.
         */
        double lon;
        double lat;
        String time;
        /**
         * Metres per second.
         */
        int speed;
        /**
         * Bearing in degrees.
         */
        float dir;
        /**
         * 1 and 2 phone fixes, 3 SMS (cell) location, 4 hotline.
         */
        int poi_type;
        /**
         * An address uploaded by CoreService may end in "." or "。"; AppUtil.addressFilter drops
         * that mark before display.
         */
        String address;
        String city;
        String org_name;
        String user_name;
        int user_type;
        String truck_type;
        String truck_length;
        float rating;
        String icons;
        /**
         * Three filler characters followed by the encrypted user id.
         */
        String pic;

        public double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getSpeed() {
            return speed;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public float getDir() {
            return dir;
        }

        public void setDir(float dir) {
            this.dir = dir;
        }

        public int getPoi_type() {
            return poi_type;
        }

        public void setPoi_type(int poi_type) {
            this.poi_type = poi_type;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getOrg_name() {
            return org_name;
        }

        public void setOrg_name(String org_name) {
            this.org_name = org_name;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public int getUser_type() {
            return user_type;
        }

        public void setUser_type(int user_type) {
            this.user_type = user_type;
        }

        public String getTruck_type() {
            return truck_type;
        }

        public void setTruck_type(String truck_type) {
            this.truck_type = truck_type;
        }

        public String getTruck_length() {
            return truck_length;
        }

        public void setTruck_length(String truck_length) {
            this.truck_length = truck_length;
        }

        public float getRating() {
            return rating;
        }

        public void setRating(float rating) {
            this.rating = rating;
        }

        public String getIcons() {
            return icons;
        }

        public void setIcons(String icons) {
            this.icons = icons;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }
}
