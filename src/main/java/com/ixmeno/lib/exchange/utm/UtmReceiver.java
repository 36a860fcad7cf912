package com.ixmeno.lib.exchange.utm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixmeno.lib.exchange.ExchangeLib;
import com.ixmeno.lib.exchange.base.common.Passport;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Класс приёмника UTM-меток
 * @ingroup exchange_utm
 */
public class UtmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();

		if (extras == null)
			return;

		// we may have multiple parameters we are interested in. Check them all.  
		for (String keyName : extras.keySet()) {  
			// Only the "referrer" extra is read; other extras are ignored.
			if(!keyName.equals("referrer"))
				continue; // we only want to read the referrer value

			String encoded;
			try {
				// The referrer value is URL-decoded once before being split into pairs.
				encoded = URLDecoder.decode(extras.getString(keyName), "UTF-8");

				HashMap<String, String> parameters = getValues(encoded);

				Passport.setUTM(parameters);

				// Pings only after the UTM values are stored, so the ping carries them.
				ExchangeLib.ping();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private HashMap<String, String> getValues(String encoded_parameters) {
		HashMap<String, String> re = new HashMap<String, String>();
		String[] pairs = encoded_parameters.split("&");
		for(String s : pairs){
			// Splits at the first "=", so "a=b=c" gives key "a" and value "b=c".
			int i = s.indexOf("=");
			// Parts without "=" are skipped; a repeated key keeps its last value.
			if (i < 0)
				continue; // pair without value
			re.put(s.substring(0,i), s.substring(i+1));
		}
		return re;
	}

}
