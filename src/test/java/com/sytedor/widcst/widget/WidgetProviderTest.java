/*
 * Drives WidgetProvider with broadcasts and reads back which drawable resource each widget image
 * was created from. After each switch the tests idle past the device's 500 ms hotspot delay, so
 * the state change and the broadcast that redraws the widget have both run. One test walks through
 * install, switching on, switching off, opening the app and deletion. The other checks that a
 * failed start is drawn as off.
 */
package com.sytedor.widcst.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ImageView;

import com.sytedor.widcst.AppTestBase;
import com.sytedor.widcst.R;
import com.sytedor.widcst.SplashActivity;
import com.sytedor.widcst.host.DeviceWifi;
import com.sytedor.widcst.utils.SimpleDataCommon;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetProviderTest extends AppTestBase {
	private ShadowAppWidgetManager oWidgets;
	private int nWidget;

	/**
	 * Returns the resource id that the image's drawable was created from, in the view Robolectric
	 * holds for nWidget; oWidgets and nWidget must be set first.
	 */
	private int shown(int nImage) {
		ImageView oImage = oWidgets.getViewFor(nWidget).findViewById(nImage);
		return shadowOf(oImage.getDrawable()).getCreatedFromResId();
	}

	private void receive(String sAction) {
		new WidgetProvider().onReceive(app, new Intent(app, WidgetProvider.class).setAction(sAction));
	}

	@Test
	public void widgetInstallsSwitchesRedrawsAndDeletes() {
		oWidgets = shadowOf(AppWidgetManager.getInstance(app));
		receive(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
		assertTrue(SimpleDataCommon.getInstance(app).isInstallWidget());
		nWidget = oWidgets.createWidget(WidgetProvider.class, R.layout.widget);
		assertEquals(R.drawable.widget_off, shown(R.id.imgWifi));

		receive(WidgetProvider.ACTION_WIDGET_RECEIVER_SWITCH);
		// Before idling, the hotspot is still enabling, so the icon shows the animation.
		assertEquals(R.drawable.btn_widget_anim, shown(R.id.imgWifi));
		idle(1000); // the state broadcast comes back to the widget
		assertEquals(DeviceWifi.AP_ENABLED, device.getWifiApState());
		// AndroidAP is the device's preset configuration, so switching on kept it.
		assertEquals("AndroidAP", device.getWifiApConfiguration().SSID);
		assertEquals(R.drawable.widget_on_3, shown(R.id.imgWifi));
		assertEquals(R.drawable.switcherbg_on, shown(R.id.imgSwitch));

		receive(WidgetProvider.ACTION_WIDGET_RECEIVER_SWITCH);
		idle(1000);
		assertEquals(DeviceWifi.AP_DISABLED, device.getWifiApState());
		assertEquals(R.drawable.widget_off, shown(R.id.imgWifi));
		assertEquals(R.drawable.switcher_off, shown(R.id.imgSwitch));

		receive(WidgetProvider.ACTION_WIDGET_RECEIVER_GO);
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		new WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, nWidget));
		assertFalse(SimpleDataCommon.getInstance(app).isInstallWidget());
	}

	@Test
	public void failedStartShowsOffAndLeavesTheSwitchFree() {
		oWidgets = shadowOf(AppWidgetManager.getInstance(app));
		nWidget = oWidgets.createWidget(WidgetProvider.class, R.layout.widget);
		// After the delay the device ends in AP_FAILED, which the widget draws as off.
		device.bApFails = true;
		receive(WidgetProvider.ACTION_WIDGET_RECEIVER_SWITCH);
		idle(1000);
		assertEquals(R.drawable.widget_off, shown(R.id.imgWifi));
		device.bApFails = false;
		// A second switch after the failure still starts the hotspot.
		receive(WidgetProvider.ACTION_WIDGET_RECEIVER_SWITCH);
		idle(1000);
		assertEquals(R.drawable.widget_on_3, shown(R.id.imgWifi));
	}
}
