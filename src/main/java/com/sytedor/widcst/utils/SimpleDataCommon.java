/*
 * Keeps the app's small persistent values in the store named by the constructor's string: a
 * numeric uid, an hid string, and flags for Wi-Fi state, widget installation, warning display and
 * exit. Reads go straight to the inherited oData with a default for keys never written, and writes
 * go through the inherited typed setters. One shared instance is created lazily by getInstance.
 */
package com.sytedor.widcst.utils;

import android.content.Context;

import com.ixmeno.lib.exchange.common.SimpleDataBase;

public class SimpleDataCommon extends SimpleDataBase {
	
	//==================================================================================	
	// CLASS VARIABLES
	//==================================================================================	
	private static SimpleDataCommon oThis;
	
	
	//==================================================================================	
	// CONSTRUCTOR
	//==================================================================================	
	private SimpleDataCommon(Context oContext) {
		super(oContext, "ixmeno_simple_data_common");
	}
	
	//==================================================================================	
	// STATIC METHODS
	//==================================================================================	
	public static SimpleDataCommon getInstance(Context oContext){
		// Lazy creation without locking; once the instance exists, later calls ignore their
		// context argument.
		if (oThis==null){
			oThis=new SimpleDataCommon(oContext);
		}
		return oThis;
	}
	
	//==================================================================================	
	// PUBLIC METHODS
	//==================================================================================	
	
	public long getUid(){
		// Returns 0 until setUid has stored a value.
		return oData.getLong("nUid", 0);
	}
	
	public void setUid(long nUid){
		setLong("nUid", nUid);
	}
	
	public String getHid(){
		return oData.getString("sHid", "");
	}
	
	public void setHid(String sHid){
		setString("sHid", sHid);
	}
	
	/**
	 * Сохраненное состояние Wi-Fi, по умолчанию true
	 */
	public boolean getWiFiState() {
		// The key is literally "getWiFiState"; setWiFiState must use the same string or reads fall
		// back to true.
		return oData.getBoolean("getWiFiState", true);
	}


	public void setWiFiState(boolean value) {
		setBoolean("getWiFiState", value);
	}
	
	/**
	 * Флаг об установке виджета
	 */
	public boolean isInstallWidget() {
		return oData.getBoolean("isInstallWidget", false);
	}
	
	public void setInstallWidget(boolean value){
		setBoolean("isInstallWidget", value);
	}
	
	/**
	 * Флаг - показывать ли предупреждение
	 */
	public boolean getShowWarning(){
		return oData.getBoolean("getShowWarning", true);
	}
	
	public void setShowWarning(boolean value) {
		setBoolean("getShowWarning", value);
	}
	
	/**
	 * флаг выхода из программы
	 */
	public void setIsExit(boolean bAgreed){
		setBoolean("bIsExit", bAgreed);
	}
	
	
	
	
}
