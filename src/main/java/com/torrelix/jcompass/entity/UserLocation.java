package com.torrelix.jcompass.entity;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.telephony.gsm.GsmCellLocation;

import com.torrelix.jcompass.helper.GeocoderHelper;

import java.io.Serializable;

/**
 * Holds the user's current fix plus GSM and provider state; the fix is replaced only through the
 * rules in isBetterLocation when UpdateLocation is used.
 */
public class UserLocation implements Serializable {

    // GSM Details
    private int mcc = 0;
    private int mnc = 0;

    // Location Providers
    public boolean GPSProviderEnabled = true;
    public boolean NetworkProviderEnabled = true;
    public boolean CellTowerProviderEnabled = true;
    public int ProviderStatus = RESPONSE_CODE_ALL_OK;

    // The fix, its field and the cell are not serializable, so a serialized copy holds the
    // provider state alone.
    transient Location mUserLocation;

    transient GeomagneticField mGeoField;

    // GSM Cell location information
    private transient GsmCellLocation mGsmCellLocation = null;

    /**
     * Two minutes in milliseconds (1000 * 60 * 2 = 120000), compared against Location.getTime()
     * differences.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    private static final int RESPONSE_CODE_ALL_OK = 3;

    public UserLocation() {
        // default constructor
    }

    public UserLocation(Location location) {
        UpdateLocation(location);
    }

    public GsmCellLocation getGsmCellLocation() {
        return mGsmCellLocation;
    }

    public void setGsmCellLocation(GsmCellLocation gsmCellLocation) {
        mGsmCellLocation = gsmCellLocation;
    }

    /**
     * Update location if better
     *
     * @return true if updated false otherwise
     */
    public boolean UpdateLocation(Location location) {

        // Determine whether to accept the location or not
        if (isBetterLocation(location, this.mUserLocation)) {
            setLocation(location);
            return true;
        }

        return false;
    }

    /**
     * Unlike UpdateLocation, this replaces the fix unconditionally.
     */
    public void setLocation (Location location) {
        this.mUserLocation = location;
        if (this.mUserLocation != null) {
            // The declination model is built from the current clock time, not the fix's own
            // timestamp.
            mGeoField = new GeomagneticField(Double.valueOf(this.mUserLocation.getLatitude()).floatValue(),
                    Double.valueOf(this.mUserLocation.getLongitude()).floatValue(),
                    Double.valueOf(this.mUserLocation.getAltitude()).floatValue(),
                    System.currentTimeMillis());
        }
    }

    public Location getLocation() {
        return mUserLocation;
    }

    public int getMcc() {
        return mcc;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public int getMnc() {
        return mnc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public String getLocationAddress(Context context) {
        String address = "";
        if(mUserLocation != null)
            address = GeocoderHelper.getAddressFromLocation(mUserLocation, context);

        return address;
    }

    /**
     * Any provider other than gps, network or cell-tower counts as user defined. The map and share
     * labels show that provider name.
     */
    public boolean isUserDefined() {

        return mUserLocation != null &&
                !mUserLocation.getProvider().equals("gps") &&
                !mUserLocation.getProvider().equals("network") &&
                !mUserLocation.getProvider().equals("cell-tower");
    }

    public String getLocationGoogleMapLink() {
        String link = "";

        if (mUserLocation != null) {
            // The label in parentheses is the provider name for user-defined points, otherwise "My
            // Location". z=15 sets the map zoom.
            link = "http://maps.google.com/maps?q=" +
                    mUserLocation.getLatitude() +
                    "," +
                    mUserLocation.getLongitude() +
                    "(" +
                    (isUserDefined() ? mUserLocation.getProvider() : "My Location") +
                    ")&z=15";
        }
        return link;
    }

    public String getShareString() {
        String location = "";

        if (mUserLocation != null) {
            location = "I'm here: \nhttp://maps.google.com/maps?q=" +
                    mUserLocation.getLatitude() +
                    "," +
                    mUserLocation.getLongitude() +
                    "(" +
                    (isUserDefined() ? mUserLocation.getProvider() : "My Location") +
                    ")&z=15";
        }

        return location;
    }

    public GeomagneticField GetGeomagneticField() {
        return mGeoField;
    }


    /**
     * Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {

        // Location is null then it's not better
        if (location == null)
            return false;

        // If there's no existing location fix, then use the new one.
        if (currentBestLocation == null) {
            return true;
        }

        // A positive delta means the new fix is later. With 120000 ms as the limit, +120001 wins
        // at once, -120001 loses at once, and anything between falls through to the accuracy
        // checks.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved.
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Accuracy is a radius in metres, so a negative delta means the new fix claims the smaller
        // radius. The int cast truncates toward zero: 10.4 - 10.9 = -0.5 becomes 0 and counts as
        // equal.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isFromMoreAccurateProvider = accuracyDelta > 0;
        boolean isFromLessAccurateProvider = accuracyDelta < 0;
        boolean isFromSignificantlyLessAccurateProvider = accuracyDelta > 200;

        // Check if both from same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isFromLessAccurateProvider) {
            return true;
        } else if (isNewer && !isFromMoreAccurateProvider) {
            return true;
        } else return isNewer && !isFromSignificantlyLessAccurateProvider && isFromSameProvider;
    }

    /** Checks whether two providers are the same */
    private static boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

}
