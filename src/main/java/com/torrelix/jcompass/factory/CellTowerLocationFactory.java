/*
 * Stores and looks up the last known coordinates of a GSM cell, keyed by its cid and lac, in the
 * gsm_celltower table. saveLocation writes one row per cid and lac pair. getCellTowerLocation
 * turns that row back into a Location with the provider name "cell-tower", which
 * UserLocation.isUserDefined does not count as user defined.
 */
package com.torrelix.jcompass.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

public class CellTowerLocationFactory extends BaseFactory {

    public CellTowerLocationFactory(Context context) {
        super(context);
    }

    /**
     * loc must be non-null. The datetime column records when the save happened, not the time of
     * the fix. Returns the existing row id on update, or the id from insert, which SQLiteDatabase
     * gives as -1 on failure.
     */
    public long saveLocation(int cid, int lac, Location loc) {

        ContentValues values = new ContentValues();

        values.put("cid", cid);
        values.put("lac", lac);
        values.put("latitude", loc.getLatitude());
        values.put("longitude", loc.getLongitude());
        values.put("datetime", System.currentTimeMillis());

        long cellID = queryScalarLong(
                "select _id from gsm_celltower where cid = ? AND lac = ?",
                new String[] { String.valueOf(cid), String.valueOf(lac) });

        // 0 from queryScalarLong means no row exists yet.
        if(cellID == 0)
            cellID = database.insert("gsm_celltower", null, values);
        else
            database.update("gsm_celltower", values, "_id="+cellID, null);

        return cellID;
    }


    /**
     * Returns null when no row matches or when the query throws. The fix time is the stored save
     * time, so UserLocation.isBetterLocation compares it by when it was saved.
     */
    public Location getCellTowerLocation(int cid, int lac) {
        Location location =  null;

        try {
            String whereClause = "cid = ? AND lac = ?";

            Cursor cursor = database.query(
                    "gsm_celltower",
                    new String[]{"_id",
                            "latitude",
                            "longitude",
                            "datetime"},
                    whereClause,
                    new String[] { String.valueOf(cid), String.valueOf(lac) }, null, null, null);

            final int count = cursor.getCount();
            cursor.moveToFirst();

            if (count > 0) {
                location = new Location("cell-tower");
                location.setLatitude(cursor.getDouble(1));
                location.setLongitude(cursor.getDouble(2));
                location.setTime(cursor.getLong(3));
                // The coarse accuracy is set for every cell fix, whatever was saved.
                location.setAccuracy(1000);
            }

            cursor.close();

        } catch (Exception ex) {
        }

        return location;
    }
}
