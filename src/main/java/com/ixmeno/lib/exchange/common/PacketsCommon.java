package com.ixmeno.lib.exchange.common;

import com.ixmeno.lib.exchange.base.ExchangeCommander;
import com.ixmeno.lib.exchange.base.files.ProtoFileBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * класс с общими для всех платформ пакетами обмена и методами подготовки пакетов
 */
public class PacketsCommon {
	
	/**
	 * подготовка пакета загрузки файла
	 * @param oFile
	 * @return
	 */
	public static JSONArray preparePostFilePacket(ProtoFileBase oFile) {
		// Returns null if building the message threw.
		JSONArray oRes = null;
		try {
			JSONObject oMess = new JSONObject();
			oMess.put("a", "file upload");
			oMess.put("type", "file");
			// The file key from ProtoFileBase is sent as "id".
			oMess.put("id", oFile.getKey());
			
			oRes = new JSONArray();
			oRes.put(oMess);
			
		} catch (Exception e) {
			e.printStackTrace();		}
		Log.i("TO SEND: " + oRes);
		return oRes;
	}
	
	
	/**
	 * возвращает сообщение по его номеру в пакете
	 * @param sPacket пакет
	 * @param nNum номер
	 * @return
	 */
	public static JSONObject getMessage(String sPacket, int nNum) {
		// Returns null for invalid JSON, a missing "messages" array, or nNum out of range. A
		// negative nNum also throws JSONException here.
		JSONObject oRes = null;
		try {
			JSONObject oPack = new JSONObject(sPacket);
			JSONArray oMessages = oPack.getJSONArray("messages");
			if(oMessages.length()>nNum) {
				oRes = oMessages.getJSONObject(nNum);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return oRes;
	}
	
	

	/**
	 * подготовка начала пакета
	 * @return
	 */
	public static JSONObject preparePacket() {
		JSONObject oRes = null;
		try {
			oRes = new JSONObject();
			//ид клиента
			oRes.put("client", ExchangeCommander.oPassport.getJson());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oRes;
	}
	
	/**
	 * подготовка пакета с сообщениями
	 * @return
	 */
	public static JSONObject preparePacket(JSONArray aMessages) {
		// If preparePacket returned null, put throws NullPointerException, which this catch does
		// not handle.
		JSONObject oRes = preparePacket();
		
		try {
			oRes.put("messages", aMessages);
		} catch (JSONException e) {
			e.printStackTrace();
			oRes = null;
		}
		return oRes;
	}

	/**
	 * подготовка пакета с сообщением выдачи сертификата
	 * @return
	 */
	protected static JSONObject preparePostCPacket() {
		JSONObject oRes = preparePacket();
		
		try {
			
			// "a" and "cert" sit at the top level next to "client", not inside a messages array.
			oRes.put("a", "cert");
			oRes.put("cert", ExchangeCommander.oPassport.getSign());
		} catch (JSONException e) {
			e.printStackTrace();
			oRes = null;
		}
		return oRes;
	}

}
