package com.ixmeno.lib.exchange.nezabudka;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.ixmeno.lib.exchange.R;
import com.ixmeno.lib.exchange.SettingsExchange;
import com.ixmeno.lib.exchange.base.nezabudka.EventCollectorBase;
import com.ixmeno.lib.exchange.common.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Сборщик событий
 * @ingroup exchange_nezabudka
 */
public class EventCollector extends EventCollectorBase{
	/** трекер GA */
	private static Tracker oGTracker = null;

	/** параметры для передачи в GA*/
	private static HashMap<String, String> aParams = null;

	/** флаг изменения параметров для передачи в GA (нужно заменить значение в трекере) */
	private static boolean bParamsChanged = false;

	/**
	 * создание трекера при необходимости
	 */
	private static void checkTracker()
	{
		// The tracker is created once and never if GA_ID is empty; every send method then does
		// nothing.
		if(oGTracker == null 
				&& !TextUtils.isEmpty(SettingsExchange.GA_ID))
		{
			// Stored hits are sent every 120 seconds.
			GoogleAnalytics.getInstance(oContext).setLocalDispatchPeriod(120);
			if(SettingsExchange.toLog)
			{
				GoogleAnalytics.getInstance(oContext).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
			}
			oGTracker = GoogleAnalytics.getInstance(oContext).newTracker(SettingsExchange.GA_ID);
			
			if (!TextUtils.isEmpty(oContext.getString(R.string.ga_name_over)))					
				oGTracker.setAppName(oContext.getString(R.string.ga_name_over));
		}
		
		// Cohort and connection type are written to the tracker on every call, so each hit carries
		// current values.
		if(oGTracker != null)
		{
			//экспериментальная группа
			oGTracker.set("dimension1", "cohort");
			oGTracker.set("cohort", SettingsExchange.getUserCohort());
			
			//тип подключения
			oGTracker.set("dimension2", ConnectionInfoUnit.TYPE_CONNECTION);
			oGTracker.set(ConnectionInfoUnit.TYPE_CONNECTION, 
					ConnectionInfoUnit.getCurrentConnection(oContext));

			
			// Extra parameters are copied only after a change; addParam clears removed keys in
			// the tracker.
			if (bParamsChanged && aParams != null && aParams.size() > 0)
			{
			    for (Map.Entry<String, String> oParam : aParams.entrySet())
			    {
			    	oGTracker.set(oParam.getKey(), oParam.getValue());
			    }

				//снятие флага неактуальности
				bParamsChanged = false;
			}
		}
	}
	
	/**
	 * добавить передаваемый в GA параметр для всех последующих сообщений
	 * @param sKey ключ параметра
	 * @param sValue значение параметра (null - удалить параметр)
	 */
	public static void addParam(String sKey, String sValue)
	{
		// The map is created lazily on the first added parameter.
		if (aParams == null) aParams = new HashMap<String, String>();
		
		if (sValue != null)
		{
			aParams.put(sKey, sValue);
		} else {
			aParams.remove(sKey); //удалить параметр, если значение null
			if (oGTracker != null) oGTracker.set(sKey, null);
		}
		
		// Marks the map so that the next checkTracker call copies it into the tracker.
		bParamsChanged = true;
	}

	/**
	 * Создать событие GA
	 */
	public static void createGAEvent(String sEventCategory, String sEventAction , String sEventLabel, Long nVal)
	{
		if(checkInstanceOk())
		{
			checkTracker();
			if(oGTracker != null)
			{
				// With a null nVal the format shows "null" for %d, and the hit carries 0.
				Log.i("GA event: "+String.format("%s - %s - %s - %d", sEventCategory, sEventAction, sEventLabel, nVal));
				oGTracker.send(new HitBuilders.EventBuilder()
					.setCategory(sEventCategory)
					.setAction(sEventAction)
					.setLabel(sEventLabel)
					.setValue(nVal == null ? 0 : nVal)
					.build());
			}		
		}
	}
	
	/**
	 * Создать событие GA (просмотр экрана с id активити и фрагмента)
	 */
	public static void createGAEvent(Activity oAct, String activityId, String fragmentId)
	{			
		// Unlike the event overload, this one runs without the checkInstanceOk check.
		checkTracker();
		if(oGTracker != null)
		{
			oGTracker.setScreenName("/" + activityId + "/" + fragmentId);
			oGTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}		
	}

	/**
	 * Создать событие GA (отправка параметров покупки)
	 */
	public static void createGAEventSendPurchase(Activity oAct, Map<String, String> paramsTransaction, Map<String, String> paramsItem)
	{			
		checkTracker();
		if(oGTracker != null)
		{

			// The transaction hit is sent before the item hit.
			oGTracker.send(new HitBuilders.TransactionBuilder()
				.setAll(paramsTransaction)
				.build());

			//параметры товара
			oGTracker.send(new HitBuilders.ItemBuilder()
				.setAll(paramsItem)
				.build());
		}		
	}

	/**
	 * Создать событие смены активити GA
	 */
	public static void createGAEventActivityStart(Activity oAct)
	{
		if(checkInstanceOk())
		{
			GoogleAnalytics.getInstance(oContext).reportActivityStart(oAct);
			Log.i("GA activity start: "+oAct.getLocalClassName());
		}
	}	

	/**
	 * Создать событие смены активити GA
	 */
	public static void createGAEventActivityStop(Activity oAct)
	{
		if(checkInstanceOk())
		{
			GoogleAnalytics.getInstance(oContext).reportActivityStop(oAct);
			Log.i("GA activity stop: "+oAct.getLocalClassName());
		}
	}
	
	/**
	 * попытка отправки накопленных событий в GA
	 */
	public static void tryToSendGA()
	{
		// Sends stored hits now without waiting for the 120 second period.
		GoogleAnalytics.getInstance(oContext).dispatchLocalHits();		
	}
}
