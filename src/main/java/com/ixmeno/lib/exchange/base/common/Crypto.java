package com.ixmeno.lib.exchange.base.common;

import java.security.MessageDigest;

/**
 * Хеши идентификаторов для паспорта (hex-строки)
 */
public class Crypto {
	
	/**
	 * хеш по текущему алгоритму (SHA-1)
	 */
	public static String getHash(String sData) {
		return getHex("SHA-1", sData);
	}
	
	/**
	 * хеш по старому алгоритму (MD5)
	 */
	public static String getHashOld(String sData) {
		return getHex("MD5", sData);
	}
	
	private static String getHex(String sAlgorithm, String sData) {
		String sRes = null;
		try {
			byte[] aHash = MessageDigest.getInstance(sAlgorithm).digest(sData.getBytes("UTF-8"));
			StringBuilder oSb = new StringBuilder();
			for (byte nByte : aHash)
				oSb.append(String.format("%02x", nByte));
			sRes = oSb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sRes;
	}
}
