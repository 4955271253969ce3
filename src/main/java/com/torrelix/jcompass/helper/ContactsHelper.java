/*
 * Looks up phone contacts by number through the Android contacts provider and builds map-marker
 * bitmaps from contact photos. Names, stored numbers, contact IDs and thumbnails are kept in
 * private static per-number maps that this class never clears, so repeated lookups skip the
 * provider. getUserLocationThumbnail calls getPhoto, which calls getContactIDFromNumber.
 * getContactQueryIntent starts a phone pick, and getPhoneNumberFromResultIntent reads the chosen
 * number only once READ_CONTACTS is granted; when it is not, the blocked method's name is recorded
 * for later reading.
 */
package com.torrelix.jcompass.helper;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.ContactsContract;

import com.torrelix.jcompass.R;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Random;

public class ContactsHelper {

	/**
	 * Keys are the numbers exactly as callers pass them, so two spellings of one number make two
	 * separate entries.
	 */
	private static HashMap<String, String> mContactPhoneCache = new HashMap<String, String>();
	private static HashMap<String, String> mContactNamesCache = new HashMap<String, String>();
	/**
	 * Only non-zero IDs are stored, because 0 is the not-found value.
	 */
	private static HashMap<String, Long> mContactIDsCache = new HashMap<String, Long>();
	/**
	 * Holds either the composed photo marker or the random fallback icon, so a number keeps the
	 * same icon for as long as the process lives.
	 */
	private static HashMap<String, Bitmap> mContactPhotoCache = new HashMap<String, Bitmap>();

	/**
	 * Set only when a permission check fails and never reset on success, so it can name a method
	 * that has since succeeded.
	 */
	private static String mLastPermissionMethod = "";

	public static String getLastPermissionMethod() {
		return mLastPermissionMethod;
	}

	public static Intent getContactQueryIntent() {
		Intent i = new Intent(Intent.ACTION_PICK,
				Uri.parse("content://contacts"));
		i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		return i;
	}

	/**
	 * Expects the result Intent of the picker from getContactQueryIntent; returns null when the
	 * permission request had to be started or when the picked URI yields no row.
	 */
	public static String getPhoneNumberFromResultIntent(Activity activity,
			Intent data) {

		if (!checkAndRequestPermission(activity,
				"getPhoneNumberFromResultIntent")) {
			return null;
		}

		Uri contactData = data.getData();
		String[] proj = { ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor c = activity.getContentResolver().query(contactData, proj, null,
				null, null);
		String number = null;
		if (c.moveToFirst()) {
			int column = c
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			number = c.getString(column);
		}
		c.close();
		return number;
	}

	/**
	 * Returns the display name of the first contact matching the number; any exception is
	 * swallowed and the call returns null.
	 */
	public static String getContactName(Context context, String phoneNumber) {
		String ret = null;
		try {
			if (mContactNamesCache.containsKey(phoneNumber)) {
				ret = mContactNamesCache.get(phoneNumber);
			} else {
				String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };
				Uri contactUri = Uri
						.withAppendedPath(
								ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
								Uri.encode(phoneNumber));
				Cursor cursor = context.getContentResolver().query(contactUri,
						projection, null, null, null);
				if (cursor == null) {
					return null;
				}
				if (cursor.moveToFirst()) {
					int nameIdx = cursor
							.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
					ret = cursor.getString(nameIdx);
				}

				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}

				// Misses are not cached, so an unknown number reaches the provider again on every
				// call.
				if (ret != null) {
					mContactNamesCache.put(phoneNumber, ret);
				}
			}
		} catch (Exception eContacts) {
		}
		return ret;
	}

	/**
	 * Returns the number as it is saved in the contacts, which can be formatted differently from
	 * the number given.
	 */
	public static String getContactStoredNumber(Context context,
			String phoneNumber) {

		// if already cached return cached data
		if (mContactPhoneCache.containsKey(phoneNumber)) {
			return mContactPhoneCache.get(phoneNumber);
		}

		String ret = null;
		Cursor cursor = null;
		try {
			String[] projection = new String[] { ContactsContract.PhoneLookup.NUMBER };
			Uri contactUri = Uri
					.withAppendedPath(
							ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(phoneNumber));

			cursor = context.getContentResolver().query(contactUri,
					projection, null, null, null);

			if (cursor == null) {
				return null;
			}

			if (cursor.moveToFirst()) {
				int numberIdx = cursor
						.getColumnIndex(ContactsContract.PhoneLookup.NUMBER);
				ret = cursor.getString(numberIdx);
			} else {
				// With no matching contact, the input itself becomes the result and is cached, so
				// later calls return it without a query.
				ret = phoneNumber;
			}
		} catch (Exception eContacts) {
			// On failure the input is returned but not cached, so the next call tries the provider
			// again.
			return phoneNumber;
		}
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			if (ret != null) {
				mContactPhoneCache.put(phoneNumber, ret);
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static long getContactIDFromNumber(Context context,
			String contactNumber) {
		long phoneContactID = 0;

		if (mContactIDsCache.containsKey(contactNumber)) {
			phoneContactID = mContactIDsCache.get(contactNumber);
		} else {

			String UriContactNumber = Uri.encode(contactNumber);
			Cursor phoneCursor = context.getContentResolver().query(
					Uri.withAppendedPath(
							ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
							UriContactNumber),
					new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
							ContactsContract.PhoneLookup._ID }, null, null,
					null);
			// Every row overwrites the ID, so when several contacts share the number the last
			// row's ID wins.
			while (phoneCursor.moveToNext()) {
				phoneContactID = phoneCursor.getLong(phoneCursor
						.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
			}
			phoneCursor.close();

			if (phoneContactID != 0) {
				mContactIDsCache.put(contactNumber, phoneContactID);
			}
		}
		return phoneContactID;
	}

	/**
	 * Decodes the contact's stored photo blob; returns null when the number matches no contact or
	 * the contact has no photo.
	 */
	public static Bitmap getPhoto(Context context, String contactNumber) {
		Bitmap photo = null;
		long contactId = getContactIDFromNumber(context, contactNumber);

		if (contactId != 0) {
			Uri phoneContactUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contactId);
			Uri photoUri = Uri.withAppendedPath(phoneContactUri,
					ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
			Cursor cursor = context.getContentResolver().query(photoUri,
					new String[] { ContactsContract.Contacts.Photo.PHOTO },
					null, null, null);
			if (cursor == null) {
				return null;
			}
			try {
				if (cursor.moveToFirst()) {

					// Column 0 is PHOTO, the only column in the projection.
					byte[] data = cursor.getBlob(0);
					if (data != null) {
						photo = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
					}
				}
			} finally {
				cursor.close();
			}
		}
		return photo;
	}

	/**
	 * Draws the contact photo, cropped, onto the ic_loc_mobile_01 marker; numbers with no photo
	 * get one of the stock markers instead.
	 */
	public static Bitmap getUserLocationThumbnail(Context context,
			String contactPhone) {
		Bitmap photo = null;

		if (mContactPhotoCache.containsKey(contactPhone)) {
			photo = mContactPhotoCache.get(contactPhone);
		} else {

			Bitmap contactPhoto = getPhoto(context, contactPhone);

			if (contactPhoto != null) {
				// load location thumb
				photo = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_loc_mobile_01);

				// if high resolution image is selected, scale accordingly
				double scaleFactor = photo.getWidth() / 52f;

				// use the location thumb size as our base
				Bitmap resultBitmap = Bitmap.createBitmap(photo.getWidth(),
						photo.getHeight(), photo.getConfig());

				// initial bitmap that we would draw to
				Canvas canvas = new Canvas(resultBitmap);

				// draw location thumb on canvas first
				canvas.drawBitmap(photo, new Matrix(), null);

				// Draw contact photo on canvas
				Bitmap croppedBitmap = UtilityHelper.getCroppedBitmap(
						contactPhoto, (int) (30 * scaleFactor));
				// Offsets and crop size scale with the marker width: a 104-pixel-wide marker gives
				// scaleFactor 2.0, a 60-pixel crop and a draw point of (22, 12), while a 52-pixel
				// marker gives 30 at (11, 6).
				canvas.drawBitmap(croppedBitmap,
						(int) (11 * scaleFactor),
						(int) (6 * scaleFactor), null);
				photo = resultBitmap;
			}

			// nextInt(4) yields 0 to 3; both 0 and 1 pick ic_loc_mobile_01, so it comes up about
			// half the time and the other two icons a quarter each.
			if (photo == null) {
				Random randomGenerator = new Random();
				int randomInt = randomGenerator.nextInt(4);
				if (randomInt == 1) {
					photo = BitmapFactory.decodeResource(context
							.getResources(), R.drawable.ic_loc_mobile_01);
				} else if (randomInt == 2) {
					photo = BitmapFactory.decodeResource(context
							.getResources(), R.drawable.ic_loc_mobile_02);
				} else if (randomInt == 3) {
					photo = BitmapFactory.decodeResource(context
							.getResources(), R.drawable.ic_loc_mobile_03);
				} else {
					photo = BitmapFactory.decodeResource(context
							.getResources(), R.drawable.ic_loc_mobile_01);
				}
			}
			if (photo != null) {
				mContactPhotoCache.put(contactPhone, photo);
			}
		}
		return photo;
	}

	/**
	 * Falls back to the raw number whenever getContactName returns null, including after a
	 * swallowed lookup error.
	 */
	public static String getContactNameOrNumber(Context context, String number) {
		String name = ContactsHelper.getContactName(context, number);
		return (name == null) ? number : name;
	}

	/**
	 * Returns true only if READ_CONTACTS is already granted; otherwise PermissionHelper has
	 * started a request or rationale dialog, and the caller must retry once the user responds.
	 */
	public static boolean checkAndRequestPermission(Activity activity,
			String methodFor) {
		if (!PermissionHelper.requestPermission(activity,
				Manifest.permission.READ_CONTACTS)) {
			mLastPermissionMethod = methodFor;
			return false;
		}
		return true;
	}
}
