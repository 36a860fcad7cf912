package com.ixmeno.lib.exchange.nezabudka;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixmeno.lib.exchange.common.Dates;

/**
 * Утилиты информации о подключении
 * @ingroup exchange_nezabudka
 */
public class ConnectionInfoUnit {
	/** параметр тип подключения */
	public static final String TYPE_CONNECTION = "ConnectionType";
	/** значение тип подключения (не отправляется) */
	public static final String TYPE_CONNECTION_UNKN = "conn_?_unkn";
	/** значение тип подключения нет */
	public static final String TYPE_CONNECTION_NO = "conn_0_no";
	/** значение тип подключения мобильная сеть */
	public static final String TYPE_CONNECTION_MOBILE = "conn_1_mobile";
	/** значение тип подключения wifi сторонний */
	public static final String TYPE_CONNECTION_WIFI = "conn_2_wifi";
	/** значение тип подключения wifi осминовский */
	public static final String TYPE_CONNECTION_WIFI_OSM = "conn_3_wifi_ixmeno";
	/** значение тип подключения несколько */
	public static final String TYPE_CONNECTION_NET = "conn_4_netw";
	/** последнее значение */
	private static String	sLastValue = "";
	/** время получения последнего значения */
	private static long		nLastTs = -1;
	
	/**
	 * получить текущее подключение
	 */
	public static String getCurrentConnection(Context oContext)
	{
		// The result is cached for 2000 ms; with nLastTs starting at -1 the first call always
		// queries the system.
		if(nLastTs < Dates.getTimeNow() - 2000) //не чаще, чем раз в 2 секунды
		{
			// Reset first so that an exception below leaves the unknown value, and nLastTs stays
			// old so the next call retries.
			sLastValue = TYPE_CONNECTION_UNKN;

			try{ 
			    ConnectivityManager oCm;
			    NetworkInfo oNet;
			    oCm = (ConnectivityManager) oContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			    oNet = oCm.getActiveNetworkInfo();
			    if ((oNet != null)&&( oNet.isConnected())){
		        	switch (oNet.getType()) {
		        	//mobile
					case ConnectivityManager.TYPE_MOBILE:
					case ConnectivityManager.TYPE_MOBILE_DUN:
					case ConnectivityManager.TYPE_MOBILE_HIPRI:
					case ConnectivityManager.TYPE_MOBILE_MMS:
					case ConnectivityManager.TYPE_MOBILE_SUPL:
					// WiMAX is reported as mobile here, not as a separate kind.
					case ConnectivityManager.TYPE_WIMAX:
						sLastValue = TYPE_CONNECTION_MOBILE;
		            break;
		            //wifi
					case ConnectivityManager.TYPE_WIFI:
						sLastValue = TYPE_CONNECTION_WIFI;
		            break;
		            //other
					case ConnectivityManager.TYPE_BLUETOOTH:
					case ConnectivityManager.TYPE_ETHERNET:
						sLastValue = TYPE_CONNECTION_NET;
		            break;
		            
		            // Any other connected type keeps the unknown value.
		            default:
		        	}
			    } else {
			    	sLastValue = TYPE_CONNECTION_NO;
			    }
			    
			    // The timestamp is set only after a successful query; on an exception the next
			    // call queries again.
			    nLastTs = Dates.getTimeNow();
			} catch (Exception e){
				//do nothing
			}
		}			
		
		return sLastValue;
	}

}
