/*
 * Shows a splash layout for three seconds, then opens MainActivity and asks AdsHelper to show an
 * interstitial. In onCreate the ad library is obtained and any notification click in the intent
 * extras is handled first: an event is logged and a link may be opened. The outcome of that step
 * is passed to initAdsOnCreate and decides how the first ad loads. The delay runs in an AsyncTask
 * whose completion starts the main screen, finishes the splash and calls showInterstitial.
 */
package com.sytedor.widcst;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sytedor.widcst.activity.AdsHelper;
import com.sytedor.widcst.activity.MainActivity;
import com.sytedor.widcst.utils.SettingsCommon;
import com.ixmeno.lib.adv.AdFactory;
import com.ixmeno.lib.exchange.common.Dates;
import com.ixmeno.lib.exchange.nezabudka.EventCollector;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends Activity {

    /**
     * Set only when the extras carry a non-empty act_pend_id, and only inside
     * handleNotificationClickAndAds, which therefore has to run before initAdsOnCreate reads this
     * flag.
     */
    private boolean handlingNotification;
    private AdsHelper adsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdFactory.getInstance(this);
        setContentView(R.layout.activity_splash);

        adsHelper = new AdsHelper(this);

        handleNotificationClickAndAds();
        adsHelper.initAdsOnCreate(handlingNotification, getIntent().getExtras());

        new FakeInit().execute();
    }

    private void startMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    class FakeInit extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A fixed wait with no real work behind it; an interrupt just ends the wait early
                // and the splash moves on.
                TimeUnit.MILLISECONDS.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            startMainActivity();
            // Runs after finish(), so a loaded interstitial shows only if one arrived during the
            // three-second wait; either way showInterstitial requests a fresh ad.
            adsHelper.showInterstitial();
        }
    }

    private void handleNotificationClickAndAds() {
        Bundle oExtras = getIntent().getExtras();
        if (oExtras != null)
        {
            boolean bShowStartIntFromNotification = false;
            // This flag is only passed to handleStartActivity, which does not use it.
            if (oExtras.getBoolean("act_pend_ad1")) {
                bShowStartIntFromNotification = true;
            }
            final String sEventName = oExtras.getString("act_pend_id");
            if ((sEventName == null)||(TextUtils.isEmpty(sEventName)))
                return;
            final String sLink = oExtras.getString("act_pend_link");

            if (SettingsCommon.toLog) Toast.makeText(this, "DEBUG: handle notification click:\nname = " + sEventName + " link = " + sLink, Toast.LENGTH_SHORT).show();
            handlingNotification = true;
            // The event is recorded even when no link follows, and a null link is concatenated as
            // open_null.
            EventCollector.createEvent("urg."+sEventName, "open_"+sLink, Dates.getTimeNow());
            if ((sLink == null)||(TextUtils.isEmpty(sLink)))
                return;
            if (sLink.contains("activity://"))
            {
                handleStartActivity(sLink.replace("activity://", ""), bShowStartIntFromNotification);
                return;
            }
            // Any other link is opened with ACTION_VIEW; if no app can handle it the failure is
            // swallowed and the splash carries on.
            Uri uri = Uri.parse(sLink);
            try {
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            } catch (ActivityNotFoundException e) {
                if(SettingsCommon.toLog) Toast.makeText(this, "DEBUG: Activity not found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // No in-app activities are mapped to notification links in this app
    private void handleStartActivity(String activityName, boolean bShowStartIntFromNotification) {
        if(SettingsCommon.toLog) Toast.makeText(this, "No activity for this action", Toast.LENGTH_SHORT).show();
    }
}
