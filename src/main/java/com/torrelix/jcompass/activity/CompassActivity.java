package com.torrelix.jcompass.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelix.jcompass.R;
import com.torrelix.jcompass.entity.Preferences;
import com.torrelix.jcompass.entity.TargetLocation;
import com.torrelix.jcompass.entity.UserLocation;
import com.torrelix.jcompass.factory.LocationFactory;
import com.torrelix.jcompass.fragment.AppFragment;
import com.torrelix.jcompass.fragment.CompassFragment;
import com.torrelix.jcompass.fragment.MapFragment;
import com.torrelix.jcompass.fragment.MessageLogFragment;
import com.torrelix.jcompass.fragment.PermissionListFragment;
import com.torrelix.jcompass.helper.ContactsHelper;
import com.torrelix.jcompass.helper.LowPassFilter;
import com.torrelix.jcompass.helper.PermissionHelper;
import com.torrelix.jcompass.listeners.OnLocationChangeListener;
import com.torrelix.jcompass.manager.LocationManager;
import com.torrelix.jcompass.manager.NotificationManager;
import com.torrelix.jcompass.tracker.manager.MessageManager;

import java.util.List;

/**
 * The launcher: toolbar, drawer of target locations and the four tabs. It feeds the sensors and
 * the user's location to the fragments.
 */
public class CompassActivity extends AppCompatActivity implements
		SensorEventListener, OnLocationChangeListener {

	CompassFragment mCompassFragment;
	MapFragment mMapFragment;
	Fragment[] mFragments;
	String[] mTabTitles = { "Compass", "Map", "Messages", "Permissions" };
	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
	SensorManager mSensorManager;
	LowPassFilter mLowPassFilter = new LowPassFilter();
	float[] mGravity, mGeomagnetic;
	LocationManager mLocationManager;

	final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("INTENT_MESSAGE_NOTIFICATION".equals(intent.getAction())) {
				MessageManager.getInstance().processPendingApproval(CompassActivity.this);
			} else {
				reloadTargetLocations();
				reloadTargetLocation();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mCompassFragment = new CompassFragment();
		mCompassFragment.verifySensors(mSensorManager, this);
		mMapFragment = new MapFragment();
		mMapFragment.showBottomToolbar(true);
		MessageLogFragment messageLogFragment = new MessageLogFragment();
		messageLogFragment.showBottomToolbar(true);
		mFragments = new Fragment[] { mCompassFragment, mMapFragment,
				messageLogFragment, new PermissionListFragment() };

		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setOffscreenPageLimit(mFragments.length - 1);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragments[position];
			}

			@Override
			public int getCount() {
				return mFragments.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return mTabTitles[position];
			}
		});
		((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
				mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
		mDrawerLayout.addDrawerListener(toggle);
		toggle.syncState();
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String name = ((TargetLocation) parent.getItemAtPosition(position))
						.getLocationName();
				if (name.equals("Manage"))
					mCompassFragment.openLocationManagerActivity();
				else if (name.equals("Add Location") || name.equals("Add Mobile"))
					mCompassFragment.setTargetLocation(name);
				else
					setTargetLocation(name);
				mDrawerLayout.closeDrawers();
			}
		});
		reloadTargetLocations();

		IntentFilter filter = new IntentFilter("INTENT_MESSAGE_NOTIFICATION");
		filter.addAction("INTENT_LOCATION_UPDATE");
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);

		PermissionHelper.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		handleNotificationIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleNotificationIntent(intent);
	}

	/**
	 * An intent from a notification clears the unseen counter and selects the named location.
	 */
	protected void handleNotificationIntent(Intent intent) {
		if (!intent.hasExtra("Jack_Notification_Intent"))
			return;
		NotificationManager.UnseenMessageCounter = 0;
		String name = intent.getStringExtra("Location_Name");
		if (name != null) {
			// Kept as the destination, so a compass view made later starts on it
			Preferences preferences = Preferences.getInstance(this);
			preferences.destinationLocation = name;
			preferences.savePreferences();
			setTargetLocation(name);
		}
	}

	protected void setTargetLocation(String name) {
		for (Fragment fragment : mFragments)
			((AppFragment) fragment).setTargetLocation(name);
	}

	protected void reloadTargetLocation() {
		mCompassFragment.setTargetLocation(Preferences.getInstance(this).destinationLocation);
	}

	public void reloadTargetLocations() {
		LocationFactory factory = new LocationFactory(this);
		List<TargetLocation> items = factory.getAvailableTargetLocations();
		factory.close();
		items.add(new TargetLocation("Add Location", true));
		items.add(new TargetLocation("Add Mobile", true));
		items.add(new TargetLocation("Manage", true));
		mDrawerList.setAdapter(new ArrayAdapter<TargetLocation>(this,
				R.layout.location_list_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView : getLayoutInflater()
						.inflate(R.layout.location_list_item, parent, false);
				TargetLocation location = getItem(position);
				ImageView icon = (ImageView) row.findViewById(R.id.icon);
				TextView title = (TextView) row.findViewById(R.id.title);
				row.findViewById(R.id.imgMobileIcon).setVisibility(
						location.isMobile() ? View.VISIBLE : View.GONE);
				if (location.isMobile()) {
					icon.setImageBitmap(ContactsHelper.getUserLocationThumbnail(
							getContext(), location.getLocationName()));
					title.setText(ContactsHelper.getContactNameOrNumber(
							getContext(), location.getLocationName()));
				} else {
					icon.setImageResource(location.getIconResource());
					title.setText(location.getLocationName());
				}
				return row;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.compass_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mCompassFragment.onPrepareOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mCompassFragment.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_UI);
		if (PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION))
			startLocationUpdates();
		MessageManager.getInstance().processPendingApproval(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
		if (mLocationManager != null)
			mLocationManager.stop();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		mCompassFragment.close();
		super.onDestroy();
	}

	protected void startLocationUpdates() {
		if (mLocationManager == null)
			mLocationManager = new LocationManager(this, this);
		onChange(mLocationManager.start(true));
	}

	@Override
	public void onChange(final UserLocation userlocation) {
		// Posted to a view, so it runs after the pager's first layout has made the fragments' views
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				for (Fragment fragment : mFragments)
					((AppFragment) fragment).setCurrentLocation(userlocation);
			}
		});
	}

	@Override
	public void onProviderChange(UserLocation userlocation) {
		onChange(userlocation);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			mGravity = mLowPassFilter.filter(event.values, mGravity);
		else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			mGeomagnetic = mLowPassFilter.filter(event.values, mGeomagnetic);
		float[] rotation = new float[9];
		if (mGravity == null || mGeomagnetic == null
				|| !SensorManager.getRotationMatrix(rotation, null, mGravity, mGeomagnetic))
			return;
		float[] orientation = SensorManager.getOrientation(rotation, new float[3]);
		float[] degrees = new float[3];
		for (int i = 0; i < 3; i++)
			degrees[i] = (float) Math.toDegrees(orientation[i]);
		// getOrientation gives the azimuth from -180 to 180
		degrees[0] = (degrees[0] + 360) % 360;
		mCompassFragment.onSensorChanged(degrees, mGeomagnetic);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of requests made by a fragment reach that fragment through super
		if (requestCode > 0xffff)
			return;
		mCompassFragment.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			mCompassFragment.ReLoadPreferences();
			mMapFragment.reloadPreferences();
		} else if (requestCode == 120) {
			reloadTargetLocations();
			reloadTargetLocation();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
			return;
		if (requestCode == PermissionHelper.PERMISSIONS_REQUEST_ACCESS_LOCATION)
			startLocationUpdates();
		else if (requestCode == PermissionHelper.PERMISSIONS_REQUEST_CONTACT_LOCATION)
			mCompassFragment.onContactPermissionsGrant();
		else if (requestCode == PermissionHelper.PERMISSIONS_REQUEST_SMS_LOCATION)
			mCompassFragment.onSmsPermissionGrant();
	}
}
