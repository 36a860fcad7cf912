package com.sytedor.widcst.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Proxy;

/**
 * Stand-in for the device under Robolectric, for the start and the tests: its Wi-Fi hotspot, which
 * SDK 35's WifiManager can't switch (no setWifiApEnabled), and the signature a device gives an
 * installed app. It keeps the hotspot's configuration, its state in the device's codes 10 to 14
 * and client Wi-Fi, and switches after a short delay on the main looper, as a device does.
 */
public class DeviceWifi extends WifiManager {
	public static final int AP_DISABLING = 10, AP_DISABLED = 11, AP_ENABLING = 12, AP_ENABLED = 13, AP_FAILED = 14;
	public static final long SWITCH_DELAY = 500;
	private static final String SIGNATURE = "308201a2a003020102020101300d06092a864886f70d0101050500";

	private final Handler oHandler = new Handler(Looper.getMainLooper());
	private WifiConfiguration oApConfig;
	private int nApState = AP_DISABLED;
	private boolean bWifi = true;
	/** true: a device whose hotspot fails to start */
	public boolean bApFails;

	/**
	 * @param bHasApConfig - false: a device that reports no hotspot configuration
	 */
	private DeviceWifi(Context oContext, boolean bHasApConfig) {
		super(oContext, (IWifiManager) Proxy.newProxyInstance(IWifiManager.class.getClassLoader(),
				new Class<?>[] { IWifiManager.class }, (oProxy, oMethod, aArgs) -> defaultOf(oMethod.getReturnType())),
				Looper.getMainLooper());
		if (bHasApConfig) {
			oApConfig = new WifiConfiguration();
			oApConfig.SSID = "AndroidAP";
			oApConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
			oApConfig.preSharedKey = "a1b2c3d4e5";
		}
	}

	private static Object defaultOf(Class<?> cType) {
		if (cType == boolean.class) return false;
		if (cType == int.class) return 0;
		if (cType == long.class) return 0L;
		return null;
	}

	/**
	 * Puts the device under the application: its Wi-Fi service and the app's signature.
	 */
	public static DeviceWifi install(Application oApp, boolean bHasApConfig) {
		DeviceWifi oDevice = new DeviceWifi(oApp, bHasApConfig);
		shadowOf(oApp).setSystemService(Context.WIFI_SERVICE, oDevice);
		shadowOf(oApp.getPackageManager()).getInternalMutablePackageInfo(oApp.getPackageName()).signatures =
				new Signature[] { new Signature(SIGNATURE) };
		return oDevice;
	}

	@Override
	public int getWifiApState() {
		return nApState;
	}

	@Override
	public WifiConfiguration getWifiApConfiguration() {
		return oApConfig;
	}

	@Override
	public boolean setWifiApConfiguration(WifiConfiguration oConfig) {
		oApConfig = oConfig;
		return true;
	}

	@Override
	public boolean isWifiEnabled() {
		return bWifi;
	}

	@Override
	public boolean setWifiEnabled(boolean bEnabled) {
		bWifi = bEnabled;
		return true;
	}

	/**
	 * The hidden call: switching the hotspot on takes the given configuration and turns client
	 * Wi-Fi off.
	 */
	public boolean setWifiApEnabled(WifiConfiguration oConfig, final boolean bEnabled) {
		if (bEnabled) {
			if (oConfig != null) oApConfig = oConfig;
			bWifi = false;
		}
		nApState = bEnabled ? AP_ENABLING : AP_DISABLING;
		oHandler.postDelayed(() -> nApState = bEnabled ? (bApFails ? AP_FAILED : AP_ENABLED) : AP_DISABLED, SWITCH_DELAY);
		return true;
	}
}
