package com.ixmeno.lib.exchange;

import com.ixmeno.lib.exchange.base.ExchangeCommander;
import com.ixmeno.lib.exchange.base.ProtoBaseApplication;
import com.ixmeno.lib.exchange.base.common.Passport;
import com.ixmeno.lib.exchange.common.ConnectionUnit;
import com.ixmeno.lib.exchange.common.PacketsCommon;
import com.ixmeno.lib.exchange.common.SERVERS;

/**
 * Общие вызовы библиотеки обмена
 */
public class ExchangeLib {
	
	/**
	 * пинг сервера пакетом с паспортом (в фоне)
	 */
	public static void ping() {
		ExchangeCommander.execute(new Runnable() {
			@Override
			public void run() {
				//создаём passport, если он не задан
				if (ExchangeCommander.oPassport == null) ExchangeCommander.oPassport = new Passport().init(ProtoBaseApplication.getContext());
				ConnectionUnit.sendPacket(SERVERS.SRV_COMMON, PacketsCommon.preparePacket());
			}
		}, 0);
	}
}
