/*
 * Copies a Location's accuracy, latitude, longitude and time into plain fields, and gives value
 * equality, hashing and a short string over those four. toLocation() rebuilds a Location under
 * provider "Test"; all other Location fields are dropped.
 */
package com.talvato.android.quinoa.lib.visit;

import android.location.Location;

class LocationWrapper {

    private float accuracy;
    private double latitude;
    private double longitude;
    private long timestamp;

    LocationWrapper(Location location) {
        this.accuracy = location.getAccuracy();
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.timestamp = location.getTime();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocationWrapper)) {
            return false;
        }

        LocationWrapper that = (LocationWrapper) o;

        // The compare methods treat NaN as equal to itself and 0.0 as unequal to -0.0, matching
        // the bit patterns hashCode uses.
        if (Double.compare(that.latitude, latitude) != 0) {
            return false;
        }
        if (Double.compare(that.longitude, longitude) != 0) {
            return false;
        }
        if (timestamp != that.timestamp) {
            return false;
        }
        return Float.compare(that.accuracy, accuracy) == 0;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(latitude);
        // Each 64-bit value is folded into 32 bits by XORing its high half into its low half; a
        // timestamp of 0x100000002 gives 2 ^ 1 = 3.
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        // Both +0.0f and -0.0f hash to 0, since -0.0f == +0.0f is true.
        result = 31 * result + (accuracy != +0.0f ? Float.floatToIntBits(accuracy) : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(latitude).append(",").append(longitude);
        sb.append(" (").append(accuracy).append("m)");
        // Latitude 1.5, longitude 2.0, accuracy 10 and time 1000 give {1.5,2.0 (10.0m) @ 1000}.
        sb.append(" @ ").append(timestamp);
        sb.append("}");
        return sb.toString();
    }

    double getLatitude() {
        return latitude;
    }

    double getLongitude() {
        return longitude;
    }

    long getTimestamp() {
        return timestamp;
    }

    float getAccuracy() {
        return accuracy;
    }

    Location toLocation() {
        Location location = new Location("Test");
        location.setLatitude(getLatitude());
        location.setLongitude(getLongitude());
        location.setTime(getTimestamp());
        location.setAccuracy(getAccuracy());
        return location;
    }
}
