/*
 * Checks the app's start. ProtoApplication has passed the ids from resources to SettingsExchange.
 * The splash opens MainActivity only after its delay and then finishes. A notification tap's link
 * extra opens a view intent and queues an urg. event named after the id, from both the splash and
 * the main screen, but only when an id is present.
 */
package com.sytedor.widcst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixmeno.lib.exchange.SettingsExchange;
import com.sytedor.widcst.activity.MainActivity;
import com.sytedor.widcst.utils.Intents;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTestBase {

	@Test
	public void startHandsTheAppIdsToTheLibrary() {
		assertEquals(app.getString(R.string.ga_trackingId), SettingsExchange.GA_ID);
		assertEquals(app.getString(R.string.tapjoy_app_id), SettingsExchange.TJ_ID);
		assertEquals(app.getString(R.string.tapjoy_secret_key_new), SettingsExchange.TJ_KEY);
		// Once the app has started, the widget update action carries the package name as its
		// prefix. AppTestBase restores the bare suffix after each test.
		assertEquals("com.sytedor.widcst.intents.UPDATE_WIDGETS", Intents.INTENT_UPDATE_WIDGETS);
	}

	/** the next activity the given one starts, waiting for it as the splash's 3 s pass */
	private static Intent nextStarted(Activity oActivity) throws Exception {
		// Each check moves the main looper's clock forward 10 ms, and await allows 500 checks.
		// That gives up to 5 s of looper time, enough for the 3 s splash delay.
		await("an activity start", () -> {
			idle(10);
			return shadowOf(oActivity).peekNextStartedActivity() != null;
		});
		return shadowOf(oActivity).getNextStartedActivity();
	}

	@Test
	public void splashOpensMainAfterThreeSeconds() throws Exception {
		SplashActivity oSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// After 100 ms of looper time the splash must not have started anything yet.
		idle(100);
		assertNull(shadowOf(oSplash).peekNextStartedActivity());
		assertEquals(MainActivity.class.getName(), nextStarted(oSplash).getComponent().getClassName());
		assertTrue(oSplash.isFinishing());
	}

	@Test
	public void notificationTapOpensLinkAndCountsEvent() throws Exception {
		Intent oTap = new Intent().putExtra("act_pend_id", "promo").putExtra("act_pend_link", "http://example.com/offer");
		Activity oSplash = Robolectric.buildActivity(SplashActivity.class, oTap).create().get();
		checkOpensLink(oSplash, "urg.promo");
		// Taking the splash's own start of the main screen off the queue keeps it from being
		// mistaken for a later start.
		nextStarted(oSplash); // the splash goes on to the main screen
		// The same intent, now with the id news, goes straight to MainActivity, which must handle
		// the tap by itself.
		oTap.putExtra("act_pend_id", "news");
		checkOpensLink(Robolectric.buildActivity(MainActivity.class, oTap).create().get(), "urg.news");

		Intent oNoId = new Intent().putExtra("act_pend_link", "http://example.com/offer");
		Activity oMain = Robolectric.buildActivity(MainActivity.class, oNoId).create().get();
		assertNull(shadowOf(oMain).getNextStartedActivity());
		// Without an id, nothing opens and no event with a null id is queued.
		assertEquals(0, queued("urg.null"));
	}

	private void checkOpensLink(Activity oActivity, String sEvent) throws Exception {
		Intent oView = shadowOf(oActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, oView.getAction());
		assertEquals(Uri.parse("http://example.com/offer"), oView.getData());
		await(sEvent, () -> queued(sEvent) == 1);
	}
}
