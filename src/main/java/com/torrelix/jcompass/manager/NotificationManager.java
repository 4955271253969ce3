package com.torrelix.jcompass.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.torrelix.jcompass.App;
import com.torrelix.jcompass.R;
import com.torrelix.jcompass.activity.CompassActivity;
import com.torrelix.jcompass.entity.Preferences;
import com.torrelix.jcompass.helper.ContactsHelper;
import com.torrelix.jcompass.tracker.model.Command;
import com.torrelix.jcompass.tracker.model.Message;

/**
 * Posts one stacked status-bar notification for incoming messages. The counter and event lines are
 * static, so they are shared by every instance.
 */
public class NotificationManager {
	
	/**
	 * Holds at most five inbox lines. Slot n-1 holds the text of the n-th unseen message.
	 */
	public static String[] NotificationEvents = new String[5];
	/**
	 * Raised once for each message that gets past the preference filters in showNotification.
	 */
	public static int UnseenMessageCounter = 0;
	
	private Context mContext;
	private Preferences mPreferences = null;
	
	public NotificationManager() {
		mContext = App.getContext();
		mPreferences = Preferences.getInstance(mContext);
	}
	
	public void showNotification(Message message, String contact, boolean showAlert) {
		// Computed before the preference checks because the "Show only for Unapproved Requests"
		// setting depends on it.
		boolean isAuthorized = PermissionManager.getInstance().hasPermission(contact, message.getPermission());
		
		/*
		 * Check if location notifications are enabled in settings
		 */
		if (mPreferences.locationNotifications.equals("Hide")){
			return;
		}
		
		/*
		 * Check if user only wants notification for unapproved requests
		 */
		if (mPreferences.locationNotifications.equals("Show only for Unapproved Requests") && isAuthorized){
			return;
		}
		
		/*
		 * Get Contact Display Name
		 */
		String sender_name = ContactsHelper.getContactNameOrNumber(mContext, contact);
		
		/*
		 * Increment Events Counter
		 */
		UnseenMessageCounter++;
		
		String title = "";
		String message_text = "";
		int notification_icon = R.drawable.ic_notify_location;
		String message_type = message.getType();

		if(message_type.equals("position")){
			message_text = sender_name + " location received.";
			title = "Location Received";
			notification_icon = R.drawable.ic_loc_mobile_add;
		}
		else if (message_type.equals("command")) 
		{
			Command command = (Command) message;
			if (command.getCommand().equals("positionSingle")){
				message_text = sender_name + " has requested your location.";
				title = "Location Request";
			}
			else if (command.getCommand().equals("positionPeriodic")){
				message_text = sender_name + " wants to track your live location.";
				title = "Location Tracking";
			}
			notification_icon = R.drawable.ic_loc_mobile_01;
		}
		
		// An empty title means the type or command was not recognised. The counter has already
		// been raised by this point, so the message still counts without a notification being
		// posted.
		if(title.length() == 0){
			return;
		}
		
        // From the second unseen message on, the title becomes a count. For example, the third
        // message gives "3 new messages".
        if(UnseenMessageCounter > 1){
    		title = UnseenMessageCounter + " new messages";
    		notification_icon = R.drawable.ic_loc_multiple;
        }
	    
	    NotificationCompat.Builder builder =  
	        new NotificationCompat.Builder(mContext)
	        .setSmallIcon(notification_icon)
	        .setContentTitle(title)
	        .setContentText(message_text);
 
        
	    // The first message writes slot 0 in the else branch. Later messages fill the following
	    // slots and switch to inbox style.
	    if(UnseenMessageCounter > 1){ // if has more than one notification
	    	
	    	// Messages past the fifth are not stored, so the list keeps the first five. With a
	    	// counter of 7, slots 0–4 are shown and the summary reads "+2 more...".
	    	if((UnseenMessageCounter-1) < NotificationEvents.length){
	    		NotificationEvents[(UnseenMessageCounter-1)] = message_text;
	    	}
	    	
	    	NotificationCompat.InboxStyle inboxStyle =
		    	    new NotificationCompat.InboxStyle();
	        inboxStyle.setBigContentTitle(title);
	        for(int i=0; i< NotificationEvents.length ; i++) {
	        	if(i >= UnseenMessageCounter)
	        		break;
	        	inboxStyle.addLine(NotificationEvents[i]);
	        }
	        
		    if(UnseenMessageCounter > NotificationEvents.length){
		    	inboxStyle.setSummaryText("+" + (UnseenMessageCounter - NotificationEvents.length) + " more...");
		    }
		    builder.setStyle(inboxStyle);
	    }
	    else{
	    	// Set first index with received message.
	    	NotificationEvents[0] = message_text;
	    }
	    
	    Intent resultIntent = new Intent(mContext, CompassActivity.class);
	    resultIntent.setAction(Intent.ACTION_MAIN);
	    resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
	      | Intent.FLAG_ACTIVITY_SINGLE_TOP);

	    resultIntent.putExtra("Jack_Notification_Intent", true);
	    
	    if(message_type.equals("position")){
	    	resultIntent.putExtra("Location_Name", contact);
	    }

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras. Only the latest message's extras survive, and a non-position message drops
		// Location_Name.
		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
	    
		android.app.NotificationManager notificationManager =
				(android.app.NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification note = builder.build(); 
		if(showAlert){
			// Sound, vibration and lights are added only when showAlert is set.
			note.defaults |= Notification.DEFAULT_ALL;
		}

		note.number = UnseenMessageCounter;
		
		// The fixed id makes each new notification replace the previous one.
		notificationManager.notify(101, note);
		
		// No broadcast is sent for a message that returned early above.
		sendNewMessageBroadcast(message);
	}
	
	private void sendNewMessageBroadcast(Message message){
		Intent broadcast = new Intent("INTENT_MESSAGE_NOTIFICATION");
		broadcast.putExtra("MessageId", message.getId());
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
	}

}
