package com.torrelix.jcompass.tracker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.torrelix.jcompass.App;
import com.torrelix.jcompass.service.BackgroundService;
import com.torrelix.jcompass.service.SmsReceiver;
import com.torrelix.jcompass.tracker.channel.DataSmsChannel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;

/**
 * What the phone does around the app's SMS code: delivers SMS as the telephony stack does, runs the
 * background service the app started.
 */
public class SmsTestSupport {

	/** Called after TestSupport.reset(): no SMS sent yet. */
	public static void setUp() {
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		shadowOf(SmsManager.getDefault()).clearLastSentDataMessageParams();
	}

	/**
	 * A GSM SMS-DELIVER PDU: no SMSC, originating address (international), PID 0, timestamp. Text
	 * goes GSM 7-bit packed (ASCII letters, digits and ":;=" have the same codes); data goes 8-bit
	 * with a user data header addressing DataSmsChannel.SMS_DATA_PORT.
	 */
	public static byte[] pdu(String from, byte[] payload, boolean data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(data ? 0x44 : 0x04);
		String digits = from.substring(1);
		out.write(digits.length());
		out.write(0x91);
		String semiOctets = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < semiOctets.length(); i += 2)
			out.write(Integer.parseInt("" + semiOctets.charAt(i + 1) + semiOctets.charAt(i), 16));
		out.write(0);
		out.write(data ? 0x04 : 0x00);
		out.write(new byte[] { 0x52, 0x21, 0x71, 0x40, 0x22, (byte) 0x82, 0 }, 0, 7);
		if (data) {
			byte port1 = (byte) (DataSmsChannel.SMS_DATA_PORT >> 8), port2 = (byte) DataSmsChannel.SMS_DATA_PORT;
			out.write(7 + payload.length);
			out.write(new byte[] { 6, 5, 4, port1, port2, port1, port2 }, 0, 7);
			out.write(payload, 0, payload.length);
		} else {
			byte[] packed = new byte[(payload.length * 7 + 7) / 8];
			for (int i = 0, bit = 0; i < payload.length; i++, bit += 7) {
				packed[bit / 8] |= payload[i] << (bit % 8);
				if (bit % 8 > 1)
					packed[bit / 8 + 1] |= payload[i] >> (8 - bit % 8);
			}
			out.write(payload.length);
			out.write(packed, 0, packed.length);
		}
		return out.toByteArray();
	}

	/**
	 * Delivers an incoming SMS as the telephony stack does (a data SMS to the app's port) and lets
	 * the main looper run. Robolectric registers manifest receivers with their actions only, so an
	 * intent with data (the data SMS) is handed to the receiver directly.
	 */
	public static void receive(String from, byte[] payload, boolean data) {
		receive(from, data, payload);
	}

	/** Delivers an SMS that came in parts, a PDU each. */
	public static void receive(String from, boolean data, byte[]... parts) {
		Intent intent = data ? new Intent(SmsReceiver.DATA_SMS_RECEIVED,
				Uri.parse("sms://localhost:" + DataSmsChannel.SMS_DATA_PORT)) : new Intent(SmsReceiver.SMS_RECEIVED);
		byte[][] pdus = new byte[parts.length][];
		for (int i = 0; i < parts.length; i++)
			pdus[i] = pdu(from, parts[i], data);
		intent.putExtra("pdus", pdus);
		intent.putExtra("format", "3gpp");
		if (data)
			new SmsReceiver().onReceive(App.getContext(), intent);
		else
			App.getContext().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the BackgroundService the app started last (other started services are dropped) until
	 * its workers stop it, at most 10 s.
	 */
	public static void runBackgroundService() throws InterruptedException {
		Application app = (Application) App.getContext();
		Intent started = null;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
			if (BackgroundService.class.getName().equals(intent.getComponent().getClassName()))
				started = intent;
		assertNotNull("BackgroundService started", started);
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, started)
				.create().startCommand(0, 1);
		for (int i = 0; i < 1000 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the workers stopped the service", shadowOf(service.get()).isStoppedBySelf());
	}
}
