/*
 * Base for the app's Robolectric tests. Before each test it points ConnectionUnit at a port with
 * no listener and installs DeviceWifi. After each test it stops any CoreServer and resets static
 * singletons and flags. Helpers set statics by reflection, poll a condition in real time, advance
 * the main looper's clock, and sum unsent event counts in the events database.
 */
package com.sytedor.widcst;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.ixmeno.lib.exchange.base.ExchangeCommander;
import com.ixmeno.lib.exchange.base.common.Passport;
import com.ixmeno.lib.exchange.base.nezabudka.EventCollectorBase;
import com.ixmeno.lib.exchange.common.ConnectionUnit;
import com.sytedor.widcst.host.CoreServer;
import com.sytedor.widcst.host.DeviceWifi;
import com.sytedor.widcst.tethering.TetheringManager;
import com.sytedor.widcst.utils.Intents;
import com.sytedor.widcst.utils.SimpleDataCommon;
import com.sytedor.widcst.widget.WidgetProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host for each test: the application from the manifest, the device stand-in, no core server
 * unless a test starts one; afterwards the process-wide singletons as a new process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected DeviceWifi device;
	protected CoreServer server;

	@Before
	public void setUpHost() {
		// Every request fails to connect here, so ConnectionUnit returns null to anything that
		// sends packets unless the test sets up a server.
		System.setProperty(ConnectionUnit.SERVER_PROPERTY, "http://127.0.0.1:1"); // nothing listens there
		device = DeviceWifi.install(app, true);
	}

	protected CoreServer startServer() throws Exception {
		return server = new CoreServer();
	}

	@After
	public void newProcess() throws Exception {
		// server is set only through startServer, so a CoreServer made directly must be stopped by
		// the test itself.
		if (server != null) server.stop();
		System.clearProperty(ConnectionUnit.SERVER_PROPERTY);
		setStatic(TetheringManager.class, "sInstance", null);
		setStatic(WidgetProvider.class, "bBlocked", false);
		setStatic(SimpleDataCommon.class, "oThis", null);
		// The widget action goes back to its bare suffix, the value it has before the app adds the
		// package prefix.
		setStatic(Intents.class, "INTENT_UPDATE_WIDGETS", ".intents.UPDATE_WIDGETS");
		// Nulling the collector, the shared passport and the cached UTM JSON means the next test
		// builds them anew.
		setStatic(EventCollectorBase.class, "oSelf", null);
		setStatic(ExchangeCommander.class, "oPassport", null);
		setStatic(Passport.class, "oUtmJson", null);
	}

	protected static void setStatic(Class<?> cClass, String sField, Object oValue) throws Exception {
		Field oField = cClass.getDeclaredField(sField);
		oField.setAccessible(true);
		// The target is null, so the field must be static. It must also not be final, or set
		// throws.
		oField.set(null, oValue);
	}

	protected static void await(String sWhat, BooleanSupplier oCondition) throws InterruptedException {
		// Checks up to 500 times, 20 ms apart, so about 10 s of real time plus the checks' own
		// cost, then fails with the given label.
		for (int i = 0; i < 500; i++) {
			if (oCondition.getAsBoolean()) return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + sWhat);
	}

	protected static void idle(long nMs) {
		// Runs the main looper's tasks that fall due within nMs of looper time and advances its
		// clock; no real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(nMs));
	}

	/** unsent count of an event in the app's events database */
	protected int queued(String sName) {
		// The database is opened read-only by path on each call and closed afterwards.
		SQLiteDatabase oDb = SQLiteDatabase.openDatabase(app.getDatabasePath("ixmeno_events.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// val is summed over the name's unsent entries, so an event created twice counts 2.
		// total() gives 0 when no entry matches, so an unknown name reads as zero.
		try (Cursor oCursor = oDb.rawQuery("select total(val) from events where sent = 0 and name = ?", new String[] { sName })) {
			oCursor.moveToFirst();
			return oCursor.getInt(0);
		} finally {
			oDb.close();
		}
	}
}
