/*
 * Lists stored permissions, either all of them or only one contact's, showing each permission's
 * status and expiry and letting the user edit, cycle or delete it. The factory is created in
 * onCreateView and loadAllPermissions returns early without it; onActivityCreated does the first
 * load, and setTargetLocation reloads with a new contact filter. Each load builds a fresh adapter
 * over a new copy of the query result. Row actions change the Permission objects in that list,
 * write them through the factory, and redraw the list.
 */
package com.torrelix.jcompass.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelix.jcompass.R;
import com.torrelix.jcompass.dialogs.PermissionDlg;
import com.torrelix.jcompass.entity.MessageLog;
import com.torrelix.jcompass.entity.Permission;
import com.torrelix.jcompass.entity.UserLocation;
import com.torrelix.jcompass.factory.PermissionFactory;
import com.torrelix.jcompass.helper.ContactsHelper;
import com.torrelix.jcompass.listeners.OnDialogCloseListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PermissionListFragment extends ListFragment implements AppFragment {
	private PermissionListAdapter mAdapter = null;
	private PermissionFactory mPermissionFactory = null;
	/**
	 * An empty string means all permissions; anything else limits the list to that contact.
	 */
	private String mFilterContact ="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(mPermissionFactory == null)
			mPermissionFactory = new PermissionFactory(getActivity());
		View view = inflater.inflate(R.layout.list_fragment, container, false);

		ListView listView = (ListView)view.findViewById(android.R.id.list);
		// The empty view is shown instead of the list whenever the adapter has no items.
		listView.setEmptyView(view.findViewById(android.R.id.empty));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadAllPermissions();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(mAdapter != null)
			mAdapter.close();
		if(mPermissionFactory != null)
			mPermissionFactory.close();
	}

	@Override
	public void setTargetLocation(String contact) {
		// An empty string clears the filter; loading is skipped until the factory exists.
		mFilterContact = contact;
		loadAllPermissions();
	}

	@Override
	public void setCurrentLocation(UserLocation location) {
	}

	protected void loadAllPermissions(){
		if(mPermissionFactory == null)
			return;

		String filter = null;
		// Single quotes are doubled, so a value a'b gives contact = 'a''b'; a null filter asks for
		// every permission.
		if(!mFilterContact.isEmpty())
			filter = "contact = '" + mFilterContact.replace("'", "''") + "'";
	
		// Copies the result into a list the adapter can remove deleted rows from.
		ArrayList<Permission> permissions = new ArrayList<Permission>(mPermissionFactory.getPermissionByFilter(filter));
		mAdapter = new PermissionListAdapter(getActivity(), permissions);
		this.setListAdapter(mAdapter);
	}

	public class PermissionListAdapter extends BaseAdapter{
		private final Context context;
		private ArrayList<Permission> mItems;

		public PermissionListAdapter(Context context, ArrayList<Permission> items) {        
			this.context = context;
			this.mItems = items;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so ids shift after a row is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View itemView = convertView;

			// There is one row layout, so any recycled row can be reused as it is.
			if (itemView == null) {            
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				itemView = inflater.inflate(R.layout.permission_list_adapter, null);
			}

			//initialize all the controls
			ImageView imageIcon = (ImageView)itemView.findViewById(R.id.icon);
			TextView textPermission = (TextView)itemView.findViewById(R.id.txtPermission);
			TextView textUser = (TextView)itemView.findViewById(R.id.txtUser);
			TextView textExpiry = (TextView)itemView.findViewById(R.id.txtExpiryDate);
			ImageView deleteImage = (ImageView)itemView.findViewById(R.id.imgDeletePermission);
			ImageView statusImage = (ImageView)itemView.findViewById(R.id.imgPermissionIcon);	

			final Permission item = mItems.get(position);
			final String displayName = item.getDisplayName();
			imageIcon.setImageBitmap(ContactsHelper.getUserLocationThumbnail(context, item.getContact()));
			textUser.setText(ContactsHelper.getContactNameOrNumber(context, item.getContact()));

			//set the Expiry Date
			if(item.getExpireDateTime() > 0){
				Date dt = new Date(item.getExpireDateTime());
				textExpiry.setText("Expires: " + new SimpleDateFormat("MMM dd,yyyy  hh:mm a")
				.format(dt));
			}else{
				textExpiry.setText("Expires: Never");
			}

			//set the permission string in listitem for permission and the icon as well
			if(item.getStatus().equals(Permission.Status.Unknown)){
				statusImage.setImageResource(R.drawable.ic_action_confirm);
				textPermission.setText(displayName + ": Unknown");
			}
			else if(item.getStatus().equals(Permission.Status.Allowed)){
				statusImage.setImageResource(R.drawable.ic_action_allow);
				textPermission.setText(displayName + ": Allowed");
			}
			else if(item.getStatus().equals(Permission.Status.Denied)){
				statusImage.setImageResource(R.drawable.ic_action_deny);
				textPermission.setText(displayName + ": Disabled");
			}

			itemView.setClickable(true);
			// A tap on the row opens the permission dialog with the Internal direction, and the
			// list is redrawn when that dialog reports that it closed.
			itemView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v){
					Permission permission = mItems.get(position);
					PermissionDlg dlg = new PermissionDlg(context);
					dlg.showDialog(permission, MessageLog.Direction.Internal);

					dlg.setOnDialogCloseListener(new OnDialogCloseListener(){
						public void onDialogClose(){
							notifyDataSetChanged();
						}
					});
				}
			});

			//set the click listener for the sub image representing permission
			statusImage.setOnClickListener(new View.OnClickListener() {
				// Captured when the row is bound; each tap moves it one step through Unknown,
				// Allowed, Denied and back to Unknown.
				Permission permission = mItems.get(position);
				@Override
				public void onClick(View v) {
					if(permission.getStatus().equals(Permission.Status.Unknown)){
						permission.setStatus(Permission.Status.Allowed);
					}
					else if(permission.getStatus().equals(Permission.Status.Allowed)){
						permission.setStatus(Permission.Status.Denied);
					}
					else if(permission.getStatus().equals(Permission.Status.Denied)){
						permission.setStatus(Permission.Status.Unknown);
					}
					// Each step is saved at once, then the list is redrawn to show the new icon
					// and label.
					mPermissionFactory.savePermission(permission);
					notifyDataSetChanged();	
				}
			});

			deleteImage.setOnClickListener(new View.OnClickListener() {
				// Captured when the row is bound; its contact appears in the confirmation message.
				Permission permission = mItems.get(position);
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Confirm Deletion")
					.setMessage("Are you sure you want to delete " + permission.getContact() + " permission?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletes from storage, then removes the list entry at the position
							// the row was bound with, before redrawing.
							mPermissionFactory.delete(permission.getId());
							mItems.remove(position);
							notifyDataSetChanged();	
						}
					})
					.setNegativeButton("No", null).show();

				}
			});

			return itemView;
		}

		/**
		 * Holds nothing, but onDestroy still calls it.
		 */
		public void close(){
		}
	} 
}
