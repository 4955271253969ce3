/*
 * Persists TargetLocation objects in the location table and reads them back. saveLocation inserts
 * when the object's database ID is 0 and writes the new id back to it; otherwise it updates that
 * row. getAvailableSourceLocations maps each stored row to a TargetLocation in sort_order.
 * getLocationByName and getAvailableTargetLocations build on that query, and the second puts three
 * system entries built by name ahead of the stored ones.
 */
package com.torrelix.jcompass.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.location.places.Place;
import com.torrelix.jcompass.entity.TargetLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationFactory extends BaseFactory {

    public LocationFactory(Context applicationContext) {
        super(applicationContext);
    }

    /**
     * The column names written here must match the projection in getAvailableSourceLocations,
     * which reads them back by index. A database ID of 0 marks an unsaved location. On update the
     * existing id is returned and the affected row count is not checked.
     */
    public long saveLocation(TargetLocation location) {

        long locId = location.getDatabaseID();

        ContentValues values = new ContentValues();
        values.put("name", location.getLocationName());
        values.put("subtitle", location.getSubtitle());
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("altitude", location.getAltitude());
        values.put("datetime", location.getTime());
        values.put("type", location.getLocationType());
        values.put("description", location.getDescription());
        values.put("is_mobile", location.isMobile());

        values.put("accuracy", location.getAccuracy());
        values.put("speed", location.getSpeed());
        values.put("provider_type", location.getProviderType());
        values.put("sort_order", location.getSortOrder());
        values.put("protocol", location.getProtocol());

        if (locId == 0L) {
            // New location
            locId = database.insert("location", null, values);
            location.setDatabaseID(locId);
        } else {
            database.update("location", values, "_id=" + location.getDatabaseID(), null);
        }

        return locId;
    }


    /**
     * A null place returns 0, the same value that marks an unsaved location in saveLocation.
     */
    public long addLocation(Place place) {
        if (place != null)
            return saveLocation(new TargetLocation(place));

        return 0;
    }

    /**
     * Returns true only when at least one row was removed.
     */
    public boolean deleteLocation(long locationId) {
        return database.delete("location", "_id=" + locationId, null) > 0;
    }


    /**
     * When the TargetLocation built from the name reports isSystemLocation, that object is
     * returned without any query. Otherwise the first stored row with that exact name is returned,
     * or null when none matches.
     */
    public TargetLocation getLocationByName(String name) {

        TargetLocation targetLocation = new TargetLocation(name);

        if (!targetLocation.isSystemLocation()) {
            targetLocation = null;

            // The name goes in as a parameter, so it is never read as a column name
            final List<TargetLocation> locationList = getAvailableSourceLocations(
                    "name = ?", String.valueOf(name));

            if (locationList.size() > 0) {
                targetLocation = locationList.get(0);
            }
        }

        return targetLocation;
    }


    /**
     * filterCriteria is a SQL where clause with ? placeholders filled from filterArgs, and null
     * selects every row. If the query throws, the result is Collections.emptyList(), which cannot
     * be added to. Cursor indexes 0 to 14 follow the order of the projection array, so a new
     * column must be added in both places.
     */
    public List<TargetLocation> getAvailableSourceLocations(String filterCriteria, String... filterArgs) {

        List<TargetLocation> locationList = new ArrayList<>();

        Cursor cursor;
        try {
            cursor = database.query(
                    "location",
                    new String[]{"_id",
                            "name",
                            "subtitle",
                            "latitude",
                            "longitude",
                            "altitude",
                            "accuracy",
                            "datetime",
                            "type",
                            "description",
                            "is_mobile",
                            "speed",
                            "provider_type",
                            "sort_order",
                            "protocol"},
                    filterCriteria, filterArgs, null, null,
                    "sort_order ASC");

        } catch (Exception ex) {
            return Collections.emptyList();
        }

        final int count = cursor.getCount();
        cursor.moveToFirst();

        // Reads exactly count rows, moving the cursor forward one row each pass.
        for (int i = 0; i < count; i++) {

            TargetLocation targetLocation = new TargetLocation(cursor.getString(1));
            targetLocation.setDatabaseID(cursor.getInt(0));
            targetLocation.setSubtitle(cursor.getString(2));
            targetLocation.setLatitude(cursor.getDouble(3));
            targetLocation.setLongitude(cursor.getDouble(4));
            targetLocation.setAltitude(cursor.getDouble(5));
            targetLocation.setAccuracy((float)cursor.getDouble(6));
            targetLocation.setTime(cursor.getLong(7));
            targetLocation.setLocationType(cursor.getString(8));
            targetLocation.setDescription(cursor.getString(9));
            // ContentValues stores the boolean as 1 or 0 in SQLite, so only 1 reads back as true.
            targetLocation.isMobile(cursor.getInt(10) == 1);

            targetLocation.setSpeed((float)cursor.getDouble(11));
            targetLocation.setProviderType(cursor.getString(12));
            targetLocation.setSortOrder(cursor.getInt(13));
            targetLocation.setProtocol(cursor.getString(14));

            locationList.add(targetLocation);
            cursor.moveToNext();
        }
        cursor.close();

        return locationList;
    }

    public List<TargetLocation> getAvailableTargetLocations() {

        List<TargetLocation> locationList = new ArrayList<>();

        // Add System Locations
        locationList.add(new TargetLocation("North"));
        locationList.add(new TargetLocation("Magnetic North"));
        locationList.add(new TargetLocation("Qibla"));

        // Calling with a single null passes null as filterCriteria and an empty filterArgs array,
        // so every stored location follows the three system entries.
        locationList.addAll(getAvailableSourceLocations(null));
        return locationList;
    }
}
