/*
 * Extends Android's Location into a named compass or map target that also carries a category,
 * subtitle, description, protocol and flags. The Location provider string doubles as the display
 * name, while the real provider kind goes into mProviderType. Building by name runs LoadLocation,
 * which turns the reserved names "North", "Magnetic North" and "Qibla" into system entries;
 * building from a Places result takes name, address, coordinates and first place type instead. The
 * category string then picks the list icon in getIconResource and the map marker in
 * getMapIconResource.
 */
package com.torrelix.jcompass.entity;

import android.content.Context;
import android.location.Location;
import android.telephony.gsm.GsmCellLocation;

import com.google.android.gms.location.places.Place;
import com.torrelix.jcompass.R;
import com.torrelix.jcompass.helper.GeocoderHelper;

import java.util.List;

/**
 * The Location provider string holds the display name (see getLocationName); the real provider
 * kind is kept in mProviderType instead.
 */
public class TargetLocation extends Location {

	/**
	 * Category label such as "Airport" or "Home"; both icon methods match on these exact strings,
	 * so a new category needs a branch in each.
	 */
	private String mLocationType = "";
	private String mSubtitle = "";
	private String mDescription = "";
	private Boolean mIsMobile = false;
	/**
	 * Provider of the Location last copied in by copyFromLocation, since the inherited provider
	 * slot holds the name.
	 */
	private String mProviderType = "";
	private GsmCellLocation mGSMCellLocation = null;
	private int mSortOrder = 0;
	/**
	 * Stays 0 until setDatabaseID is called.
	 */
	private long mDatabaseID;
	/**
	 * Set by the constructors and LoadLocation; some icons in getIconResource are chosen only when
	 * this is true.
	 */
	private boolean mIsSystemLocation;
	/**
	 * LoadLocation clears this only for North and Magnetic North, which carry no coordinates of
	 * their own.
	 */
	private boolean mIsPhysicalLocation;
	private String mProtocol = "";

	private TargetLocation() {
		super("NotUsed");
	}

	/**
	 * Builds an entry by name with database ID 0 and no system flag; LoadLocation may then mark a
	 * reserved name as system.
	 */
	public TargetLocation(String provider) {
		super(provider);
		mDatabaseID = 0;
		mIsSystemLocation = false;
		LoadLocation();
	}

	/**
	 * LoadLocation may raise isSystem to true for a reserved name but never lowers it, so passing
	 * true keeps the entry a system one.
	 */
	public TargetLocation(String aProvider, boolean isSystem) {
		super(aProvider);
		mDatabaseID = 0;
		mIsSystemLocation = isSystem;
		LoadLocation();
	}

	/**
	 * this(aName) runs LoadLocation before the copy, so for the name "Qibla" the fixed coordinates
	 * and accuracy are then replaced by those of withLocation.
	 */
	public TargetLocation(String aName, Location withLocation) {
		this(aName);
		copyFromLocation(withLocation);
	}

	/**
	 * LoadLocation is not called here, so a place whose name matches a reserved entry stays an
	 * ordinary physical location.
	 */
	public TargetLocation(Place mPlace) {
		super(mPlace.getName().toString());
		mDatabaseID = 0;
		mIsSystemLocation = false;
		mIsPhysicalLocation = true;
		// The full address goes to the description, while setSubtitleFromAddress shortens it for
		// the subtitle.
		setSubtitleFromAddress(mPlace.getAddress().toString());
		setDescription(mPlace.getAddress().toString());
		setLatitude(mPlace.getLatLng().latitude);
		setLongitude(mPlace.getLatLng().longitude);

		String address = mPlace.getAddress().toString();

		List<Integer> types = mPlace.getPlaceTypes();
		// Only the first listed type decides the category; with no types the category stays empty.
		if (types!=null && types.size()>0) {
			setLocationType(types.get(0));
		}
	}

	public String getLocationType() {
		return mLocationType;
	}

	/**
	 * Several codes share one category, e.g. 17 through 20 all give "Car" and 1018 and 1019 give
	 * "Home"; any code not listed gives "Other", which matches no icon branch.
	 */
	public void setLocationType(int type) {
		// Maps Places API type codes to the app's location categories
		switch (type) {
			case 2: mLocationType = "Airport"; break;
			case 8: mLocationType = "Bank"; break;
			case 14: mLocationType = "Bus Station"; break;
			case 15: mLocationType = "Cafe"; break;
			case 17: mLocationType = "Car"; break;
			case 18: mLocationType = "Car"; break;
			case 19: mLocationType = "Car"; break;
			case 20: mLocationType = "Car"; break;
			case 23: mLocationType = "Church"; break;
			case 27: mLocationType = "Court"; break;
			case 29: mLocationType = "Store"; break;
			case 36: mLocationType = "Fire Station"; break;
			case 38: mLocationType = "Pizza"; break;
			case 41: mLocationType = "Gas Station"; break;
			case 48: mLocationType = "Religious"; break;
			case 50: mLocationType = "Hospital"; break;
			case 55: mLocationType = "Library"; break;
			case 57: mLocationType = "Government"; break;
			case 62: mLocationType = "Mosque"; break;
			case 63: mLocationType = "Movie Theater"; break;
			case 64: mLocationType = "Movie Theater"; break;
			case 66: mLocationType = "Museum"; break;
			case 1007: mLocationType = "Office"; break;
			case 69: mLocationType = "Park"; break;
			case 70: mLocationType = "Parking"; break;
			case 72: mLocationType = "Pharmacy"; break;
			case 73: mLocationType = "Pharmacy"; break;
			case 76: mLocationType = "Police"; break;
			case 82: mLocationType = "School"; break;
			case 94: mLocationType = "School"; break;
			case 86: mLocationType = "Stadium"; break;
			case 88: mLocationType = "Store"; break;
			case 92: mLocationType = "Train Station"; break;
			case 74: mLocationType = "Workshop"; break;
			case 96: mLocationType = "Zoo"; break;

			case 1018: mLocationType = "Home"; break;
			case 1019: mLocationType = "Home"; break;

			default: mLocationType = "Other";
		}
	}

	public Boolean isMobile() {
		return mIsMobile;
	}

	public void isMobile(Boolean aIsMobile) {
		mIsMobile = aIsMobile;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public void setSubtitle(String aSubtitle) {
		mSubtitle = aSubtitle;
	}

	/**
	 * Empty input gives an empty subtitle and single-line input is kept whole; with two or more
	 * lines only the last line remains, so "A\nB" becomes "B".
	 */
	public void setSubtitleFromAddress(String aSubtitle) {
		if(aSubtitle.length() > 0) {
			String[] lines = aSubtitle.split("\n");

			if(lines.length > 2) {
				String countryCode = lines[lines.length-2];
				String cityState   = lines[lines.length-1];

				if(cityState != null && cityState.length() > 0)
					aSubtitle = countryCode + ", " + cityState;
			}

			if (lines.length > 1) {
				aSubtitle = lines[lines.length-1];
			}
		} else {
			aSubtitle = "";
		}
		setSubtitle(aSubtitle);
	}

	public void setLocationType(String aLocationType) {
		mLocationType = aLocationType;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String aDescription) {
		mDescription = aDescription;
	}

	public String getProviderType() {
		return mProviderType;
	}

	public void setProviderType(String aProviderType) {
		mProviderType = aProviderType;
	}

	public GsmCellLocation getGSMCellLocation() {
		return mGSMCellLocation;
	}

	public void setGSMCellLocation(GsmCellLocation aGSMCellLocation) {
		mGSMCellLocation = aGSMCellLocation;
	}

	/**
	 * Checks run in order and the first match wins: a mobile entry always gets the mobile icon, a
	 * null category the default, then "Qibla" by category whatever the system flag. North,
	 * Magnetic North, Add Location, Add Mobile and Manage need mIsSystemLocation, so a user entry
	 * with one of those names falls through to the category checks, while "Current Location"
	 * matches by name alone. Unmatched categories, including "Other", get the default icon.
	 */
	public int getIconResource() {
		if (isMobile()) {
			return R.drawable.ic_loc_mobile_01;
		} else if (mLocationType == null) {
			return R.drawable.ic_dir_default;
		} else if (mLocationType.equals("Qibla")) {
			return R.drawable.ic_dir_qibla;
		} else if (mLocationType.equals("North") && mIsSystemLocation) {
			return R.drawable.ic_dir_north;
		} else if (mLocationType.equals("Magnetic North") && mIsSystemLocation) {
			return R.drawable.ic_dir_magnet;
		} else if (getLocationName().equals("Add Location") && mIsSystemLocation) {
			return R.drawable.ic_dir_add;
		} else if (getLocationName().equals("Add Mobile") && mIsSystemLocation) {
			return R.drawable.ic_loc_mobile_add;
		} else if (getLocationName().equals("Manage") && mIsSystemLocation) {
			return R.drawable.ic_dir_manage;
		} else if (getLocationName().equals("Current Location")) {
			return R.drawable.ic_current_location;
		} else if (mLocationType.equals("Airport")) {
			return R.drawable.ic_dir_airport;
		} else if (mLocationType.equals("Bank")) {
			return R.drawable.ic_dir_bank;
		} else if (mLocationType.equals("Bus Station")) {
			return R.drawable.ic_dir_bus_station;
		} else if (mLocationType.equals("Cafe")) {
			return R.drawable.ic_dir_cafe;
		} else if (mLocationType.equals("Car")) {
			return R.drawable.ic_dir_car;
		} else if (mLocationType.equals("Church")) {
			return R.drawable.ic_dir_church;
		} else if (mLocationType.equals("Court")) {
			return R.drawable.ic_dir_court;
		} else if (mLocationType.equals("Fire Station")) {
			return R.drawable.ic_dir_firestation;
		} else if (mLocationType.equals("Gas Station")) {
			return R.drawable.ic_dir_gasstation;
		} else if (mLocationType.equals("Government")) {
			return R.drawable.ic_dir_government;
		} else if (mLocationType.equals("Home")) {
			return R.drawable.ic_dir_home;
		} else if (mLocationType.equals("Hospital")) {
			return R.drawable.ic_dir_hospital;
		} else if (mLocationType.equals("Library")) {
			return R.drawable.ic_dir_library;
		} else if (mLocationType.equals("Mosque")) {
			return R.drawable.ic_dir_mosque;
		} else if (mLocationType.equals("Movie Theater")) {
			return R.drawable.ic_dir_movie_theater;
		} else if (mLocationType.equals("Museum")) {
			return R.drawable.ic_dir_museum;
		} else if (mLocationType.equals("Office")) {
			return R.drawable.ic_dir_office;
		} else if (mLocationType.equals("Park")) {
			return R.drawable.ic_dir_park;
		} else if (mLocationType.equals("Parking")) {
			return R.drawable.ic_dir_parking;
		} else if (mLocationType.equals("Pharmacy")) {
			return R.drawable.ic_dir_pharmacy;
		} else if (mLocationType.equals("Pizza")) {
			return R.drawable.ic_dir_pizza;
		} else if (mLocationType.equals("Police")) {
			return R.drawable.ic_dir_police;
		} else if (mLocationType.equals("Religious")) {
			return R.drawable.ic_dir_religious;
		} else if (mLocationType.equals("School")) {
			return R.drawable.ic_dir_school;
		} else if (mLocationType.equals("Stadium")) {
			return R.drawable.ic_dir_stadium;
		} else if (mLocationType.equals("Store")) {
			return R.drawable.ic_dir_store;
		} else if (mLocationType.equals("Train Station")) {
			return R.drawable.ic_dir_train_station;
		} else if (mLocationType.equals("Workshop")) {
			return R.drawable.ic_dir_workshop;
		} else if (mLocationType.equals("Zoo")) {
			return R.drawable.ic_dir_zoo;
		} else {
			return R.drawable.ic_dir_default;
		}
	}

	/**
	 * Map marker counterpart of getIconResource, keyed only on the category; "Other", "Qibla",
	 * "North", an empty category and any other unmatched value return 0, which is never a valid
	 * resource id.
	 */
	public int getMapIconResource() {
		if (mLocationType.equals("Airport")) {
			return R.drawable.ic_map_airport;
		} else if (mLocationType.equals("Bank")) {
			return R.drawable.ic_map_bank;
		} else if (mLocationType.equals("Bus Station")) {
			return R.drawable.ic_map_bus_station;
		} else if (mLocationType.equals("Cafe")) {
			return R.drawable.ic_map_cafe;
		} else if (mLocationType.equals("Car")) {
			return R.drawable.ic_map_car;
		} else if (mLocationType.equals("Church")) {
			return R.drawable.ic_map_church;
		} else if (mLocationType.equals("Court")) {
			return R.drawable.ic_map_court;
		} else if (mLocationType.equals("Fire Station")) {
			return R.drawable.ic_map_firestation;
		} else if (mLocationType.equals("Gas Station")) {
			return R.drawable.ic_map_gasstation;
		} else if (mLocationType.equals("Government")) {
			return R.drawable.ic_map_government;
		} else if (mLocationType.equals("Home")) {
			return R.drawable.ic_map_home;
		} else if (mLocationType.equals("Hospital")) {
			return R.drawable.ic_map_hospital;
		} else if (mLocationType.equals("Library")) {
			return R.drawable.ic_map_library;
		} else if (mLocationType.equals("Mosque")) {
			return R.drawable.ic_map_mosque;
		} else if (mLocationType.equals("Movie Theater")) {
			return R.drawable.ic_map_movie_theater;
		} else if (mLocationType.equals("Museum")) {
			return R.drawable.ic_map_museum;
		} else if (mLocationType.equals("Office")) {
			return R.drawable.ic_map_office;
		} else if (mLocationType.equals("Park")) {
			return R.drawable.ic_map_park;
		} else if (mLocationType.equals("Parking")) {
			return R.drawable.ic_map_parking;
		} else if (mLocationType.equals("Pharmacy")) {
			return R.drawable.ic_map_pharmacy;
		} else if (mLocationType.equals("Pizza")) {
			return R.drawable.ic_map_pizza;
		} else if (mLocationType.equals("Police")) {
			return R.drawable.ic_map_police;
		} else if (mLocationType.equals("Religious")) {
			return R.drawable.ic_map_religious;
		} else if (mLocationType.equals("School")) {
			return R.drawable.ic_map_school;
		} else if (mLocationType.equals("Stadium")) {
			return R.drawable.ic_map_stadium;
		} else if (mLocationType.equals("Store")) {
			return R.drawable.ic_map_store;
		} else if (mLocationType.equals("Train Station")) {
			return R.drawable.ic_map_train_station;
		} else if (mLocationType.equals("Workshop")) {
			return R.drawable.ic_map_workshop;
		} else if (mLocationType.equals("Zoo")) {
			return R.drawable.ic_map_zoo;
		} else {
			return 0;
		}
	}

	/**
	 * Builds share text: a "Here is <name>:" line followed by a maps query URL with the
	 * coordinates, the name in parentheses and zoom level 15.
	 */
	public String getShareString() {
		return "Here is " + getLocationName() + ":\n"
			+ "http://maps.google.com/maps?"
		+ "q=" + getLatitude() + "," + getLongitude() + "(" + getLocationName() + ")&z=15";
	}

	public String getLocationAddress(Context aContext){
		return GeocoderHelper.getAddressFromLocation(this, aContext);
	}

	/**
	 * The name is read from the inherited provider string, so renaming an entry means changing its
	 * provider.
	 */
	public String getLocationName(){
		return getProvider();
	}

	public long getDatabaseID() {
		return mDatabaseID;
	}

	public void setDatabaseID(long aID){
		mDatabaseID = aID;
	}

	public boolean isPhysicalLocation(){
		return mIsPhysicalLocation;
	}

	public boolean isSystemLocation(){
		return mIsSystemLocation;
	}

	public int getSortOrder() {
		return mSortOrder;
	}

	public void setSortOrder(int aOrder) {
		mSortOrder = aOrder;
	}

	public String getProtocol() {
		return mProtocol;
	}

	/**
	 * Maps the shown protocol label to its internal code: "Text" becomes "string", "Binary"
	 * becomes "jsc", and anything else, including the empty default, passes through unchanged.
	 */
	public String getProtocolInternalName() {
		if (mProtocol.equals("Text")) {
			return "string";
		} else if (mProtocol.equals("Binary")) {
			return "jsc";
		} else {
			return mProtocol;
		}
	}

	public void setProtocol(String aProtocol) {
		mProtocol = aProtocol;
	}

	/**
	 * Leaves the name untouched, because the source provider goes to mProviderType, not to the
	 * Location provider. Bearing and extras are not copied.
	 */
	public void copyFromLocation(Location aSourceLocation)
	{
		setLatitude(aSourceLocation.getLatitude());
		setLongitude(aSourceLocation.getLongitude());
		setAltitude(aSourceLocation.getAltitude());
		setAccuracy(aSourceLocation.getAccuracy());
		setSpeed(aSourceLocation.getSpeed());
		setTime(aSourceLocation.getTime());
		setProviderType(aSourceLocation.getProvider());
	}

	/**
	 * Sets flags from the name alone: "North" and "Magnetic North" become system entries without
	 * physical coordinates and take the name as category; "Qibla" becomes a physical system entry
	 * with fixed coordinates and 0.01 m accuracy; any other name is physical and keeps its current
	 * system flag.
	 */
	protected void LoadLocation()
	{
		// Set first so that only the North branches need to clear it.
		mIsPhysicalLocation = true;
		if (getLocationName().equals("North") || getLocationName().equals("Magnetic North")) {
			mIsSystemLocation = true;
			mIsPhysicalLocation = false;
			mLocationType = getLocationName();
		} else if (getLocationName().equals("Qibla")) {
			setLatitude(21.422522);
			setLongitude(39.826190);
			setAccuracy(0.01f);
			mIsSystemLocation = true;
			mLocationType = "Qibla";
		}

	}

}
