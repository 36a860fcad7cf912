package com.ixmeno.lib.exchange.tapjoy;

import android.content.Context;

import com.ixmeno.lib.exchange.SettingsExchange;
import com.tapjoy.TapjoyConnect;

/**
 * Класс ТаплДжой.
 * Класс для инициализации таплджоя.
 * @ingroup exchange_interactive
 */
public class TapjoyUtils {
	
	/**
	 * Подключение к Tapjoy в отдельном потоке
	 * @param oContext контекст
	 */
	public static void connectTapjoy(final Context oContext) {
		// Does nothing when Tapjoy is not configured.
		if (SettingsExchange.hasTapjoy())
		{
			// The connect request runs off the calling thread, and its errors are only printed.
			Thread thread = new Thread() {public void run() {
				try {
					TapjoyConnect.requestTapjoyConnect(oContext, SettingsExchange.TJ_ID,
							SettingsExchange.TJ_KEY);
					// Logging is enabled only after a connect call that did not throw.
					if (SettingsExchange.toLog)
						TapjoyConnect.enableLogging(true);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}};
			
			thread.start();
		}
	}

}
