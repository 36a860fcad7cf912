/*
 * Checks Files.extractGzipFile through the OnStatus callbacks, which are recorded as one string,
 * and checks that createFilePath creates the folders above a file.
 */
package com.ixmeno.lib.exchange.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytedor.widcst.AppTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class FilesTest extends AppTestBase {

	private static class Steps implements Files.OnStatus {
		final StringBuilder oSteps = new StringBuilder();
		public void onStart() { oSteps.append("start "); }
		public void onProgress(long nProgress, long nTotal) { oSteps.append(nProgress + "/" + nTotal + " "); }
		public void onError(String sMessage) { oSteps.append("error"); }
		public void onFinish() { oSteps.append("finish"); }
	}

	@Test
	public void gzipExtractsToTheOriginalBytes() throws Exception {
		byte[] aData = new byte[5000];
		// The fixed seed gives the same 5000 bytes on every run.
		new Random(1).nextBytes(aData);
		File oGz = new File(app.getFilesDir(), "data.gz");
		try (GZIPOutputStream oOut = new GZIPOutputStream(new FileOutputStream(oGz))) {
			oOut.write(aData);
		}
		File oPlain = new File(app.getFilesDir(), "data.bin");
		Steps oSteps = new Steps();
		Files.extractGzipFile(oGz.getPath(), oPlain.getPath(), oSteps);
		// For this input, exactly one progress report of 5000 of 5000 comes between start and
		// finish.
		assertEquals("start 5000/5000 finish", oSteps.oSteps.toString());
		assertArrayEquals(aData, java.nio.file.Files.readAllBytes(oPlain.toPath()));

		oSteps = new Steps();
		Files.extractGzipFile(new File(app.getFilesDir(), "missing.gz").getPath(), oPlain.getPath(), oSteps);
		// A missing source still fires onStart, then onError, and never onFinish.
		assertEquals("start error", oSteps.oSteps.toString());
	}

	@Test
	public void createFilePathMakesTheFilesOwnFolder() {
		// The last segment is treated as the file name, so x/data must exist as a folder
		// afterwards.
		Files.createFilePath(app.getFilesDir() + "/x/data/data");
		assertTrue(new File(app.getFilesDir(), "x/data").isDirectory());
	}
}
