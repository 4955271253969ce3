package com.torrelix.jcompass.manager;

import android.content.Context;

import com.torrelix.jcompass.App;
import com.torrelix.jcompass.dialogs.PermissionDlg;
import com.torrelix.jcompass.entity.MessageLog;
import com.torrelix.jcompass.entity.Permission;
import com.torrelix.jcompass.factory.PermissionFactory;
import com.torrelix.jcompass.listeners.OnPermissionSelect;

/**
 * Singleton that looks up stored permission records per contact and permission type.
 */
public class PermissionManager {

    public static final int PERMISSION_DENIED = 0;
    public static final int PERMISSION_GRANTED = 1;

    public static PermissionManager mInstance = null;
    PermissionFactory mPermissionFactory = null;

    protected PermissionManager() {
        mPermissionFactory = new PermissionFactory(App.getContext());
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized PermissionManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionManager();
        }
        return mInstance;
    }

    public int checkPermission(String phoneNumber, String type) {
        Permission permission = mPermissionFactory.getPermissionByType(phoneNumber, type);
        // A missing record counts as denied. Only an Allowed status grants.
        if (permission != null && permission.getStatus() == Permission.Status.Allowed) {
            return PERMISSION_GRANTED;
        }
        return PERMISSION_DENIED;
    }

    public boolean hasPermission(String phoneNumber, String type) {
        // A null, empty or "PERMISSION_NA" type needs no permission.
        if (type == null || type.length() == 0 || type.equals("PERMISSION_NA")) {
            return true;
        }
        return checkPermission(phoneNumber, type) == PERMISSION_GRANTED;
    }

    public boolean canRequestPermission(String phoneNumber, String type) {
        Permission permission = mPermissionFactory.getPermissionByType(phoneNumber, type);

        // A new request is possible when there is no record or the record is Unknown. Any other
        // status returns false.
        if(permission == null){
            return true;
        }
        else if(permission.getStatus() == Permission.Status.Unknown) {
            return true;
        }

        return false;
    }

    /**
     * Also returns GRANTED when permission is missing but cannot be requested. DENIED means a
     * dialog was shown and the answer arrives through the listener.
     */
    public int requestPermission(Context context, String contact, String permissionType, OnPermissionSelect listener) {

        boolean has_permission = hasPermission(contact, permissionType);
        int result = PERMISSION_GRANTED;
        if (!has_permission && canRequestPermission(contact, permissionType)) {
            result = PERMISSION_DENIED;
            PermissionDlg dlg = new PermissionDlg(context);
            dlg.setOnPermissionSelectListener(listener);
            dlg.showDialog(contact, permissionType, MessageLog.Direction.In);
        }
        return result;
    }
}
