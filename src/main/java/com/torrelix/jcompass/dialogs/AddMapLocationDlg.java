/*
 * Shows a dialog that saves a position picked on a map as a new TargetLocation. The caller passes
 * the coordinates and a suggested name. The dialog hides the coordinate, altitude, contact and
 * radio inputs of the shared layout, because the position is already fixed. It fills in the name,
 * and the description and subtitle when a location is given. Save needs a non-blank name. It then
 * builds the record, stores it through LocationFactory, reads it back by name, notifies the close
 * listener and dismisses. isOpen follows the dialog from show until CloseDialog, which also runs
 * on cancel.
 */
package com.torrelix.jcompass.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;
import com.torrelix.jcompass.R;
import com.torrelix.jcompass.entity.TargetLocation;
import com.torrelix.jcompass.factory.LocationFactory;
import com.torrelix.jcompass.listeners.OnDialogCloseListener;

public class AddMapLocationDlg {
	
	/**
	 * Used both to build the Dialog and to open the LocationFactory when saving.
	 */
	Context appContext;
	Dialog myDialog;
	OnDialogCloseListener mOnDlgCloseListener;
	/**
	 * Null until a Save succeeds. After that it holds the record that getLocationByName returns,
	 * not the object built from the form.
	 */
	TargetLocation newLocation;	
	/**
	 * Set to true right after show. Reset to false only in CloseDialog, which Save, Cancel and the
	 * cancel listener all reach.
	 */
	boolean isOpen;
	
	public AddMapLocationDlg(Context context){
		appContext=context;
	}
	
	public boolean isDialogOpen(){
		return isOpen;
	}
	
	public void setOnDialogCloseListener(OnDialogCloseListener listener){
		this.mOnDlgCloseListener = listener;
	}
	
	public TargetLocation getNewLocation(){
		return newLocation;
	}
	
	/**
	 * geoPosition must not be null, because Save reads it. location is optional and only supplies
	 * the description and subtitle.
	 */
	public void ShowDialog(final LatLng geoPosition,final String locationName,final TargetLocation location){
	
        // Each call builds a new Dialog and replaces myDialog, so CloseDialog only ever dismisses
        // the most recent one.
        myDialog = new Dialog(appContext);
        myDialog.setContentView(R.layout.add_location);
        myDialog.setTitle("Add New Location");

        Button btnNewLocationSave = (Button) myDialog.findViewById(R.id.btnNewLocationSave);
        Button btnNewLocationCancel = (Button) myDialog.findViewById(R.id.btnNewLocationCancel);
        final EditText txtLocationName  = (EditText) myDialog.findViewById(R.id.txtLocationName);
        final EditText txtLocationSubtitle  = (EditText) myDialog.findViewById(R.id.txtLocationSubtitle);
        final EditText txtLocationLatitude  = (EditText) myDialog.findViewById(R.id.txtLocationLatitude);
        final EditText txtLocationLongitude  = (EditText) myDialog.findViewById(R.id.txtLocationLongitude);
        final EditText txtLocationAltitude  = (EditText) myDialog.findViewById(R.id.txtLocationAltitude);
        final Spinner  spnLocationType = (Spinner) myDialog.findViewById(R.id.spnLocationType);
        final EditText txtDescription  = (EditText) myDialog.findViewById(R.id.txtDescription);
        final RadioButton rdoTypeGeoLocation  = (RadioButton) myDialog.findViewById(R.id.rdoTypeGeoLocation);
        final RadioButton rdoTypeMobile  = (RadioButton) myDialog.findViewById(R.id.rdoTypeMobile);
        final EditText txtContactDisplayName  = (EditText) myDialog.findViewById(R.id.txtContactDisplayName);
        
        // The position comes from geoPosition, so the coordinate fields and the mobile-versus-geo
        // controls of the shared add_location layout are hidden.
        txtLocationLatitude.setVisibility(View.GONE);
        txtLocationLongitude.setVisibility(View.GONE);
        txtLocationAltitude.setVisibility(View.GONE);
        rdoTypeGeoLocation.setVisibility(View.GONE);
        rdoTypeMobile.setVisibility(View.GONE);
        txtContactDisplayName.setVisibility(View.GONE);
        txtLocationName.setText(locationName);
        if(location!=null){
        	txtDescription.setText(location.getDescription());
        	txtLocationSubtitle.setText(location.getSubtitle());
        }
        
        // Save the location and close the dialog
        btnNewLocationSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	boolean isValid=true;
            	// Check validation
            	if(txtLocationName.getText().toString().trim().equalsIgnoreCase("")){
            		txtLocationName.setError("Please enter location name.");
            		isValid=false;
            	}                 	
            	if(isValid){
                	// The text of the spinner's current entry is stored as the location type.
                	String locationType = spnLocationType.getSelectedItem().toString();
                	newLocation = new TargetLocation(txtLocationName.getText().toString().trim());
                	newLocation.setSubtitle(txtLocationSubtitle.getText().toString().trim());
                	newLocation.setLatitude(geoPosition.latitude);
                	newLocation.setLongitude(geoPosition.longitude);
                	// Records the save moment in milliseconds since the epoch.
                	newLocation.setTime(System.currentTimeMillis());
                	newLocation.setLocationType(locationType);
                	newLocation.setDescription(txtDescription.getText().toString().trim());
            					
            		LocationFactory factory = new LocationFactory(appContext);
            		factory.saveLocation(newLocation);
            		// Looks the record up again by the same trimmed name it was saved under, so
            		// getNewLocation returns what the factory holds for that name.
            		newLocation = factory.getLocationByName(newLocation.getLocationName());
            		// The factory is closed before the listener is notified.
            		factory.close();
            		// The listener runs before CloseDialog. Inside onDialogClose, isDialogOpen
            		// still returns true and getNewLocation already returns the saved record.
            		if(mOnDlgCloseListener!=null){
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
        
        // A back press or an outside touch cancels the dialog. Sending that through CloseDialog
        // keeps isOpen in step.
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	CloseDialog();
            }
        });
        myDialog.show();
        // isDialogOpen reports true from here until CloseDialog runs or the dialog is cancelled.
        this.isOpen=true;
        
    }
	
	/**
	 * Needs ShowDialog to have run first, because myDialog is only assigned there.
	 */
	protected void CloseDialog() {
        myDialog.dismiss();
        isOpen=false;
	}
	
}
