// Stand-in for com.baidu.mapapi.map.MyLocationData of the Baidu map SDK (not served by any
// registry): only what this app calls. The user's position as shown on the map.
package com.baidu.mapapi.map;

public class MyLocationData {

    final double latitude;
    final double longitude;
    final float direction;

    private MyLocationData(Builder b) {
        latitude = b.latitude;
        longitude = b.longitude;
        direction = b.direction;
    }

    public static class Builder {

        private double latitude;
        private double longitude;
        private float direction;

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        /** Heading in degrees clockwise from north. */
        public Builder direction(float direction) {
            this.direction = direction;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(this);
        }
    }
}
