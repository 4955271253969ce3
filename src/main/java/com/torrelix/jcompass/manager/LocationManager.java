package com.torrelix.jcompass.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.torrelix.jcompass.entity.UserLocation;
import com.torrelix.jcompass.factory.CellTowerLocationFactory;
import com.torrelix.jcompass.listeners.OnLocationChangeListener;

/**
 * Keeps one UserLocation up to date from the GPS and network providers and the GSM cell. Fixes are
 * accepted through UserLocation.UpdateLocation, so a worse fix never replaces a better one. Every
 * GPS or network fix is also stored for the current cell, and that stored position stands in when
 * no provider has a fix yet. Not to be confused with android.location.LocationManager.
 */
public class LocationManager {

    /** Provider updates are asked for every second, whatever the distance moved. */
    private static final long MIN_TIME = 1000;
    private static final float MIN_DISTANCE = 0;

    private final Context mContext;
    private final OnLocationChangeListener mListener;
    private final android.location.LocationManager mLocationManager;
    private final TelephonyManager mTelephonyManager;
    private final UserLocation mUserLocation = new UserLocation();
    private CellTowerLocationFactory mCellTowerFactory = null;

    public LocationManager(Context context, OnLocationChangeListener listener) {
        mContext = context;
        mListener = listener;
        mLocationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Seeds the location from the providers' last known fixes (or the current cell's stored
     * position) and starts listening. The network provider is always used, GPS only when useGps is
     * true. The listener is not called from here: the seeded state is the return value, and later
     * changes arrive on the main looper, so start may be called from a worker thread.
     */
    public UserLocation start(boolean useGps) {
        if (mCellTowerFactory == null) {
            mCellTowerFactory = new CellTowerLocationFactory(mContext);
        }

        readCellInfo();

        mUserLocation.GPSProviderEnabled = useGps
                && mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        mUserLocation.NetworkProviderEnabled =
                mLocationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);

        if (useGps) {
            requestUpdates(android.location.LocationManager.GPS_PROVIDER);
        }
        requestUpdates(android.location.LocationManager.NETWORK_PROVIDER);

        // Stored positions have 1000 m accuracy, so any provider fix that comes later replaces it.
        GsmCellLocation cell = mUserLocation.getGsmCellLocation();
        if (mUserLocation.getLocation() == null && mUserLocation.CellTowerProviderEnabled) {
            mUserLocation.UpdateLocation(mCellTowerFactory.getCellTowerLocation(cell.getCid(), cell.getLac()));
        }

        return mUserLocation;
    }

    public void stop() {
        mLocationManager.removeUpdates(mLocationListener);
        if (mCellTowerFactory != null) {
            mCellTowerFactory.close();
            mCellTowerFactory = null;
        }
    }

    /**
     * Takes the provider's last known fix if it is better, then asks for updates. Without the
     * location permission (SecurityException), or on a device without the provider
     * (IllegalArgumentException), nothing changes.
     */
    private void requestUpdates(String provider) {
        try {
            mUserLocation.UpdateLocation(mLocationManager.getLastKnownLocation(provider));
            mLocationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, mLocationListener,
                    Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
        }
    }

    /**
     * Reads the serving GSM cell and the operator's mcc/mnc. The network operator is "mccmnc":
     * the first 3 digits are the mcc, the rest the mnc. Values that are missing or need a
     * permission the app lacks stay as they were.
     */
    private void readCellInfo() {
        try {
            CellLocation cellLocation = mTelephonyManager.getCellLocation();
            if (cellLocation instanceof GsmCellLocation) {
                mUserLocation.setGsmCellLocation((GsmCellLocation) cellLocation);
            }
        } catch (SecurityException e) {
        }

        String operator = mTelephonyManager.getNetworkOperator();
        if (operator != null && operator.length() > 3) {
            mUserLocation.setMcc(Integer.parseInt(operator.substring(0, 3)));
            mUserLocation.setMnc(Integer.parseInt(operator.substring(3)));
        }

        // A cell with cid or lac -1 is unknown.
        GsmCellLocation cell = mUserLocation.getGsmCellLocation();
        mUserLocation.CellTowerProviderEnabled = cell != null && cell.getCid() != -1 && cell.getLac() != -1;
    }

    private final LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // The cell is read again, as it changes while the user moves.
            readCellInfo();
            if (mUserLocation.CellTowerProviderEnabled && mCellTowerFactory != null) {
                GsmCellLocation cell = mUserLocation.getGsmCellLocation();
                mCellTowerFactory.saveLocation(cell.getCid(), cell.getLac(), location);
            }

            if (mUserLocation.UpdateLocation(location)) {
                // A live fix ends the cached start-up state that the status starts in
                mUserLocation.ProviderStatus = LocationProvider.AVAILABLE;
                mListener.onChange(mUserLocation);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            mUserLocation.ProviderStatus = status;
            mListener.onProviderChange(mUserLocation);
        }

        @Override
        public void onProviderEnabled(String provider) {
            setProviderEnabled(provider, true);
        }

        @Override
        public void onProviderDisabled(String provider) {
            setProviderEnabled(provider, false);
        }

        private void setProviderEnabled(String provider, boolean enabled) {
            if (android.location.LocationManager.GPS_PROVIDER.equals(provider)) {
                mUserLocation.GPSProviderEnabled = enabled;
            } else if (android.location.LocationManager.NETWORK_PROVIDER.equals(provider)) {
                mUserLocation.NetworkProviderEnabled = enabled;
            }
            mListener.onProviderChange(mUserLocation);
        }
    };
}
