/*
 * Holds the widget-update action name; setIntents prepends a prefix on each call.
 */
package com.sytedor.widcst.utils;

public class Intents {
	
	public static String INTENT_UPDATE_WIDGETS = ".intents.UPDATE_WIDGETS";

	public static void setIntents(String sPrefix) {
		INTENT_UPDATE_WIDGETS = sPrefix+INTENT_UPDATE_WIDGETS;
	}
}
