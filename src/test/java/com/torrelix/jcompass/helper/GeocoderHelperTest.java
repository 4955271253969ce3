package com.torrelix.jcompass.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.torrelix.jcompass.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderHelperTest.AnsweringGeocoder.class)
public class GeocoderHelperTest {

	/**
	 * Robolectric's ShadowGeocoder keeps its answer per instance and GeocoderHelper makes its own
	 * Geocoder, so the test's answer is given to every Geocoder; null makes the lookup fail.
	 */
	@Implements(Geocoder.class)
	public static class AnsweringGeocoder {
		static volatile List<Address> sAnswer;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
				throws IOException {
			if (sAnswer == null)
				throw new IOException("service not available");
			return sAnswer;
		}
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	private static Location location(double latitude, double longitude) {
		Location l = new Location("gps");
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		return l;
	}

	/** Waits up to 5 s for the listener; gives the answer and the thread it came on. */
	private static Object[] lookup(Location location) throws InterruptedException {
		BlockingQueue<Object[]> answers = new ArrayBlockingQueue<Object[]>(1);
		GeocoderHelper.getAddressFromLocationAsync(location, RuntimeEnvironment.getApplication(),
				data -> answers.add(new Object[] { data, Thread.currentThread() }));
		Object[] answer = answers.poll(5, TimeUnit.SECONDS);
		assertNotNull("listener called within 5 s", answer);
		return answer;
	}

	@Test
	public void asyncLookupHandsAddressToListenerOnWorkerThread_emptyOnFailure() throws Exception {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, "1 Main St");
		address.setLocality("Springfield");
		address.setAdminArea("IL");
		address.setCountryName("USA");
		AnsweringGeocoder.sAnswer = Collections.singletonList(address);

		Object[] answer = lookup(location(39.78, -89.65));
		assertEquals("1 Main St, Springfield, IL", answer[0]);
		assertNotSame(Thread.currentThread(), answer[1]);

		// A failing geocoder gives "" for a place far from the last resolved one
		AnsweringGeocoder.sAnswer = null;
		assertEquals("", lookup(location(48.85, 2.35))[0]);
	}
}
