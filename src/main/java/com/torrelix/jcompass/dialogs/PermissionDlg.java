/*
 * Asks the user whether to allow or deny a location permission for a contact. The text depends on
 * the message direction. Allow and Deny set the Permission's status and pass it to
 * onPermissionSelection. That method saves the permission unless the duration spinner says to do
 * it once only, closes the dialog and tells both listeners. Cancelling tells the same listeners
 * without setting a status.
 */
package com.torrelix.jcompass.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.torrelix.jcompass.R;
import com.torrelix.jcompass.entity.MessageLog;
import com.torrelix.jcompass.entity.Permission;
import com.torrelix.jcompass.factory.PermissionFactory;
import com.torrelix.jcompass.helper.ContactsHelper;
import com.torrelix.jcompass.listeners.OnDialogCloseListener;
import com.torrelix.jcompass.listeners.OnPermissionSelect;

public class PermissionDlg {
	Dialog mDialog;
	Context mContext;
	Permission mPermission;
	boolean mIsOpen;
	private OnDialogCloseListener mOnDlgCloseListener;
	private OnPermissionSelect mOnPermissionSelect;
	
	public PermissionDlg(Context context) {
		this.mContext = context;
	}

	public void setOnDialogCloseListener(OnDialogCloseListener closeListener) {
		mOnDlgCloseListener = closeListener;
	}
	
	public void setOnPermissionSelectListener(OnPermissionSelect permissionSelectListener) {
		mOnPermissionSelect = permissionSelectListener;
	}
	
	public Permission getPermission() {
		return mPermission;
	}
	
	public boolean isDialogOpen() {
		return mIsOpen;
	}
	
	/**
	 * Builds a fresh Permission from the number and name, then uses the common path; that object
	 * becomes the result of getPermission.
	 */
	public void showDialog(String senderNumber, String permissionName, MessageLog.Direction direction) {
		mPermission = new Permission();
		mPermission.setContact(senderNumber);
		mPermission.setName(permissionName);
		showDialog(mPermission, direction);
	}
	
	public void showDialog(Permission permission, MessageLog.Direction direction) {
		mIsOpen = true;
		mPermission = permission;
		mDialog = new Dialog(mContext);
		mDialog.setContentView(R.layout.permission_dialog);
        TextView txtMessage = (TextView) mDialog.findViewById(R.id.txtWarningMessage);
        Button btnAccept = (Button) mDialog.findViewById(R.id.btnAllow);
        Button btnDecline = (Button) mDialog.findViewById(R.id.btnDeny);
        
        // The contact text comes from ContactsHelper and is used only in the message body.
        String senderName = ContactsHelper.getContactNameOrNumber(mContext, permission.getContact());
        String message = "";
        String title = "Location Request";
        // Text appears only for the name "PERMISSION_POSITION_SINGLE"; any other name gets an
        // empty title and an empty message. Internal direction words the prompt as sending an
        // inquiry, and other directions word it as an incoming request.
        if (direction.equals(MessageLog.Direction.Internal)) {
	        if (permission.getName().equals("PERMISSION_POSITION_SINGLE")) {
	        	message = "This permission allows sending a message to " + senderName + " about location inquiry. \n\n" +
	        			"Note: This may cause chargers on your mobile account.";
	        } else {
	        	title = "";
	        }
        } else {
	        if (permission.getName().equals("PERMISSION_POSITION_SINGLE")) {
	        	message = senderName + " has requested your location. Do you want to allow this?\n\nNote: This may cause chargers on your mobile account.";
	        } else {
	        	title = "";
	        }
        }
        mDialog.setTitle(title);
        txtMessage.setText(message);
        btnAccept.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPermission.setStatus(Permission.Status.Allowed);
				onPermissionSelection(mPermission);
			}
        });
        btnDecline.setOnClickListener(new Button.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		mPermission.setStatus(Permission.Status.Denied);
        		onPermissionSelection(mPermission);
        	}
        });
        // Back leaves the permission as it was, and both listeners hear that the dialog is gone.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        	@Override
        	public void onCancel(DialogInterface dialog) {
        		// The dialog dismisses itself on cancel, so only the flag is cleared here instead
        		// of calling close().
        		mIsOpen = false;
        		if (mOnDlgCloseListener !=  null) mOnDlgCloseListener.onDialogClose();
        		if (mOnPermissionSelect != null) mOnPermissionSelect.onSelect(mPermission);
        	}
        });
        
        mDialog.show();
	}
	
	private void close() {
		mDialog.dismiss();
		mIsOpen = false;
	}
	
	/**
	 * Relies on mDialog from the last showDialog call, because the duration spinner is looked up
	 * in its layout.
	 */
	public void onPermissionSelection(Permission permission) {
		Spinner spnExpirationTime = (Spinner) mDialog.findViewById(R.id.spnPermissionDuration);
		// The selected label itself is handed to setExpireDateTime, so the labels in the layout
		// must be values that Permission can interpret. Only a saved choice touches storage, and
		// the factory is closed right after saving.
		if (!spnExpirationTime.getSelectedItem().toString().equals("Do it this time only")) {
			mPermission.setExpireDateTime(spnExpirationTime.getSelectedItem().toString());
			PermissionFactory permissionFactory = new PermissionFactory(mContext);
			permissionFactory.savePermission(mPermission);
			permissionFactory.close();
		}
		// Closing first means isDialogOpen already returns false when the listeners run.
		close();
		if (mOnDlgCloseListener !=  null) mOnDlgCloseListener.onDialogClose();
		if (mOnPermissionSelect != null) mOnPermissionSelect.onSelect(permission);
	}

}
