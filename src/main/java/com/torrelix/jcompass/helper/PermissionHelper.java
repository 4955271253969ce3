/*
 * Checks Android runtime permissions and starts requests for them, showing an explanation dialog
 * first when the platform says one is due. requestPermission never blocks: it returns true only
 * for an already granted permission and otherwise begins the request and returns false. Each
 * permission group maps to a fixed request code, which Android hands back to the activity's
 * permission-result callback so the caller can tell which request finished.
 */
package com.torrelix.jcompass.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

	/**
	 * Request codes are grouped by permission family; both members of a pair, such as coarse and
	 * fine location, share one code.
	 */
	public static final int PERMISSIONS_REQUEST_ACCESS_LOCATION = 5001;
	public static final int PERMISSIONS_REQUEST_STORAGE_LOCATION = 5002;
	public static final int PERMISSIONS_REQUEST_CONTACT_LOCATION = 5003;
	public static final int PERMISSIONS_REQUEST_SMS_LOCATION = 5004;

	public static boolean hasPermission(Context context, String permission) {
		int permissionCheck = ContextCompat.checkSelfPermission(context,
				permission);
		return permissionCheck == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * A null activity returns false without starting any request.
	 */
	public static boolean requestPermission(Activity activity,
			String permission) {
		if (activity == null) {
			return false;
		}
		if (!hasPermission(activity, permission)) {

			boolean showRationale = ActivityCompat
					.shouldShowRequestPermissionRationale(activity, permission);
			// When a rationale is due, the system request starts only after the user taps OK;
			// Cancel leaves it unrequested, and the call still returns false.
			if (showRationale) {
				showPermissionRequestRationale(activity, permission);
			} else {
				ActivityCompat.requestPermissions(activity,
						new String[] { permission },
						getRequestAccessCode(permission));
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Permissions not listed here, including RECEIVE_SMS, map to request code 0.
	 */
	private static int getRequestAccessCode(String permission) {
		if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
				|| permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
			return PERMISSIONS_REQUEST_ACCESS_LOCATION;
		} else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				|| permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			return PERMISSIONS_REQUEST_STORAGE_LOCATION;
		} else if (permission.equals(Manifest.permission.READ_CONTACTS)
				|| permission.equals(Manifest.permission.WRITE_CONTACTS)) {
			return PERMISSIONS_REQUEST_CONTACT_LOCATION;
		} else if (permission.equals(Manifest.permission.READ_SMS)
				|| permission.equals(Manifest.permission.SEND_SMS)
				) {
			return PERMISSIONS_REQUEST_SMS_LOCATION;
		}
		return 0;
	}
	
	private static String getPermissionRationale(String permission){ 
		if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
				|| permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
			return "GPS or Network location is required so that App can find your current location, and show accurate direction and distance to target locations.";
		} else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				|| permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			return "Storage permission is required to import and export the locations file to external storage.";
		} else if (permission.equals(Manifest.permission.READ_CONTACTS)
				|| permission.equals(Manifest.permission.WRITE_CONTACTS)) {
			return "Contact permission is required to add contacts as mobile location, and show their name for stored number.";
		} else if (permission.equals(Manifest.permission.RECEIVE_SMS)
				|| permission.equals(Manifest.permission.READ_SMS)
				|| permission.equals(Manifest.permission.SEND_SMS)
				) {
			return "SMS permission is required to send and receive location query messages to your contacts.";
		}
		// Permissions without a dedicated message get a generic one that contains the raw
		// permission string.
		return "You need to allow access to " + permission + " for this app to work correctly.";
	}

	private static void showPermissionRequestRationale(
			final Activity activity, final String permission) {
		String message = getPermissionRationale(permission);
				
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage(message)
				.setTitle("Permission Required")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The request code is recomputed here, so it matches what a direct request
						// without the dialog would use.
						ActivityCompat.requestPermissions(activity,
								new String[] { permission },
								getRequestAccessCode(permission));
					}
				})
				.setNegativeButton("Cancel", null)
				.create();
		dialog.show();
	}
}
