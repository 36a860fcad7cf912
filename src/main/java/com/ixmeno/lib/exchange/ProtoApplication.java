package com.ixmeno.lib.exchange;

import com.ixmeno.lib.exchange.base.IdentException;
import com.ixmeno.lib.exchange.base.ProtoBaseApplication;
import com.ixmeno.lib.exchange.common.Dates;
import com.ixmeno.lib.exchange.common.Log;
import com.ixmeno.lib.exchange.nezabudka.EventCollector;

/**
 * Приложение с библиотекой обмена: передаёт настройки подкласса и запускает сбор событий
 */
public abstract class ProtoApplication extends ProtoBaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		SettingsExchange.GA_ID = getGA_ID();
		SettingsExchange.TJ_ID = getTJ_ID();
		SettingsExchange.TJ_KEY = getTJ_KEY();
		SettingsExchange.AD_PACK = getAD_PACK();
		SettingsExchange.IDENT_EDITION = getEDIT();
		try {
			SettingsExchange.init(this);
			// первый запуск: фиксируем время установки и учащённый пинг первых суток
			if (SettingsExchange.nInstallTS == -1) {
				SettingsExchange.setInstallTS(Dates.getTimeNow());
				SettingsExchange.startExtendedPinger();
			}
		} catch (IdentException e) {
			Log.e("SettingsExchange.init: " + e.getMessage());
		}
		EventCollector.init(getApplicationContext());
	}
}
