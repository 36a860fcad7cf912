/*
 * Checks the JSON that Passport builds. It covers the fixed app fields, the hash and screen
 * strings, a location that appears only while fresh, and UTM values that outlive the cached JSON.
 * It also checks UTM parsed from an install referrer broadcast, which reaches the server in the
 * first ping packet.
 */
package com.ixmeno.lib.exchange.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixmeno.lib.exchange.common.Dates;
import com.sytedor.widcst.AppTestBase;
import com.sytedor.widcst.host.CoreServer;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

public class PassportTest extends AppTestBase {

	@Test
	public void passportHasAppFieldsAndOnlyAFreshLocation() throws Exception {
		Passport.setLocation(55.75, 37.62);
		Passport oPassport = new Passport().init(app);
		JSONObject oJson = oPassport.getJson();
		assertEquals("1.0", oJson.getString("ver"));
		assertEquals(1, oJson.getInt("verid"));
		assertEquals("android", oJson.getString("plid"));
		// as must be 40 lowercase hex digits, the length of the SHA-1 hex that Crypto.getHash
		// produces.
		assertTrue(oJson.getString("as").matches("[0-9a-f]{40}"));
		assertTrue(oJson.getString("screen").matches("\\d+\\*\\d+\\*32"));
		// x holds the longitude and y the latitude, the reverse of setLocation's argument order.
		assertEquals(37.62, oJson.getDouble("x"), 0);
		assertEquals(55.75, oJson.getDouble("y"), 0);

		// Backdating the location by ten minutes and one second makes it stale. The older Passport
		// drops x as well, so getJson decides freshness each time it is called, not at init.
		setStatic(Passport.class, "nLocTS", Dates.getTimeNow() - 10 * 60000L - 1000);
		assertFalse(new Passport().init(app).getJson().has("x"));
		assertFalse(oPassport.getJson().has("x"));
	}

	@Test
	public void utmIsKeptForTheNextInit() throws Exception {
		HashMap<String, String> aUtm = new HashMap<String, String>();
		aUtm.put("utm_source", "mail");
		Passport.setUTM(aUtm);
		// With the cached JSON cleared, the UTM set above must still reach a new Passport.
		setStatic(Passport.class, "oUtmJson", null); // as in a new process
		assertEquals("mail", new Passport().init(app).getJson().getJSONObject("utm").getString("utm_source"));
	}

	@Test
	public void installReferrerGivesUtmAndPing() throws Exception {
		CoreServer oServer = startServer();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dplay%26utm_medium%3Dorganic%26bad"));
		idle(10);
		await("ping", () -> !oServer.aPackets.isEmpty());
		JSONObject oUtm = oServer.aPackets.get(0).getJSONObject("client").getJSONObject("utm");
		assertEquals("play", oUtm.getString("utm_source"));
		assertEquals("organic", oUtm.getString("utm_medium"));
		assertEquals(2, oUtm.length());
	}
}
