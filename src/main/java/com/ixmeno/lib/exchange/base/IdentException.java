package com.ixmeno.lib.exchange.base;

/**
 * Приложение не опознано по имени пакета
 */
public class IdentException extends Exception {
	private static final long serialVersionUID = 1L;

	public IdentException(String sMessage) {
		super(sMessage);
	}
}
