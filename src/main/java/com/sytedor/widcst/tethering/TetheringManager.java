/*
 * Turns the Wi-Fi hotspot on and off through hidden WifiManager methods reached by reflection.
 * Progress goes to one listener and to widgets through an INTENT_UPDATE_WIDGETS broadcast with a
 * "state" extra. A turn request first sets mNextState to the target state and reports Enabling or
 * Disabling at once. It then queues six polls between 1 and 30 seconds, and the first poll that
 * reads Failed or the target state sends the final event and cancels the rest. turnOn stores
 * whether Wi-Fi was on and switches Wi-Fi off before starting the hotspot, and turnOff restores
 * that stored state. A single instance per process comes from getInstance.
 */
package com.sytedor.widcst.tethering;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.sytedor.widcst.utils.Intents;
import com.sytedor.widcst.utils.SimpleDataCommon;
import com.ixmeno.lib.exchange.common.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TetheringManager {
    /**
     * Only one listener is held, and each setTurnListener call replaces it. It may be null, and
     * every call site checks for that.
     */
    private TurnListener mTurnListener;
    /**
     * Created by the first getInstance call and kept for the life of the process, so its context
     * serves every later broadcast.
     */
    private static TetheringManager sInstance;
    private WifiConfiguration mWifiConfiguration;
    private final WifiManager fWifiManager;
    private Context mContext;
    /**
     * The target state the polls wait for. It is set just before each enable or disable call and
     * is never cleared.
     */
    private TetheringState mNextState;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the manager. The first
     * getInstance must therefore run on a thread with a Looper, and every poll runs on that
     * thread.
     */
    private final Handler fHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // A failed start or state read is reported at once; Enabling and Disabling wait for
            // the next poll.
            final TetheringState state = getWifiApState();
            switch (state) {
                case Failed:
                    sendEvent(state);
                    break;
                case Enabled:
                case Disabled:
                    // A state other than the target is ignored so the next poll can try again. For
                    // example, Disabled read right after turnOn sends nothing.
                    if (mNextState != null && mNextState == state) {
                        sendEvent(state);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reports a final state to the listener and the widgets. It then removes every pending poll,
     * so each turn request reports its outcome once.
     */
    private void sendEvent(TetheringState state) {
        if(mTurnListener != null) {
            mTurnListener.changeState(state);
        }
        Intent updateIntent = new Intent(Intents.INTENT_UPDATE_WIDGETS);
        updateIntent.putExtra("state", state.getId());
        mContext.sendBroadcast(updateIntent);

        fHandler.removeMessages(HANDLER_DELAY_TASK_ID);
    }

    private TetheringManager(Context pContext){
        mContext = pContext;
        fWifiManager = (WifiManager) pContext.getSystemService(Context.WIFI_SERVICE);
        mWifiConfiguration = getWifiApConfiguration();
    }

    /**
     * Only the context from the first call is kept. Later calls return the same instance whatever
     * context they pass.
     */
    public static TetheringManager getInstance(Context pContext){
        if(sInstance == null){
            sInstance = new TetheringManager(pContext);
        }

        return sInstance;
    }

    public void setTurnListener(TurnListener pTurnListener){
        mTurnListener = pTurnListener;
    }

    /**
     * Any reflection or platform failure is logged and yields null, which turnOff replaces with a
     * blank configuration.
     */
    public WifiConfiguration getWifiApConfiguration(){
        Log.e("DEBUG getWifiApConfiguration");
        			WifiConfiguration configuration = null;
        			try {
        				configuration = (WifiConfiguration) fWifiManager.getClass()
        						.getMethod("getWifiApConfiguration").invoke(fWifiManager);
                        Log.e("DEBUG getWifiApConfiguration !");
        			} catch (Exception e) {
        			    Log.e("DEBUG getWifiApConfiguration ? " + e.getMessage());
        			    e.printStackTrace();
        			}
        			return configuration;
    }

    private TetheringState getWifiApState() {
    	Log.e("DEBUG getWifiApState");
        TetheringState tetheringState;
        try {
	          int state = ((Integer) fWifiManager.getClass()
	                          .getMethod("getWifiApState").invoke(fWifiManager));
	          // Some devices report hotspot states offset by 10, for example 13 instead of 3 and 10 instead of 0;
	          // subtracting maps them onto the TetheringState ids.
	          if (state >= 10){
	        	  state -= 10;
	          }
            Log.e("DEBUG getWifiApState !");
	          // Raw 13 becomes 3, which is Enabled. An id with no matching state, such as raw 15
	          // which becomes 5, maps to Failed.
	          tetheringState = TetheringState.valueOfInteger(state);
	      } catch (Exception e) {
        	  Log.e("DEBUG getWifiApState ? " + e.getMessage());
        	  e.printStackTrace();
	    	  // Any failure to read the state becomes Failed, which the handler reports at once.
	    	  tetheringState = TetheringState.Failed;
	      }
	      return tetheringState;
    }

    public boolean isEnabled(){
        // A Failed read, including a reflection error, counts as not enabled.
        return getWifiApState() == TetheringState.Enabled;
    }

    public void turnOn(String ssid, String key) {
        mWifiConfiguration = new WifiConfiguration();
        mWifiConfiguration.SSID = ssid;
        // Vendor-specific fields are set only when this device's WifiConfiguration declares a
        // field with that name; other names are skipped. An inaccessible field throws
        // IllegalAccessException, which is caught per field so the loop goes on.
        Field[] fields = WifiConfiguration.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                if (fields[i].getName().equals("max_scb")) {
                    fields[i].set(mWifiConfiguration, 0);
                } else if (fields[i].getName().equals("frequency")) {
                    fields[i].set(mWifiConfiguration, 0);
                } else if (fields[i].getName().equals("wifi_ap_gateway")) {
                    // The gateway .1 and the DHCP range .2 to .254 share the 192.168.43.x subnet.
                    fields[i].set(mWifiConfiguration, "192.168.43.1");
                } else if (fields[i].getName().equals("dhcp_start_addr")) {
                    fields[i].set(mWifiConfiguration, "192.168.43.2");
                } else if (fields[i].getName().equals("dhcp_end_addr")) {
                    fields[i].set(mWifiConfiguration, "192.168.43.254");
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // A null key gives an open network, which isOpen then reports as true. A non-null key
        // gives WPA-PSK using that key.
        if (key == null){
            mWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            mWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            mWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            mWifiConfiguration.preSharedKey = key;
        }
        turnOn(mWifiConfiguration);
    }

    /**
     * Returns false when reflection fails or when the platform call itself returns false.
     */
    public boolean setWifiConfiguration(WifiConfiguration wifiConfiguration){
        Log.e("DEBUG setWifiConfiguration");
        boolean result = false;
        try {
            result = (Boolean) fWifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class).invoke(fWifiManager, wifiConfiguration);
            Log.e("DEBUG setWifiApConfiguration !");
        } catch (Exception e) {
            Log.e("DEBUG setWifiConfiguration ? " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Errors are only logged. This does not set mNextState, notify anyone or schedule polls, so no
     * state event follows.
     */
    public void setWifiApEnabled(WifiConfiguration wifiConfiguration, boolean enabled){
        Log.e("DEBUG setWifiApEnabled");
        try {
            fWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE).invoke(fWifiManager, wifiConfiguration, enabled);
            Log.e("DEBUG setWifiApEnabled !");
        } catch (Exception e) {
            Log.e("DEBUG setWifiApEnabled ? " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public void turnOn(WifiConfiguration wifiConfiguration){
        Log.e("DEBUG turnOn");
        // The current Wi-Fi on/off state is stored in SimpleDataCommon before Wi-Fi is switched
        // off, so that turnOff can restore it.
        SimpleDataCommon.getInstance(mContext).setWiFiState(getWifiState());

        // The result is ignored; the same configuration is passed again to setWifiApEnabled below.
        setWifiConfiguration(wifiConfiguration);
        try
        {
            fWifiManager.setWifiEnabled(false);
            Method setApEnabled = fWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
            // The target is set before the invoke so any poll compares against this request. If
            // getMethod throws, the previous target stays in place.
            mNextState = TetheringState.Enabled;
            setApEnabled.invoke(fWifiManager, wifiConfiguration, true);
            if (mTurnListener != null){
                mTurnListener.changeState(TetheringState.Enabling);
            }

            Intent updateIntent = new Intent(Intents.INTENT_UPDATE_WIDGETS);
            updateIntent.putExtra("state", TetheringState.Enabling.getId());
            mContext.sendBroadcast(updateIntent);
            Log.e("DEBUG turnOn !");
        } catch (Exception e) {
            Log.e("DEBUG turnOn ? " + e.getMessage());
            e.printStackTrace();
            if (mTurnListener != null){
                mTurnListener.changeState(TetheringState.Failed);
            }
            Intent updateIntent = new Intent(Intents.INTENT_UPDATE_WIDGETS);
            updateIntent.putExtra("state", TetheringState.Failed.getId());
            mContext.sendBroadcast(updateIntent);
        }
        chechAfterDelay();
    }
    
    public void turnOff(){
    	Log.e("DEBUG turnOff");
        // The current hotspot configuration is passed back when disabling. A blank one is used if
        // it cannot be read.
        mWifiConfiguration = getWifiApConfiguration();
        if (mWifiConfiguration == null){
            mWifiConfiguration = new WifiConfiguration();
        }

        try {
            fWifiManager.setWifiEnabled(false);
            Method setApEnabled = fWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
            mNextState = TetheringState.Disabled;
            setApEnabled.invoke(fWifiManager, this.mWifiConfiguration, false);
            if (mTurnListener != null){
                mTurnListener.changeState(TetheringState.Disabling);
            }
            Intent updateIntent = new Intent(Intents.INTENT_UPDATE_WIDGETS);
            updateIntent.putExtra("state", TetheringState.Disabling.getId());
            mContext.sendBroadcast(updateIntent);
        } catch (Exception e) {
            if (mTurnListener != null){
                mTurnListener.changeState(TetheringState.Failed);
            }
            Intent updateIntent = new Intent(Intents.INTENT_UPDATE_WIDGETS);
            updateIntent.putExtra("state", TetheringState.Failed.getId());
            mContext.sendBroadcast(updateIntent);
        }
        chechAfterDelay();

        // The stored Wi-Fi state is restored right after the disable request. It does not wait for
        // a poll to confirm Disabled.
        setWifiEnabled(SimpleDataCommon.getInstance(mContext).getWiFiState());
    }
    
    public boolean getWifiState(){
        return this.fWifiManager.isWifiEnabled();
    }
    
    public boolean setWifiEnabled(boolean enabled){
        return this.fWifiManager.setWifiEnabled(enabled);
    }
    /**
     * Main control task id at handler
     */
    private static final int HANDLER_DELAY_TASK_ID = 1 ;

    private void chechAfterDelay(){
        // Polls left from an earlier request are removed first. Six new ones are then queued at 1,
        // 2, 7, 10, 15 and 30 seconds. If none of them reads the target or Failed, no final event
        // is sent and listeners keep showing Enabling or Disabling.
        fHandler.removeMessages(HANDLER_DELAY_TASK_ID);
        // Each delay gets a new Message, because a Message already in the queue cannot be sent
        // again.
        Message msg = new Message();
        msg.what = HANDLER_DELAY_TASK_ID;
        fHandler.sendMessageDelayed(msg, 1000);
        msg = new Message();
        msg.what = HANDLER_DELAY_TASK_ID;
        fHandler.sendMessageDelayed(msg, 2000);
        msg = new Message();
        msg.what = HANDLER_DELAY_TASK_ID;
        fHandler.sendMessageDelayed(msg, 7000);
        msg = new Message();
        msg.what = HANDLER_DELAY_TASK_ID;
        fHandler.sendMessageDelayed(msg, 10000);
        msg = new Message();
        msg.what = HANDLER_DELAY_TASK_ID;
        fHandler.sendMessageDelayed(msg, 15000);
        msg = new Message();
        msg.what = HANDLER_DELAY_TASK_ID;
        fHandler.sendMessageDelayed(msg, 30000);
    }
    
    public boolean isOpen(WifiConfiguration wifiConfiguration) {
        boolean result = false;
        // Returns true only when the NONE bit is set in allowedKeyManagement. A null configuration
        // throws NullPointerException.
        if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)){
            result = true;
        }
        return result;
    }
    
    /**
     * Gets Enabling or Disabling on the calling thread, Failed from the catch blocks, and the
     * final states on the handler's thread.
     */
    public interface TurnListener{
        void changeState(TetheringState pState);
    }
}
