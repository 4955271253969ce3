/*
 * Carries text payloads over ordinary SMS. onReceive joins the message bodies of an incoming SMS
 * intent and keeps them as bytes, with the resolved sender, for getSender and read. write sends
 * the bytes as a text message. isBinary is false, so MessageManager Base64-decodes the text before
 * a binary protocol reads it.
 */
package com.torrelix.jcompass.tracker.channel;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.torrelix.jcompass.helper.ContactsHelper;

public class SmsChannel implements Channel {
    public static final String SMS_SENT = "android.provider.Telephony.SMS_SENT";
    protected Context mContext;
    protected String mSender;
    protected byte[] mData;

    public SmsChannel(Context context) {
        mContext = context;
    }

    public String getSender() {
        return mSender;
    }

    public byte[] read() {
        return mData;
    }

    public boolean onReceive(Intent intent) {
        boolean handled = false;
        Bundle bundle = intent.getExtras();

        if (bundle != null)
        {
            Object[] pdus = (Object[]) bundle.get("pdus");

            // The bodies of the readable PDUs are joined in order, so a multipart message is kept
            // whole; handled is true if any parsed.
            String body = "";
            for (int i = 0; i < pdus.length; i++) {
                try {
                    SmsMessage sms = android.telephony.SmsMessage.createFromPdu((byte[]) pdus[i]);
                    if (sms != null) {
                        body += sms.getMessageBody();
                        // mData is re-encoded after each part with the platform default charset,
                        // so it holds the text joined so far; for example, parts "ab" and "cd"
                        // give the bytes of "abcd".
                        mData = body.getBytes();
                        mSender = sms.getOriginatingAddress();
                        // The sender of the last parsed part is kept, mapped to the number stored
                        // in contacts.
                        mSender = ContactsHelper.getContactStoredNumber(mContext, mSender);

                        handled = true;
                    }
                } catch (Exception ex) {
                    // Skip PDUs that cannot be parsed
                }
            }
        }

        return handled;
    }

    @Override
    public void write(String sender, byte[] message, boolean pending) {
        PendingIntent sentActionPI = PendingIntent.getBroadcast(mContext, 0, new Intent(SMS_SENT), 0);
        // The bytes are turned back into a String with the default charset; only the sent
        // broadcast is requested, and no delivery report is asked for.
        SmsManager.getDefault().sendTextMessage(sender, null, new String(message), sentActionPI, null);
    }

    @Override
    public boolean isBinary() {
        return false;
    }
}
