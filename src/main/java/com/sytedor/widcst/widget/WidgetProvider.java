/*
 * Drives a home-screen widget with two images: a switch that toggles tethering through
 * TetheringManager, and an icon that opens SplashActivity. Every redraw goes through updateViews,
 * which rebuilds the whole RemoteViews with both click intents and the images for a given
 * TetheringState, then pushes it to the listed widget ids. Clicks come back to onReceive as
 * broadcasts. The install flag in SimpleDataCommon is set in onEnabled and cleared in onDeleted,
 * each paired with an analytics event when analytics is on.
 */
package com.sytedor.widcst.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.sytedor.widcst.R;
import com.sytedor.widcst.SplashActivity;
import com.sytedor.widcst.tethering.TetheringManager;
import com.sytedor.widcst.tethering.TetheringState;
import com.sytedor.widcst.utils.Intents;
import com.sytedor.widcst.utils.SettingsCommon;
import com.sytedor.widcst.utils.SimpleDataCommon;
import com.ixmeno.lib.exchange.common.Log;
import com.ixmeno.lib.exchange.nezabudka.EventCollector;

public class WidgetProvider extends AppWidgetProvider {

	public static String ACTION_WIDGET_RECEIVER_SWITCH = "ActionWifiReceiver_Switch";
	public static String ACTION_WIDGET_RECEIVER_GO = "ActionWifiReceiver_Go";

	/**
	 * Static so it survives across receiver instances; set after any accepted switch tap and
	 * cleared only in getImageResByState, so the next tap is accepted only after a redraw with
	 * Enabled, Disabled or Failed.
	 */
	private static boolean bBlocked = false;
	/**
	 * Per-instance and filled lazily, hence the null check in each callback before use.
	 */
	private TetheringManager mTetheringManager;

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
		// Only the first enable after an install, or after onDeleted reset the flag, records the
		// install event.
		if (!SimpleDataCommon.getInstance(context).isInstallWidget()){
			SimpleDataCommon.getInstance(context).setInstallWidget(true);
			if (SettingsCommon.bUseGoogleAnalytics){
				EventCollector.createGAEvent("widgets", "install", "switcher_install", 1L);
			}
		}
		
		if (mTetheringManager == null) {
			mTetheringManager = TetheringManager.getInstance(context);
		}
        
		// onEnabled receives no widget ids, so the two-argument overload looks them up for this
		// provider.
		updateViews(context, mTetheringManager.isEnabled() ? TetheringState.Enabled : TetheringState.Disabled);
	}

	  @Override  
	  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if (mTetheringManager == null) {
			mTetheringManager = TetheringManager.getInstance(context);
		}
		
		updateViews(context, appWidgetManager, appWidgetIds, mTetheringManager.isEnabled() ? TetheringState.Enabled : TetheringState.Disabled);
	  }
	  
	  private void updateViews(Context context, TetheringState tetheringState) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		updateViews(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)), tetheringState);
	}
	
	public void updateViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, TetheringState tetheringState) {
		Log.d("updateViews: tetheringState: "+(tetheringState != null ? tetheringState : "null"));
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);  
		
		//switch
		Intent oSwitchIntent = new Intent(context, WidgetProvider.class);  
		oSwitchIntent.setAction(ACTION_WIDGET_RECEIVER_SWITCH);
		// Both PendingIntents use request code 0 but differ in action, so they stay distinct
		// broadcasts.
		PendingIntent oActionIntentSwitch = PendingIntent.getBroadcast(context, 0, oSwitchIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.imgSwitch, oActionIntentSwitch);
		
		
		//open app
		Intent oStartIntent = new Intent(context, WidgetProvider.class);  
		oStartIntent.setAction(ACTION_WIDGET_RECEIVER_GO);
		oStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent oActionIntentStart = PendingIntent.getBroadcast(context.getApplicationContext(), 0, oStartIntent, 0); 
        remoteViews.setOnClickPendingIntent(R.id.imgWifi, oActionIntentStart);
        
        remoteViews.setImageViewResource(R.id.imgWifi, getImageResByState(tetheringState));
        remoteViews.setImageViewResource(R.id.imgSwitch, getImageSwitchResByState(tetheringState));
        
        
        // request for widget update
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}
	
	private int getImageResByState(TetheringState tetheringState){
		int resources = R.drawable.widget_off;
		// Failed and Disabled clear the block and fall through to default; Disabling and any other
		// unlisted state show the off image without clearing it.
		switch (tetheringState) {
			case Failed:
			case Disabled:
				if (bBlocked) bBlocked = false;
			default:
				resources = R.drawable.widget_off;
				break;
			case Enabling:
				resources = R.drawable.btn_widget_anim;
				break;
			case Enabled:
				if (bBlocked) bBlocked = false;
				resources = R.drawable.widget_on_3;
				break;
		}
		return resources;
	}
	
	private int getImageSwitchResByState(TetheringState tetheringState){
		int resources = R.drawable.switcher_off;
		// Only Enabled shows the on background; Enabling and Disabling still show the off switch.
		switch (tetheringState) {
			case Enabled:
				resources = R.drawable.switcherbg_on;
				break;
			default:
				resources = R.drawable.switcher_off;
				break;
		}
		return resources;
		
	}
	
	  @Override  
	  public void onReceive(Context context, Intent intent) {  
	    super.onReceive(context, intent);  
	    String action = intent.getAction();
		Log.d("onReceive: action: "+action);
		
		// While bBlocked is set, a switch tap matches none of the branches and does nothing.
		if (ACTION_WIDGET_RECEIVER_SWITCH.equals(action) && !bBlocked) {
			if (mTetheringManager == null) {
				mTetheringManager = TetheringManager.getInstance(context);
			}
			if (mTetheringManager.isEnabled()){
				// The transitional image is drawn before the tethering call so the tap shows
				// feedback at once.
				updateViews(context, TetheringState.Disabling);
				mTetheringManager.turnOff();
				if (SettingsCommon.bUseGoogleAnalytics){
					EventCollector.createGAEvent("widgets", "button_switch", "switch off", 1L);
				}
			}else{
				updateViews(context, TetheringState.Enabling);
				WifiConfiguration config = mTetheringManager.getWifiApConfiguration();
				// A saved hotspot configuration with a non-empty SSID is reused; otherwise the
				// two-argument turnOn gets an empty string and null.
				if (config != null && !TextUtils.isEmpty(config.SSID)){
				 	mTetheringManager.turnOn(mTetheringManager.getWifiApConfiguration());
				}else{
					mTetheringManager.turnOn("", null);
				}
				if (SettingsCommon.bUseGoogleAnalytics){
					EventCollector.createGAEvent("widgets", "button_switch", "switch on", 1L);
				}
			}
			
			bBlocked = true;
			
			
		}else if ( ACTION_WIDGET_RECEIVER_GO.equals(action) ) {
			if (SettingsCommon.bUseGoogleAnalytics){
				EventCollector.createGAEvent("widgets", "switcher_go", "switcher: open main", 1L);
			}
			Intent oStartIntent = new Intent(context, SplashActivity.class);
			// A receiver context is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			oStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(oStartIntent);
			
		}else if (Intents.INTENT_UPDATE_WIDGETS.equals(action)) {  
			
			// The state arrives as an int extra, read as 1 when absent, and is mapped back through
			// TetheringState.valueOfInteger.
			final TetheringState tetheringState = TetheringState.valueOfInteger(intent.getIntExtra("state", 1));
			Log.d("onReceive: INTENT_UPDATE_WIDGETS: "+tetheringState);
			
			updateViews(context, tetheringState);
		}
		
	  } 
	  
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// Runs on each removal, so the next onEnabled counts as a new install.
		SimpleDataCommon.getInstance(context).setInstallWidget(false);
		if (SettingsCommon.bUseGoogleAnalytics){
			EventCollector.createGAEvent("widgets", "install", "switcher_delete", 1L);
		}
	}
}
