/*
 * Wraps one private shared-preferences file named by the caller and lets subclasses store long,
 * string and boolean values under keys.
 */
package com.ixmeno.lib.exchange.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SimpleDataBase {
	
	protected SharedPreferences oData;
	
	public SimpleDataBase(Context oContext, String sName)	{
		oData = oContext.getSharedPreferences(sName, Context.MODE_PRIVATE);
	}
	
	/**
	 * добавляет в базу значение
	 */
	protected void setLong(String sKey, long nLong) {
		// Each setter commits at once, so the value is saved when the call returns, and a later
		// write to the same key replaces it.
		SharedPreferences.Editor oEdit = oData.edit();
		oEdit.putLong(sKey, nLong);
		oEdit.commit();
	}
	
	/**
	 * добавляет в базу значение
	 */
	protected void setString(String sKey, String sString) {
		SharedPreferences.Editor oEdit = oData.edit();
		oEdit.putString(sKey, sString);
		oEdit.commit();
	}

	/**
	 * добавляет в базу значение
	 */
	protected void setBoolean(String sKey, boolean bBool) {
		SharedPreferences.Editor oEdit = oData.edit();
		oEdit.putBoolean(sKey, bBool);
		oEdit.commit();
	}
	
}
