/*
 * Shows stored message logs in a list, either all of them or only one contact's, and lets the user
 * edit a message's flags, delete one or all messages, open a position message on a map, or open a
 * screen for one contact. The factory is created in onCreateView and loadAllMessages returns early
 * without it, so the first real load happens in onActivityCreated. Before that load, a "USER"
 * extra on the launching intent sets the contact filter and contact view mode. Each load builds a
 * fresh adapter over a new list, and deletions remove a message from both the factory and that
 * list. The bottom toolbar menu and the options menu both run through onOptionsItemSelected.
 */
package com.torrelix.jcompass.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelix.jcompass.R;
import com.torrelix.jcompass.activity.MessageLogActivity;
import com.torrelix.jcompass.entity.MessageLog;
import com.torrelix.jcompass.entity.UserLocation;
import com.torrelix.jcompass.factory.MessageLogFactory;
import com.torrelix.jcompass.helper.ContactsHelper;
import com.torrelix.jcompass.tracker.manager.MessageManager;
import com.torrelix.jcompass.tracker.model.Position;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageLogFragment extends ListFragment implements AppFragment{
	private MessageListAdapter mAdapter;
	private MessageLogFactory mMessageFactory;
	private Toolbar mToolbarBottom = null;
	/**
	 * Read only in onCreateView, so a change made after the view exists has no effect until the
	 * view is created again.
	 */
	private boolean mShowBottomToolbar = false;
	/**
	 * True when the screen was opened for one contact; in that mode, tapping a row's contact icon
	 * does nothing.
	 */
	private Boolean mContactViewMode = false;
	/**
	 * An empty string means no filter; otherwise loadAllMessages turns it into a clause of the
	 * form contact = '...'.
	 */
	private String mFilterContact ="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view that is created again keeps the factory made the first time.
		if(mMessageFactory == null)
			mMessageFactory = new MessageLogFactory(getActivity());
		View view;
		// The layout with a bottom toolbar is used only when showBottomToolbar(true) was called
		// before this point.
		if(mShowBottomToolbar){
			view = inflater.inflate(R.layout.list_with_toolbar_fragment, container, false);
		}else{
			view = inflater.inflate(R.layout.list_fragment, container, false);
		}

		if(mShowBottomToolbar){
			mToolbarBottom = (Toolbar)view.findViewById(R.id.tlbBottom);
			mToolbarBottom.inflateMenu(R.menu.messagelog_bottom_menu);
			// Bottom toolbar items go through the options-menu handler, so both menus run the same
			// delete-all and refresh actions.
			mToolbarBottom.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					return onOptionsItemSelected(item);
				}
			});
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Intent intent =  getActivity().getIntent();

		if(intent.hasExtra("USER")){ //filter the listview by contact if invoked by show Message for Contact
			mFilterContact = intent.getStringExtra("USER"); //also used in loadAllMessages()
			mContactViewMode = true;
			// The activity's action bar subtitle shows the contact's name, or the raw value when
			// the lookup returns the number.
			String contactNameOrNumber = ContactsHelper.getContactNameOrNumber(getActivity(), intent.getStringExtra("USER"));
			getActivity().getActionBar().setSubtitle(contactNameOrNumber);
		}
		loadAllMessages();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter is null until the list is first loaded, the factory until the view is made.
		if(mAdapter != null)
			mAdapter.close();
		if(mMessageFactory != null)
			mMessageFactory.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks the item as handled; any other id returns false so other handlers
		// can take it.
		switch (item.getItemId()) {
		case R.id.mnuDeletAll:
			deleteAllLocations();
			return true;

		case R.id.mnuRefresh:
			loadAllMessages();
			return true;

		default:
			return false;
		}
	}

	/**
	 * Enable or disable the bottom toolbar
	 */
	public void showBottomToolbar(boolean show){
		// Takes effect only if called before onCreateView.
		mShowBottomToolbar = show;
	}

	@Override
	public void setTargetLocation(String contact) {
		// Reuses the interface method to filter by contact and reload; an empty string shows all
		// messages again.
		mFilterContact = contact;
		loadAllMessages();
	}

	@Override
	public void setCurrentLocation(UserLocation location){

	}

	/**
	 * Does nothing when the list is empty; otherwise it deletes only after the user confirms.
	 */
	public void deleteAllLocations(){
		if(mAdapter.mItems != null && mAdapter.mItems.size() > 0){

			new AlertDialog.Builder(getActivity())
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Confirm Deletion")
			.setMessage("Are you sure you want to delete all messages?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the loaded rows are deleted, so with a contact filter active only that
					// contact's messages are removed from storage.
					int size = mAdapter.mItems.size();
					MessageLog message;
					for(int i = 0; i < size ; i++){
						message = (MessageLog)mAdapter.getItem(i);
						mMessageFactory.delete(message.getId());
					}
					// Clearing the in-memory list afterwards makes the view match storage without
					// a reload.
					mAdapter.mItems.clear();
					mAdapter.notifyDataSetChanged();
				}
			})
			.setNegativeButton("No", null).show();
		}
	}

	/**
	 * Dialog to edit a message
	 */
	private void showMessageDetailDialog(final MessageLog message)
	{
		// Wraps the activity context in the Holo dialog theme, and the dialog takes its styling
		// from that wrapper.
		ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog);
		final Dialog myDialog = new Dialog(wrapper);
		myDialog.setContentView(R.layout.message_detail);
		myDialog.setTitle("Edit Message");

		final EditText txtMessage = (EditText) myDialog.findViewById(R.id.txtMessage);
		final CheckBox chkApproved = (CheckBox) myDialog.findViewById(R.id.chkApproved);
		final CheckBox chkProcessed = (CheckBox) myDialog.findViewById(R.id.chkProcessed);

		Button saveButton = (Button) myDialog.findViewById(R.id.btnSave);
		Button cancelButton = (Button) myDialog.findViewById(R.id.btnCancel);

		txtMessage.setText(message.getMessage());
		// The text is shown read-only, so Save writes back the same text and only the two flags
		// actually change.
		txtMessage.setEnabled(false);
		chkApproved.setChecked(message.getApproved());
		chkProcessed.setChecked(message.getProcessed());

		saveButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the same object held in the adapter's list, so notifyDataSetChanged
				// shows the new flags without reloading.
				message.setProcessed(chkProcessed.isChecked());
				message.setApproved(chkApproved.isChecked());
				message.setMessage(txtMessage.getText().toString());

				mMessageFactory.saveMessage(message);
				mAdapter.notifyDataSetChanged();
				myDialog.dismiss();
			}
		});

		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		myDialog.show();
	}

	public void loadAllMessages(){
		// Returns quietly when onCreateView has not yet created the factory, for example when
		// setTargetLocation is called early.
		if(mMessageFactory == null)
			return;

		String filter = null;
		// Single quotes are doubled, so a value a'b gives contact = 'a''b'; a null filter asks for
		// every message.
		if(!mFilterContact.isEmpty())
			filter = "contact = '" + mFilterContact.replace("'", "''") + "'";

		// Copies the query result into a list the adapter can remove rows from.
		final ArrayList<MessageLog> messages = new ArrayList<MessageLog>(mMessageFactory.getMessageByFilter(filter));

		// Each load replaces the adapter, so row positions always index the list just loaded.
		mAdapter = new MessageListAdapter(getActivity(), messages);
		this.setListAdapter(mAdapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// messages is the adapter's own list, so deletions made through the adapter keep
				// positions in step here.
				showMessageDetailDialog(messages.get(position));
			}
		});
	}

	/**
	 * Binds each message to a row with contact thumbnail and name, type, date, flags, an optional
	 * map icon and a delete icon.
	 */
	public class MessageListAdapter extends BaseAdapter{
		private final Context context;
		private ArrayList<MessageLog> mItems;

		public MessageListAdapter(final Context ctx, final ArrayList<MessageLog> items) {        
			context = ctx;
			mItems = items;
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
			// The id is just the position, so ids shift whenever a row above is removed.
			return position;
		}

		@Override
		public int getViewTypeCount() {
				// Two view types keep the list from recycling an incoming-message row for an
				// outgoing one or the other way round.
				return 2;   
		}
		
		 @Override
         public int getItemViewType(int position) 
         {
             // In gives type 0, and any other direction gives type 1.
             if (mItems.get(position).getDirection().equals(MessageLog.Direction.In)) 
            	 return 0;
             else return 1;
         }

		//build the row view for each item referenced by the Adapter
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final MessageLog message = mItems.get(position);
			String geoUriString = "";
			View itemView = convertView;
			ImageView mapImage = null;

			// A recycled row is reused as it is; a new row uses the outgoing layout for Out and
			// the incoming layout for any other direction.
			if (itemView == null) {            
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					if(message.getDirection().equals(MessageLog.Direction.Out))
						itemView = inflater.inflate(R.layout.message_list_item_to, null);
					else
						itemView = inflater.inflate(R.layout.message_list_item_from, null);
			}
			
			//initialize variables for all layouts
			ImageView imageIcon = (ImageView)itemView.findViewById(R.id.icon);
			TextView textUser = (TextView)itemView.findViewById(R.id.txtUser);
			TextView textDate = (TextView)itemView.findViewById(R.id.date);
			TextView textType = (TextView)itemView.findViewById(R.id.txtMessageType);
			TextView textStatus = (TextView)itemView.findViewById(R.id.txtStatus);
			 mapImage = (ImageView)itemView.findViewById(R.id.imgLocationMap);
			ImageView delImage = (ImageView)itemView.findViewById(R.id.imgDeleteMessage);

			imageIcon.setImageBitmap(ContactsHelper.getUserLocationThumbnail(context, message.getContact()));
			textUser.setText(ContactsHelper.getContactNameOrNumber(context, message.getContact()));
			textType.setText("Type: " + message.getType());

			// Using the date as String to put into the TextView
			Date dt = new Date(message.getDateTime());
			// Uses a 12-hour clock with an AM/PM marker, in the device's default locale.
			textDate.setText(new SimpleDateFormat("MMM dd,yyyy  hh:mm a").format(dt));
			textStatus.setText(String.format("Approved: %s        Processed: %s", message.getApproved()? "Yes" : "No", message.getProcessed()? "Yes" : "No"));  

			// A recycled row may still show another position's map icon, so each row starts hidden.
			mapImage.setVisibility(View.GONE);
			if(message.getType() != null && message.getType().equals("position")){
				// The shared MessageManager turns the stored message into a Position; a null
				// result leaves the map icon hidden.
				Position msg = (Position) MessageManager.getInstance().getMessage(message);

				if(msg != null){
					// A link is built unless the position is 0,0. Example: 12.5, 67.1 gives
					// "geo:12.5,67.1?q=(Location)@12.5,67.1".
					if((msg.getLatitude()!=0 || msg.getLongitude()!=0)) {
						
						String latLong = msg.getLatitude() + "," + msg.getLongitude();
						geoUriString = "geo:" + latLong + "?q=(Location)@"+ latLong;
						mapImage.setVisibility(View.VISIBLE);

					}
				}
			}
									
			// A final copy is needed for the listener below; it stays empty when there is no
			// usable position, but the icon is hidden then.
			final String geoUri = geoUriString;
			
			//set the click listener for the mapImage to show location in the map
			mapImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Any app that handles a geo URI with ACTION_VIEW can show the location.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse(geoUri));
	            	context.startActivity(intent);   
				}
			});
			 
			 //set the click listener for the the imageIcon user to create a new activity with list of all messages by that user    
			imageIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In contact view mode the tap does nothing; otherwise it opens another
					// message log screen filtered to this contact through the "USER" extra.
					if(!mContactViewMode){
						Intent intent = new Intent(context, MessageLogActivity.class);
						intent.putExtra("USER", message.getContact());
						context.startActivity(intent);
					}
				}
			});

			//set the click listener for the the delete image
			delImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes from storage first and then from the list at the position captured
					// when the row was bound; notifyDataSetChanged binds the rows again with the
					// new positions.
					mMessageFactory.delete(mItems.get(position).getId());
					mItems.remove(position);
					notifyDataSetChanged();	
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
