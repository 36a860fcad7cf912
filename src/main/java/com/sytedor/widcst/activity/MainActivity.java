/*
 * Lets the user share the device's connection as a Wi-Fi hotspot. It reads the current hotspot
 * configuration from TetheringManager and fills the network name and password fields. The turn
 * button validates the input and asks the manager to switch the hotspot on or off. The activity
 * registers itself as the manager's TurnListener, so changeState gets progress states and locks or
 * unlocks the form, while onResume re-syncs the form through updateUi. On creation it also handles
 * extras from a notification-launched intent, records events and may show the feedback dialog.
 */
package com.sytedor.widcst.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.sytedor.widcst.R;
import com.sytedor.widcst.dialog.FeedbackDialogFragment;
import com.sytedor.widcst.tethering.TetheringManager;
import com.sytedor.widcst.tethering.TetheringState;
import com.sytedor.widcst.utils.SettingsCommon;
import com.sytedor.widcst.utils.SimpleDataCommon;
import com.ixmeno.ads.IxmenoAds;
import com.ixmeno.lib.exchange.base.nezabudka.ACTIVITIES;
import com.ixmeno.lib.exchange.common.Dates;
import com.ixmeno.lib.exchange.common.Log;
import com.ixmeno.lib.exchange.nezabudka.EventCollector;
import com.ixmeno.lib.exchange.tapjoy.TapjoyUtils;

/**
 * Implements TurnListener so the shared TetheringManager can push state changes here; onDismiss
 * exists only to satisfy DialogInterface.OnDismissListener and does nothing.
 */
public class MainActivity extends GrandGoogleAnalyticsActivity implements TetheringManager.TurnListener, DialogInterface.OnDismissListener {

    private Button mTurnButton;
    private EditText mSSIDEditText;
    private EditText mPassEditText;
    private CheckBox mWithPassCheckBox;
    private View mWithPassView;
    
    private TetheringManager mTetheringManager;

    private AdsHelper adsHelper;
    /**
     * Set to true once a launch intent carries a non-empty "act_pend_id" extra; nothing in this
     * class reads it afterwards.
     */
    private boolean handlingNotification;

    private boolean isFinishing = false;
    
    /**
     * True when the manager reports no hotspot configuration or one with an empty SSID. In that
     * case turn skips the name and password checks and passes whatever is typed.
     */
    private boolean badDevice = false;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TapjoyUtils.connectTapjoy(this);
        setContentView(R.layout.main);

        adsHelper = new AdsHelper(this);
        
        handleNotificationClickAndAds();
        adsHelper.loadInterstirial(false, false);

        // tethering
        mTetheringManager = TetheringManager.getInstance(this);
        // The listener is registered before the views below are looked up, so changeState relies
        // on the fields being assigned before any state callback arrives.
        mTetheringManager.setTurnListener(this);

        // views
        mSSIDEditText = ((EditText) findViewById(R.id.editSSID));
        mPassEditText = ((EditText) findViewById(R.id.editPass));
        mWithPassCheckBox = ((CheckBox) findViewById(R.id.cbWithPass));
        mTurnButton = ((Button) findViewById(R.id.btnTurn));
        mWithPassView = findViewById(R.id.llWithPass);

        // Tapping anywhere on the row toggles the checkbox and makes the password field's enabled
        // state follow the new checked value.
        mWithPassView.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                mWithPassCheckBox.setChecked(!mWithPassCheckBox.isChecked());
                mPassEditText.setEnabled(mWithPassCheckBox.isChecked());
            }
        });

        // statistics
        EventCollector.createEventActivityOpen(ACTIVITIES.ACT_PORTAL);
        
        // warning
        if (SimpleDataCommon.getInstance(this).getShowWarning()) {
            FeedbackDialogFragment helpDialog = new FeedbackDialogFragment(this);
            helpDialog.show(getSupportFragmentManager(), FeedbackDialogFragment.class.getSimpleName());
        }
        
        WifiConfiguration config = mTetheringManager.getWifiApConfiguration();
        // Both a null configuration and a blank SSID count as unsupported, so the editable form is
        // swapped for the fallback panel.
        badDevice = config == null || TextUtils.isEmpty(config.SSID);
        if (badDevice) {
            findViewById(R.id.llConfig).setVisibility(View.GONE);
            findViewById(R.id.llBadDevice).setVisibility(View.VISIBLE);
        }
        
        // The label and value carry the device description and the badDevice flag, e.g. "work?
        // true" for a device with no usable configuration.
        if (SettingsCommon.bUseGoogleAnalytics) EventCollector.createGAEvent("activity", "device: " + getDeviceInfo(), "work? " + badDevice, 1L);
    }

    private void handleNotificationClickAndAds() {
        // handle notification click
        Bundle oExtras = getIntent().getExtras();
        // A normal launch has no extras, so nothing from a notification is handled.
        if (oExtras != null) {
            boolean bShowStartIntFromNotification = false;
            if (oExtras.getBoolean("act_pend_ad1")) {
                bShowStartIntFromNotification = true;
            }
            String sEventName = oExtras.getString("act_pend_id");
            // A notification click is recognised only by a non-empty event name; the link is
            // optional.
            if ((sEventName != null) && !TextUtils.isEmpty(sEventName)) {
                String sLink = oExtras.getString("act_pend_link");
                if (SettingsCommon.toLog) Toast.makeText(this, "DEBUG: handle notification click:\nname = " + sEventName + " link = " + sLink, Toast.LENGTH_SHORT).show();
                handlingNotification = true;

                // String concatenation turns a missing link into text, e.g. id "promo" with no
                // link records "urg.promo" / "open_null".
                EventCollector.createEvent("urg." + sEventName, "open_" + sLink, Dates.getTimeNow());

                if ((sLink != null) && !TextUtils.isEmpty(sLink)) {
                    if (sLink.contains("activity://")) {
                        handleStartActivity(sLink.replace("activity://", ""), bShowStartIntFromNotification);
                    } else {
                        Uri uri = Uri.parse(sLink);
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException e) {
                            if (SettingsCommon.toLog) Toast.makeText(this, "DEBUG: Activity not found", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    private void handleStartActivity(String activity, boolean start_int_ad) {
        if (SettingsCommon.toLog) Toast.makeText(this, "No activity for this action", Toast.LENGTH_SHORT).show();
    }

    private String getDeviceInfo() {
        StringBuilder sb = new StringBuilder();

        sb.append("SDK: ").append(android.os.Build.VERSION.SDK);
        sb.append(" Model: ").append(android.os.Build.MODEL);
        sb.append(" Device: ").append(android.os.Build.DEVICE);
        sb.append(" Product: ").append(android.os.Build.PRODUCT);

        return sb.toString();
    }

    /**
     * Returns true only when an active network exists and reports connected, so airplane mode or
     * no network gives false.
     */
    public boolean isConnected(Context oContext) {
        ConnectivityManager oCm = (ConnectivityManager) oContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo oNet = oCm.getActiveNetworkInfo();
        return (oNet != null) && oNet.isConnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // The hotspot may have been switched elsewhere while this screen was paused, so the form
        // is rebuilt from the manager's current state.
        updateUi();
    }

    @Override
    protected void onDestroy() {
        IxmenoAds.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When showIntAdAtFinish returns true, the ad path takes over leaving the screen and the
        // default back handling is skipped.
        if (!adsHelper.showIntAdAtFinish()) {
            super.onBackPressed();
        }
    }

    public void settings(View view) {
        try {
            // Targets the system tethering screen by explicit component. If that fails, for
            // example with ActivityNotFoundException where the class is absent, the catch falls
            // back to the general settings screen.
            Intent tetherSettings = new Intent();
            tetherSettings.setClassName("com.android.settings", "com.android.settings.TetherSettings");
            startActivity(tetherSettings);
        } catch (Exception e) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    public void warning(View view) {
        FeedbackDialogFragment helpDialog = new FeedbackDialogFragment(this);
        helpDialog.show(getSupportFragmentManager(), FeedbackDialogFragment.class.getSimpleName());
    }
    
    public void turn(View view) {
        Log.e("DEBUG turn isEnabled? " + mTetheringManager.isEnabled());
        
        if (mTetheringManager.isEnabled()) {
            mTetheringManager.turnOff();

            if (SettingsCommon.bUseGoogleAnalytics) EventCollector.createGAEvent("widgets", "window_switch", "switch off", 1L);

            
        } else {

            String ssid = mSSIDEditText.getText().toString().trim();
            boolean withPass = mWithPassCheckBox.isChecked();
            String pass = mPassEditText.getText().toString().trim();

            // Checks run only on a supported device. An empty trimmed SSID is rejected, and with
            // the checkbox on, a trimmed password of 7 characters such as "abc1234" is rejected
            // while "abc12345" passes, matching the 8-character minimum of a WPA passphrase.
            if (!badDevice && ssid.length() <= 0) {
                Toast.makeText(this, getString(R.string.enter_network_name), Toast.LENGTH_SHORT).show();
            } else if (!badDevice && withPass && pass.length() < 8) {
                Toast.makeText(this, getString(R.string.pass_should_8), Toast.LENGTH_SHORT).show();
            } else {
                // When the checkbox is off, null is passed instead of the password text, even if
                // the field still holds text.
                mTetheringManager.turnOn(ssid, withPass ? pass : null);

                if (SettingsCommon.bUseGoogleAnalytics) EventCollector.createGAEvent("widgets", "window_switch", "switch on", 1L);
            }
        }
    }

    /**
     * Looks only at the on/off state, not at transitional states, and never touches the button's
     * enabled state; changeState handles both.
     */
    private void updateUi() {
        WifiConfiguration config = mTetheringManager.getWifiApConfiguration();

        if (mTetheringManager.isEnabled()) {
            
            mSSIDEditText.setEnabled(false);
            mWithPassCheckBox.setEnabled(false);
            mWithPassView.setEnabled(false);
            mPassEditText.setEnabled(false);
            // While sharing, every input is locked and the button is relabelled to stop sharing.
            mTurnButton.setText(getString(R.string.dont_share));

            if (config!=null) {
                mSSIDEditText.setText(config.SSID);

                // isOpen decides between clearing the password and showing the stored pre-shared
                // key.
                if (mTetheringManager.isOpen(config)) {
                    mWithPassCheckBox.setChecked(false);
                    mPassEditText.setText(null);
                } else {
                    mWithPassCheckBox.setChecked(true);
                    mPassEditText.setText(config.preSharedKey);
                }
            }

        } else {
            
            mSSIDEditText.setEnabled(true);
            mWithPassCheckBox.setEnabled(true);
            mWithPassView.setEnabled(true);
            mPassEditText.setEnabled(true);
            mTurnButton.setText(getString(R.string.share));

            if (config != null) {
                mSSIDEditText.setText(config.SSID);

                if (mTetheringManager.isOpen(config)) {
                    mWithPassCheckBox.setChecked(false);
                    // For an open network the password field stays disabled until the user checks
                    // the box through the row's click listener.
                    mPassEditText.setEnabled(false);
                    mPassEditText.setText(null);
                } else {
                    mWithPassCheckBox.setChecked(true);
                    mPassEditText.setEnabled(true);
                    mPassEditText.setText(config.preSharedKey);
                }
            }
        }
    }

    @Override
    public void changeState(TetheringState state) {

        // The configuration is fetched again on each callback, so the SSID and key shown reflect
        // what the manager now reports.
        WifiConfiguration config = mTetheringManager.getWifiApConfiguration();
        
        Log.e("DEBUG changeState ? " + (config == null) + " " + state);
        
        switch (state) {
            case Disabled:
            // A failure returns the form to the same editable state as disabled, so the user can
            // correct the input and try again.
            case Failed:
                mSSIDEditText.setEnabled(true);
                mWithPassCheckBox.setEnabled(true);
                mWithPassView.setEnabled(true);
                mPassEditText.setEnabled(true);
                mTurnButton.setEnabled(true);
                mTurnButton.setText(getString(R.string.share));

                if (config != null) {
                    mSSIDEditText.setText(config.SSID);

                    if (mTetheringManager.isOpen(config)) {
                        mWithPassCheckBox.setChecked(false);
                        mPassEditText.setEnabled(false);
                        mPassEditText.setText(null);
                    } else {
                        mWithPassCheckBox.setChecked(true);
                        mPassEditText.setEnabled(true);
                        mPassEditText.setText(config.preSharedKey);
                    }
                }
                break;
            case Disabling:
            // During a transition the button is disabled as well, so turn cannot fire again
            // mid-switch; the text and button label are left as they were.
            case Enabling:
                mSSIDEditText.setEnabled(false);
                mWithPassCheckBox.setEnabled(false);
                mWithPassView.setEnabled(false);
                mPassEditText.setEnabled(false);
                mTurnButton.setEnabled(false);
                break;
            case Enabled:
                mSSIDEditText.setEnabled(false);
                mWithPassCheckBox.setEnabled(false);
                mWithPassView.setEnabled(false);
                mPassEditText.setEnabled(false);
                mTurnButton.setEnabled(true);
                // Matches the enabled branch of updateUi but also re-enables the button that the
                // Enabling state disabled.
                mTurnButton.setText(getString(R.string.dont_share));

                if (config != null) {
                    mSSIDEditText.setText(config.SSID);

                    if (mTetheringManager.isOpen(config)) {
                        mWithPassCheckBox.setChecked(false);
                        mPassEditText.setText(null);
                    } else {
                        mWithPassCheckBox.setChecked(true);
                        mPassEditText.setText(config.preSharedKey);
                    }
                }
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
