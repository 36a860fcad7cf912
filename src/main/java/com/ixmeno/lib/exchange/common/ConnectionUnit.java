/*
 * Posts a JSON packet to one of the SERVERS addresses and wraps the status code and body in a
 * Responce. Any exception is logged and turns into null, so callers see either a response or null.
 * When the SERVER_PROPERTY system property is set, it replaces the scheme, host and port but keeps
 * the server's path.
 */
package com.ixmeno.lib.exchange.common;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Отправка пакетов на серверы
 */
public class ConnectionUnit {
	/** системное свойство: адрес (схема, хост, порт), заменяющий адрес из SERVERS */
	public static final String SERVER_PROPERTY = "exchange.server";
	private static final int TIMEOUT = 30000;
	
	/**
	 * отправка пакета POST-запросом
	 * @param eServer - сервер
	 * @param oPacket - пакет
	 * @return ответ сервера, null - если пакета нет или сервер недоступен
	 */
	public static Responce sendPacket(SERVERS eServer, JSONObject oPacket) {
		if (oPacket == null)
			return null;
		Responce oRes = null;
		try {
			URL oUrl = new URL(eServer.get());
			String sServer = System.getProperty(SERVER_PROPERTY);
			if (!TextUtils.isEmpty(sServer))
				oUrl = new URL(sServer + oUrl.getPath());
			
			HttpURLConnection oConn = (HttpURLConnection) oUrl.openConnection();
			oConn.setConnectTimeout(TIMEOUT);
			oConn.setReadTimeout(TIMEOUT);
			oConn.setRequestMethod("POST");
			oConn.setDoOutput(true);
			oConn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream oOut = oConn.getOutputStream();
			oOut.write(oPacket.toString().getBytes("UTF-8"));
			oOut.close();
			
			int nCode = oConn.getResponseCode();
			// Codes of 400 and above carry their body in the error stream, which can be null. In
			// that case the answer stays empty, but a Responce with the code is still returned.
			InputStream oIn = nCode < 400 ? oConn.getInputStream() : oConn.getErrorStream();
			ByteArrayOutputStream oAnswer = new ByteArrayOutputStream();
			if (oIn != null) {
				byte[] aBuf = new byte[4096];
				int nLen;
				while ((nLen = oIn.read(aBuf)) != -1)
					oAnswer.write(aBuf, 0, nLen);
				oIn.close();
			}
			oConn.disconnect();
			oRes = new Responce(nCode, oAnswer.toString("UTF-8"));
			Log.i("answer " + nCode + " from " + oUrl);
		} catch (Exception e) {
			Log.e("no answer from " + eServer + ": " + e.getMessage());
		}
		return oRes;
	}
}
