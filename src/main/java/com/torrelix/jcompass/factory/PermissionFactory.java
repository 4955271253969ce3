/*
 * Stores per-contact permissions, each with a name, an expiry time and a status, in the permission
 * table. getPermissionByFilter reads matching rows and deletes any expired ones as it goes, so a
 * read can remove rows. getPermissionByType narrows that read to one contact and name.
 * savePermission inserts when the id is 0 and updates otherwise. Status is saved as its enum
 * ordinal and read back by index.
 */
package com.torrelix.jcompass.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torrelix.jcompass.entity.Permission;

import java.util.ArrayList;
import java.util.List;

public class PermissionFactory extends BaseFactory {


    public PermissionFactory(Context applicationContext) {
        super(applicationContext);
    }

    /**
     * String.valueOf on a null contact or type gives the text "null", which is then matched
     * literally. Example: the name a'b becomes 'a''b' inside the clause. Returns the first
     * unexpired match, or null.
     */
    public Permission getPermissionByType(String contact, String type) {

        Permission permission = null;

        // Single quotes are escaped for the quoted SQL literals
        List<Permission> permissions = getPermissionByFilter(
                "contact = '" + String.valueOf(contact).replace("'", "''") + "' AND " +
                "name = '" + String.valueOf(type).replace("'", "''") +"'");
        if(permissions.size() > 0)
            permission = permissions.get(0);

        return permission;
    }

    /**
     * filterCriteria is a raw where clause and null selects all rows. Example: expire of -1 is
     * kept, while expire one millisecond before now is deleted and left out of the result.
     */
    public List<Permission> getPermissionByFilter(String filterCriteria) {
        List<Permission>  permissions = new ArrayList<>();

        Cursor cursor = database.query(
                "permission",
                new String[]{"_id",
                        "contact",
                        "name",
                        "expire",
                        "status"
                },
                filterCriteria, null, null, null, null);

        final int count = cursor.getCount();
        if(count > 0) {
            cursor.moveToFirst();

            for (int i = 0; i < count; i++) {

                Permission permission = new Permission();

                permission.setId(cursor.getInt(0));
                permission.setContact(cursor.getString(1));
                permission.setName(cursor.getString(2));
                permission.setExpireDateTime(cursor.getLong(3));
                permission.setStatus(Permission.Status.values()[cursor.getInt(4)]);

                // The current time is read again for each row, so one call can compare rows
                // against slightly different times.
                final long now = System.currentTimeMillis();

                // Delete permission if is has expired (-1 never expires)
                if (permission.getExpireDateTime() != -1L &&
                        permission.getExpireDateTime() < now) {
                    delete(permission.getId());
                } else {
                    permissions.add(permission);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        return permissions;
    }


    /**
     * Returns true only when a row with that id was removed.
     */
    public boolean delete(long permissionId) {
        return database.delete("permission", "_id=" + permissionId, null) > 0;
    }

    /**
     * An expire value of -1 keeps the permission from ever being removed by the expiry check in
     * getPermissionByFilter.
     */
    public long savePermission(Permission permission) {

        long permissionId = permission.getId();

        ContentValues values = new ContentValues();
        values.put("contact", permission.getContact());
        values.put("name", permission.getName());
        values.put("expire", permission.getExpireDateTime());
        values.put("status", permission.getStatus().ordinal());

        if (permissionId == 0) {
            // new permission
            permissionId = database.insert("permission", null, values);
            permission.setId(permissionId);
        } else {
            // update permission
            database.update("permission", values, "_id=" + permissionId, null);
        }

        return permissionId;
    }
}
