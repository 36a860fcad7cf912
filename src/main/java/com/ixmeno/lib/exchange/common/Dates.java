package com.ixmeno.lib.exchange.common;

import java.util.Calendar;

/**
 * Работа со временем
 */
public class Dates {
	
	/**
	 * текущее время
	 * @return метка времени в мс
	 */
	public static long getTimeNow() {
		return System.currentTimeMillis();
	}
	
	/**
	 * начало суток (местная полночь) для заданного времени
	 * @param nTs - метка времени в мс
	 * @return метка времени начала суток в мс
	 */
	public static long dayStart(long nTs) {
		Calendar oCal = Calendar.getInstance();
		oCal.setTimeInMillis(nTs);
		oCal.set(Calendar.HOUR_OF_DAY, 0);
		oCal.set(Calendar.MINUTE, 0);
		oCal.set(Calendar.SECOND, 0);
		oCal.set(Calendar.MILLISECOND, 0);
		return oCal.getTimeInMillis();
	}
}
