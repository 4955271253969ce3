package com.torrelix.jcompass;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches the manifest's launcher activity under Robolectric as
 * Android would, prints what its screen shows and saves a screenshot to target/screenshot.png.
 * Not part of the test run; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name)
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(activityClass,
				launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
		Robolectric.flushForegroundThreadScheduler();

		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		System.out.println("Activity: " + activityClass.getName());
		System.out.println("Title:    " + toolbar.getTitle());
		System.out.println("Subtitle: " + toolbar.getSubtitle());
		TabLayout tabs = activity.findViewById(R.id.tabs);
		for (int i = 0; i < tabs.getTabCount(); i++)
			System.out.println("Tab:      " + tabs.getTabAt(i).getText());
		// The compass page: the pager's child that holds the compass texts
		View page = activity.findViewById(R.id.txtLocationInfo);
		while (page.getParent() != activity.findViewById(R.id.viewpager))
			page = (View) page.getParent();
		printTexts(page, activity);

		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	/** Prints every non-empty, shown text of the compass page. */
	private void printTexts(View view, Activity activity) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0
				&& view.getId() != View.NO_ID)
			System.out.println(activity.getResources().getResourceEntryName(view.getId()) + ": "
					+ ((TextView) view).getText().toString().replace("\n", " | "));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i), activity);
	}
}
