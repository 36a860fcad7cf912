/*
 * Drives banner and interstitial ads for one activity through IxmenoAds. Each display is gated on
 * the no-ads purchase flag, on connectivity, and on separate online and offline switches for app
 * start, screen transfer and finish. After the library reports ready, a banner and a first
 * interstitial are loaded. Callers then ask for an ad at a transfer or at finish and get true only
 * when one is actually shown. The target activity or the finishing flag is stored before showing,
 * so the close callback can complete the navigation.
 */
package com.sytedor.widcst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sytedor.widcst.utils.SettingsCommon;
import com.sytedor.widcst.utils.SimpleDataCommon;
import com.ixmeno.ads.IxmenoAds;
import com.ixmeno.ads.common.IIxmenoAdsListener;
import com.ixmeno.ads.common.IIxmenoIntAdsListener;
import com.ixmeno.ads.lib.IxmenoAdLayout;
import com.ixmeno.ads.lib.IxmenoIntAd;
import com.ixmeno.lib.adv.AdvancedAd;
import com.ixmeno.lib.adv.common.ConnectivityUnit;
import com.ixmeno.lib.exchange.common.Log;

/**
 * Owns the banner and the single current interstitial for one activity. A new load always replaces
 * mIxmenoIntAd.
 */
public class AdsHelper {


    /**
     * Taken from act_pend_ad2 on a notification launch; when true, showIntAdAtFinish shows any
     * loaded ad regardless of connectivity or the finish switches.
     */
    private  boolean bFinishIntGrantedFromNotification;
    /**
     * Set just before a transfer ad is shown and cleared once onAdClosed starts it, so the target
     * screen opens only after the ad is dismissed.
     */
    private Class<? extends Activity> oCurrentLaunchingActivityClass;
    /**
     * Not reset anywhere here; while true, onAdClosed finishes the activity instead of launching a
     * pending screen.
     */
    private boolean isFinishing;
    /**
     * Stays true after any offline interstitial is clicked, which suppresses offline ads at
     * transfer and at finish for the life of this helper.
     */
    private boolean bOfflineClicked;

    private IxmenoIntAd mIxmenoIntAd;
    protected IxmenoAdLayout oBanner;
    private final Activity oActivity;

    public AdsHelper(Activity oActivity) {
        this.oActivity = oActivity;
    }

    /**
     * Does nothing when the no-ads purchase flag is set. Banner and interstitial are set up only
     * after IxmenoAds finishes initialising.
     */
    public void initAdsOnCreate(final boolean isCameFromNotification, @Nullable final Bundle bundle) {
        if(!SettingsCommon.bNoAdvPurchased)
            IxmenoAds.init(oActivity, new IxmenoAds.InitCompleteListener() {
                @Override
                public void onComplete() {
                    initInterstitial(isCameFromNotification, bundle);
                    showBanner();
                }
            });
    }

    private void showBanner() {
        // The previous banner is removed before oBanner is replaced by a new request.
        if(oBanner!=null)
            oBanner.remove();
        oBanner = IxmenoAds.getBanner(oActivity, new IIxmenoAdsListener() {
            public void onAdLoaded() {
                if(!SettingsCommon.bNoAdvPurchased)
                {
                    // Connectivity is checked only when the banner loads, so a later change is not
                    // reflected here.
                    if(ConnectivityUnit.hasConnected(oActivity))
                        oBanner.setVisibility(View.VISIBLE);
                    else
                        oBanner.setVisibility(View.GONE);
                }
                if(SettingsCommon.toLog) Toast.makeText(oActivity, "banner onAdLoaded", Toast.LENGTH_SHORT).show();
            }
            public void onAdFailedToLoad() {
                if(SettingsCommon.toLog) Toast.makeText(oActivity, "banner onAdFailedToLoad", Toast.LENGTH_SHORT).show();
            }
            public void onAdClicked() {
                if(SettingsCommon.toLog) Toast.makeText(oActivity, "banner onAdClicked", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public boolean isBannerShown() {
        return oBanner.isShown();
    }

    public void loadInterstirial(boolean showImmediatly, boolean forced)
    {
        Log.d("trying to load interstitial, show immediatly = "+showImmediatly+" forced = "+forced);
        // A one-element array lets the listener reach the ad it was created with, because
        // mIxmenoIntAd may already hold a newer ad when a callback fires.
        final IxmenoIntAd[] oThisAd = new IxmenoIntAd[1]; // the ad these callbacks belong to
        mIxmenoIntAd = oThisAd[0] = IxmenoAds.getInterstitial(oActivity, new IIxmenoIntAdsListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                if(SettingsCommon.toLog) Toast.makeText(oActivity, "onAdLoaded", Toast.LENGTH_SHORT).show();
                // showImmediatly is captured per load; for example,
                // showInterstitialOnModuleActivity passes true, so that ad shows as soon as it
                // arrives.
                if(showImmediatly) showInterstitial();
            }

            @Override
            public void onAdFailedToLoad() {
                Log.d("interstitial failed to load");
                if(SettingsCommon.toLog) Toast.makeText(oActivity, "onAdFailedToLoad", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdClosed() {
                // Finishing wins over a pending launch: the exit flag is saved through
                // SimpleDataCommon and the activity finishes.
                if(isFinishing){
                    SimpleDataCommon.getInstance(oActivity).setIsExit(true);
                    oActivity.finish();
                }else if (oCurrentLaunchingActivityClass!=null){
                    oActivity.startActivity(new Intent(oActivity, oCurrentLaunchingActivityClass));
                    oCurrentLaunchingActivityClass =null;
                }
                if(SettingsCommon.toLog) Toast.makeText(oActivity, "onAdClosed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdClicked() {
                // For an offline-served ad in either on-connect open mode, a click is treated as a
                // close so a pending launch or finish still happens. Every offline click is also
                // remembered.
                if(oThisAd[0].getNMode()==AdvancedAd.AdConnState.OFFLINE) {
                    if(AdvancedAd.eOpenMode == AdvancedAd.AdNotifMode.NOTIBAR_ONCONN || AdvancedAd.eOpenMode == AdvancedAd.AdNotifMode.OPEN_GP_ONCONN)
                        onAdClosed();
                    clickOnOfflineAd();
                }
                if(SettingsCommon.toLog) Toast.makeText(oActivity, "onAdClicked", Toast.LENGTH_SHORT).show();
            }
        }, forced);
        // getInterstitial can return null; then nothing loads and later show calls find no ad.
        if(mIxmenoIntAd!=null)
            mIxmenoIntAd.load();
    }

    private void clickOnOfflineAd() {
        bOfflineClicked = true;
    }

    private boolean didWeClickedOfflineInt() {
        return bOfflineClicked;
    }

    private void initInterstitial(boolean isCameFromNotification, @Nullable  Bundle bundle) {
        if (isCameFromNotification)
        {
            // On a notification launch with no extras, no interstitial is requested at all.
            if (bundle!=null) {
                boolean startInt = bundle.getBoolean("act_pend_ad1");
                boolean finishInt = bundle.getBoolean("act_pend_ad2");
                String sLink = bundle.getString("act_pend_link");
                if ((sLink != null) && (!TextUtils.isEmpty(sLink)) && (sLink.contains("activity://")) && !sLink.equals("activity://portal"))
                    startInt = false;
                bFinishIntGrantedFromNotification = finishInt;
                loadInterstirial(startInt, true);
            }
        }
        else
            loadIntOnStart();
    }

    private void loadIntOnStart() {
        boolean connected = ConnectivityUnit.hasConnected(oActivity);
        Log.d("init interstitial, connected = "+connected+
                " IxmenoAds.getIsOnlineIntEnabled_AtStart() = "+ IxmenoAds.getIsOnlineIntEnabled_AtStart()+
                " IxmenoAds.getIsOfflineIntEnabled_AtStart() = "+ IxmenoAds.getIsOfflineIntEnabled_AtStart());
        // Show on load only when the start switch for the current connectivity state is on.
        boolean showImediately = false;
        if (connected && IxmenoAds.getIsOnlineIntEnabled_AtStart())
            showImediately = true;
        if (!connected && IxmenoAds.getIsOfflineIntEnabled_AtStart())
            showImediately = true;
        // Offline, an ad is always loaded. Online, one is loaded if any online switch is on, so a
        // later show has an ad ready. For example, online with only the transfer switch on loads
        // without showing.
        if (!connected ||
                IxmenoAds.getIsOnlineIntEnabled_AtStart() || IxmenoAds.getIsOnlineIntEnabled_AtTrans() ||
                IxmenoAds.getIsOnlineIntEnabled_AtFinish())
            loadInterstirial(showImediately, false);
    }

    public void showInterstitial() {
        // Only a fully loaded ad is shown, but a replacement is always requested, so right after
        // this call mIxmenoIntAd refers to a new ad that is not yet loaded.
        if (mIxmenoIntAd != null)
            if (mIxmenoIntAd.isLoaded()) {
                Log.d("INT show");
                mIxmenoIntAd.show();
                if(SettingsCommon.toLog) Toast.makeText(oActivity, "AdShown", Toast.LENGTH_SHORT).show();
            }
        loadInterstirial(false, false);
    }

    public void showInterstitialOnModuleActivity() {
        Log.d("show on module activity connected");
        loadInterstirial(true, true);
    }

    /**
     * A true result means the ad is shown and onAdClosed will start activityToLaunch, so the
     * caller should not start it. Returns false with no reload when ads are purchased away or no
     * ad exists; any other refusal starts a reload.
     */
    public boolean showIntAdAtTransfer(Class<? extends Activity> activityToLaunch) {
        if (!SettingsCommon.bNoAdvPurchased)
            if (mIxmenoIntAd != null) {
                boolean connected = ConnectivityUnit.hasConnected(oActivity);
                Log.d("show interstitial transfer connected = "+connected+" loaded = "+mIxmenoIntAd.isLoaded()+
                        " IxmenoAds.getIsOnlineIntEnabled_AtTrans "+IxmenoAds.getIsOnlineIntEnabled_AtTrans()+
                        " IxmenoAds.getIsOfflineIntEnabled_AtTrans "+IxmenoAds.getIsOfflineIntEnabled_AtTrans());
                if (mIxmenoIntAd.isLoaded())
                    if (connected && IxmenoAds.getIsOnlineIntEnabled_AtTrans()) {
                        oCurrentLaunchingActivityClass = activityToLaunch;
                        showInterstitial();
                        return true;
                    }
                    else if (!connected && IxmenoAds.getIsOfflineIntEnabled_AtTrans() && !didWeClickedOfflineInt()){
                        oCurrentLaunchingActivityClass = activityToLaunch;
                        showInterstitial();
                        return true;
                    }
                loadInterstirial(false, false);
                }
        return false;
    }

    public boolean showIntAdAtFinish() {
        boolean connected = ConnectivityUnit.hasConnected(oActivity);
        // The notification grant is checked first and ignores connectivity. Otherwise the finish
        // switch for the current state decides, with offline ads refused after an offline click.
        // For example, offline with the offline finish switch on and no prior click gives true.
        // Unlike at transfer, a refusal starts no new load.
        if (!SettingsCommon.bNoAdvPurchased) {
            if (mIxmenoIntAd != null)
                if (mIxmenoIntAd.isLoaded()) {
                    Log.d("show interstitial finish connected = "+connected+" loaded = "+mIxmenoIntAd.isLoaded()+
                            " IxmenoAds.getIsOnlineIntEnabled_AtFinish "+IxmenoAds.getIsOnlineIntEnabled_AtFinish()+
                            " IxmenoAds.getIsOfflineIntEnabled_AtFinish "+IxmenoAds.getIsOfflineIntEnabled_AtFinish());
                    if (bFinishIntGrantedFromNotification) {
                        isFinishing = true;
                        showInterstitial();
                        return true;
                    }
                    else if (connected && IxmenoAds.getIsOnlineIntEnabled_AtFinish()) {
                        isFinishing = true;
                        showInterstitial();
                        return true;
                    }
                    else if (!connected && IxmenoAds.getIsOfflineIntEnabled_AtFinish() && !didWeClickedOfflineInt()){
                        isFinishing = true;
                        showInterstitial();
                        return true;
                    }
                }
        }
        return false;
    }

    public void hideBanner() {
        if (oBanner != null)
            oBanner.setVisibility(View.GONE);
    }

    public void showAdsAfterDisclaimer() {
        // Runs the same start-up loading as a normal launch, skipping the notification path.
        loadIntOnStart();
    }

    public void onStop(){
        // The lifecycle methods pass the activity's onStop, onPause and onResume through to the
        // banner when one exists.
        if (oBanner != null) oBanner.onStop();
    }

    public void onPause(){
        if (oBanner != null) oBanner.onPause();
    }

    public void onResume(){
        if (oBanner != null) oBanner.onResume();
    }
}
