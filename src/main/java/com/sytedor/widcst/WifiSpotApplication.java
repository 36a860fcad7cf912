/*
 * Fills the shared SettingsCommon values before the base ProtoApplication starts up, and supplies
 * that base class with identifiers, an ad configuration, the notification icon and the main
 * activity class through overridden getters. The assignments come before checkSettings and
 * super.onCreate so that base start-up reads these values and not the defaults.
 */
package com.sytedor.widcst;

import com.sytedor.widcst.activity.MainActivity;
import com.sytedor.widcst.utils.SettingsCommon;
import com.ixmeno.lib.exchange.ProtoApplication;

public class WifiSpotApplication extends ProtoApplication {

    @Override
    public void onCreate()
    {
        // With toLog off, the DEBUG toasts that the splash and ads code guard with this flag stay
        // hidden.
        SettingsCommon.toLog = false;
        SettingsCommon.bUseGoogleAnalytics = true;
        SettingsCommon.APP_PACKAGE = "com.sytedor.widcst";
        SettingsCommon.IDENT_APP = "wifispot";
        SettingsCommon.IDENT_PLATFORM = "android";
        SettingsCommon.LOG_TAG = "com.sytedor.widcst";
        SettingsCommon.VENDOR = "ixmeno";

        SettingsCommon.checkSettings();
        super.onCreate();
    }

    @Override
    protected String getGA_ID() {
        // Each ID getter reads a string resource, so changing an ID needs only a resource edit.
        return getString(R.string.ga_trackingId);
    }

    @Override
    protected String getTJ_ID() {
        return getString(R.string.tapjoy_app_id);
    }

    @Override
    protected String getTJ_KEY() {
        return getString(R.string.tapjoy_secret_key_new);
    }

    @Override
    protected String getAD_PACK() {
        // An inline JSON ad configuration with a single ad network entry, returned as a fixed
        // string rather than read from resources.
        return "{\"messages\":[{\"a\":\"ad sys\", \"adnets\":[ {\"bid\":\"\",\"id\":\"adm\",\"iid\":\"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"pid\":\"pub-XXXXXXXXXXXXXXXX\"}], \"adshow\":[ {\"id\":\"adm\",\"wb\":0,\"wi\":0}], \"adtiming\":{\"to\":0,\"str\":0}, \"vn\":1,\"vs\":1,\"vt\":1} ]}";
    }

    @Override
    protected String getEDIT() {
        return null;
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.icon;
    }

    @Override
    protected Class<?> getPortalClass() {
        return MainActivity.class;
    }
}
