package com.ixmeno.lib.exchange.base.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.WindowManager;

import com.ixmeno.lib.exchange.SettingsExchange;
import com.ixmeno.lib.exchange.base.ProtoBaseApplication;
import com.ixmeno.lib.exchange.common.Dates;
import com.ixmeno.lib.exchange.common.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * паспорт - описание ida и прочих начальных параметров
 */
public class Passport
{
	/**
	 * инициализация паспорта в начале работы приложений (после получения контекста приложений)
	 * @param oContext - контекст приложений
	 */
	public Passport init(Context oContext)
	{
		// Order matters only in that every field is filled before oJson is cleared, so the next
		// getJson() rebuilds from these values.
		this.sGid = getDefaultMail(oContext);
		this.sLoc = Locale.getDefault().getLanguage();
		this.sCoun = Locale.getDefault().getCountry();
		this.sWid = getWifiMacHash(oContext);
		this.sHid = getHidHash(oContext);
		this.sPlid = SettingsExchange.IDENT_PLATFORM;
		this.sDev = Build.MANUFACTURER + " " + Build.MODEL;
		this.sOs = Build.VERSION.RELEASE;
		this.sApp = SettingsExchange.IDENT_APP;
		this.sVer = getAppVersion(oContext);
		this.nVer = getAppVersionNum(oContext);
		this.sVendor = SettingsExchange.VENDOR;
		this.sASHash = getAppSign(oContext);
		this.sEdit = SettingsExchange.IDENT_EDITION;
		this.sCtype = getCurConnection(oContext);
		this.nConnInfoTS = Dates.getTimeNow();
		this.nTZ = getTimeZone();
		this.sScreen = getScreenData(oContext);
		this.oUtmJson = getSavedUtm(oContext);
		// Drops any JSON cached by an earlier init so the next getJson() builds it again.
		oJson = null;
		return this;
	}

	/**
	 * получаем сохранённые данные utm
	 * @param oContext
	 * @return
	 */
	private JSONObject getSavedUtm(Context oContext)
	{
		// An empty string is what putSavedUtm() writes after a reset, so it means "no UTM" as well
		// as "never saved".
		String sUtm = oContext.getSharedPreferences("common", Context.MODE_PRIVATE).getString("utm", "");
		// Unparsable saved text is logged and treated as no UTM, so a bad entry never stops
		// init().
		if (!TextUtils.isEmpty(sUtm))
			try {
				return new JSONObject(sUtm);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return null;
	}

	/**
	 * сохраняем данные для utm
	 */
	private static void putSavedUtm()
	{
		// Saving "" for a null object keeps the key present; getSavedUtm() reads "" back as no
		// UTM.
		String sToSave = "";
		if (oUtmJson != null)
			sToSave = oUtmJson.toString();
		// commit() writes synchronously, so the value is on disk before setUTM() marks the
		// passport changed.
		ProtoBaseApplication.getContext().getSharedPreferences("common", Context.MODE_PRIVATE).edit().putString("utm", sToSave).commit();
	}

	/**
	 * получает данные о диспее
	 * @param oContext
	 * @return
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private String getScreenData(Context oContext)
	{
		// The third field is always 32; it is never read from the display.
		int nW, nH, nD = 32;

		WindowManager oWM = (WindowManager) oContext.getSystemService(Context.WINDOW_SERVICE);

		// getSize() exists only from HONEYCOMB_MR2; older systems use the deprecated width and
		// height getters.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Point size = new Point();
			oWM.getDefaultDisplay().getSize(size);
			nW = size.x;
			nH = size.y;
		}
		else
		{
			nW = oWM.getDefaultDisplay().getWidth();
			nH = oWM.getDefaultDisplay().getHeight();
		}

		try
		{
			// The result is ignored and any exception is swallowed, so this call never changes nD.
			oWM.getDefaultDisplay().getPixelFormat();
		}
		catch(Exception e)
		{}

		// Produces "width*height*32", for example "720*1280*32".
		StringBuilder oSb = new StringBuilder();

		oSb.append(nW);
		oSb.append("*");
		oSb.append(nH);
		oSb.append("*");
		oSb.append(nD);

		return oSb.toString();
	}

	/**
	 * вызываем для установки текущего местоположения - с координатами и таймстэмпом задаваемыми
	 * примечание: координаты действительны в течение 10 минут после задания, иначе lat и lon отсылаться не будут
	 * @param nLat - широта
	 * @param nLon - долгота
	 */
	public static void setLocation(double nLat, double nLon)
	{
		// Coordinates are static and shared by every Passport instance.
		nLocLat = nLat;
		nLocLon = nLon;
		// The timestamp starts the 10-minute window checked in getJson().
		nLocTS = Dates.getTimeNow();
		// Forces the next getJson() to rebuild the cached JSON.
		bChanged = true;
	}
	
	/**
	 * переведи UTM - данные в передаваемое качество. При этом данные сохраняются между запусками приложений. для сброса данных передавать null.
	 * @param oUtmValues - список и значения utm-данных
	 */
	public static void setUTM(HashMap<String, String> oUtmValues)
	{
		// Null clears the stored UTM, both in memory and in preferences.
		if (oUtmValues == null)
			oUtmJson = null;
		else
		{
			oUtmJson = new JSONObject();
			// Every value is stored as given; a failing put skips that key and keeps the rest.
			for(String sKey : oUtmValues.keySet())
			{
				try {
					oUtmJson.put(sKey, oUtmValues.get(sKey));
				} catch (JSONException e) {
				}
			}
		}
		// Persists before flagging the change, so a restart sees the same UTM as the next packet.
		putSavedUtm();
		bChanged = true;
	}

	/**
	 * вызываем для задания текущего местоположения. требуется Location, из которого выдёргиваются координаты
	 * примечание: координаты действительны в течение 10 минут после задания, иначе lat и lon отсылаться не будут
	 * @param oLoc
	 */
	public static void setLocation(Location oLoc)
	{
		// A null location only zeroes the timestamp, which makes the old coordinates stale at
		// once, so the next getJson() leaves them out.
		if (oLoc != null)
			setLocation(oLoc.getLatitude(), oLoc.getLongitude());
		else
			nLocTS = 0;
	}

	private int getTimeZone()
	{
		// Only the raw offset is used, so daylight saving is ignored and fractional offsets are
		// cut. For example, +5:30 gives 5 and -3:30 gives -3.
		return (int)(TimeZone.getDefault().getRawOffset() / DateUtils.HOUR_IN_MILLIS);
	}

	/**
	 * Получив json паспорта идента индентео
	 * @return
	 */
	public synchronized JSONObject getJson()
	{
		// The JSON is cached and rebuilt on the first call, after a static setter set bChanged,
		// or once the coordinates in it are older than 10 minutes.
		if(oJson == null || bChanged || (oJson.has("x") && nLocTS <= Dates.getTimeNow() - 10*DateUtils.MINUTE_IN_MILLIS))
		{
			oJson = new JSONObject();
			try
			{
				// Null fields are left out of the JSON rather than sent as null.
				if (sGid != null) oJson.put("gid", sGid);
				if (sLoc != null) oJson.put("loc", sLoc);
				if (sWid != null) oJson.put("wid", sWid);
				if (sHid != null) oJson.put("hid", sHid);
				if (sPlid != null) oJson.put("plid", sPlid);
				if (sDev != null) oJson.put("dev", sDev);
				if (sOs != null) oJson.put("os", sOs);
				if (sApp != null) oJson.put("app", sApp);
				// verid and tz are primitives, so they are always present; verid is 0 if the
				// version could not be read.
				oJson.put("verid", nVer);
				if (sVer != null) oJson.put("ver", sVer);
				if (sCtype != null) oJson.put("ctype", sCtype);
				if (sVendor != null) oJson.put("vendor", sVendor);
				if (sASHash != null) oJson.put("as", sASHash);
				if (sEdit != null) oJson.put("edition", sEdit);
				oJson.put("tz", nTZ);
				// Country and screen are also skipped when empty, not only when null.
				if (!TextUtils.isEmpty(sCoun))
					oJson.put("country", sCoun);
				if (!TextUtils.isEmpty(sScreen))
					oJson.put("screen", sScreen);
				// Coordinates go out only if set within the last 10 minutes. With now = 1,000,000
				// ms, the limit is 400,000, so a timestamp of 400,000 or older is dropped.
				if(nLocTS > Dates.getTimeNow() - 10*DateUtils.MINUTE_IN_MILLIS)
				{
					// x holds longitude and y holds latitude.
					oJson.put("x", nLocLon);
					oJson.put("y", nLocLat);
				}
				if (oUtmJson != null) oJson.put("utm", oUtmJson);

				// Set only after a build without exceptions; after a JSONException the partial
				// JSON is returned and rebuilt on the next call.
				bChanged = false;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		//добавляем пароспорту последние данные подключения
		if(nConnInfoTS < Dates.getTimeNow() - 3*DateUtils.MINUTE_IN_MILLIS)
		{
			// The connection type is refreshed at most every 3 minutes and patched into the cached
			// JSON without a full rebuild.
			sCtype = getCurConnection(ProtoBaseApplication.getContext());
			nConnInfoTS = Dates.getTimeNow();
			// If the new type is null, the old ctype stays in the JSON while the field itself
			// becomes null.
			if (sCtype != null)
				try
				{
					oJson.put("ctype", sCtype);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
		}

		return oJson;
	}



	/**
	 * Функция для чтения mail Google аккаунта пользователя
	 * @param context
	 */
	private static String getDefaultMail(Context context)
	{
		String sloc = null;
		// Returns the first account whose name looks like an email, or null if none does or the
		// lookup throws.
		final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		try
		{
			Account[] accounts = AccountManager.get(context).getAccounts();
			for (Account account : accounts)
			{
				if (emailPattern.matcher(account.name).matches())
				{
					sloc = account.name;
					break;
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Exception: Bad AccountManager " + e.getMessage());
		}
		return sloc;
	}

	/**
	 * Функция для чтения MAC WiFi соединения
	 * @param context
	 */
	private static String getWifiMacHash(Context context)
	{
		String sloc = null;
		try
		{
			final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			sloc = wm.getConnectionInfo().getMacAddress();
			if(sloc != null) sloc = sloc.toLowerCase(Locale.ENGLISH);
			// The MAC is hashed before it is stored, so only the hash reaches the passport.
			if(sloc != null) sloc = Crypto.getHashOld(sloc);

		}
		catch (Exception e)
		{
			Log.e("Exception: Bad WifiManager " + e.getMessage());
		}
		return sloc;
	}

	/**
	 * Функция для чтения Id телефона
	 * @param context
	 */
	private static String getHidHash(Context context)
	{
		String sloc = null;
		try
		{
			final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
				sloc = tm.getDeviceId();
			// A device id made only of zeros is treated as missing, just like null.
			if (sloc == null || sloc.matches("^[0][0]*$"))
				sloc = null;
			if (sloc != null)
				sloc = Crypto.getHash(sloc.toLowerCase(Locale.ENGLISH));
		}
		catch (Exception e)
		{
			Log.e("Exception: Bad TelephonyManager " + e.getMessage());
		}
		return sloc;
	}

	/**
	 * Функция для чтения версии клиента из AndroidManifest
	 * @param context
	 */
	public static String getAppVersion(Context context)
	{
		String sloc = null;
		try
		{
			// Returns null on any failure, including a missing package.
			sloc = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (Exception e) {}
		return sloc;
	}

	/**
	 * Функция для чтения версии клиента из AndroidManifest
	 * @param context
	 */
	public static int getAppVersionNum(Context context)
	{
		int nloc = 0;
		try
		{
			// Returns 0 on any failure.
			nloc = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (Exception e) {}
		return nloc;
	}

	/**
	 * Функция для чтения имени пакета приложения
	 * @param context
	 */
	public static String getAppPackage(Context context)
	{
		String sloc = null;
		try
		{
			sloc = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
		}
		catch (Exception e) {}
		return sloc;
	}
	
	/**
	 * Has a side effect: it stores the raw signature in sAS, which getSign() returns.
	 */
	private String getAppSign(Context context)
	{
		String sloc = null;
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signing certificate is used.
			Signature aSg = info.signatures[0];
			sAS = aSg.toCharsString();
			sloc = Crypto.getHash(sAS);

		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			sloc = null;
		}

		return sloc;

	}

	/**
	 * возвращаем тип текущего соединения с интернетом
	 * @param context - контект для вывода результата
	 * @return - строка, описывающая текущее соединение с интернетом
	 */
	private static String getCurConnection(Context context)
	{
		// A null context gives "unkn", while a missing network or an unmapped type gives null.
		if (context == null) return "unkn";

		String sloc = null;
		try
		{
			final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo oNet = connectivityManager.getActiveNetworkInfo();
			if (oNet != null)
				switch (oNet.getType() )
				{
					case ConnectivityManager.TYPE_BLUETOOTH: return "bluetooth";
					// Breaks out to return null, the same result as a type that is not listed.
					case ConnectivityManager.TYPE_DUMMY: break;
					case ConnectivityManager.TYPE_ETHERNET: return "ethernet";
					case ConnectivityManager.TYPE_MOBILE: return "mobile";
					case ConnectivityManager.TYPE_WIFI: return "wifi";
					case ConnectivityManager.TYPE_WIMAX: return "wimax";
					// All mobile sub-types report as plain "mobile".
					case ConnectivityManager.TYPE_MOBILE_DUN: return "mobile";
					case ConnectivityManager.TYPE_MOBILE_HIPRI: return "mobile";
					case ConnectivityManager.TYPE_MOBILE_MMS: return "mobile";
					case ConnectivityManager.TYPE_MOBILE_SUPL: return "mobile";
				}
		}
		catch (Exception e)
		{
			Log.e("Exception: Bad ConnectivityManager " + e.getMessage());
		}
		return sloc;
	}
	
	/**
	 * Null until init() has run getAppSign() successfully.
	 */
	public String getSign() { return sAS; }

	/** Время актуальности координат */
	private static long nLocTS = 0;
	/** Текущее старое местоположение */
	private static double nLocLon;
	private static double nLocLat;
	private static boolean bChanged = false;
	private static JSONObject oUtmJson = null;
	private long nConnInfoTS;

	private String sGid;
	private String sLoc;
	private String sWid;
	private String sHid;
	private String sPlid;
	private String sDev;
	private String sOs;
	private String sApp;
	private String sVer;
	private int nVer;
	private String sVendor;
	private String sAS;  // AppSignature
	private String sASHash;
	private String sEdit;
	private String sCtype;
	private int nTZ;
	private String sCoun;
	private String sScreen;
	
	private JSONObject oJson;
}
