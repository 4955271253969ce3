/*
 * Shows a compass that turns a hand toward a chosen target from the user's detected or saved
 * location, and reports distance, speed, orientation and ambient magnetic field strength. Location
 * updates come in through setCurrentLocation and OnLocationChange, which store myLocation, pick
 * provider icons and compute the bearing, distance and declination fields. Sensor readings come in
 * through onSensorChanged, which smooths the heading and rotates the hand by bearing minus
 * heading, so the two paths share fLocationBearing, fMagneticDeclination, targetLocation and
 * mLastLocationName. Both paths return early until onCreateView has bound the views and set
 * viewInitialized. Menu actions, dialogs and activity results change the target or source and
 * persist the choice through Preferences, while a timer started in onResume posts icon-animation
 * frames to the main-thread handler.
 */
package com.torrelix.jcompass.fragment;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.torrelix.jcompass.R;
import com.torrelix.jcompass.activity.CompassActivity;
import com.torrelix.jcompass.activity.HelpActivity;
import com.torrelix.jcompass.activity.LocationManagerActivity;
import com.torrelix.jcompass.activity.LocationsMapActivity;
import com.torrelix.jcompass.activity.PrefActivity;
import com.torrelix.jcompass.animation.Rotate3dAnimation;
import com.torrelix.jcompass.animation.View3DFlipper;
import com.torrelix.jcompass.dialogs.LocationEditDlg;
import com.torrelix.jcompass.dialogs.LocationInfoDlg;
import com.torrelix.jcompass.entity.Preferences;
import com.torrelix.jcompass.entity.TargetLocation;
import com.torrelix.jcompass.entity.UserLocation;
import com.torrelix.jcompass.factory.LocationFactory;
import com.torrelix.jcompass.helper.ContactsHelper;
import com.torrelix.jcompass.helper.LowPassFilter;
import com.torrelix.jcompass.helper.UtilityHelper;
import com.torrelix.jcompass.listeners.OnDialogCloseListener;
import com.torrelix.jcompass.tracker.manager.DeviceManager;
import com.torrelix.jcompass.tracker.model.Command;
import com.torrelix.jcompass.tracker.model.Device;
import com.torrelix.jcompass.tracker.model.Position;
import com.torrelix.jcompass.ui.FlipEdgeView;
import com.torrelix.jcompass.ui.SeaStateView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "ViewConstructor", "FloatMath" })
public class CompassFragment extends Fragment implements
		View.OnClickListener, AppFragment {

	// Holds the most recent rotation started on the hand; a new one is built for every redraw and
	// starts from fCompassHandLastAngle.
	RotateAnimation anmCompassHandAnimation;
	ImageView imgCompassDial, imgCompassGobek, imgCompassHand, imgCompassBack,
			imgNorthPointer, imgTargetLocationIcon, imgLocationSource,
			imgMagneticNoiseWarning, imgLocationSourceWarning;

	ProgressBar prgAmbientMagneticNoise;
	TextView txtNorthAngel, txtTargetDistance, txtLastUpdate,
			txtAmbientMagneticNoiseInfo, txtMagneticNoise, txtLocationInfo,
			txtSourceLocation;
	TableLayout tblSourceLocBar;
	LocationFactory mLocationFactory;
	// Holds the request code of the last onActivityResult as a string so onSmsPermissionGrant can
	// replay that result. Because the field is static, every instance of this fragment shares it.
	private static String mLastPermissionMethod = "";
	// Keeps the data intent from the last onActivityResult so the permission-grant handlers can
	// replay it with RESULT_OK.
	private Intent mLastActivityResultIntent;
	LowPassFilter mLowPassFilter = null;

	public CompassFragment() {
		mLowPassFilter = new LowPassFilter();
	}

	public ActionBar getSupportActionBar() {
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	private static final int SWIPE_MAX_OFF_PATH = 250;
	// onFling treats a gesture as a swipe only when it travels more than SWIPE_MIN_DISTANCE pixels
	// and its velocity on that axis exceeds SWIPE_THRESHOLD_VELOCITY pixels per second.
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 50;
	// The compass group flips around the X axis through vertical swipes, and the constellation
	// group flips around the Y axis through horizontal swipes.
	ViewGroup mCompassViewGroup, mConstellationViewGroup;
	View3DFlipper mCompassViewFlipper, mConstellationViewFlipper;
	// Set by verifySensors. When it is true, onSensorChanged ignores readings and OnLocationChange
	// turns the hand to the target bearing alone.
	private Boolean magneticSensorNotFound = false;
	// Holds the magnitude of the last field vector in microtesla. It keeps its old value when a
	// call brings no usable reading, and values of 70 or more enable the warning icon and the
	// calibration dialog.
	private float mLastAmbientMagneticNoise;
	// Set only at the end of view binding in onCreateView. Location and sensor callbacks check it
	// so they never touch views that are still null.
	private Boolean viewInitialized = false;

	// Builds up to three lines: the provider string of a user-defined location, the resolved
	// address when one was found, and the coordinates rounded to two decimals with hemisphere
	// letters. For example, latitude -33.857 and longitude 151.215 give "Map: 33.86 S, 151.22 E".
	// It runs on the main thread through UpdateSourceAddress after the background address lookup.
	protected void RefreshSourceAddress() {
		List<String> lines = new ArrayList<String>();
		if (this.myLocation.isUserDefined()) {
			lines.add(this.myLocation.getLocation().getProvider());
		}
		if (mSourceAddress.length() > 0) {
			lines.add(mSourceAddress);
		}
		// The coordinate line is skipped when there is no fix, so the text can be only the address
		// or empty.
		if (this.myLocation.getLocation() != null)
			lines.add("Map: "
					+ String.format("%.2f", Math.abs(this.myLocation.getLocation()
							.getLatitude()))
					+ (this.myLocation.getLocation().getLatitude() < 0 ? " S, " : " N, ")
					+ String.format("%.2f", Math.abs(this.myLocation.getLocation()
							.getLongitude()))
					+ (this.myLocation.getLocation().getLongitude() < 0 ? " W" : " E"));
		txtSourceLocation.setText(TextUtils.join("\n", lines));
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// Created in onResume and cancelled in onPause and close. A cancelled Timer cannot be
	// rescheduled, which is why each resume creates a new one.
	Timer mViewRefreshTimer = null;

	// Finds every view before bindEventListeners attaches listeners to them, and loads preferences
	// before SetTitle and ChangeSourceLocation read the saved destination and source.
	// viewInitialized is set before the final calls so that those calls, which return early
	// otherwise, actually draw.
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null)
			myLocation = savedInstanceState.getParcelable("myLocation");
		View view = inflater.inflate(R.layout.compass, container, false);
		final Activity activity = getActivity();

		imgCompassBack = (ImageView) view.findViewById(R.id.imgCompassBack);
		imgCompassDial = (ImageView) view.findViewById(R.id.imgCompassDial);
		imgCompassHand = (ImageView) view.findViewById(R.id.imgCompassHand);
		imgCompassGobek = (ImageView) view.findViewById(R.id.imgCompassGobek);
		imgCompassGobek = (ImageView) view.findViewById(R.id.imgCompassGobek);
		imgNorthPointer = (ImageView) view.findViewById(R.id.imgNorthPointer);
		imgTargetLocationIcon = (ImageView) view
				.findViewById(R.id.imgTargetLocationIcon);

		txtNorthAngel = (TextView) view.findViewById(R.id.txtNorthAngel);
		txtTargetDistance = (TextView) view
				.findViewById(R.id.txtTargetDistance);
		txtLastUpdate = (TextView) view.findViewById(R.id.txtLastUpdate);
		txtSourceLocation = (TextView) view
				.findViewById(R.id.txtSourceLocation);
		prgAmbientMagneticNoise = (ProgressBar) view
				.findViewById(R.id.prgAmbientMagneticNoise);
		txtAmbientMagneticNoiseInfo = (TextView) view
				.findViewById(R.id.txtAmbientMagneticNoiseInfo);

		mCompassViewGroup = (ViewGroup) view
				.findViewById(R.id.frmCompassContainer);
		mConstellationViewGroup = (ViewGroup) view
				.findViewById(R.id.frmConstellationContainer);

		txtMagneticNoise = (TextView) view.findViewById(R.id.txtMagneticNoise);
		((FlipEdgeView) view.findViewById(R.id.viewCompassEdge))
				.setFace(mCompassViewGroup);
		((FlipEdgeView) view.findViewById(R.id.viewConstellationEdge))
				.setFace(mConstellationViewGroup);
		imgMagneticNoiseWarning = (ImageView) view
				.findViewById(R.id.imgMagneticNoiseWarning);
		txtLocationInfo = (TextView) view.findViewById(R.id.txtLocationInfo);
		imgLocationSource = (ImageView) view
				.findViewById(R.id.imgLocationSource);
		imgLocationSourceWarning = (ImageView) view
				.findViewById(R.id.imgLocationSourceWarning);

		tblSourceLocBar = (TableLayout) view.findViewById(R.id.tblSourceLocBar);

		RelativeLayout rltCompassContainer = (RelativeLayout) view
				.findViewById(R.id.rltCompassContainer);

		// Opened here and closed in close(). Every name lookup in SetTitle, onTargetLocationChange
		// and ChangeSourceLocation goes through it.
		mLocationFactory = new LocationFactory(activity);
		// Starts in auto-detect mode, so OnLocationChange accepts device fixes until
		// ChangeSourceLocation selects a saved location.
		autoDetectUserLocation = true;
		bindEventListeners();
		mPreferences = Preferences.getInstance(getActivity());
		mPreferences.loadPreferences();

		mCompassViewFlipper = new View3DFlipper(this.mCompassViewGroup, 1,
				Rotate3dAnimation.Rotate_Axis.X_AXIS);
		mConstellationViewFlipper = new View3DFlipper(
				this.mConstellationViewGroup, 1,
				Rotate3dAnimation.Rotate_Axis.Y_AXIS);
		// Must be set before the SetTitle, onTargetLocationChange and OnLocationChange calls
		// below, because each of them returns early while it is false.
		this.viewInitialized = true;
		// This is only true if verifySensors ran before the view was created. It switches the
		// screen to manual mode, with the red north pointer shown and the noise readouts hidden.
		if (magneticSensorNotFound) {
			prgAmbientMagneticNoise.setVisibility(View.INVISIBLE);
			txtAmbientMagneticNoiseInfo.setVisibility(View.INVISIBLE);
			imgNorthPointer.setVisibility(View.VISIBLE);
			txtNorthAngel.setText("Orient your Device so that below red pointer points to North.");
		}

		// SetTitle records the saved destination in mLastLocationName, and onTargetLocationChange
		// then resolves that name into targetLocation.
		SetTitle(mPreferences.destinationLocation);
		onTargetLocationChange();

		// Passing true as redirected makes OnLocationChange replay the last orientation, if there
		// is one, so the hand is redrawn at once.
		OnLocationChange(myLocation, true);
		// Reapplies the saved source. This may replace myLocation with a saved location and turn
		// off auto-detection before OnLocationChange runs again.
		ChangeSourceLocation(mPreferences.sourceLocation);
		return view;
	}

	// Receives device location updates from the host. redirected is false, so the hand is not
	// forcibly redrawn and waits for the next sensor reading.
	@Override
	public void setCurrentLocation(final UserLocation location) {
		OnLocationChange(location, false);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	Preferences mPreferences = null;

	// Stops the icon timer so no frames are posted while the fragment is paused.
	public void onPause() {
		super.onPause();
		if (this.mViewRefreshTimer != null) {
			this.mViewRefreshTimer.cancel();
		}
	}

	// Schedules the icon animation with a first run after 500 ms and then one every 750 ms.
	public void onResume() {
		super.onResume();
		mViewRefreshTimer = new Timer();
		mViewRefreshTimer.schedule(new ProviderIconRefreshTask(), 500, 750);
	}

	// Runs on the Timer's own thread and only posts RefreshLocationProviderIcons to mHandler, so
	// the view changes happen on the handler's thread.
	public class ProviderIconRefreshTask extends TimerTask {
		public void run() {
			mHandler.post(RefreshLocationProviderIcons);
		}
	}

	// Holds the last name passed to SetTitle. onTargetLocationChange resolves it, and
	// onSensorChanged compares it with the target's provider string to decide whether to re-select
	// the target.
	private String mLastLocationName = "";

	// Records the name and shows it as the title even when the factory has no match, and stops
	// before the icon and subtitle in that case. A found target gets its icon scaled to 32x32 as
	// the logo. A "*QUERY*" subtitle starts a background address lookup, while mobile targets swap
	// the title and logo for the contact's name and thumbnail.
	public void SetTitle(final String locationName) {
		// Without an attached activity there is no action bar, so nothing is recorded either.
		if (getActivity() == null)
			return;
		mLastLocationName = locationName;
		this.getSupportActionBar().setTitle(locationName);
		if (this.mLocationFactory == null)
			return;
		targetLocation = this.mLocationFactory.getLocationByName(locationName
				.trim());
		if (targetLocation == null)
			return;
		getSupportActionBar().setTitle(locationName);
		// Clears any earlier subtitle, so a target whose subtitle is blank ends up with none; the
		// else below pairs with the inner "*QUERY*" test.
		getSupportActionBar().setSubtitle(null);
		Bitmap navIcon = BitmapFactory.decodeResource(getResources(),
				targetLocation.getIconResource());
		Bitmap resizedIcon = UtilityHelper.scaleBitmap(navIcon, 32, 32,
				this.getResources());
		BitmapDrawable navIconDrawable = new BitmapDrawable(getResources(),
				resizedIcon);
		getSupportActionBar().setLogo(navIconDrawable);

		if (targetLocation.getSubtitle() != null
				&& targetLocation.getSubtitle().trim().length() > 0)
			if (targetLocation.getSubtitle().equals("*QUERY*")) {
				// Resolve the address in the background and store it as the subtitle
				new Thread() {
					public void run() {
						// The lookup runs off the main thread, and its result is posted through
						// mHandler because the action bar may only be changed on the UI thread.
						mTargetAddress = targetLocation
								.getLocationAddress(CompassFragment.this
										.getActivity());
						mHandler.post(UpdateTargetAddress);
					}
				}.start();
			} else {
				getSupportActionBar().setSubtitle(
						targetLocation.getSubtitle());
			}
		// For mobile targets the location name is the stored phone number, which ContactsHelper
		// turns into a display name and a thumbnail.
		if (targetLocation.isMobile()) {
			getSupportActionBar().setTitle(
					ContactsHelper.getContactNameOrNumber(getActivity(),
							targetLocation.getLocationName()));
			navIcon = ContactsHelper.getUserLocationThumbnail(getActivity(),
					targetLocation.getLocationName());
			resizedIcon = UtilityHelper.scaleBitmap(navIcon, 32, 32,
					this.getResources());
			navIconDrawable = new BitmapDrawable(getResources(), resizedIcon);
			getSupportActionBar().setLogo(navIconDrawable);
		}
	}

	public TargetLocation getTargetLocation() {
		return this.targetLocation;
	}

	public UserLocation getSourceLocation() {
		return this.myLocation;
	}

	// Cached so onTargetLocationChange can toggle the refresh item later. It stays null until the
	// menu has been prepared once.
	Menu mOptionsMenu = null;

	// Shows the refresh item for mobile targets but never hides it here; onTargetLocationChange
	// hides it when the target changes. The map-mode item is always shown in the bar for
	// non-mobile targets.
	public void onPrepareOptionsMenu(Menu menu) {
		mOptionsMenu = menu;
		if (getTargetLocation() != null && getTargetLocation().isMobile()) {
			MenuItem mnuRefresh = menu.findItem(R.id.mnuRefreshTarget);
			mnuRefresh.setVisible(true);
			menu.findItem(R.id.mnuMapMode).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		} else
			menu.findItem(R.id.mnuMapMode).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);

	}

	// Must run before onCreateView for the manual no-sensor layout to appear. After it sets the
	// flag, onSensorChanged ignores every reading.
	public void verifySensors(SensorManager sensorManager, Activity activity) {
		if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {
			new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Sensor Not Found")
					.setMessage(
							"Unfortunately, it appears that your Device either doesn't have the Magnetic Sensor, or it's not working properly."
									+ "\n\nYou will need to point this Device to North to get the correct direction.")
					.setPositiveButton("OK", null).show();
			magneticSensorNotFound = true;
		}
	}

	// Releases the timer and the location factory. The factory is only recreated by another
	// onCreateView.
	public void close() {
		if (mViewRefreshTimer != null)
			mViewRefreshTimer.cancel();
		if (mLocationFactory != null) {
			mLocationFactory.close();
		}
	}

	// Expects the activity to have a focused view, because the window token is taken from
	// getCurrentFocus.
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
				.getWindowToken(), 0);
	}

	// Resolves mLastLocationName into targetLocation, falling back to the "Magnetic North" entry
	// when the name is unknown. It then updates the refresh menu item and the provider-type icon,
	// and saves the resulting name as the destination preference.
	protected void onTargetLocationChange() {
		if (!this.viewInitialized)
			return;
		if (getActivity() == null)
			return;
		if (mLastLocationName == null || mLastLocationName.length() == 0)
			return;
		String locationName = mLastLocationName;
		targetLocation = mLocationFactory.getLocationByName(locationName.trim());
		if (targetLocation == null) {
			// For example, if the saved destination "Home" has been deleted, the target becomes
			// Magnetic North and that name is what gets saved below. This fallback assumes the
			// factory always holds the "Magnetic North" entry.
			targetLocation = mLocationFactory.getLocationByName("Magnetic North");
			SetTitle(targetLocation.getProvider());
			locationName = "Magnetic North";
		}
		if (targetLocation != null && this.mOptionsMenu != null) {
			MenuItem mnuRefresh = this.mOptionsMenu
					.findItem(R.id.mnuRefreshTarget);
			mnuRefresh.setVisible(targetLocation.isMobile());
		}
		// Cleared first so that stationary targets, and mobile targets without a provider type,
		// show no icon.
		imgTargetLocationIcon.setImageDrawable(null);
		if (targetLocation != null && targetLocation.isMobile()) {
			String pt = targetLocation.getProviderType();
			if (pt != null && pt.length() > 0) {
				if (pt.equals("cell-tower"))
					imgTargetLocationIcon
							.setImageResource(R.drawable.ic_action_loc_tower);
				else if (pt.equals("gps"))
					imgTargetLocationIcon
							.setImageResource(R.drawable.ic_action_loc_gps);
				else if (pt.equals("network"))
					imgTargetLocationIcon
							.setImageResource(R.drawable.ic_action_loc_network);
				else
					imgTargetLocationIcon.setImageDrawable(null);
			}
		}

		mPreferences.destinationLocation = locationName;

		mPreferences.savePreferences();

	}

	// Only runs after onCreateView has found the views, since it dereferences each one.
	protected void bindEventListeners() {
		this.txtTargetDistance.setOnClickListener(this);
		this.imgTargetLocationIcon.setOnClickListener(this);
		this.txtLastUpdate.setOnClickListener(this);
		this.txtMagneticNoise.setOnClickListener(this);
		this.imgLocationSource.setOnClickListener(this);
		this.imgCompassBack.setOnClickListener(this);
		BindCompassDialGestures();
	}

	// Horizontal swipes flip the constellation view, but only while the compass flipper is on
	// index 0; vertical swipes flip the compass view. The horizontal tests come first, so a
	// diagonal fling with enough X travel counts as horizontal. For example, moving from x=400 to
	// x=250 (150 px) at -800 px/s is a right-to-left swipe and shows the previous constellation
	// view.
	private void BindCompassDialGestures() {
		GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				try {
					if (e1.getX() > e2.getX()
							&& Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

						// right to left swipe
						if (mCompassViewFlipper.getCurrentIndex() == 0)
							mConstellationViewFlipper.ShowPreviousView();
					} else if (e1.getX() < e2.getX()
							&& (e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						if (mCompassViewFlipper.getCurrentIndex() == 0)
							mConstellationViewFlipper.ShowNextView();
					} else if (e1.getY() > e2.getY()
							&& Math.abs(e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
						mCompassViewFlipper.ShowNextView();
					}

					else if (e1.getY() < e2.getY()
							&& Math.abs(e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
						mCompassViewFlipper.ShowPreviousView();
					}

				} catch (Exception e) {
				}
				// Returns false so the fling is not reported as consumed; any exception raised
				// while handling it is silently swallowed above.
				return false;
			}

			public boolean onDoubleTap(MotionEvent e) {
				return super.onDoubleTap(e);
			}

			public void onLongPress(MotionEvent e) {
				super.onLongPress(e);
			}

		};

		final GestureDetector gestureDetector = new GestureDetector(getActivity(),
				gestureListener);
		// SimpleOnGestureListener.onDown returns false, so this returns false on ACTION_DOWN. The
		// clickable view's own handling then still runs, which keeps taps reaching onClick and
		// later move and up events arriving here.
		imgCompassBack.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return gestureDetector.onTouchEvent(motionEvent);
			}
		});
	}

	// Does nothing when the fragment is detached, so background callbacks can call it safely.
	public void showToastMessage(String text) {
		FragmentActivity context = this.getActivity();
		if (context == null) {
			return;
		}
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// Pads the noise bar by 8% of the width on each side; a width of 1080 gives 86 px per side.
	protected void setControlPositions(int width, int height) {
		int prgWidth = (int) ((double) width * 0.08);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) imgCompassBack
				.getLayoutParams();
		// Centres the compass vertically using its measured width, because the image is laid out
		// square, and then lifts it 30 px. For example, a height of 1920 and a width of 1000 give
		// a top margin of 430.
		rlp.topMargin = (height - imgCompassBack.getMeasuredWidth()) / 2 - 30;
		prgAmbientMagneticNoise.setPadding(prgWidth, 0, prgWidth, 0);

	}

	// Needs a physical target and a current fix. It passes both as "lat,lng" pairs in the saddr
	// and daddr query parameters.
	public void showDirectionsInMap() {
		if (targetLocation == null || !targetLocation.isPhysicalLocation()) {
			this.showToastMessage("Can not show direction map to North.");
			return;
		}
		if (myLocation == null || myLocation.getLocation() == null) {
			this.showToastMessage("Can not show direction map as current location is not set/found.");
			return;
		}
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
				.parse("http://maps.google.com/maps?saddr="
						+ myLocation.getLocation().getLatitude() + ","
						+ myLocation.getLocation().getLongitude() + "&daddr="
						+ targetLocation.getLatitude() + ","
						+ targetLocation.getLongitude()));
		// The explicit class name sends the intent to the maps app package instead of letting the
		// system pick a handler.
		intent.setClassName("com.google.android.apps.maps",
				"com.google.android.maps.MapsActivity");
		getActivity().startActivity(intent);
	}

	public void openLocationManagerActivity() {
		Intent managerIntent = new Intent(getActivity(),
				LocationManagerActivity.class);
		this.putLocationInIntent(managerIntent);
		// Started on the activity, so the result goes to the activity's onActivityResult rather
		// than straight to this fragment.
		getActivity().startActivityForResult(managerIntent, 120);
	}

	// "Add Location" and "Add Mobile" start the add flows; any other name becomes the target, and
	// then the location view is redrawn with a forced hand update. A null name becomes "", which
	// SetTitle records, so onTargetLocationChange then returns early without changing the target.
	@Override
	public void setTargetLocation(String targetLocation) {
		if (targetLocation == null)
			targetLocation = "";
		if (targetLocation.equals("Add Location")) {
			pickNewLocation();
		} else if (targetLocation.equals("Add Mobile")) {
			addNewMobileLocation();
		} else {
			SetTitle(targetLocation);
			onTargetLocationChange();
			OnLocationChange(myLocation, true);
		}

	}

	// Request code 30 makes onActivityResult save the picked contact's number as a mobile target.
	public void addNewMobileLocation() {
		Intent contactIntent = ContactsHelper.getContactQueryIntent();
		getActivity().startActivityForResult(contactIntent, 30);
	}

	AlertDialog targetLocationDlg = null;

	// Lists every available target by name. A tap dismisses the dialog and passes the name through
	// setTargetLocation, so an entry named like one of its special strings starts that add flow.
	public void ShowTargetLocationDlg() {

		List<TargetLocation> selectionList = mLocationFactory
				.getAvailableTargetLocations();
		final CharSequence[] items = new CharSequence[selectionList.size()];
		for (int i = 0; i < selectionList.size(); i++)
			items[i] = selectionList.get(i).getLocationName();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Pick Target Location");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				targetLocationDlg.dismiss();
				CompassFragment.this.setTargetLocation(items[item].toString());
			}
		});
		// create alert dialog
		targetLocationDlg = builder.create();
		targetLocationDlg.show();
	}

	public static class MessageService {
	}

	// The dialog is kept in a field so its close listener can read the chosen source and apply it
	// through ChangeSourceLocation.
	public void ShowMyLocationDlg() {
		mLocationInfoDlg = new LocationInfoDlg(getActivity(), myLocation);
		mLocationInfoDlg.setOnDialogCloseListener(new OnDialogCloseListener() {

			@Override
			public void onDialogClose() {
				String sourceAddress = mLocationInfoDlg.getSourceLocation();
				ChangeSourceLocation(sourceAddress);

			}
		});
		mLocationInfoDlg.ShowDialog();
	}

	// Uses the same 70 µT threshold as the warning icon, so the dialog only appears while that
	// warning is visible.
	public void showCompassCalibrationDlg() {
		if (mLastAmbientMagneticNoise >= 70) {
			AlertDialog calibrationDialog = new AlertDialog.Builder(
					getActivity())
					.setPositiveButton(android.R.string.ok, null)
					.setIcon(R.drawable.ic_compass)
					.setTitle("Calibrate your Compass")
					.setMessage(
							Html.fromHtml("You need calibrate your Compass. To do this, follow these directions:"
									+ "<br /><br />"
									+ "1. Tilt your phone forward and back"
									+ "<br />"
									+ "2. Move it side to side"
									+ "<br />"
									+ "3. And then tilt left and right"
									+ "<br /><br />"
									+ "<a href=\"https://support.google.com/maps/answer/6145351?hl=en\">Calibration Steps Animation</a>")).create();
			// The message TextView exists only after show(), so the clickable-link movement method
			// and the text size must be set afterwards.
			calibrationDialog.show();
			((TextView) calibrationDialog.findViewById(android.R.id.message))
					.setMovementMethod(LinkMovementMethod.getInstance());
			((TextView) calibrationDialog.findViewById(android.R.id.message))
					.setTextSize(16);
		}
	}

	protected void showLocationsMap() {
		Intent intent = new Intent(getActivity(),
				LocationsMapActivity.class);
		this.putLocationInIntent(intent);
		// Started from the fragment, so the result comes to this fragment's onActivityResult,
		// where request code 120 matches none of the handled branches.
		startActivityForResult(
				intent,
				120);
	}

	// Only physical targets can be shared; their share string goes out as a plain-text ACTION_SEND
	// intent.
	protected void shareLocation() {
		if (targetLocation == null || !targetLocation.isPhysicalLocation()) {
			this.showToastMessage("Can not share this location.");
			return;
		}

		Intent sendIntent = new Intent();
		sendIntent
				.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(
				Intent.EXTRA_TEXT,
				this.targetLocation.getShareString());
		sendIntent
				.setType("text/plain");
		startActivity(sendIntent);
	}

	// Stores longitude first and latitude second. For example, latitude 48.85 and longitude 2.35
	// become {2.35, 48.85}. When there is no fix the extra is left out, so receivers must cope
	// with it missing.
	public void putLocationInIntent(Intent intent) {
		if (getSourceLocation() != null
				&& getSourceLocation().getLocation() != null) {
			double[] locArray = new double[2];
			Location p = getSourceLocation().getLocation();
			locArray[0] = p.getLongitude();
			locArray[1] = p.getLatitude();
			intent.putExtra("USER_LOCATION",
					locArray);
		}
	}

	// Returns true for every item, including ids that no case handles.
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.mnuAddLocation:
			pickNewLocation();
			break;
		case R.id.mnuTargetLocation:
			ShowTargetLocationDlg();
			break;
		case R.id.mnuMyLocation:
			ShowMyLocationDlg();
			break;
		// The braces give this case's Intent its own scope, so the settings case below can declare
		// another local named i.
		case R.id.mnuHelp: {
			Intent i = new Intent(getActivity(), HelpActivity.class);
			getActivity().startActivity(i);
		}
			break;
		case R.id.mnuSettings:
			Intent i = new Intent(getActivity(), PrefActivity.class);
			getActivity().startActivityForResult(i, 100);
			break;
		case R.id.mnuMapMode:
			showDirectionsInMap();

			break;
		case R.id.mnuRefreshTarget:
			// Asks the mobile target's device, looked up by its stored name, for one position
			// report. The toast appears only when a device is found and sendCommand reports
			// success.
			if (targetLocation != null && targetLocation.isMobile()){
				Device device = DeviceManager.getInstance().getDevice(
						targetLocation.getLocationName());
				if (device != null
						&& device.sendCommand(new Command(
								"positionSingle"))) {
					Toast.makeText(getContext(), "Location query message sent to the user.", Toast.LENGTH_LONG).show();
				}
				
			}
			
			break;
		case R.id.mnuMap:
			showLocationsMap();
			break;
		case R.id.mnuShareLocation:
			shareLocation();
			break;
		}
		return true;
	}

	// Clicks on the location icons and the timing and distance texts open the location info
	// dialog, and a click on the noise text opens the calibration help.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgCompassDial:
		case R.id.imgCompassBack:
			direction += 25;
			onSensorChanged(new float[] { direction, (float) 0.34,
					(float) 0.23 }, new float[] { 1, 2, 3 });
			break;
		case R.id.imgLocationSource:
		case R.id.imgTargetLocationIcon:
		case R.id.txtLastUpdate:
		case R.id.txtTargetDistance:
			ShowMyLocationDlg();
			break;
		case R.id.mnuMapMode:
			new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Confirm Deletion")
					.setMessage(
							"Are you sure you want to delete "
									+ targetLocation.getLocationName() + " location?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									mLocationFactory
											.deleteLocation(targetLocation
													.getDatabaseID());
									SetTitle("Magnetic North");
									onTargetLocationChange();
								}
							}).setNegativeButton("No", null).show();
			break;
		case R.id.txtMagneticNoise:
			showCompassCalibrationDlg();
			break;
		}
	}

	LocationInfoDlg mLocationInfoDlg;

	// Replays the stored activity result once contact permission is granted. The request code
	// comes from ContactsHelper as a string; if parsing fails the code stays 0 and nothing is
	// replayed.
	public void onContactPermissionsGrant() {
		int lastRequestCode = 0;
		try {
			lastRequestCode = Integer.parseInt(ContactsHelper.getLastPermissionMethod());
		} catch (Exception e) {

		}
		if (lastRequestCode > 0)
			onActivityResult(lastRequestCode, Activity.RESULT_OK,
					mLastActivityResultIntent);
	}

	// Does the same as onContactPermissionsGrant but reads the request code from this class's
	// static mLastPermissionMethod.
	public void onSmsPermissionGrant() {
		int lastRequestCode = 0;
		try {
			lastRequestCode = Integer
					.parseInt(mLastPermissionMethod);
		} catch (Exception e) {

		}
		if (lastRequestCode > 0)
			onActivityResult(lastRequestCode, Activity.RESULT_OK,
					mLastActivityResultIntent);
	}

	// Records the intent and request code before anything else, so that when the permission check
	// below returns false, the grant handlers can replay this result later.
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mLastActivityResultIntent = data;
		mLastPermissionMethod = Integer.toString(requestCode);
		if (!ContactsHelper.checkAndRequestPermission(getActivity(),
				Integer.toString(requestCode)))
			return;
		// The result code is checked after the permission step. Replays from the grant handlers
		// always pass RESULT_OK.
		if (resultCode != Activity.RESULT_OK)
			return;
		// Code 20 adds the picked place and targets it, code 25 sends the current location to a
		// picked contact, and code 30 saves a picked contact as a mobile target. The 20 and 30
		// branches require a CompassActivity host.
		if (requestCode == 20) {
			Place place = PlacePicker.getPlace(getActivity(), data);
			mLocationFactory.addLocation(place);
			setTargetLocation(place.getName().toString());
			((CompassActivity) getActivity()).reloadTargetLocations();
		} else if (requestCode == 25) {
			sendLocationMessage(ContactsHelper.getPhoneNumberFromResultIntent(
					getActivity(), data), myLocation);
		} else if (requestCode == 30) {
			String number = ContactsHelper.getPhoneNumberFromResultIntent(
					getActivity(), data);
			// A mobile target is named by its phone number, which is also the key used later to
			// look up its device.
			TargetLocation mobile = new TargetLocation(number);
			mobile.isMobile(true);
			mLocationFactory.saveLocation(mobile);
			setTargetLocation(number);
			((CompassActivity) getActivity()).reloadTargetLocations();
		}
	}

	// An empty number or a missing location only shows a toast. When no device exists for the
	// number, nothing is sent and no toast appears.
	protected void sendLocationMessage(String target, UserLocation location) {
		if (target == null || target.length() == 0) {
			this.showToastMessage("Invalid user.");
			return;
		}
		if (location == null) {
			this.showToastMessage("Location is not available.");
			return;
		}
		Device device = DeviceManager.getInstance().getDevice(target);

		if (device != null) {
			device.sendMessage(new Position(location));
			Toast.makeText(getContext(), "Location message sent to the selected user.", Toast.LENGTH_LONG)
					.show();
		}
	}

	// If building or starting the place picker throws, it falls back to the manual dialog in
	// "auto" mode.
	public void pickNewLocation() {
		try {
			PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
			getActivity().startActivityForResult(
					builder.build(getActivity()),
					20);
		}

		catch (Exception e) {
			OpenAddNewLocDialog("auto");
		}
	}

	// On close, decides whether the new location becomes the source or the destination and then
	// refreshes the host's list. With "auto", a latitude within 1e-7 degrees of the current fix
	// counts as the source: 40.7128000 against 40.71280004 differs by 4e-8, so it is treated as
	// the source. When myLocation is null, "auto" matches neither branch and only the list is
	// reloaded.
	protected void OpenAddNewLocDialog(final String locationType) {
		if (getActivity() == null)
			return;
		final LocationEditDlg addDialog = new LocationEditDlg(getActivity());
		addDialog.setOnDialogCloseListener(new OnDialogCloseListener() {

			@Override
			public void onDialogClose() {
				String newLoc = addDialog.getNewLocation().getLocationName().trim();
				String locType = locationType;
				if (myLocation != null && locType != null
						&& locType.equals("auto")) {

					// A location at the current latitude is taken as the new source
					if (myLocation.getLocation() != null
							&& Math.abs(addDialog.getNewLocation().getLatitude()
									- myLocation.getLocation().getLatitude()) < 0.0000001)
						locType = "source";
					else
						locType = "destination";
				}
				if (locType.equals("source"))
					ChangeSourceLocation(newLoc);
				else if (locType.equals("destination")) {
					SetTitle(newLoc);
					onTargetLocationChange();
				}
				((CompassActivity) getActivity()).reloadTargetLocations();

			}
		});
		addDialog.ShowDialog(this.myLocation);
	}

	// A null name means "Auto Detect", which clears the fix and turns auto-detection back on. The
	// add sentinel opens the dialog and leaves myLocation unchanged, and any other name installs
	// that saved location and turns auto-detection off. In every case the name is saved as the
	// source preference and the view is redrawn with a forced hand update.
	public void ChangeSourceLocation(String locName) {
		if (locName == null)
			locName = "Auto Detect";
		if (myLocation == null)
			myLocation = new UserLocation();
		if (locName.equals("Auto Detect")) {
			myLocation.setLocation(null);
			autoDetectUserLocation = true;
		} else if (locName.equals("+ Add New Location")) {
			OpenAddNewLocDialog("source");
		} else {
			if (mLocationFactory != null) {
				// A fresh UserLocation is created first, so the provider flags and status of the
				// earlier detected fix are dropped. If the name is not found, the object stays
				// empty and auto-detection keeps its current setting.
				myLocation = new UserLocation();
				TargetLocation l = mLocationFactory.getLocationByName(locName);
				if (l != null) {
					myLocation.setLocation(l);
					autoDetectUserLocation = false;
				}
			}
		}
		if(mPreferences!=null){
			mPreferences.sourceLocation = locName;
			mPreferences.savePreferences();
		}
		
		OnLocationChange(myLocation, true);
	}

	// Rereads preferences such as the distance unit and redraws the location view without a forced
	// hand update.
	public void ReLoadPreferences() {
		mPreferences.loadPreferences();
		OnLocationChange(myLocation, false);
	}

	TargetLocation targetLocation = null;

	// Both address fields are written by background lookup threads and read on the main thread by
	// the Runnables posted to mHandler.
	String mTargetAddress = "";
	String mSourceAddress = "";

	// Treats the call as a real change, so the id becomes the one the timer keeps animating.
	public synchronized void setLocationProviderIcon(final int resourceID) {
		setLocationProviderIcon(resourceID, false);
	}
	
	// Built on first use. It maps each animated provider icon to its frames, and the first frame
	// is always the base icon itself.
	HashMap<Integer, List<Integer>> mLocationProviderIconsMap;

	// mLocationProviderIconState is the index of the next frame to show. mLocationProviderLastIcon
	// is the last id set by a non-temporary call, which the timer re-shows.
	int mLocationProviderIconState = 0;
	int mLocationProviderLastIcon = 0;
	// Each call with an animated id shows one frame and advances the index. For example, repeated
	// tower calls show tower, tower_1, tower_2 and then tower again. Temporary calls from the
	// timer do not change the recorded id, so the cycle keeps going. The warning badge depends
	// only on the base id passed in, not on the frame shown.
	public synchronized void setLocationProviderIcon(final int resourceID, final boolean isTemp) {
		if (mLocationProviderIconsMap==null){
			mLocationProviderIconsMap = new HashMap<Integer, List<Integer>>();
			mLocationProviderIconsMap.put(R.drawable.ic_action_loc_finding,Arrays.asList(R.drawable.ic_action_loc_finding, R.drawable.ic_action_loc_finding_1));
			mLocationProviderIconsMap.put(R.drawable.ic_action_loc_tower,Arrays.asList(R.drawable.ic_action_loc_tower, R.drawable.ic_action_loc_tower_1, R.drawable.ic_action_loc_tower_2));
			mLocationProviderIconsMap.put(R.drawable.ic_action_loc_network,Arrays.asList(R.drawable.ic_action_loc_network, R.drawable.ic_action_loc_network_1, R.drawable.ic_action_loc_network_2));
			mLocationProviderIconsMap.put(R.drawable.ic_action_loc_gps,Arrays.asList(R.drawable.ic_action_loc_gps, R.drawable.ic_action_loc_gps_1, R.drawable.ic_action_loc_gps_2));
		}
		// Animated providers cycle through their icon frames on each call
		if (mLocationProviderIconsMap.containsKey(resourceID)) {
			List<Integer> targetIcons = mLocationProviderIconsMap.get(resourceID);
			// The frame index resets only when the id differs from the recorded one. For example,
			// switching from gps to tower starts at tower's frame 0.
			if (mLocationProviderLastIcon != resourceID)
				mLocationProviderIconState = 0;
			int newResourceId = targetIcons.get(mLocationProviderIconState);
			mLocationProviderIconState = (mLocationProviderIconState + 1) % targetIcons.size();
			imgLocationSource.setImageResource(newResourceId);
		} else
			imgLocationSource.setImageResource(resourceID);
		if (resourceID == R.drawable.ic_action_loc_error) {
			imgLocationSourceWarning.setVisibility(View.VISIBLE);
			imgLocationSourceWarning
					.setImageResource(R.drawable.ic_warning_02);
		} else if (resourceID == R.drawable.ic_action_loc_saved) {
			imgLocationSourceWarning.setVisibility(View.VISIBLE);
			imgLocationSourceWarning.setImageResource(R.drawable.ic_warning);
		} else if (resourceID == R.drawable.ic_action_loc_tower) {
			imgLocationSourceWarning.setVisibility(View.VISIBLE);
			imgLocationSourceWarning.setImageResource(R.drawable.ic_warning);
		} else {
			imgLocationSourceWarning.setVisibility(View.INVISIBLE);
		}
		// Only non-temporary calls update the id that RefreshLocationProviderIcons re-shows.
		if (!isTemp)
			mLocationProviderLastIcon = resourceID;
	}

	// Updates the source text, provider icon, distance, speed and address for the new or current
	// location, then replays the last orientation when redirected is true. A null userLocation
	// keeps the stored myLocation, so callers can pass null just to redraw.
	public void OnLocationChange(final UserLocation userLocation, final boolean redirected) {
		// While a saved source is active, detected fixes that are not user-defined are ignored, so
		// they cannot replace the chosen location.
		if (this.autoDetectUserLocation == false && userLocation != null
				&& userLocation.isUserDefined() == false)
			return;
		// Stored before the view check, so a location that arrives before onCreateView is still
		// shown once the view is ready.
		if (userLocation != null)
			this.myLocation = userLocation;
		if (!viewInitialized)
			return;
		boolean showLocationInformation = false;
		if (this.myLocation != null) {
			// With GPS and network off and no fix, the finding icon appears. If cell-tower lookup
			// is also off, the error icon set right after it wins.
			if (this.myLocation.GPSProviderEnabled == false
					&& this.myLocation.NetworkProviderEnabled == false
					&& this.myLocation.getLocation() == null) {
				this.setLocationProviderIcon(R.drawable.ic_action_loc_finding);
				if (this.myLocation.CellTowerProviderEnabled==true) {
					txtSourceLocation
							.setText("Finding location using Cell Tower...");
				} else {
					txtSourceLocation.setText("Current location not available.");
					this.setLocationProviderIcon(R.drawable.ic_action_loc_error);
				}
				showLocationInformation = false;
			} else {

				if (this.myLocation.ProviderStatus == LocationProvider.OUT_OF_SERVICE) {
					txtSourceLocation
							.setText("Location provider is out of service.");
					this.setLocationProviderIcon(R.drawable.ic_action_loc_error);
				} else if (this.myLocation.ProviderStatus == LocationProvider.TEMPORARILY_UNAVAILABLE) {
					txtSourceLocation
							.setText("Location provider is temporarily unavailable.");
					this.setLocationProviderIcon(R.drawable.ic_action_loc_error);
				} else {
					showLocationInformation = true;
				}
			}

			// A user-defined source always shows its information, even if the provider status
			// branch above reported an error.
			if (this.myLocation.isUserDefined())
				showLocationInformation = true;
			// True when there is a fix or when any provider is enabled. onSensorChanged switches
			// the target to Magnetic North while it is false.
			isLocationAvailable = this.myLocation.getLocation() != null
					|| this.myLocation.GPSProviderEnabled
					|| this.myLocation.NetworkProviderEnabled || this.myLocation.CellTowerProviderEnabled;

			Location p = this.myLocation.getLocation();
			if (this.myLocation.getLocation() == null
					&& (this.myLocation.GPSProviderEnabled || this.myLocation.NetworkProviderEnabled)) {
				txtSourceLocation.setText("Determining Your Location...");
				this.setLocationProviderIcon(R.drawable.ic_action_loc_finding);
			}
			if (this.isLocationAvailable && !this.myLocation.isUserDefined()){
				if (p != null)
					showLocationInformation = true;
			}
			String pt = "";
			if (this.isLocationAvailable && !this.myLocation.isUserDefined()){
				if (p != null)
					pt = p.getProvider();
			}
			// Picks the icon from the fix's provider string, and unrecognised providers get the
			// tower icon. A user-defined source leaves pt empty and gets the saved icon below.
			if (pt != null && pt.length() > 0) {
				if (pt.equals("cell-tower"))
					this.setLocationProviderIcon(R.drawable.ic_action_loc_tower);
				else if (pt.equals("gps"))
					this.setLocationProviderIcon(R.drawable.ic_action_loc_gps);
				else if (pt.equals("network"))
					this.setLocationProviderIcon(R.drawable.ic_action_loc_network);
				else
					this.setLocationProviderIcon(R.drawable.ic_action_loc_tower);
			}
			if (this.myLocation != null && this.myLocation.isUserDefined())
				this.setLocationProviderIcon(R.drawable.ic_action_loc_saved);
		}

		// Distance and speed are only drawn with a target, a fix and showLocationInformation all
		// set; otherwise only the update-time text is cleared.
		if (this.targetLocation != null && this.myLocation != null
				&& this.myLocation.getLocation() != null
				&& showLocationInformation == true) {
			tblSourceLocBar.setVisibility(View.VISIBLE);
			float distance = 0;
			float speed = 0;

			// These factors convert metres per second to km/h and metres to km. The miles branch
			// swaps in mph and miles per metre. For example, 2500 m shows as "2.50 km" or "1.55
			// mi".
			double speedConversion = 3.6;
			double distanceConversion = 0.001;

			String unit = "km";
			String unitSpeed = "km/h";
			if (this.myLocation != null &&   this.myLocation.getLocation() != null) {
				// Takes the declination from the geomagnetic field at the fix. It is zeroed for
				// the Magnetic North target so the hand points to magnetic rather than true north.
				fMagneticDeclination = myLocation.GetGeomagneticField()
						.getDeclination();
				if (this.targetLocation.getLocationName().equals(
						"Magnetic North"))
					fMagneticDeclination = 0.0f;
				// Non-physical targets get a bearing and distance of zero, which makes the hand
				// follow the heading alone.
				if (!this.targetLocation.isPhysicalLocation()) {
					this.fLocationBearing = 0;
					distance = 0;
				} else {
					this.fLocationBearing = this.myLocation.getLocation()
							.bearingTo(targetLocation);
					distance = this.myLocation.getLocation().distanceTo(
							targetLocation);
				}
				speed = this.myLocation.getLocation().getSpeed();
				// bearingTo returns -180 to 180 degrees, so negative values are shifted into 0 to
				// 360. For example, -90 becomes 270, due west.
				if (this.fLocationBearing < 0)
					this.fLocationBearing += 360;
			}

			if ((mPreferences.distanceUnit).equals("Miles")) {
				speedConversion = 2.23694;
				distanceConversion = 0.000621371;
				unit = "mi";
				unitSpeed = "mph";
			}
			if (this.targetLocation != null
					&& this.targetLocation.isPhysicalLocation())
				txtTargetDistance.setText(" Distance: "
						+ String.format("%.2f", distance * distanceConversion)
						+ " " + unit);
			else
				txtTargetDistance.setText(" Distance: N/A");
			// No speed is shown for cell-tower fixes or user-defined sources.
			if (this.myLocation != null && this.myLocation.getLocation() !=null && this.myLocation.getLocation().getProvider() != null
					&& !this.myLocation.getLocation().getProvider().equals("cell-tower") && !this.myLocation.isUserDefined())
				mSpeedLine = "Speed: "
						+ String.format("%.2f", speed * speedConversion) + " "
						+ unitSpeed;
			else
				mSpeedLine = "";
			UpdateLocationText();
			// Only mobile targets show how long ago their position was reported.
			if (this.targetLocation.isMobile())
				txtLastUpdate.setText(UtilityHelper.getTimeDifferenceString(
						this.targetLocation.getTime(),
						System.currentTimeMillis()));
			else
				txtLastUpdate.setText("");
		} else {
			txtLastUpdate.setText("");
		}

		// Show Address line
		if (this.myLocation != null && this.myLocation.getLocation() != null) {

			// The placeholder text is cleared only on the first fix after creation; later calls
			// overwrite it with the address.
			if (!mUserLocationSet) {
				txtSourceLocation.setText("");
				mUserLocationSet = true;
			}
			if (this.myLocation.isUserDefined())
				txtSourceLocation.setText(this.myLocation.getLocation()
						.getProvider());

			// Each call starts a new lookup thread. Its result reaches the view through
			// UpdateSourceAddress on the handler's thread.
			new Thread() {
				public void run() {
					mSourceAddress = myLocation
							.getLocationAddress(CompassFragment.this
									.getActivity());
					mHandler.post(UpdateSourceAddress);
				}
			}.start();
		}
		if (this.isLocationAvailable) {

			imgCompassDial.clearAnimation();
		}
		// A forced replay recomputes the hand from the stored orientation, so a changed bearing
		// shows without waiting for the sensor.
		if (this.lastOrientation != null && redirected)
			onSensorChanged(this.lastOrientation, this.lastMagneticField, true);

		// Without a magnetic sensor the hand only points to the target bearing
		if (this.magneticSensorNotFound == true) {
			AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
			// Turns the hand about its centre from the last angle to the bearing over 200 ms.
			// fillAfter keeps it at the end angle once the animation finishes.
			anmCompassHandAnimation = new RotateAnimation(fCompassHandLastAngle,
					fLocationBearing,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anmCompassHandAnimation.setDuration(200);
			anmCompassHandAnimation.setFillAfter(true);
			anmCompassHandAnimation.setInterpolator(interpolator);
			imgCompassHand.startAnimation(anmCompassHandAnimation);
			fCompassHandLastAngle = fLocationBearing;
		}

	}

	// Computes the field magnitude from the three components and keeps the previous value when no
	// reading is given. The noise level is the magnitude minus 30, clamped to 0 to 100, so a
	// reading of 50 µT gives a level of 20 and a colour fraction of 0.2.
	protected void UpdateAmbientMagneticNoise(float[] magneticValue) {
		if (magneticValue != null && magneticValue.length >= 2) {
			this.mLastAmbientMagneticNoise = (float) Math.sqrt(magneticValue[0]
					* magneticValue[0] + magneticValue[1] * magneticValue[1]
					+ magneticValue[2] * magneticValue[2]);
		}
		float noiseLevel = this.mLastAmbientMagneticNoise - 30;
		if (noiseLevel < 0)
			noiseLevel = 0;
		if (noiseLevel > 100)
			noiseLevel = 100;
		float noiseFraction = noiseLevel / 100.0f;
		ArgbEvaluator evaluator = new ArgbEvaluator();
		int valueStart = 0xff58a868;
		int valueEnd = 0xffff4081;
		// The background colour is blended between the two ARGB values by the noise fraction, with
		// 0 giving the start colour and 1 the end colour.
		int noiseColor = (Integer) evaluator.evaluate(noiseFraction, valueStart, valueEnd);
		((GradientDrawable) txtMagneticNoise.getBackground()).setColor(noiseColor);
		((SeaStateView) txtMagneticNoise).setSeaState(noiseFraction, noiseColor);
		txtMagneticNoise.setText(String.format("%.0f",
				this.mLastAmbientMagneticNoise) + " \n" + "\u00B5T");
		// The noise text background must be a GradientDrawable and the view a SeaStateView, since
		// both are cast above. The warning appears at 70 µT, the same threshold the calibration
		// dialog uses.
		imgMagneticNoiseWarning
				.setVisibility(this.mLastAmbientMagneticNoise >= 70 ? View.VISIBLE
						: View.INVISIBLE);
		prgAmbientMagneticNoise.setProgress((int) (this.mLastAmbientMagneticNoise));
		txtAmbientMagneticNoiseInfo.setText("Ambient Magnetic Field: "
				+ String.format("%.2f", this.mLastAmbientMagneticNoise) + " "
				+ "\u00B5T");
	}

	// A copy of the last raw orientation, which OnLocationChange replays when it forces a redraw.
	float[] lastOrientation = null;
	float[] lastMagneticField = null;
	// Bound to the thread that constructs the fragment. Timer and lookup threads post their view
	// updates here.
	final Handler mHandler = new Handler();
	// fCompassDialLastAngle is the smoothed true heading. fCompassHandLastAngle is the last hand
	// rotation and the start angle of the next animation.
	float fCompassDialLastAngle, fCompassHandLastAngle;
	final Runnable UpdateSourceAddress = new Runnable() {
		public void run() {
			RefreshSourceAddress();
		}
	};
	// Only acts while the subtitle is still the "*QUERY*" marker and the lookup returned text.
	// Saving the target stores the address so the lookup is not repeated, and SetTitle then shows
	// it.
	final Runnable UpdateTargetAddress = new Runnable() {
		public void run() {
			if (targetLocation != null
					&& targetLocation.getSubtitle().equals("*QUERY*")
					&& mTargetAddress.length() > 0) {
				targetLocation.setSubtitle(mTargetAddress);
				mLocationFactory.saveLocation(targetLocation);
				SetTitle(targetLocation.getProvider());
			}
		}
	};

	// Re-shows the recorded icon as a temporary call to advance its frame. GPS is skipped, so its
	// icon changes only when a location update calls setLocationProviderIcon.
	final Runnable RefreshLocationProviderIcons = new Runnable() {
		public void run() {
			if (mLocationProviderLastIcon != R.drawable.ic_action_loc_gps)
				setLocationProviderIcon(mLocationProviderLastIcon, true);
		}
	};

	// Normal sensor path: the hand is redrawn only when the heading changes noticeably.
	public void onSensorChanged(float[] orientationValues,
			float[] magneticFieldValues) {
		onSensorChanged(orientationValues, magneticFieldValues, false);
	}

	// Turns each reading into a smoothed true heading and rotates the hand to bearing minus
	// heading. For example, a bearing of 90 and a heading of 30 put the hand at 60 degrees. The
	// stored angles and the orientation and noise readouts update on every call, even when the
	// hand is not redrawn.
	public void onSensorChanged(float[] orientationValues,
			float[] magneticFieldValues, boolean redirected) {
		if (!viewInitialized)
			return;

		if (this.magneticSensorNotFound == true)
			return;
		// The cast truncates toward zero, so 123.9 becomes 123 and -4.7 becomes -4.
		float azimuth = (int) orientationValues[0];
		int pitch = (int) orientationValues[1];
		int roll = (int) orientationValues[2];
		// Seeds the smoothing on the first reading, and also whenever the stored angle happens to
		// be exactly 0.
		if (fCompassDialLastAngle == 0)
			fCompassDialLastAngle = azimuth;
		// Adding the declination turns the magnetic azimuth into a true-north heading. This
		// matches fLocationBearing, which Location.bearingTo measures from true north.
		azimuth += fMagneticDeclination;
		float newCompassDial = SmoothCompassValue(fCompassDialLastAngle,
				azimuth);
		float fCompassHand = this.fLocationBearing - newCompassDial;
		// Redraw the hand on a forced refresh or on a noticeable change
		if (redirected
				|| (Math.abs(fCompassDialLastAngle - newCompassDial) > 0.5 && Math
						.abs(fCompassDialLastAngle - newCompassDial) < 180)) {
			if (getActivity() == null)
				return;
			String locationName = this.mLastLocationName;
			// With no location source at all, the target falls back to Magnetic North and the
			// bearing and declination are zeroed. A target whose provider string differs from the
			// recorded title name is re-selected so the two stay in step.
			if ((!isLocationAvailable) && !locationName.equals("Magnetic North")) {
				setTargetLocation("Magnetic North");
				fLocationBearing = 0;
				fMagneticDeclination = 0;
			} else if (this.targetLocation != null) {
				if ((isLocationAvailable)
						&& !this.targetLocation.getProvider().equals(locationName)) {
					setTargetLocation(this.targetLocation.getProvider());
				}
			}
			if (this.myLocation != null
					&& (this.myLocation.getLocation() != null || locationName
							.equals("Magnetic North"))) {
				AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
				anmCompassHandAnimation = new RotateAnimation(
						fCompassHandLastAngle, fCompassHand,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				// Forced redraws animate over 300 ms; ordinary readings use 50 ms so the hand
				// keeps up with the sensor.
				anmCompassHandAnimation.setDuration(redirected ? 300 : 50);
				anmCompassHandAnimation.setFillAfter(true);
				anmCompassHandAnimation.setInterpolator(interpolator);
				imgCompassHand.startAnimation(anmCompassHandAnimation);
			}
		}
		fCompassDialLastAngle = newCompassDial;
		fCompassHandLastAngle = fCompassHand;
		lastOrientation = new float[3];
		lastOrientation[0] = orientationValues[0];
		lastOrientation[1] = orientationValues[1];
		lastOrientation[2] = orientationValues[2];
		// The orientation readout uses the raw azimuth, without declination or smoothing.
		int[] newOrientation = new int[3];
		newOrientation[0] = (int) orientationValues[0];
		newOrientation[1] = pitch;
		newOrientation[2] = roll;

		UpdateOrientationView(newOrientation);
		UpdateAmbientMagneticNoise(magneticFieldValues);
	}

	float fLocationBearing, fMagneticDeclination;
	boolean autoDetectUserLocation = true;
	boolean isLocationAvailable = false;
	int direction = 0;
	UserLocation myLocation = null;
	boolean mUserLocationSet = false;

	// Maps the azimuth to one of eight compass sectors. Values from 338 through 22 count as N, 23
	// through 67 as NE and so on, so 100 gives E.
	protected void UpdateOrientationView(int[] mOrientationValues) {
		String primaryOrientation = "";

		int azimuth = mOrientationValues[0];

		// Negative azimuths are moved into 0 to 360; for example, -30 becomes 330, which gives NW.
		if (azimuth < 0)
			azimuth = 360 + azimuth;
		if (azimuth > 22 && azimuth < 338) {
			primaryOrientation = azimuth <= 67 ? "NE"
					: azimuth <= 112 ? "E" : azimuth <= 157 ? "SE"
							: azimuth <= 202 ? "S"
									: azimuth <= 247 ? "SW" : azimuth <= 292 ? "W"
											: "NW";
		} else
			primaryOrientation = "N";

		mOrientationLine = "Azimuth: " + String.valueOf(azimuth) + "\u00B0"
				+ " " + primaryOrientation + ", Pitch:"
				+ String.valueOf(mOrientationValues[1]) + ", Roll: "
				+ String.valueOf(mOrientationValues[2]) + "";

		UpdateLocationText();
	}

	// Combines the orientation line and the speed line, with a newline only when the orientation
	// line is not empty.
	protected void UpdateLocationText() {
		String newText = mOrientationLine
				+ (mOrientationLine.length() > 0 ? "\n" : "") + mSpeedLine;
		txtLocationInfo.setText(newText);
	}

	String mSpeedLine = "";
	String mOrientationLine = "";

	// Moves halfway towards the new angle, taking the 0/360 wrap into account
	protected float SmoothCompassValue(float fCompassDial, float newCompassDial) {
		// Within half a circle, a jump of more than 150 degrees is taken directly; otherwise the
		// dial moves half the way. For example, going from 10 to 50 returns 30.
		float diff = newCompassDial - fCompassDial;
		if (Math.abs(diff) < 180) {
			if (Math.abs(diff) > 150)
				return newCompassDial;
			diff *= 0.5;
			return fCompassDial + diff;
		}
		// Across the wrap, a true gap of more than 150 degrees is also taken directly. For
		// example, from 100 to 300 the gap is 160, so 300 is returned.
		if ((360 - Math.abs(diff)) > 150)
			return newCompassDial;
		// Moves half the wrapped gap in the shorter direction. From 350 to 10 this gives 350 + 10,
		// which is 360 and becomes 0. From 10 to 350 it gives 10 - 10 = 0. The final modulo keeps
		// the result within 0 to 360.
		if (fCompassDial > newCompassDial)
			diff = ((newCompassDial + 360 - fCompassDial) % 360) * 0.5f
					+ fCompassDial;
		else
			diff = fCompassDial
					- ((360 - newCompassDial + fCompassDial) % 360) * 0.5f;
		diff = (diff + 360) % 360;
		return diff;
	}

}
