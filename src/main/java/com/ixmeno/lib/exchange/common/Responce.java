/*
 * Pairs a reply's status code with its answer text. Only code 200 counts as ok, and the empty
 * constructor leaves 0 and null.
 */
package com.ixmeno.lib.exchange.common;

/**
 * ответ от сервера
 */
public class Responce {
	
	protected int nResponceCode;
	protected String sAnswer;
	
	public Responce() {
		
	}
	
	public Responce(int nRes, final String sRes) {
		nResponceCode = nRes;
		sAnswer = sRes;
	}
	
	public int getResponceCode() {
		return nResponceCode;
	}
	
	public String getAnswer() {
		return sAnswer;
	}
	
	public boolean isResponceCodeOk() {
		return nResponceCode == 200;
	}
	
}
