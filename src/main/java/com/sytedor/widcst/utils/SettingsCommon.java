/*
 * Holds process-wide static settings that the app fills in at startup, plus fixed service and data
 * version numbers. checkSettings is meant to run after those fields are set. It aborts with an
 * Error naming the first required field still null, then builds the full widget-update action from
 * APP_PACKAGE. The market, logging, analytics and ad-purchase fields are read elsewhere and keep
 * their defaults if never assigned.
 */
package com.sytedor.widcst.utils;

import android.content.Intent;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

//настройки, вариативные для разных project'ов
public class SettingsCommon {
	
	public static final int SERVICE_VERSION = 2;		//версия сервиса
	public static final int FIRST_SETTINGS_VERSION=1; 	//версия данных



	public enum EMarketType
	{
		MT_GOOGLEPLAY,
		MT_AMAZON
	}
	
	public static String		LOG_TAG=null;
	public static String 		APP_PACKAGE = null;
	public static String   	IDENT_APP = null;
	public static String 	IDENT_PLATFORM = null;
	public static Intent 		updateIntent = null;	
	public static Class<?>      cServiceClass=null;		

	public static String		VENDOR=null; //vendor project'а
	public static boolean 		toLog=true; //флаг - логировать ли
	public static boolean 		toLogToDB=false; //флаг - логировать ли в базу
	public static boolean		bUseGoogleAnalytics=false;
	
	public static EMarketType	eMarket = EMarketType.MT_GOOGLEPLAY;
	
	
	public static boolean		bNoAdvPurchased=false;		//флаг отключения рекламы совершенной покупкой
	public static long		nTsNoAdv=-1;					//метка времени об отключении рекламы покупкой
	
	/**
	 * 72 hours expressed in seconds: 72 * 3600 = 259200.
	 */
	public static int			CACHE_EXPIRE_TIME	= 72*3600;//в сек. срок жизни кэша
	public static int 			IMAGE_MAXIMUM_X 	= 800;
	public static int 			IMAGE_MAXIMUM_Y 	= 600;
	
	public static void checkSettings()
	{
		check(LOG_TAG, "LOG_TAG");
		check(IDENT_APP, "IDENT_APP");
		check(IDENT_PLATFORM, "IDENT_PLATFORM");
		check(VENDOR, "VENDOR");
		
		// Runs only after the four checks pass, so a failing check leaves the action unprefixed.
		Intents.setIntents(APP_PACKAGE);
	}
	
	
	private static void check(String sString, String sMessage) 
	{
		if (sString == null) throw new Error("SettingsCommon not set: "+sMessage);
	}
	
	/**
	 * Overloads for other holder types use sentinels: an empty string or the value -2 counts as
	 * unset.
	 */
	private static void check(AtomicReference<String>  sString, String sMessage) 
	{
		if (sString.get().equals("")) throw new Error("SettingsCommon not set: "+sMessage);
	}

	private static void check(AtomicInteger  nInt, String sMessage) 
	{
		if (nInt.get()==-2) throw new Error("SettingsCommon not set: "+sMessage);
	}

	private static void check(Class<?> cClass, String sMessage) 
	{
		if (cClass == null) throw new Error("SettingsCommon not set: "+sMessage);
	}

	
}
