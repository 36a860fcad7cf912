/*
 * Checks TetheringState's integer mapping (2 is Enabling, 7 is Failed). Then checks that
 * TetheringManager.turnOn leaves the device's hotspot enabling and not yet enabled until the
 * device's delayed switch has run.
 */
package com.sytedor.widcst.tethering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytedor.widcst.AppTestBase;
import com.sytedor.widcst.host.DeviceWifi;

import org.junit.Test;

public class TetheringStateTest extends AppTestBase {

	@Test
	public void deviceCodesMapAfterTenAndUnknownIsFailed() {
		assertEquals(TetheringState.Enabling, TetheringState.valueOfInteger(2));
		assertEquals(TetheringState.Failed, TetheringState.valueOfInteger(7));
		TetheringManager oManager = TetheringManager.getInstance(app);
		oManager.turnOn("Net", null);
		assertEquals(DeviceWifi.AP_ENABLING, device.getWifiApState());
		assertFalse(oManager.isEnabled());
		// 1000 ms outlasts DeviceWifi's 500 ms SWITCH_DELAY, so the posted switch has run before
		// the next assertions.
		idle(1000);
		assertEquals(DeviceWifi.AP_ENABLED, device.getWifiApState());
		assertTrue(oManager.isEnabled());
	}
}
