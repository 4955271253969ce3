/*
 * Shows a dialog that creates a location record or edits an existing one. If setLocation is called
 * before ShowDialog, the form is filled from that record and the title becomes "Edit Location".
 * Otherwise the form starts empty, with coordinates taken from a UserLocation that is not
 * user-defined. A radio group switches between two modes. Mobile mode treats the name as a phone
 * number, looks up the contact and shows the protocol spinner; geo mode shows the coordinate
 * fields and the type spinner. The widgets are held in fields so that handleLocationTypeView and
 * the listeners share them. Save checks the fields for the current mode, copies them into
 * newLocation, stores it through LocationFactory, notifies the listener and closes.
 */
package com.torrelix.jcompass.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.torrelix.jcompass.R;
import com.torrelix.jcompass.entity.TargetLocation;
import com.torrelix.jcompass.entity.UserLocation;
import com.torrelix.jcompass.factory.LocationFactory;
import com.torrelix.jcompass.helper.ContactsHelper;
import com.torrelix.jcompass.listeners.OnDialogCloseListener;

/**
 * The Class LocationEditDlg used for creating/updating location records in
 * Application Database.
 * 
 */
public class LocationEditDlg {

	/**
	 * Reference to the Context.
	 */
	Context appContext;
	/**
	 * Dialog object.
	 */
	Dialog myDialog;
	/**
	 * The on dialog close listener.
	 */
	OnDialogCloseListener mOnDlgCloseListener;
	/**
	 * Object of Location to be created/updated.
	 */
	TargetLocation newLocation;
	/**
	 * Save dialog status. True if dialog is visible, false if
	 * dialog is not visible
	 */
	boolean isOpen;

	/**
	 * These widget fields are assigned only in ShowDialog. handleLocationTypeView reads them, so
	 * it must not run before ShowDialog.
	 */
	private EditText txtLocationLatitude;
	private EditText txtLocationLongitude;
	private EditText txtLocationAltitude;
	private Spinner spnLocationType;
	private Spinner spnEncodingProtocol;
	private EditText txtDescription;
	private EditText txtLocationName;
	private EditText txtLocationSubtitle;
	private EditText txtContactDisplayName;
	private RadioGroup rdoLocationType;
	private RadioButton rdoTypeGeoLocation;
	private RadioButton rdoTypeMobile;

	public LocationEditDlg(Context context) {
		appContext = context;
	}

	/**
	 * Checks if the dialog is visible.
	 * 
	 * @return true, if is dialog is visible
	 */
	public boolean isDialogOpen() {
		return isOpen;
	}

	/**
	 * Sets the on dialog close listener.
	 * 
	 * @param listener
	 *            the new on dialog close listener
	 */
	public void setOnDialogCloseListener(OnDialogCloseListener listener) {
		this.mOnDlgCloseListener = listener;
	}

	/**
	 * Gets the new location.
	 * 
	 * @return the new location
	 */
	public TargetLocation getNewLocation() {
		return newLocation;
	}

	/**
	 * Sets the location.
	 * 
	 * @param location
	 *            the new location
	 */
	public void setLocation(TargetLocation location) {
		// Call this before ShowDialog to open in edit mode; passing null gives add mode. Save
		// changes this same object in place.
		this.newLocation = location;
	}

	/**
	 * Handle location type view suitable for Mobile Numbers and Geographical
	 * Locations.
	 */
	public void handleLocationTypeView() {
		// Runs once from ShowDialog after the defaults are set, and again each time the radio
		// selection changes.
		if (this.rdoTypeMobile.isChecked()) {
			this.txtLocationName.setHint("Mobile Number");
			this.txtContactDisplayName.setVisibility(View.VISIBLE);
			this.spnEncodingProtocol.setVisibility(View.VISIBLE);
			this.txtLocationLatitude.setVisibility(View.GONE);
			this.txtLocationLongitude.setVisibility(View.GONE);
			this.txtLocationAltitude.setVisibility(View.GONE);
			this.spnLocationType.setVisibility(View.GONE);
			// Looks up the contact for the text already typed, so switching to mobile with a
			// number in place fills the display name at once.
			this.txtContactDisplayName.setText(ContactsHelper.getContactName(appContext, this.txtLocationName.getText().toString()));
		} else {
			this.txtLocationName.setHint("Location Name");
			this.txtContactDisplayName.setVisibility(View.GONE);
			this.spnEncodingProtocol.setVisibility(View.GONE);
			this.txtLocationLatitude.setVisibility(View.VISIBLE);
			this.txtLocationLongitude.setVisibility(View.VISIBLE);
			this.txtLocationAltitude.setVisibility(View.VISIBLE);
			this.spnLocationType.setVisibility(View.VISIBLE);
		}
	} 

	/**
	 * Show dialog.
	 * 
	 * @param uLocation
	 *            the user location used for default coordinates
	 */
	public void ShowDialog(UserLocation uLocation) {

		myDialog = new Dialog(appContext);
		myDialog.setContentView(R.layout.add_location);
		myDialog.setTitle("Add New Location");

		Button btnNewLocationSave = (Button) myDialog.findViewById(R.id.btnNewLocationSave);
		Button btnNewLocationCancel = (Button) myDialog.findViewById(R.id.btnNewLocationCancel);
		this.rdoLocationType = (RadioGroup) myDialog.findViewById(R.id.rdoLocationType);
		this.rdoTypeGeoLocation = (RadioButton) myDialog.findViewById(R.id.rdoTypeGeoLocation);
		this.rdoTypeMobile = (RadioButton) myDialog.findViewById(R.id.rdoTypeMobile);
		this.txtLocationName = (EditText) myDialog.findViewById(R.id.txtLocationName);
		this.txtContactDisplayName = (EditText) myDialog.findViewById(R.id.txtContactDisplayName);
		this.txtLocationSubtitle = (EditText) myDialog.findViewById(R.id.txtLocationSubtitle);
		this.txtLocationLatitude = (EditText) myDialog.findViewById(R.id.txtLocationLatitude);
		this.txtLocationLongitude = (EditText) myDialog.findViewById(R.id.txtLocationLongitude);
		this.txtLocationAltitude = (EditText) myDialog.findViewById(R.id.txtLocationAltitude);
		this.spnLocationType = (Spinner) myDialog.findViewById(R.id.spnLocationType);
		this.txtDescription = (EditText) myDialog.findViewById(R.id.txtDescription);
		this.spnEncodingProtocol = (Spinner) myDialog.findViewById(R.id.spnEncodingProtocol);
		
		// Set Default Values to Fields
		if(uLocation!=null && !uLocation.isUserDefined() && uLocation.getLocation()!=null){
			// "%.6f" follows the default locale. In a locale that writes decimals with a comma,
			// latitude 51.5 shows as "51,500000", and Save turns the comma back into a dot.
			this.txtLocationLatitude.setText(String.format("%.6f", uLocation.getLocation().getLatitude()));
			this.txtLocationLongitude.setText(String.format("%.6f", uLocation.getLocation().getLongitude()));
			// Altitude is filled in only when it is positive. For zero or below the field stays
			// empty, and Save treats an empty field as no altitude.
			if(uLocation.getLocation().getAltitude()>0){
				this.txtLocationAltitude.setText(String.format("%.6f", uLocation.getLocation().getAltitude()));
			}
		}
		
		// Edit values are written after the defaults from uLocation, so they replace them.
		if (this.newLocation != null) {

			myDialog.setTitle("Edit Location");
			if (this.newLocation.isMobile()) {
				this.rdoTypeMobile.setChecked(true);
			}else{
				this.rdoTypeGeoLocation.setChecked(true);
			}
			this.txtLocationName.setText(this.newLocation.getLocationName());
			this.txtLocationSubtitle.setText(this.newLocation.getSubtitle());
			this.txtLocationLatitude.setText(String.format("%.6f", this.newLocation.getLatitude()));
			this.txtLocationLongitude.setText(String.format("%.6f", this.newLocation.getLongitude()));
			// Unlike the defaults above, the altitude is always written here, so 0 shows as
			// "0.000000" in a dot locale.
			this.txtLocationAltitude.setText(String.format("%.6f", this.newLocation.getAltitude()));
			// getPosition finds the index of the adapter entry equal to the stored type, and that
			// entry is selected.
			this.spnLocationType.setSelection(((ArrayAdapter) this.spnLocationType.getAdapter()).getPosition(this.newLocation.getLocationType()));
			this.txtDescription.setText(this.newLocation.getDescription());
			this.spnEncodingProtocol.setSelection(((ArrayAdapter) this.spnEncodingProtocol.getAdapter()).getPosition(this.newLocation.getProtocol()));
		}

		// In add mode, or for a non-mobile record, the form starts in geo mode.
		if (this.newLocation == null || !this.newLocation.isMobile()) {
			this.rdoTypeGeoLocation.setChecked(true);
		}
		
		// Called directly because the change listener is attached after the radios are set, so
		// setting them does not trigger it.
		this.handleLocationTypeView();

		this.rdoLocationType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							handleLocationTypeView();
						}						
					});

		// Keeps the contact display name in step with the typed number, but only while mobile mode
		// is checked.
		this.txtLocationName.addTextChangedListener(new TextWatcher() {

						@Override
						public void afterTextChanged(Editable s) {
							if (rdoTypeMobile.isChecked()) {
								txtContactDisplayName.setText(ContactsHelper.getContactName(appContext, s.toString()));
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {

						}
					});
		// Validate and save the location, then close the dialog
		btnNewLocationSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isValid = true;

				// Check validation
				if (txtLocationName.getText().toString().trim().equalsIgnoreCase("")) {
					txtLocationName.setError("Please enter location name.");
					isValid = false;
				}

				// If the name is empty in mobile mode, this second check fails too. Its message
				// then replaces "Please enter location name." on the same field.
				if (rdoTypeMobile.isChecked() && !PhoneNumberUtils.isGlobalPhoneNumber(txtLocationName.getText().toString().trim())) {
					txtLocationName.setError("Please enter valid phone number.");
					isValid = false;
				}

				// Coordinates are checked only in geo mode. In mobile mode they are neither
				// checked nor stored.
				if (rdoTypeGeoLocation.isChecked()) {
					// Validate Latitude
					if (txtLocationLatitude.getText().toString().trim().equalsIgnoreCase("")) {
						txtLocationLatitude.setError("Latitude is required.");
						isValid = false;
					} else if (!isNumber(txtLocationLatitude)) {
						txtLocationLatitude.setError("Please enter valid latitude.");
						isValid = false;
					}
					// Validate Longitude
					if (txtLocationLongitude.getText().toString().trim().equalsIgnoreCase("")) {
						txtLocationLongitude.setError("Longitude is required.");
						isValid = false;
					} else if (!isNumber(txtLocationLongitude)) {
						txtLocationLongitude.setError("Please enter valid longitude.");
						isValid = false;
					}
					// Altitude is optional: an empty field passes, while non-numeric text fails.
					if (!txtLocationAltitude.getText().toString().trim().equalsIgnoreCase("") && !isNumber(txtLocationAltitude)) {
						txtLocationAltitude.setError("Please enter valid altitude.");
						isValid = false;
					}
				}

				if (isValid) {
					// Commas become dots, as in isNumber, so "51,500000" parses to 51.5.
					String lat = txtLocationLatitude.getText().toString().replace(',', '.').trim();
					String longitude = txtLocationLongitude.getText().toString().replace(',', '.').trim();
					String altitude = txtLocationAltitude.getText().toString().replace(',', '.').trim();
					String description = txtDescription.getText().toString();
					String subTitle =  txtLocationSubtitle.getText().toString();
					// If a spinner has no selection, an empty string is stored instead.
					String protocol = spnEncodingProtocol.getSelectedItem() != null ? spnEncodingProtocol.getSelectedItem().toString() : "";
					String locationType = spnLocationType.getSelectedItem() != null ? spnLocationType.getSelectedItem().toString() : "";
					

					// Add mode creates the record with the trimmed name and the current time. Edit
					// mode keeps the existing object and its original time.
					if (newLocation == null) {
						newLocation = new TargetLocation(txtLocationName.getText().toString().trim());
						newLocation.setTime(System.currentTimeMillis());
					} else {
						newLocation.setProvider(txtLocationName.getText().toString().trim());
					}
										
					// This boolean overload of isMobile records the mode selected in the radio
					// group.
					newLocation.isMobile(rdoTypeMobile.isChecked());
					newLocation.setProtocol(protocol);
					newLocation.setLocationType(locationType);
					newLocation.setDescription(description);
					newLocation.setSubtitle(subTitle);

					// In mobile mode, the coordinates already on an edited record are left
					// unchanged.
					if (rdoTypeGeoLocation.isChecked()) {
						newLocation.setLatitude(Double.parseDouble(lat));
						newLocation.setLongitude(Double.parseDouble(longitude));
						// An empty altitude field leaves the record's current altitude as it is.
						if (!txtLocationAltitude.getText().toString().trim().equalsIgnoreCase("")) {
							newLocation.setAltitude(Double.parseDouble(altitude));
						}
					}

					LocationFactory factory = new LocationFactory(appContext);
					// newLocation still refers to the object that was saved, so getNewLocation
					// returns it after the dialog closes.
					factory.saveLocation(newLocation);
					factory.close();

					// The listener runs before CloseDialog, so during onDialogClose isDialogOpen
					// still returns true.
					if (mOnDlgCloseListener != null) {
						mOnDlgCloseListener.onDialogClose();
					}
					CloseDialog();
				}
			}
		});
		btnNewLocationCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloseDialog();
			}
		});

		myDialog.show();
		// isOpen becomes false only through CloseDialog, which Save and Cancel call.
		this.isOpen = true;

	}

	/**
	 * True when the text reads as a number, with a comma taken as the decimal point as on save.
	 */
	private static boolean isNumber(EditText field) {
		// Double.parseDouble also accepts forms such as "1e3", which becomes 1000.0. Any
		// NumberFormatException makes the field count as invalid.
		try {
			Double.parseDouble(field.getText().toString().replace(',', '.').trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Close dialog.
	 */
	protected void CloseDialog() {
		// Needs ShowDialog to have run first, because myDialog is only assigned there.
		myDialog.dismiss();
		isOpen = false;
	}

}
