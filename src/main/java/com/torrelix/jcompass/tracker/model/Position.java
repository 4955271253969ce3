package com.torrelix.jcompass.tracker.model;

import android.location.Location;
import android.telephony.gsm.GsmCellLocation;

import com.torrelix.jcompass.entity.UserLocation;

import java.util.Date;

/**
 * A device's position. The body holds latitude, longitude, altitude, speed, provider, fixtime
 * (epoch milliseconds) and accuracy (whole metres) when there is a fix, and cid, lac, mcc and mnc
 * when there is a GSM cell; a position may hold only one of the two groups. The getters accept any
 * number type, as values read back from JSON or a protocol may be Integer, Long or Double.
 */
public class Position extends Message {

    private Position() {
        super("position");
    }

    public Position(UserLocation userLocation) {
        super("position");
        Location location = userLocation.getLocation();
        if (location != null) {
            put("latitude", location.getLatitude());
            put("longitude", location.getLongitude());
            put("altitude", location.getAltitude());
            put("speed", location.getSpeed());
            put("provider", location.getProvider());
            put("fixtime", location.getTime());
            put("accuracy", Math.round(location.getAccuracy()));
        }
        GsmCellLocation cell = userLocation.getGsmCellLocation();
        if (cell != null) {
            put("cid", cell.getCid());
            put("lac", cell.getLac());
            put("mcc", userLocation.getMcc());
            put("mnc", userLocation.getMnc());
        }
    }

    public static Position fromJson(String json) {
        return (Position) Message.fromJson(json, new Position());
    }

    /**
     * 0 for a position without a fix, like the other getters below.
     */
    public double getLatitude() {
        return getDouble("latitude");
    }

    public double getLongitude() {
        return getDouble("longitude");
    }

    public double getAltitude() {
        return getDouble("altitude");
    }

    public double getSpeed() {
        return getDouble("speed");
    }

    public Date getFixTime() {
        return new Date(hasKey("fixtime") ? ((Number) get("fixtime")).longValue() : 0);
    }

    private double getDouble(String key) {
        return hasKey(key) ? ((Number) get(key)).doubleValue() : 0;
    }
}
