/*
 * Checks SettingsExchange's user cohort buckets at their edges by writing nInstallTS directly.
 * Also checks that init recognises an app only by the ending of its package name and records the
 * match in IDENT_APP.
 */
package com.ixmeno.lib.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContextWrapper;

import com.ixmeno.lib.exchange.base.IdentException;
import com.ixmeno.lib.exchange.common.Dates;
import com.sytedor.widcst.AppTestBase;

import org.junit.Test;

public class SettingsExchangeTest extends AppTestBase {
	private static final long DAY = 86400000L;

	private static String cohortAfter(long nPast) {
		// Moves the install time back by nPast from now. At the 7-day edge this gives week1, while
		// one minute less falls into day3. The minute leaves room for the time that passes before
		// getUserCohort reads the clock.
		SettingsExchange.nInstallTS = Dates.getTimeNow() - nPast;
		return SettingsExchange.getUserCohort();
	}

	@Test
	public void cohortAtBucketEdges() {
		assertEquals("year", cohortAfter(365 * DAY));
		assertEquals("month6", cohortAfter(365 * DAY - 60000));
		assertEquals("week1", cohortAfter(7 * DAY));
		assertEquals("day3", cohortAfter(7 * DAY - 60000));
		assertEquals("day1", cohortAfter(DAY));
		assertEquals("day0", cohortAfter(DAY - 60000));
		SettingsExchange.nInstallTS = -1;
		assertEquals("unknown", SettingsExchange.getUserCohort());
	}

	@Test
	public void initKnowsAppsByPackageSuffix() throws Exception {
		try {
			SettingsExchange.init(app);
			fail("com.sytedor.widcst matches no suffix");
		} catch (IdentException e) {
		}
		try {
			// The wrapper changes only the package name that init sees; everything else comes from
			// the app.
			SettingsExchange.init(new ContextWrapper(app) {
				@Override
				public String getPackageName() {
					return "com.example.wifispot";
				}
			});
			assertEquals("wifispot", SettingsExchange.IDENT_APP);
		} finally {
			// Putting IDENT_APP back to empty keeps the identification from leaking into later
			// tests.
			SettingsExchange.IDENT_APP = "";
		}
	}
}
