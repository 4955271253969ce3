package com.torrelix.jcompass.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torrelix.jcompass.manager.PowerManager;
import com.torrelix.jcompass.tracker.channel.DataSmsChannel;
import com.torrelix.jcompass.tracker.channel.SmsChannel;
import com.torrelix.jcompass.tracker.manager.MessageManager;

/**
 * Hands incoming text SMS, and data SMS to SMS_DATA_PORT, to MessageManager. A wake lock is held
 * meanwhile; MessageService releases it.
 */
public class SmsReceiver extends BroadcastReceiver {
    public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    public static final String DATA_SMS_RECEIVED = "android.intent.action.DATA_SMS_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        int wakeLockId = PowerManager.acquireWakeLock(context, 60000);

        if (SMS_RECEIVED.equals(intent.getAction())) {
            SmsChannel channel = new SmsChannel(context);
            if (channel.onReceive(intent)) {
                MessageManager.getInstance().onReceive(channel);
            }
        } else if (DATA_SMS_RECEIVED.equals(intent.getAction())) {
            Uri uri = intent.getData();
            DataSmsChannel channel = new DataSmsChannel(context);
            if (uri != null && uri.getPort() == DataSmsChannel.SMS_DATA_PORT && channel.onReceive(intent)) {
                MessageManager.getInstance().onReceive(channel);
            }
        }

        Intent serviceIntent = new Intent(context, MessageService.class);
        serviceIntent.putExtra("WAKE_LOCK_ID", wakeLockId);
        context.startService(serviceIntent);
    }
}
