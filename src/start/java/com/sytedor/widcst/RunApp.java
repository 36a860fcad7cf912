/*
 * Runs the app once under Robolectric and prints what the user would first see. It starts a
 * CoreServer and installs DeviceWifi with true, then drives the splash screen until it starts its
 * next activity. It opens MainActivity with that intent and prints the main screen's fields,
 * checkbox, button label and warning dialog state.
 */
package com.sytedor.widcst;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sytedor.widcst.activity.MainActivity;
import com.sytedor.widcst.dialog.FeedbackDialogFragment;
import com.sytedor.widcst.host.CoreServer;
import com.sytedor.widcst.host.DeviceWifi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here, with Robolectric as the host: the host's part (core server, device,
 * signature), then the launcher activity from the manifest, and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		CoreServer oServer = new CoreServer();
		DeviceWifi.install(RuntimeEnvironment.getApplication(), true);

		SplashActivity oSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent oNext = null;
		// Polls at most 100 times, sleeping 100 ms of real time before each pass, so it waits
		// about 10 s at most. Each pass runs the main looper's pending tasks and checks whether
		// the splash has started anything. If nothing was started, oNext stays null.
		for (int i = 0; i < 100 && oNext == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			oNext = shadowOf(oSplash).getNextStartedActivity();
		}
		MainActivity oMain = Robolectric.buildActivity(MainActivity.class, oNext).setup().get();

		CheckBox oWithPass = (CheckBox) oMain.findViewById(R.id.cbWithPass);
		DialogFragment oDialog = (DialogFragment) oMain.getSupportFragmentManager()
				.findFragmentByTag(FeedbackDialogFragment.class.getSimpleName());
		System.out.println("Main screen");
		System.out.println("  network name:   " + ((EditText) oMain.findViewById(R.id.editSSID)).getText());
		System.out.println("  password box:   " + (oWithPass.isChecked() ? "checked" : "unchecked"));
		System.out.println("  password:       " + ((EditText) oMain.findViewById(R.id.editPass)).getText());
		System.out.println("  button:         " + ((Button) oMain.findViewById(R.id.btnTurn)).getText());
		// getDialog() is read only when the fragment was found, so a missing dialog prints none
		// instead of throwing.
		System.out.println("  warning dialog: " + (oDialog != null && oDialog.getDialog().isShowing() ? "up" : "none"));
		// The server is stopped only when every step above completes without throwing.
		oServer.stop();
	}
}
