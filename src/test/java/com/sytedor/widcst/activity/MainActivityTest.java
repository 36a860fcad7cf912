/*
 * Drives MainActivity under Robolectric against DeviceWifi. It covers the config shown at open and
 * the panel for a device that cannot share. It also covers the input checks, turning the hotspot
 * on with WPA2 or open and off again with client Wi-Fi restored, the password row, the warning
 * dialog's buttons, and leaving by back. The helpers use the controller and activity stored by
 * open(), so each test calls open() first.
 */
package com.sytedor.widcst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sytedor.widcst.AppTestBase;
import com.sytedor.widcst.R;
import com.sytedor.widcst.dialog.FeedbackDialogFragment;
import com.sytedor.widcst.host.DeviceWifi;
import com.sytedor.widcst.utils.Intents;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {
	private ActivityController<MainActivity> oController;
	private MainActivity oMain;

	private MainActivity open() {
		// setup() creates, starts, resumes and shows the activity, so the screen and its warning
		// dialog are up when open returns.
		oController = Robolectric.buildActivity(MainActivity.class).setup();
		return oMain = oController.get();
	}

	private <T extends View> T view(int nId) {
		// The result is cast to whatever view type the caller names; a wrong type fails only where
		// the value is used.
		return oMain.findViewById(nId);
	}

	private void type(String sName, String sPass) {
		this.<EditText>view(R.id.editSSID).setText(sName);
		this.<EditText>view(R.id.editPass).setText(sPass);
	}

	private void turn() {
		view(R.id.btnTurn).performClick();
	}

	private String buttonText() {
		return this.<Button>view(R.id.btnTurn).getText().toString();
	}

	@Test
	public void showsHotspotConfigAndReportsToGAAndTapjoy() throws Exception {
		open();
		assertEquals("AndroidAP", this.<EditText>view(R.id.editSSID).getText().toString());
		assertEquals("a1b2c3d4e5", this.<EditText>view(R.id.editPass).getText().toString());
		assertTrue(this.<CheckBox>view(R.id.cbWithPass).isChecked());
		assertEquals(View.GONE, view(R.id.llBadDevice).getVisibility());
		// Pausing and stopping fires onStop, which reports the stop event; the start event was
		// reported during setup.
		oController.pause().stop();
		String sGA = ShadowLog.getLogsForTag("GoogleAnalytics").toString();
		assertTrue(sGA, sGA.contains("activity start " + MainActivity.class.getName()));
		assertTrue(sGA, sGA.contains("device: SDK: ") && sGA.contains("work? false"));
		assertTrue(sGA, sGA.contains("activity stop " + MainActivity.class.getName()));
		// The log under the other SDK's tag is written asynchronously, so it is polled until it
		// contains the app id from resources.
		await("tapjoy", () -> ShadowLog.getLogsForTag("TapjoyConnect").toString().contains(app.getString(R.string.tapjoy_app_id)));
	}

	@Test
	public void badDeviceShowsItsPanelAndTetheringSettings() {
		// Installing again with false replaces the device before the screen opens, so it shows the
		// bad-device panel instead of the config.
		DeviceWifi.install(app, false);
		open();
		assertEquals(View.GONE, view(R.id.llConfig).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.llBadDevice).getVisibility());
		// Whatever open queued is taken off first, so the next read is the start caused by the
		// click.
		shadowOf(oMain).getNextStartedActivity(); // a notification tap starts nothing here
		// The first child of the bad-device panel opens the system tethering settings.
		this.<ViewGroup>view(R.id.llBadDevice).getChildAt(0).performClick();
		assertEquals("com.android.settings.TetherSettings", shadowOf(oMain).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareChecksInputThenTurnsHotspotOnWithWpa2() {
		open();
		// An empty name fails first with its own toast. Then a 7-character password fails the
		// 8-character minimum, and neither attempt changes the hotspot state.
		type("", "12345678");
		turn();
		assertEquals(app.getString(R.string.enter_network_name), ShadowToast.getTextOfLatestToast());
		type("MyNet", "1234567");
		turn();
		assertEquals(app.getString(R.string.pass_should_8), ShadowToast.getTextOfLatestToast());
		assertEquals(DeviceWifi.AP_DISABLED, device.getWifiApState());

		type("MyNet", "12345678");
		turn();
		// The state switches to enabling at once, and the button stays disabled until the device
		// finishes, within 1000 ms of looper time.
		assertEquals(DeviceWifi.AP_ENABLING, device.getWifiApState());
		assertFalse(view(R.id.btnTurn).isEnabled());
		idle(1000);
		assertTrue(view(R.id.btnTurn).isEnabled());
		assertEquals(app.getString(R.string.dont_share), buttonText());
		WifiConfiguration oConfig = device.getWifiApConfiguration();
		assertEquals("MyNet", oConfig.SSID);
		assertEquals("12345678", oConfig.preSharedKey);
		assertTrue(oConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		List<Integer> aStates = new ArrayList<Integer>();
		for (Intent oIntent : shadowOf(app).getBroadcastIntents())
			if (Intents.INTENT_UPDATE_WIDGETS.equals(oIntent.getAction())) aStates.add(oIntent.getIntExtra("state", -1));
		// Exactly two widget update broadcasts go out, with state extras 2 and then 3.
		assertEquals(List.of(2, 3), aStates);
	}

	@Test
	public void dontShareTurnsOffAndRestoresClientWifi() {
		open();
		// With the box cleared, the hotspot is configured with no key management, and client Wi-Fi
		// is off while it runs.
		this.<CheckBox>view(R.id.cbWithPass).setChecked(false);
		turn();
		idle(1000);
		assertTrue(device.getWifiApConfiguration().allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertFalse(device.isWifiEnabled());

		// A second click turns the hotspot off, turns client Wi-Fi back on and resets the button
		// label.
		turn();
		idle(1000);
		assertEquals(DeviceWifi.AP_DISABLED, device.getWifiApState());
		assertTrue(device.isWifiEnabled());
		assertEquals(app.getString(R.string.share), buttonText());
	}

	@Test
	public void passwordRowTogglesBoxAndField() {
		open();
		// Clicking anywhere on the row flips the box and enables or disables the password field
		// with it.
		view(R.id.llWithPass).performClick();
		assertFalse(this.<CheckBox>view(R.id.cbWithPass).isChecked());
		assertFalse(view(R.id.editPass).isEnabled());
		view(R.id.llWithPass).performClick();
		assertTrue(this.<CheckBox>view(R.id.cbWithPass).isChecked());
		assertTrue(view(R.id.editPass).isEnabled());
	}

	private DialogFragment dialog() {
		return (DialogFragment) oMain.getSupportFragmentManager().findFragmentByTag(FeedbackDialogFragment.class.getSimpleName());
	}

	@Test
	public void warningDialogSendsFeedbackAndOpensSettings() {
		open();
		// The warning dialog shows on open and is not cancelable, so back or an outside touch does
		// not close it.
		assertTrue(dialog().getDialog().isShowing());
		assertFalse(dialog().isCancelable());
		dialog().getDialog().findViewById(R.id.btnFeedback).performClick();
		Intent oChooser = shadowOf(oMain).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, oChooser.getAction());
		Intent oMail = oChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, oMail.getAction());
		assertEquals(Uri.fromParts("mailto", app.getString(R.string.feedback_email), null), oMail.getData());
		// The mail body includes a Model: line about the device.
		assertTrue(oMail.getStringExtra(Intent.EXTRA_TEXT).contains("Model: "));
		// The dialog is dismissed after the feedback click, and the looper must run before it is
		// gone.
		idle(10);
		assertNull(dialog());

		// The warning button is found among the turn button's siblings by its label; each match is
		// clicked.
		for (int i = 0; i < ((ViewGroup) view(R.id.btnTurn).getParent()).getChildCount(); i++) {
			View oChild = ((ViewGroup) view(R.id.btnTurn).getParent()).getChildAt(i);
			if (oChild instanceof Button && app.getString(R.string.warning).equals(((Button) oChild).getText().toString()))
				oChild.performClick();
		}
		idle(10);
		assertNotNull(dialog());
		dialog().getDialog().findViewById(R.id.btnSettings).performClick();
		assertEquals("com.android.settings.TetherSettings", shadowOf(oMain).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dialogRebuiltWithoutContextSendsFeedback() {
		open();
		// The dialog is built with the no-argument constructor, as the system does when it
		// rebuilds a fragment, and must still send feedback.
		new FeedbackDialogFragment().show(oMain.getSupportFragmentManager(), "rebuilt");
		idle(10);
		// Any leftover start is discarded so the next read is the feedback chooser.
		shadowOf(oMain).getNextStartedActivity();
		((DialogFragment) oMain.getSupportFragmentManager().findFragmentByTag("rebuilt")).getDialog().findViewById(R.id.btnFeedback).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(oMain).getNextStartedActivity().getAction());
	}

	@Test
	public void backPressClosesScreenWithoutAd() {
		// Back finishes the screen at once, with no ad step in between.
		open().onBackPressed();
		assertTrue(oMain.isFinishing());
	}
}
