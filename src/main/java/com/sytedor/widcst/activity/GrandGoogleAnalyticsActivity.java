/*
 * Reports each start and stop of any subclass as a Google Analytics event through EventCollector.
 * SettingsCommon.bUseGoogleAnalytics is read on every call, so changing the flag between start and
 * stop reports only one of them.
 */
package com.sytedor.widcst.activity;

import android.support.v4.app.FragmentActivity;

import com.sytedor.widcst.utils.SettingsCommon;
import com.ixmeno.lib.exchange.nezabudka.EventCollector;

/**
 * Activity whose start and stop are reported to Google Analytics.
 */
public class GrandGoogleAnalyticsActivity extends FragmentActivity {

    @Override
    protected void onStart() {
        super.onStart();
        if (SettingsCommon.bUseGoogleAnalytics) EventCollector.createGAEventActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (SettingsCommon.bUseGoogleAnalytics) EventCollector.createGAEventActivityStop(this);
    }
}
