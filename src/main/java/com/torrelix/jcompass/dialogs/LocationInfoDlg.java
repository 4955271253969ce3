/*
 * Shows the user's current location in a dialog and lets them confirm which source location the
 * compass uses. ShowDialog builds the view from the UserLocation: the message, the map link, the
 * Send/Settings button mode and a spinner of saved locations. Clicks on Send and Share go to
 * onClick, and OK records the chosen spinner label in sourceLocation before the close listener
 * runs. isOpen is set after the dialog is shown and cleared by close(), which the Send, OK and
 * cancel paths reach.
 */
package com.torrelix.jcompass.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationProvider;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.torrelix.jcompass.R;
import com.torrelix.jcompass.entity.TargetLocation;
import com.torrelix.jcompass.entity.UserLocation;
import com.torrelix.jcompass.factory.LocationFactory;
import com.torrelix.jcompass.helper.ContactsHelper;
import com.torrelix.jcompass.listeners.OnDialogCloseListener;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Handles clicks for the Send and Share buttons itself; the OK button uses its own anonymous
 * listener inside ShowDialog.
 */
public class LocationInfoDlg implements View.OnClickListener {
	OnDialogCloseListener mOnDlgCloseListener;
	UserLocation myLocation;
	Activity appContext;
	/**
	 * True from the end of ShowDialog until close() runs; the Share button does not change it,
	 * because sharing leaves the dialog open.
	 */
	boolean isOpen;
	Dialog myDialog;
	/**
	 * Picks what btnSend does: true opens the system location settings, false starts the contact
	 * picker. ShowDialog sets it on every call.
	 */
	boolean mShowSettings = false;
	TargetLocation targetLocation;
	
	public LocationInfoDlg(Activity appContext,UserLocation myLocation) {
		this.appContext = appContext;
		this.myLocation = myLocation;
	}
	
	public void setOnDialogCloseListener(OnDialogCloseListener closeListener) {
		mOnDlgCloseListener = closeListener;
	}
	public boolean isDialogOpen() {
		return isOpen;
	}
	
	/**
	 * Label picked in the spinner when OK was pressed, for example "Auto Detect", a saved location
	 * name or "+ Add New Location"; it stays null until OK is first pressed.
	 */
	String sourceLocation;
	public String getSourceLocation() {
		return sourceLocation;
	}
	
	/**
	 * Only valid after ShowDialog has created myDialog.
	 */
	private void close() {
		this.myDialog.dismiss();
		this.isOpen = false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSend:
			if (mShowSettings) {
				appContext.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			} else {
				// The contact-picker result comes back to the activity's onActivityResult under
				// request code 25, not to this dialog.
				Intent intent = ContactsHelper.getContactQueryIntent();
				appContext.startActivityForResult(intent, 25);
			}
			close();
			break;
		case R.id.btnShare:
			// Sharing needs a location, because getShareString is built from it; with no location
			// the click does nothing and the dialog stays open.
			if (myLocation != null && myLocation.getLocation() != null) {
				myLocation.getLocation();
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, myLocation.getShareString());
				sendIntent.setType("text/plain");
				appContext.startActivity(sendIntent);
			}
			break;
		}
	}	
	
	/**
	 * Each call builds a new Dialog and replaces myDialog, so close() acts only on the most recent
	 * one.
	 */
	public void ShowDialog() {
		String message = "";
		ContextThemeWrapper ctw = new ContextThemeWrapper(appContext, android.R.style.Theme_Holo_Dialog);
		myDialog = new Dialog(ctw);
		myDialog.setContentView(R.layout.mylocation);
		myDialog.setTitle("My Location");
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				close();
			}
		});
        TextView txtMessage = (TextView) myDialog.findViewById(R.id.txtLocationDetail);
        TextView txtMapLink = (TextView) myDialog.findViewById(R.id.txtMapLink);
        final Spinner spnLocations = (Spinner) myDialog.findViewById(R.id.spnLocations);
        Button btnOK = (Button) myDialog.findViewById(R.id.btnMyLocationOK);
        Button btnSend = (Button) myDialog.findViewById(R.id.btnSend);
        Button btnShare = (Button) myDialog.findViewById(R.id.btnShare);
        // Default state with no usable location: Share is disabled and the second button offers
        // Settings. The branches below move to Send only for a fresh provider fix.
        btnShare.setEnabled(false);
        btnSend.setText("Settings");
        mShowSettings = true;    
          
        if (myLocation.getLocation() != null) {
        	Location currentLocation = myLocation.getLocation();
        	
        	//setting the other buttons now, it may have been disabled before if no location detected
        	btnShare.setEnabled(true);
        	btnSend.setEnabled(true);
        	
        	// The link is rendered as HTML, and LinkMovementMethod makes it tappable inside the
        	// TextView.
        	String mapLink = myLocation.getLocationGoogleMapLink();
        	txtMapLink.setVisibility(View.VISIBLE);
        	txtMapLink.setText(Html.fromHtml("<a href='" + mapLink + "'>Show in Google Maps</a>"));
        	txtMapLink.setMovementMethod(LinkMovementMethod.getInstance());
        	
    		// A user-defined location is a saved place. Its provider field holds the saved name,
    		// which is why it is printed as "Name" below and matched against the spinner labels
    		// later.
    		if (!myLocation.isUserDefined()) {
				// Location.getTime is epoch milliseconds; it is shown with the default locale's
				// date and time formats.
				java.util.Date time = new java.util.Date(currentLocation.getTime()); 
    			message = "Here are the current location attributes: \n"
						+"Latitude: " + String.format("%.5f", currentLocation.getLatitude()) + "\n"
						+"Longitude: " + String.format("%.5f", currentLocation.getLongitude()) + "\n"
						+"Altitude: " + String.format("%.5f", currentLocation.getAltitude()) + "\n"
						+"Provider: " +currentLocation.getProvider() + "\n"
						+"Accuracy: " + currentLocation.getAccuracy() + "\n"
						+"Time: " + DateFormat.getDateInstance().format(time) + " " + DateFormat.getTimeInstance().format(time) + "\n";
				// Only a non-saved fix whose provider is not "cell-tower" and whose ProviderStatus
				// is not 3 reaches the else branch and switches the button to Send. For example, a
				// "gps" fix with another status shows Send.
				if ("cell-tower".equals(currentLocation.getProvider())) {
					message += "\nWarning: You current location is being calculated from the Cell Tower. "
						+ "This may not be very accurate depending on your distance from the nearest network cell tower. \n\n";
				} else if (myLocation.ProviderStatus == 3) {
					message += "\nWarning: The application is using the cached location for speedy start-up. This may not be very accurate. "
							+ "If you keep the application running, it will automatically fetch the new location in next few seconds. \n\n";
				} else {
					mShowSettings = false;
					btnSend.setText("Send");
				}
			} else {
				message = 	"Here are the current location attributes: \n"
						+"Name: " + currentLocation.getProvider() + "\n"
						+"Latitude: " + String.format("%.5f", currentLocation.getLatitude()) + "\n"
						+"Longitude: " + String.format("%.5f", currentLocation.getLongitude()) + "\n";
				message += "\nWarning: You are using a saved location as your current location. "
					+ "If this is not accurate, all the display info like bearing, direction, distance, etc will be incorrect. \n\n";
			}
		} else {
      		//We will not enable any buttons until location is detected. Once it is detected, the above If clause will automatically
      		//enable the other buttons.
			if (!myLocation.GPSProviderEnabled && !myLocation.NetworkProviderEnabled) {
				message = "The Loation providers are either disabled or not available in your device. "
					+ "Try one of these:\n"
					+ " * Enable Google apps location access\n"
					+ " * Turn on GPS and mobile network location\n"
					+ " * Turn on Wi-Fi\n"
					+ "\nAlternatively you can select your current location from the dropdown below.";
			} else if (myLocation.ProviderStatus == LocationProvider.OUT_OF_SERVICE || myLocation.ProviderStatus == LocationProvider.TEMPORARILY_UNAVAILABLE) {
		        message = "The application is not able to determine your location. "
		        		+ "You can try either reseting the GPS provider or by "
		        		+ "restarting your phone. If it still fails, try to go outside in direct "
		        		+ "sun light area.\n\n"
		        		+ "Alternatively you can select your current location from the dropdown below.";
		    } else if (myLocation.ProviderStatus == 3 
		    		&& myLocation.getLocation() == null) {
		        message = "The application is trying to determine you current location using the GPS Satellites and Network provider. "
		        		+ "This process may take from few seconds to few minutes depending on your location and the time since you "
		        		+ "last used GPS location provider. "
		        		+ (("If it's taking too long, try to go outside in direct sun light area."))
		        		+ "\n\nAlternatively you can select your current location from the dropdown below.";
			}
	        
		}
        txtMessage.setText(message);
        LocationFactory db = new LocationFactory(appContext);
        List<TargetLocation> locations = db.getAvailableSourceLocations(null);
        db.close();
        // For example, 3 saved locations give 5 labels: index 0 "Auto Detect", 1 to 3 the names,
        // and 4 "+ Add New Location". The extra entries stop saved names from shifting the fixed
        // labels.
        String[] locationNames = new String[locations.size() + 2]; // 2 more for Auto detect and + Add new
        for (int i = 0; i < locations.size(); i++) {
        	locationNames[i+1] = locations.get(i).getLocationName();
        }
        locationNames[0] = "Auto Detect";
        locationNames[locationNames.length-1] = "+ Add New Location";
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(appContext, android.R.layout.simple_spinner_item, locationNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnLocations.setAdapter(adapter);
        // Preselects the saved location in use by matching its name against the labels. If several
        // labels match, the last one wins; if none match, the spinner stays on index 0, "Auto
        // Detect".
        if (myLocation != null && myLocation.getLocation() != null && myLocation.isUserDefined()) {
        	for (int i = 1; i < locationNames.length; i++) {
        		if (locationNames[i].equals(myLocation.getLocation().getProvider())) {
        			spnLocations.setSelection(i);
        		}
        	}
        }
        btnSend.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnOK.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
	        	// sourceLocation must be set before the close listener runs, so that the listener
	        	// can read it through getSourceLocation.
	        	sourceLocation = locationNames[spnLocations.getSelectedItemPosition()];
	        	if (mOnDlgCloseListener != null) {
	        		mOnDlgCloseListener.onDialogClose();
	        	}
	        	close();
			}
         });
        
        myDialog.show();
        isOpen = true;
	}
}
