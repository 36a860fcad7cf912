/*
 * Checks that Log.switchStatus toggles file logging and confirms each state with a toast. Log.d
 * lines reach the file named in the file_name preference only while logging is on.
 */
package com.ixmeno.lib.exchange.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.sytedor.widcst.AppTestBase;
import com.sytedor.widcst.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LogTest extends AppTestBase {

	private static String read(File oFile) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(oFile.toPath()), "UTF-8");
	}

	@Test
	public void switchStatusTurnsFileLoggingOnAndOff() throws Exception {
		Log.switchStatus(app);
		assertEquals(app.getString(R.string.exch_logger_file_enabled), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.exch_logger_file_enabled), app.getString(0x7f0c0012));
		// The log file's path is read from the default preferences, where switchStatus stored it.
		File oFile = new File(PreferenceManager.getDefaultSharedPreferences(app).getString("file_name", null));
		Log.d("to the file");
		assertTrue(read(oFile).contains("d: ") && read(oFile).contains(" - to the file"));

		Log.switchStatus(app);
		assertEquals(app.getString(R.string.exch_logger_file_disabled), ShadowToast.getTextOfLatestToast());
		Log.d("not to the file");
		// The file is still readable after logging is switched off; new lines just stop being
		// appended.
		assertFalse(read(oFile).contains("not to the file"));
	}
}
