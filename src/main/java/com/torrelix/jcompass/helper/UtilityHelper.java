package com.torrelix.jcompass.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class UtilityHelper {

	/**
	 * Scales to the given size in dp, so 32 x 32 becomes 64 x 64 pixels at density 2.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height,
			Resources resources) {
		float density = resources.getDisplayMetrics().density;
		return Bitmap.createScaledBitmap(bitmap, (int) (width * density),
				(int) (height * density), true);
	}

	/**
	 * Scales the bitmap to size x size and cuts it to a circle.
	 */
	public static Bitmap getCroppedBitmap(Bitmap bitmap, int size) {
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect rect = new Rect(0, 0, size, size);
		canvas.drawBitmap(scaled, rect, rect, paint);
		return output;
	}

	/**
	 * Age of a time stamp in its largest whole unit, e.g. "5 minutes ago".
	 */
	public static String getTimeDifferenceString(long fromTime, long toTime) {
		long seconds = Math.max(0, (toTime - fromTime) / 1000);
		if (seconds < 60)
			return "Updated just now";
		String[] units = { "minute", "hour", "day" };
		long[] sizes = { 60, 60 * 60, 60 * 60 * 24 };
		int i = units.length - 1;
		while (seconds < sizes[i])
			i--;
		long count = seconds / sizes[i];
		return "Updated " + count + " " + units[i] + (count == 1 ? "" : "s") + " ago";
	}
}
