package com.torrelix.jcompass.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.torrelix.jcompass.entity.MessageLog;
import com.torrelix.jcompass.entity.Preferences;
import com.torrelix.jcompass.entity.UserLocation;
import com.torrelix.jcompass.factory.MessageLogFactory;
import com.torrelix.jcompass.helper.Logger;
import com.torrelix.jcompass.manager.LocationManager;
import com.torrelix.jcompass.manager.PowerManager;
import com.torrelix.jcompass.tracker.manager.DeviceManager;
import com.torrelix.jcompass.tracker.manager.MessageManager;
import com.torrelix.jcompass.tracker.model.Command;
import com.torrelix.jcompass.tracker.model.Device;
import com.torrelix.jcompass.tracker.model.Position;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Hosts the message-processing and position-query workers. It stops itself once neither is
 * running.
 */
public class BackgroundService extends Service {

    private Context mContext;
    UserLocation mUserLocation = null;
    private LocationManager mLocationManager = null;
	private Preferences mPreferences = null;
	/**
	 * 0 means no lock is held, and PowerManager.releaseWakeLock ignores it.
	 */
	private int mLastWakeLockId = 0;
	private boolean mIsMessageProcessingThreadRunning = false;
	private boolean mIsPositionQueryThreadRunning = false; 

    @Override
    public void onCreate() {
        mContext = this;
        mPreferences = Preferences.getInstance(this);
        mLocationManager = new LocationManager(this, new UserLocationListener(this));
    }

    @Override
    public void onDestroy() {

        Logger.logMessage("Background service stopped.");
        if(mLocationManager != null){
            mLocationManager.stop();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each worker starts only when it is not already running. The position query holds a wake
        // lock for its 4-minute search, which it releases when done. START_NOT_STICKY means the
        // service is not recreated after being killed.
        Bundle params = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        synchronized (this) {
            if (!mIsMessageProcessingThreadRunning) {
                mIsMessageProcessingThreadRunning = true;
                new Thread(new processMessagesThread(params)).start();
            }
            if (!mIsPositionQueryThreadRunning) {
                mIsPositionQueryThreadRunning = true;
                mLastWakeLockId = PowerManager.acquireWakeLock(this, TimeUnit.MINUTES.toMillis(5));
                new Thread(new processPositionQueryThread(params)).start();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void sendLocationUpdateBroadcast(String tag){
        Intent broadcast = new Intent("INTENT_LOCATION_UPDATE");
        broadcast.putExtra("name", tag);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    private void releaseWakeLock()
	{
		PowerManager.releaseWakeLock(mLastWakeLockId);
	}

	/**
	 * Each worker calls this after clearing its own flag. The service stops only when both flags
	 * are false.
	 */
	private void threadComplete(){
		
		boolean shutdown = false;
		
		synchronized (this) {

			if(!mIsMessageProcessingThreadRunning && !mIsPositionQueryThreadRunning){
				shutdown = true;
			}
        }
		
		if(shutdown){
			stopSelf();
		}
	}

    public class processMessagesThread implements Runnable {

        private Bundle mParams;
        public processMessagesThread (Bundle params){
            mParams = params;
        }
        @Override
        public void run() {

            MessageManager messageManager = MessageManager.getInstance();
            MessageLogFactory messageFactory = new MessageLogFactory(mContext);
            // Each pending position is tried once per run. A failure adds a try, a success marks it
            // processed, and both outcomes are saved. Other messages are left to their own worker.
            List<MessageLog> messages = messageFactory.getPendingProcessing();
            if (messages.size() > 0){
                for(MessageLog messageLog : messages){
                    if(!messageLog.getType().equals("position")) continue;
                    if(messageManager.processMessage(messageLog) == false){
                        messageLog.setTries(messageLog.getTries() + 1);
                    }
                    else
                    {
                        messageLog.setProcessed(true);
                        if(messageLog.getType().equals("position")){
                            sendLocationUpdateBroadcast("");
                        }
                    }
                    messageFactory.saveMessage(messageLog);
                }
            }

            mIsMessageProcessingThreadRunning = false;
            threadComplete();
        }

    }
	    
    public class processPositionQueryThread implements Runnable {

        private Bundle mParams;
        private MessageLogFactory mMessageFactory;
        public processPositionQueryThread (Bundle params){
            mParams = params;
        }
        @Override
        public void run() {

            String action = mParams.getString("action");

            mMessageFactory = new MessageLogFactory(mContext);

            processLocationRequestMessages();

            // The factory is closed before the flag is cleared and the wake lock released, so the
            // device stays awake through the database work.
            mMessageFactory.close();

            // Clear flag
            mIsPositionQueryThreadRunning = false;

            // Release the wake lock
            Logger.logMessage("Releasing Wake Lock.");
            releaseWakeLock();
            threadComplete();
        }

        public void processLocationRequestMessages(){

            /*
             * Step 1: Check if there is any position request message queued
             */
            List<MessageLog> messages = mMessageFactory.getPendingProcessing();
            // Step 1 only scans the queue. A location is sought only if a positionSingle or
            // positionPeriodic command is pending.
            boolean positionRequestFound = false;
            for(MessageLog messageLog : messages){
                if(messageLog.getType().equals("command")){
                    Command msg_command = Command.fromJson(messageLog.getMessage());
                    if(msg_command.getCommand().equals("positionSingle")||  // Instant Position Request
                            msg_command.getCommand().equals("positionPeriodic")){ // Request to start tracking service
                        positionRequestFound = true;
                        break;
                    }
                }
            }

            /*
             * Step 2: if position request message found
             */
            if(positionRequestFound){
                // Get user location.
                Logger.logMessage("Searching current location...");
                // UserLocationListener replaces mUserLocation on each update, and this loop reads
                // it.
                mUserLocation = mLocationManager.start(true);
                long iterationStartTime = System.currentTimeMillis();
                // The overall search budget is 4 minutes.
                long times_up = System.currentTimeMillis() + (TimeUnit.MINUTES.toMillis(4));
                boolean location_found = false;

                // When tracking is disabled, no reply is sent but the location manager is still
                // stopped.
                if (mPreferences != null && mPreferences.locationTrackingEnabled){

                    while(true){

                        if(System.currentTimeMillis() >= times_up){
                            // Time is up.
                            break;
                        }

                        // A fix counts only if its timestamp is within 120000 ms (2 minutes) of
                        // now. A GPS fix is accepted at once. A network fix is accepted if GPS is
                        // disabled or after 1 minute of waiting.
                        if(mUserLocation.getLocation() != null && (Math.abs(System.currentTimeMillis() - mUserLocation.getLocation().getTime()) < 120000)){
                            // Fresh GPS Location
                            if (mUserLocation.getLocation().getProvider().equals(android.location.LocationManager.GPS_PROVIDER)) {
                                location_found = true;
                            }

                            if (mUserLocation.getLocation().getProvider().equals(android.location.LocationManager.NETWORK_PROVIDER) && !mUserLocation.GPSProviderEnabled) {
                                location_found = true;
                            }

                            // Looks like GPS provide is not supporting location provisioning. Hence, return network location.
                            if (mUserLocation.getLocation().getProvider().equals(android.location.LocationManager.NETWORK_PROVIDER) && (Math.abs(System.currentTimeMillis() - iterationStartTime) > (DateUtils.MINUTE_IN_MILLIS))) {
                                location_found = true;
                            }

                            // No location provider is enabled.
                            if (!mUserLocation.GPSProviderEnabled && !mUserLocation.NetworkProviderEnabled) {
                                location_found = true;
                            }
                        }

                        if (location_found) {
                            break;
                        }

                        // With both providers disabled and no fresh fix, the search gives up after
                        // 10 seconds.
                        if (!mUserLocation.GPSProviderEnabled && !mUserLocation.NetworkProviderEnabled && (Math.abs(System.currentTimeMillis() - iterationStartTime) > (DateUtils.SECOND_IN_MILLIS * 10))) {
                            location_found = true;
                            break;
                        }

                        // Polls every 5 seconds, which is about 48 polls in the 4-minute budget.
                        SystemClock.sleep(5000);
                    }

                    // A reply can also be built from the GSM cell location alone.
                    if (mUserLocation != null && location_found && (mUserLocation.getLocation() != null || mUserLocation.getGsmCellLocation() != null)){

                        Logger.logMessage("User location found.");
                        Logger.logMessage("GPS/WIFI/NETWORK:" + (mUserLocation.getLocation() != null ? "YES" : "No"));

                        // The queue is re-read so that commands queued during the wait are
                        // answered too.
                        for(MessageLog messageLog : mMessageFactory.getPendingProcessing()){
                            if(messageLog.getType().equals("command")) {
                                Command msg_command = Command.fromJson(messageLog.getMessage());
                                if (msg_command.getCommand().equals("positionSingle") ||  // Instant Position Request
                                        msg_command.getCommand().equals("positionPeriodic")) { // Request to start tracking service

                                    Device device = DeviceManager.getInstance().getDevice(messageLog.getContact());

                                    Position position = new Position(mUserLocation);

                                    device.sendMessage(position);

                                    // Marked processed after sending so the request is not
                                    // answered again.
                                    messageLog.setTries(messageLog.getTries() + 1);
                                    messageLog.setProcessed(true);
                                    mMessageFactory.saveMessage(messageLog);

                                    // store sent message
                                    MessageLog log = new MessageLog(messageLog.getContact(), position.getJSON().toString(), MessageLog.Direction.Out);
                                    // The outgoing copy is logged as already approved and
                                    // processed.
                                    log.setType(position.getType());
                                    log.setApproved(true);
                                    log.setProcessed(true);
                                    mMessageFactory.saveMessage(log);
                                }
                            }
                        }
                    }
                }

                if(mLocationManager != null){
                    mLocationManager.stop();
                }
            }
        }
    }
}
