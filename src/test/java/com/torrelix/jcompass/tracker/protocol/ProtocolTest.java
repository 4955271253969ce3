package com.torrelix.jcompass.tracker.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.telephony.gsm.GsmCellLocation;

import com.torrelix.jcompass.TestSupport;
import com.torrelix.jcompass.entity.UserLocation;
import com.torrelix.jcompass.tracker.manager.ProtocolManager;
import com.torrelix.jcompass.tracker.model.Command;
import com.torrelix.jcompass.tracker.model.Message;
import com.torrelix.jcompass.tracker.model.Position;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	private final Protocol string = new StringProtocol(), jsc = new JscProtocol();
	private Position position;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// A full position with long values: it must still fit one SMS
		Location fix = new Location("wifi;2");
		fix.setLatitude(-33.868820);
		fix.setLongitude(151.209296);
		fix.setAltitude(58.123456);
		fix.setSpeed(13.888889f);
		fix.setAccuracy(1234.4f);
		fix.setTime(1700000000123L);
		UserLocation location = new UserLocation(fix);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(65535, 268435455);
		location.setGsmCellLocation(cell);
		location.setMcc(310);
		location.setMnc(410);
		position = new Position(location);
	}

	@Test
	public void eachProtocolCarriesCommandsAndPositionsWhole() {
		for (Protocol protocol : new Protocol[] { string, jsc }) {
			Command command = new Command("positionSingle");
			Message decoded = protocol.decode(protocol.encode(command));
			assertEquals(command.getJSON().toString(), decoded.getJSON().toString());
			assertEquals("PERMISSION_POSITION_SINGLE", decoded.getPermission());

			byte[] encoded = protocol.encode(position);
			decoded = protocol.decode(encoded);
			assertTrue(decoded instanceof Position);
			assertEquals(position.getJSON().toString(), decoded.getJSON().toString());
			assertTrue(protocol.getName() + " " + encoded.length, encoded.length <= (protocol.isBinary() ? 133 : 160));
			assertEquals(protocol.getName(), ProtocolManager.getInstance().detectProtocol(encoded).getName());
		}
	}

	@Test
	public void eachProtocolRefusesTheOthersDataAndOrdinaryText() {
		byte[] hello = "Hello, see you at 5".getBytes();
		for (Protocol protocol : new Protocol[] { string, jsc }) {
			Protocol other = protocol == string ? jsc : string;
			byte[] foreign = other.encode(new Command("positionSingle"));
			assertFalse(protocol.detect(foreign));
			assertNull(protocol.decode(foreign));
			assertFalse(protocol.detect(hello));
			assertNull(protocol.decode(hello));
		}
		assertNull(ProtocolManager.getInstance().detectProtocol(hello));
		byte[] cut = jsc.encode(position);
		assertNull(jsc.decode(Arrays.copyOf(cut, cut.length - 3)));
	}
}
