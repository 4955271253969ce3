package com.torrelix.jcompass.service;

import android.app.IntentService;
import android.content.Intent;

import com.torrelix.jcompass.manager.PowerManager;

public class MessageService extends IntentService {

    public MessageService(){
        super("MessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        stopSelf();

        // Release wake lock
        if(intent.hasExtra("WAKE_LOCK_ID")){
            // The id comes from the sender. A missing value gives 0, which releaseWakeLock
            // ignores.
            int wakeLockId = intent.getIntExtra("WAKE_LOCK_ID", 0);
            PowerManager.releaseWakeLock(wakeLockId);
        }
    }
}
