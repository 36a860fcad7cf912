package com.ixmeno.lib.exchange.base.nezabudka;

/**
 * Экраны, об открытии которых собираются события
 */
public enum ACTIVITIES {
	ACT_PORTAL("portal");
	
	private final String sName;
	
	private ACTIVITIES(String sName) {
		this.sName = sName;
	}
	
	/**
	 * имя активити для события
	 */
	public String get() {
		return sName;
	}
}
