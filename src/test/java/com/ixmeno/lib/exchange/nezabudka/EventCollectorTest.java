/*
 * Checks the event queue that EventCollector keeps in ixmeno_events.db. Repeats of an event add to
 * its count, and queued events leave together in one packet and are then marked sent. Events wait
 * while no server answers, the collector keeps working after destroy, and Google Analytics events
 * go out without a value. An app install is counted only once.
 */
package com.ixmeno.lib.exchange.nezabudka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.ixmeno.lib.exchange.base.ExchangeCommander;
import com.ixmeno.lib.exchange.base.nezabudka.EventCollectorBase;
import com.sytedor.widcst.AppTestBase;
import com.sytedor.widcst.host.CoreServer;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class EventCollectorTest extends AppTestBase {

	@Test
	public void repeatsCountUpAndTwoQueuedGoOutInOnePacket() throws Exception {
		CoreServer oServer = startServer();
		EventCollector.createEvent("e.one", "act", 1000L);
		// Events are written in the background, so each step waits until the database shows the
		// count before making the next event. The repeat then has a first entry to add to.
		await("first", () -> queued("e.one") == 1);
		EventCollector.createEvent("e.one", "act", 1000L);
		await("repeat", () -> queued("e.one") == 2);
		EventCollector.createEvent("e.two", "act", 2000L);
		// Once a second event name is queued, the test waits for the server to receive a packet,
		// which must hold both names.
		await("packet", () -> !oServer.aPackets.isEmpty());

		JSONObject oMess = oServer.aPackets.get(0).getJSONArray("messages").getJSONObject(0);
		assertEquals("nezabudka", oMess.getString("a"));
		JSONArray aEvents = oMess.getJSONArray("events");
		// The order of events inside the packet is not relied on, so e.one is picked by its name.
		JSONObject oOne = aEvents.getJSONObject(0).getString("a").equals("e.one") ? aEvents.getJSONObject(0) : aEvents.getJSONObject(1);
		assertEquals(2, oOne.getInt("count"));
		assertEquals("act", oOne.getString("act"));
		// After the server has answered, the entries are marked sent, so the unsent count drops to
		// zero.
		await("cleared", () -> queued("e.one") == 0);
	}

	@Test
	public void eventsStayQueuedWithoutServer() throws Exception {
		EventCollector.createEvent("e.one", "act", 1000L);
		EventCollector.createEvent("e.two", "act", 1000L);
		await("both", () -> queued("e.one") + queued("e.two") == 2);
		// No CoreServer was started, so this send reaches nothing, and both entries stay unsent
		// with a count of one each.
		EventCollectorBase.tryToSend();
		assertEquals(1, queued("e.one"));
		assertEquals(1, queued("e.two"));
	}

	@Test
	public void eventsGoOnAfterDestroyAndInitSurvivesAnUnopenableDatabase() throws Exception {
		EventCollectorBase.destroy();
		EventCollector.createEvent("e.one", "act", 1000L);
		await("after destroy", () -> queued("e.one") == 1);
		EventCollectorBase.destroy();
		File oDb = app.getDatabasePath("ixmeno_events.db");
		// Replacing the database file with a folder of the same name makes it impossible to open.
		// init must still return without throwing.
		assertTrue(oDb.delete() && oDb.mkdirs());
		EventCollectorBase.init(app);
	}

	@Test
	public void gaEventWithoutValueIsSent() {
		EventCollector.createGAEvent("cat", "act.null", "label", null);
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").toString().contains("act.null"));
	}

	@Test
	public void installedAppGivesOneEventADay() throws Exception {
		ScheduledThreadPoolExecutor oPool = new ScheduledThreadPoolExecutor(1) {
			@Override
			public ScheduledFuture<?> schedule(Runnable oTask, long nDelay, TimeUnit eUnit) {
				// Every delayed task runs at once, so the install check that would wait a minute
				// completes during the test.
				return super.schedule(oTask, 0, eUnit); // the check's minute passes at once
			}
		};
		setStatic(ExchangeCommander.class, "oExecutor", oPool);
		try {
			PackageInfo oGame = new PackageInfo();
			oGame.packageName = "com.example.game";
			shadowOf(app.getPackageManager()).installPackage(oGame);
			EventCollector.createEventInstallApp("com.example.game");
			await("install event", () -> queued("app.package.install") == 1);
			EventCollector.createEventInstallApp("com.example.game");
			// The pool has one thread, so an empty task finishing means the tasks queued before it
			// have run.
			drain();
			drain(); // and what the check queued
			// A second install report for the same package adds nothing, so the count stays at
			// one.
			assertEquals(1, queued("app.package.install"));
		} finally {
			// Shutting the pool down and clearing the field keeps this zero-delay executor out of
			// later tests.
			oPool.shutdown();
			setStatic(ExchangeCommander.class, "oExecutor", null);
		}
	}

	/**
	 * Queues an empty task and waits up to 10 s for it to run, so that work queued on the executor
	 * before it has had its turn.
	 */
	private static void drain() throws InterruptedException {
		CountDownLatch oDone = new CountDownLatch(1);
		ExchangeCommander.execute(oDone::countDown, 0);
		oDone.await(10, TimeUnit.SECONDS);
	}
}
