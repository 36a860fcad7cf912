/*
 * Holds the exchange library's process-wide settings in static fields, filled by init from the
 * application context and by ProtoBaseApplication, which sets the portal class and icon. init
 * derives the debug flag, package name, platform, app ident and vendor, then restores the install
 * timestamp and the extended ping flag from the "common" shared preferences. getUserCohort buckets
 * the time since install. startExtendedPinger reschedules itself through ExchangeCommander,
 * sending a common packet on each run while the install is under a day old, and stores its flag so
 * a later init can resume it.
 */
package com.ixmeno.lib.exchange;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;

import com.ixmeno.lib.exchange.base.ExchangeCommander;
import com.ixmeno.lib.exchange.base.IdentException;
import com.ixmeno.lib.exchange.base.ProtoBaseApplication;
import com.ixmeno.lib.exchange.common.ConnectionUnit;
import com.ixmeno.lib.exchange.common.Dates;
import com.ixmeno.lib.exchange.common.PacketsCommon;
import com.ixmeno.lib.exchange.common.SERVERS;

import java.util.ArrayList;
import java.util.Iterator;

public class SettingsExchange {
	public static String LOG_TAG = ""; //имя пакета для текущего приложения
	public static String TJ_ID; //ID приложения в Tapjoy
	public static String TJ_KEY; //ключ приложения в Tapjoy
	public static String GA_ID; //ID приложения для GA  
	public static String AD_PACK; //пакет AD
	public static Class<?> oPortalClass = null; //класс портала (объект NotificationService текущего приложения, для генерации интента)
	
	public static int nIconRes = 0; //Ресурс иконки, которую нужно использовать
	public static boolean toLog = false; //признак режима разработчика (приложение собрано как debuggable)
	public static String IDENT_PLATFORM = ""; //платформа (android или amazon)
	public static String IDENT_APP = ""; //идентификационный номер текущего приложения
	public static String VENDOR = ""; //вендор, которого нужно показать, если он не Ixmeno
	public static String IDENT_EDITION = ""; //признак редакции текущего приложения
	/**
	 * -1 means no install time is stored, which makes the cohort "unknown" and keeps the extended
	 * pinger off.
	 */
	public static long nInstallTS = -1; //дата установки
	/**
	 * Mirrors the "ext_ping" preference, so the mode survives a process restart.
	 */
	private static boolean bExtPingMode = false;
	
	
	/**
	 * LOG_TAG must be set before the ident and vendor lookups, because both match on the package
	 * name.
	 */
	public static void init(Context oContext) throws IdentException {
		toLog = (0 != (oContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		LOG_TAG = oContext.getPackageName();
		IDENT_PLATFORM = IxmenoApplications.getPlatform();
		IDENT_APP = IxmenoApplications.getIdentApp(LOG_TAG);
		// getVendorApp returns VENDOR itself when it is already non-empty, so a repeated init
		// keeps the first vendor.
		VENDOR = IxmenoApplications.getVendorApp(LOG_TAG);
		// The package name matched none of the suffixes in getList, so init stops here and the
		// install time and ping mode stay unloaded.
		if (TextUtils.isEmpty(IDENT_APP))
		{
			throw new IdentException("Unknown application");
		}
		nInstallTS = oContext.getSharedPreferences("common", Context.MODE_PRIVATE).getLong("installed", -1);
		bExtPingMode = oContext.getSharedPreferences("common", Context.MODE_PRIVATE).getBoolean("ext_ping", false);
		// Only resumes pinging when the flag was saved; startExtendedPinger rechecks the one-day
		// window and clears the flag if it has passed.
		if ( bExtPingMode ) startExtendedPinger();
	}
	
	/**
	 * Both the ID and the key must be non-empty.
	 */
	public static boolean hasTapjoy() {
		return !TextUtils.isEmpty(TJ_ID) && !TextUtils.isEmpty(TJ_KEY);
	}
	
	public static boolean hasGA() {
		return !TextUtils.isEmpty(GA_ID);
	}
	
	
	/**
	 * зафиксировать когда было установлено приложение
	 * @param nTs - метка времени установки
	 */
	public static void setInstallTS(long nTs)
	{
		nInstallTS = nTs;
		// Needs ProtoBaseApplication.onCreate to have run first, since the context comes from it;
		// commit writes the preference synchronously.
		ProtoBaseApplication.getContext().getSharedPreferences("common", Context.MODE_PRIVATE).edit().putLong("installed", nTs).commit();
	}

	/**
	 * Получить текущую когорту пользователей
	 * @return название когорты по времени, прошедшему с установки
	 */
	public static String getUserCohort()
	{
		String sRes = "unknown";
		// A zero or negative install time, including the default -1, stays "unknown".
		if (nInstallTS > 0)
		{
			long nPast = Dates.getTimeNow() - nInstallTS;
			
			// The largest bucket is tested first and the first match wins, with 30-day months; 10
			// days after install fails the 14-day test and passes the 7-day one, giving "week1",
			// while 200 days gives "month6".
			if ( nPast >= 365 * DateUtils.DAY_IN_MILLIS) sRes = "year";
			else if ( nPast >= 30 * 6 * DateUtils.DAY_IN_MILLIS) sRes = "month6";
			else if ( nPast >= 30 * 3 * DateUtils.DAY_IN_MILLIS) sRes = "month3";
			else if ( nPast >= 30 * 2 * DateUtils.DAY_IN_MILLIS) sRes = "month2";
			else if ( nPast >= 30 * 1 * DateUtils.DAY_IN_MILLIS) sRes = "month1";
			else if ( nPast >=  7 * 2 * DateUtils.DAY_IN_MILLIS) sRes = "week2";
			else if ( nPast >=  7 * 1 * DateUtils.DAY_IN_MILLIS) sRes = "week1";
			else if ( nPast >=  3 * 1 * DateUtils.DAY_IN_MILLIS) sRes = "day3";
			else if ( nPast >=  2 * DateUtils.DAY_IN_MILLIS) sRes = "day2";
			else if ( nPast >=  DateUtils.DAY_IN_MILLIS) sRes = "day1";
			else sRes = "day0";
		}
		return sRes;
	}
	
	public static boolean getExtentedPingMode() {
		return bExtPingMode;
	}
	
	public static void startExtendedPinger() {
		// Pings only while the install is less than 24 hours old; a stored -1 always fails this
		// test.
		if ( nInstallTS > Dates.getTimeNow() - DateUtils.DAY_IN_MILLIS)
		{
			if ( !bExtPingMode )
			{
				bExtPingMode = true;
				// The flag is written only on the off-to-on change, not on every scheduled run.
				ProtoBaseApplication.getContext().getSharedPreferences("common", Context.MODE_PRIVATE).edit().putBoolean("ext_ping", bExtPingMode).commit();
			}
			// Each run sends one packet and calls this method again, which schedules the next run
			// or ends the chain once the day has passed.
			long nTiming = getPingTiming();
			ExchangeCommander.execute(new Runnable() {
				public void run() {
					ConnectionUnit.sendPacket(SERVERS.SRV_COMMON, PacketsCommon.preparePacket());
					startExtendedPinger();
				}
			}, nTiming);
		}
		else if ( bExtPingMode )
		{
			// Clearing the stored flag keeps a later init from restarting the pinger.
			bExtPingMode = false;
			ProtoBaseApplication.getContext().getSharedPreferences("common", Context.MODE_PRIVATE).edit().putBoolean("ext_ping", bExtPingMode).commit();
		}
	}

	/**
	 * At 3 minutes after install the delay is 60000 ms, at 20 minutes it is 300000 ms (5 minutes),
	 * and after the first hour it is one hour.
	 */
	private static long getPingTiming() {
		long nRes = DateUtils.HOUR_IN_MILLIS;
		long nPast = Dates.getTimeNow() - nInstallTS;
		if (nPast <= DateUtils.HOUR_IN_MILLIS)
		{//в первый час - пинаем каждые 5 минут
			if (nPast > 300000L) nRes = 300000L;
			else nRes = DateUtils.MINUTE_IN_MILLIS; //в первые 5 минут после установки пинаем каждую минуту
		}
		
		return nRes;
	}
	

	
	/**
	 * Класс для определения номера текущего приложения из имеющихся вариантов
	 */
	private static class IxmenoApplications {
		/**
		 * попробовать получить номер приложения
		 * @param sPackageName - имя пакета
		 * @return "" если не получилось
		 */
		protected static String getIdentApp(String sPackageName) {
			// An empty result makes init throw IdentException.
			String sRes = "";
			ArrayList<Pair<String, String>> aList = getList();
			
			// A null package name throws on endsWith, is caught here, and gives "".
			try {
				for (Pair<String, String> oPair : aList){
					// This is a suffix match, so "x.citywifi.seoulnew" matches
					// ".citywifi.seoulnew" but not ".citywifi.seoul"; when several suffixes fit,
					// the earliest in the list wins.
					if (sPackageName.endsWith(oPair.first)){
						sRes = oPair.second;
						break;
					}
				}
			}
			catch (Exception e) {				
			}
			
			return sRes;
		}

		
		/**
		 * Создать список пар пакет - номер
		 * @return список пар (окончание имени пакета, номер приложения)
		 */
		private static ArrayList<Pair<String, String>> getList() {
			// Pairs of package suffix and app ident; some idents repeat, such as "wifi" for
			// ".wifil" and ".wifis", and "shopper" for ".customers" and ".shopper".
			ArrayList<Pair<String, String>> aRes = new ArrayList<Pair<String, String>>();
			aRes.add(new Pair<String, String>(".apps","apps"));
			aRes.add(new Pair<String, String>(".daynew","day-new"));
			aRes.add(new Pair<String, String>(".portal","portal"));
			aRes.add(new Pair<String, String>(".wifilight","wifilight"));
			aRes.add(new Pair<String, String>(".wifil","wifi"));
			aRes.add(new Pair<String, String>(".wifis","wifi"));
			aRes.add(new Pair<String, String>(".wifipassgen","passgen"));
			aRes.add(new Pair<String, String>(".wifispot","wifispot"));
			aRes.add(new Pair<String, String>(".browser","browser"));
			aRes.add(new Pair<String, String>(".trading.lists","trlist"));
			aRes.add(new Pair<String, String>(".flashlight","flashlight"));
			aRes.add(new Pair<String, String>(".news","news"));
			aRes.add(new Pair<String, String>(".wifilist","wifilist"));
			aRes.add(new Pair<String, String>(".trafmeter","trafmeter"));
			aRes.add(new Pair<String, String>(".wifimaps","wifimaps"));
			aRes.add(new Pair<String, String>(".applocker","applocker"));
			aRes.add(new Pair<String, String>(".reminder","reminder"));
			aRes.add(new Pair<String, String>(".appstore","appstore"));
			aRes.add(new Pair<String, String>(".advmoder","advmoder"));
			aRes.add(new Pair<String, String>(".customers","shopper"));
			aRes.add(new Pair<String, String>(".checkin","wifilogin"));
			aRes.add(new Pair<String, String>(".shopper","shopper"));
			aRes.add(new Pair<String, String>(".wifimap","wifimaps"));
			aRes.add(new Pair<String, String>(".mainmarket","market"));
			aRes.add(new Pair<String, String>(".mainmarket.id","market-id"));
			aRes.add(new Pair<String, String>(".wmpartner","wmpartner"));
			aRes.add(new Pair<String, String>(".citywifi.moscow","citywifi-mow"));
			aRes.add(new Pair<String, String>(".citywifi.seoul","citywifi-icn"));
			aRes.add(new Pair<String, String>(".citywifi.seoulnew","citywifi-icn-new"));
			aRes.add(new Pair<String, String>(".citywifi.mexico","citywifi-mex"));
			aRes.add(new Pair<String, String>(".citywifi.hanoi","citywifi-han"));
			aRes.add(new Pair<String, String>(".citywifi.piter","citywifi-led"));
			aRes.add(new Pair<String, String>(".citywifi.tokio","citywifi-tyo"));
			aRes.add(new Pair<String, String>(".citywifi.jakarta","citywifi-jkt"));
			aRes.add(new Pair<String, String>(".citywifi.newyork","citywifi-nyc"));
			aRes.add(new Pair<String, String>(".citywifi.losangeles","citywifi-lax"));
			aRes.add(new Pair<String, String>(".citywifi.chicago","citywifi-chi"));
			aRes.add(new Pair<String, String>(".citywifi.houston","citywifi-hou"));
			aRes.add(new Pair<String, String>(".citywifi.philadelphia","citywifi-phl"));
			aRes.add(new Pair<String, String>(".citywifi.phoenix","citywifi-phx"));
			aRes.add(new Pair<String, String>(".citywifi.paris","citywifi-par"));
			aRes.add(new Pair<String, String>(".citywifi.london","citywifi-lon"));
			aRes.add(new Pair<String, String>(".citywifi.minsk","citywifi-mhp"));
			aRes.add(new Pair<String, String>(".citywifi.berlin","citywifi-ber"));
			aRes.add(new Pair<String, String>(".citywifi.rome","citywifi-rom"));
			aRes.add(new Pair<String, String>(".citywifi.taipei","citywifi-tpe"));
			aRes.add(new Pair<String, String>(".citywifi.bangkok","citywifi-bkk"));
			return aRes;
		}
		
		
		/** получить вендора приложения
		 * @param sPackName - имя пакета
		 * @return вендор приложения
		 */
		public static String getVendorApp(String sPackName) {
			// Packages containing ".wada." anywhere fall to "wada"; all others default to
			// "ixmeno".
			String sRes = "ixmeno";
			if (!TextUtils.isEmpty(VENDOR)) {
				sRes = VENDOR;
			} else {
				if (sPackName.contains(".wada.")) {
					sRes = "wada";
				}
			}
			return sRes;
		}

		/** получить платформу
		 * @return "amazon" на устройствах Amazon, иначе "android"
		 */
		public static String getPlatform() {
			String s = "android";
			try {
				// If this class loads, the platform is reported as "amazon"; a caught failure
				// leaves "android".
				Class.forName("com.amazon.geo.maps.MapView");
				s = "amazon";
			} catch (Exception e) {
			}
			return s;
		}
		
	}
	
}
