/*
 * Queues analytics events in an SQLite table and posts them to a server in batches. The static
 * entry points need init() to set the shared context first. Each then opens one shared instance if
 * needed, writes a row through a task on ExchangeCommander, and calls checkToSend, which schedules
 * send() once the unsent counts add up to more than one. A row's id joins name, activity and
 * timestamp, so repeats with the same three values raise its val instead of adding rows. send()
 * posts every unsent row with the passport and, on a good response, marks and deletes them.
 */
package com.ixmeno.lib.exchange.base.nezabudka;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.ixmeno.lib.exchange.base.ExchangeCommander;
import com.ixmeno.lib.exchange.base.common.Passport;
import com.ixmeno.lib.exchange.common.ConnectionUnit;
import com.ixmeno.lib.exchange.common.Dates;
import com.ixmeno.lib.exchange.common.Log;
import com.ixmeno.lib.exchange.common.PacketsCommon;
import com.ixmeno.lib.exchange.common.Responce;
import com.ixmeno.lib.exchange.common.SERVERS;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * класс коллектора-сборщика событий
 *
 */
public class EventCollectorBase
{
	public static final int MAX_SIZE = 1000;
	
	public static final String KEY_ID = "id";
	private static final String DATABASE_NAME = "ixmeno_events.db";
	private static final String DATABASE_TABLE_COMMON = "events";
	/**
	 * Raising this number runs onUpgrade on existing installs, which drops the table and loses
	 * every unsent event.
	 */
	private static final int DATABASE_VERSION = 5;
	/**
	 * The single shared instance built by getInstance(); destroy() or a failed open sets it back
	 * to null, so the next call opens a fresh one.
	 */
	private static EventCollectorBase oSelf = null;
	/**
	 * Must be set by init() before any event call, since checkInstanceOk() and the database helper
	 * both depend on it.
	 */
	protected static Context oContext = null;
	
	/**
	 * Time of the last batch the server accepted.
	 */
	private static long nLastSession = 0;
	private static boolean isDetailedStatMode = false;
	
    private static class myDbHelper extends SQLiteOpenHelper
    {
    	/**
    	 * id is the primary key, so "insert or replace" overwrites the row for a repeated event.
    	 * sent is 0 while waiting and 1 between markSent and clearSent.
    	 */
    	private static final String CREATE_TABLE_COMMON =
			"CREATE TABLE " + DATABASE_TABLE_COMMON + " (" 
			+ 	"id text PRIMARY KEY, "
			+ 	"name  text, "
			+ 	"act   text, "
			+ 	"addict text, "
			+ 	"ts    int8, "
			+ 	"val   int , "
			+ 	"sent  byte);";
    	
    	public myDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    	{
    		super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase _db)
        {
            _db.execSQL(CREATE_TABLE_COMMON);
        }

        @Override
		public void onUpgrade(SQLiteDatabase _db,int _oldVersion,int _newVersion)
        {
            // Any version change drops the table and builds it again, so no data is carried over.
            recreate(_db);
        }

        public void recreate(SQLiteDatabase _db)
        {
            _db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_COMMON);
            onCreate(_db);
        }
    }
    
    private myDbHelper dbHelper;
    private SQLiteDatabase db;
    
	public EventCollectorBase()
	{
		// Uses the static context, so it must run after init(); getInstance() catches a failure
		// here or in open().
		dbHelper = new myDbHelper(oContext, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * установка контекста и запуск отправки данных при необходимости
	 * @param oLocContext
	 */
	public static void init(Context oLocContext)
	{
		// A null argument keeps the context already set, so init(null) after a first init still
		// triggers a send check.
		if (oLocContext != null) oContext = oLocContext;
		getInstance();
		if (checkInstanceOk() && getInstance() != null)
			getInstance().checkToSend();
	}
	
	/**
	 * создание в очереди генератора сообщения о запуске активити
	 * @param eActivity - индентификтор добавляемой активити
	 */
	public static void createEventActivityOpen(ACTIVITIES eActivity)
	{
		if (checkInstanceOk())
		if (getInstance() != null)
		{
			// Stamped with the current time, so two opens of the same activity within the same
			// millisecond share one row and give it val 2.
			getInstance().insert("act.open", eActivity.get(), Dates.getTimeNow(), null);
			getInstance().checkToSend();
		}
	}

	/**
	 * создание в очереди события
	 * @param sEventName - имя события
	 * @param sEventActivity - события активити
	 * @param nTs - события timestamp
	 */
	public static void createEvent(String sEventName, String sEventActivity, long nTs)
	{
		createEvent(sEventName, sEventActivity, nTs, null);
	}

	/**
	 * создание в очереди события
	 * @param sEventName - имя события
	 * @param sEventActivity - события активити
	 * @param nTs - события timestamp
	 * @param oLoc - Локация
	 */
	public static void createEvent(String sEventName, String sEventActivity, long nTs, Location oLoc)
	{
		if (checkInstanceOk())
		if (getInstance() != null) {
			getInstance().insert(sEventName, sEventActivity, nTs, oLoc);
			getInstance().checkToSend();
		}
	}

	/**
	 * запуск проверки установки приложения
	 * @param sPackageName - имя пакета, по установке которого нужно создать событие
	 */
	public static void createEventInstallApp(String sPackageName)
	{
		// The first check runs one minute from now; CheckInstallApp then reschedules itself while
		// the package is absent.
		if (checkInstanceOk())
		if (getInstance() != null)
			ExchangeCommander.execute(new CheckInstallApp(sPackageName, Dates.getTimeNow()), DateUtils.MINUTE_IN_MILLIS);
	}

	/**
	 * проверка, что текущий инстанс готов к работе (проверка на задание контекста)
	 * @return
	 */
	protected static boolean checkInstanceOk()
	{
		boolean bRes = true;
		if(oContext == null)
		{
			Log.d("Cannot create and save event: Context is empty. Call setContext() at first.");
			bRes = false;
		}
		return bRes;
	}
	
	private static EventCollectorBase getInstance()
	{
		if (oSelf == null)
			try {
				// Any exception, including SQLiteException from open(), leaves oSelf null, which
				// is why callers test getInstance() for null.
				oSelf = new EventCollectorBase().open();
			} catch (Exception e)
			{
				oSelf = null;
			}
		return oSelf;
	}
	
	public static void destroy()
	{
		if (oSelf != null)
		{
			// Sends what is still unsent before the database is closed; the next event opens it again.
			tryToSend();
			oSelf.close();
			oSelf = null;
		}
	}
	
	public static void tryToSend()
	{
		// Unlike checkToSend, this sends at once on the caller's thread and fires even for a
		// single event with val 1.
		if (oSelf != null)
			if (oSelf.getEventsCountToSend() > 0)
				oSelf.send();
	}
	
	public static void setDetailedStatMode()
	{
		isDetailedStatMode = true;
	}

	public EventCollectorBase open() throws SQLiteException
	{
        // The helper normally hands back a writable database here, and the inserts, updates and
        // deletes all go through it.
        db = dbHelper.getReadableDatabase();
        return this;
    }
	
	public void close()
	{
        db.close();
	}
	
	public int getEventsCount(String sEventName, String sEventActivity, long nTs)
	{
		// Same id format as insert() builds, e.g. name "click", activity "main", ts 1000 gives
		// "click_main_1000".
		String sId = sEventName + "_" + sEventActivity + "_" + nTs;
		// Only unsent rows count. A row already marked sent but not yet cleared is ignored, so the
		// count restarts at 1 and insert-or-replace overwrites it with sent=0.
		String sWhere = KEY_ID + " =? AND sent=0"; 
		int nRes = 0;
		Cursor oCursor = db.query(DATABASE_TABLE_COMMON, new String[]{"val"}, sWhere, new String[]{sId}, null, null, null);
		// The primary key allows at most one match, so the loop reads one value; with no match the
		// result is 0.
		if(oCursor.moveToFirst())
		{
			do
			{
				nRes = oCursor.getInt(0);
			}
			while(oCursor.moveToNext());
		}
		oCursor.close();
		return nRes;
	}

	private int getEventsCountToSend()
	{
		int nRes = 0;
		String sWhere = "sent=0"; 
		Cursor oCursor = db.query(DATABASE_TABLE_COMMON, new String[]{"val"}, sWhere, null, null, null, null);
		if(oCursor.moveToFirst())
		{
			do
			{
				// Sums val instead of counting rows: rows with val 3 and 1 give 4.
				nRes += oCursor.getInt(0);
			}
			while(oCursor.moveToNext());
		}
		oCursor.close();
		return nRes;
	}

	private synchronized ArrayList<Event> getEvents()
	{
		// Reads all columns, since Event looks up each column by name.
		Cursor oCursor = db.query(DATABASE_TABLE_COMMON, null, "sent = 0", null, null, null, null);
		ArrayList<Event> oRes = new ArrayList<Event>(oCursor.getCount());
		if(oCursor.moveToFirst())
		{
			do
				oRes.add(new Event(oCursor));
			while(oCursor.moveToNext());
		}
		oCursor.close();
		return oRes;
	}

	/**
	 * проверка, нужно ли что-то отправить
	 */
	private void checkToSend()
	{
		// The threshold is above one, so a lone event with val 1 waits for another event or for
		// tryToSend().
		if (getEventsCountToSend() > 1) ExchangeCommander.execute(new Runnable()
			{
			@Override
			public void run()
			{
				send();
			}
		}, 0);
	}
	
	/**
	 * отправка накопленных событий на сервер
	 */
	private synchronized void send()
	{
		ArrayList<Event> oList = getEvents();
		// A null answer or a bad response code leaves every row unsent for the next attempt.
		if (oList != null && oList.size() > 0)
		{
			Responce oAnswer = ConnectionUnit.sendPacket(SERVERS.SRV_COMMON, preparePostEventsPacket(oList));
			if(oAnswer != null && oAnswer.isResponceCodeOk())
			{
				// Rows are marked one by one and then deleted, so only the events in this batch
				// are removed; a row whose count grew meanwhile stays unsent.
				for (Event event : oList)
					markSent(event);
				clearSent();
				nLastSession = Dates.getTimeNow();
			}
		}
	}
	
	/**
	 * получение JSONObject для отправки
	 */
	private JSONObject preparePostEventsPacket(ArrayList<Event> oList)
	{
		JSONObject oRes = null, oMess;
		JSONArray oArr;

		// Any exception leaves oRes null, and that null is logged and returned as the packet.
		try
		{
			oMess = new JSONObject();
			// Wraps all events in one message under "events", inside a one-element message array.
			oMess.put("a", "nezabudka");

			oArr = new JSONArray();

			for(Event event : oList)
				oArr.put(event.getJson());

			oMess.put("events", oArr);

			//json-массив сообщений в пакете
			JSONArray oMessages = new JSONArray();
			oMessages.put(oMess);

			//создаём passport, если он не задан
			if (ExchangeCommander.oPassport == null) ExchangeCommander.oPassport = new Passport().init(oContext);

			//преобразуем массив пакетов в json и получаем json всего пакета
			oRes = PacketsCommon.preparePacket(oMessages);

		}
		catch (Exception e) {e.printStackTrace();}
		Log.i("TO SEND: " + oRes);
		return oRes;
	}
	
	private synchronized void insert(final String sEventName, final String sEventActivity, final long nTs, final Location oLoc)
	{
		ExchangeCommander.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// The read and then write of the count happen in this task; the stored val is the
				// previous unsent count plus one.
				// The open instance, since destroy() may have closed this one meanwhile.
				EventCollectorBase oOpen = getInstance();
				int nVal = oOpen.getEventsCount(sEventName, sEventActivity, nTs) + 1;
				// Must match the id built in getEventsCount() so the count lookup and the replace
				// hit the same row.
				String sId = sEventName + "_" + sEventActivity + "_" + nTs;
				String sAddict = "";
	
				// The location JSON is stored as text in addict; Event.getJson() parses it back,
				// so x, y, z and acc end up at the top level of the sent event.
				if (oLoc != null)
				{
					JSONObject oJsonLoc = new JSONObject();
					try
					{
						oJsonLoc.put("x", oLoc.getLongitude());
						oJsonLoc.put("y", oLoc.getLatitude());
						oJsonLoc.put("z", oLoc.getAltitude());
						oJsonLoc.put("acc", oLoc.getAccuracy());
						sAddict = oJsonLoc.toString();
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
		
				Log.v("insert event: " + sEventName + ". today count = " + nVal);
		
				// Replacing by id writes the new val and resets sent to 0. String.valueOf stores a
				// null name or activity as the text "null".
				oOpen.db.execSQL("insert or replace into " + DATABASE_TABLE_COMMON +" (id, name, act, addict, ts, val, sent) "
						+ "values (?, ?, ?, ?, ?, ?, 0)",
						new Object[]{sId, String.valueOf(sEventName), String.valueOf(sEventActivity), sAddict, nTs, nVal});
			}
		}, 0);
	}
	
	/**
	 * пометить событие как отосланное
	 * @param event
	 */
	public synchronized void markSent(Event event)
	{
		Log.v("mark sent: " + event);
		db.execSQL("update " + DATABASE_TABLE_COMMON + " set sent=1 where " +
				KEY_ID + "=? and val=?", new Object[]{String.valueOf(event.id), event.value});
	}
	
    /**
     * удаление уже отосланных данных
     */
	public synchronized void clearSent()
	{
        db.execSQL("DELETE FROM "+DATABASE_TABLE_COMMON+" WHERE sent=1");
	}
	
    /**
     * удаление всех данных без сохранения
     */
	public synchronized void clearData()
	{
        db.execSQL("DELETE FROM "+DATABASE_TABLE_COMMON);
	}
	
	/**
	 * класс проверки добавленного приложения
	 *
	 */
	private static class CheckInstallApp implements Runnable
	{
		private String sPackageName;
		private long nTs;

		public CheckInstallApp(String sPackageName, long nTs)
		{
			this.sPackageName = sPackageName;
			this.nTs = nTs;
		}

		@Override
		public void run()
		{
			// Does nothing and stops rescheduling if the package was already recorded today.
			if (!isPackageAlreadyInstalled())
				if (isPackageInstalled())
				{
					setPackageAlreadyInstalled();
					EventCollectorBase.getInstance().insert("app.package.install", sPackageName, nTs, null);
					EventCollectorBase.getInstance().checkToSend();
				}
				else
				{
					// Retries each minute until ten minutes after nTs; starting one minute after
					// nTs this gives about ten checks, and a package installed later is never
					// reported.
					if (Dates.getTimeNow() < nTs + 10*DateUtils.MINUTE_IN_MILLIS)
						ExchangeCommander.execute(this, DateUtils.MINUTE_IN_MILLIS);
				}
		}

		/**
		 * был ли пакет уже отмечен установленным сегодня
		 * @return
		 */
		private boolean isPackageAlreadyInstalled()
		{
			Map<String, ?> aMap = oContext.getSharedPreferences("app", Context.MODE_PRIVATE).getAll();
			// Stored values are times written by setPackageAlreadyInstalled(); only one later than
			// today's start counts, so a mark from yesterday lets the event fire again.
			return !aMap.containsKey(sPackageName) ? false :
				Long.parseLong(aMap.get(sPackageName).toString()) > Dates.dayStart(Dates.getTimeNow());
		}
		
		/**
		 * отметка пакета как установленного
		 */
		private void setPackageAlreadyInstalled()
		{
			// commit() writes the mark synchronously, before the event is queued.
			oContext.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putLong(sPackageName, Dates.getTimeNow()).commit();
		}

		/**
		 * проверка наличия пакета в девайсе
		 * @return
		 */
		private boolean isPackageInstalled()
		{
			PackageManager pm = oContext.getPackageManager();
		    boolean app_installed = false;
		    try
		    {
		        pm.getPackageInfo(sPackageName, 0 );
		        Log.i("package INSTALLED: \""+ sPackageName + "\"");
		        app_installed = true;
		    }
		    catch(PackageManager.NameNotFoundException e)
		    {
		        Log.i("package not installed: \""+ sPackageName + "\"");
		        app_installed = false;
		    }
		    return app_installed;
		}		
	}
	
	/**
	 * класс события
	 *
	 */
	private class Event
	{		
	
		public Event(Cursor oCursor)
		{
			// Column names must match CREATE_TABLE_COMMON.
			id = oCursor.getString(oCursor.getColumnIndex("id"));
			name = oCursor.getString(oCursor.getColumnIndex("name"));
			activity = oCursor.getString(oCursor.getColumnIndex("act"));
			ts = oCursor.getLong(oCursor.getColumnIndex("ts"));
			value = oCursor.getInt(oCursor.getColumnIndex("val"));
			sAddict = oCursor.getString(oCursor.getColumnIndex("addict"));
		}

		public String name;
		public long ts;
		public int value;
		public String id;
		public String activity;
		private String sAddict;
		
		
		public JSONObject getJson()
		{
			JSONObject oRes = null;
			// Malformed addict text is logged and replaced by an empty object, so the event is
			// still sent without location.
			if (!TextUtils.isEmpty(sAddict))
				try {
					oRes = new JSONObject(sAddict);
				} catch (JSONException e) {e.printStackTrace();}
			if (oRes == null) oRes = new JSONObject();
			try {
				// Written after the addict fields, so these keys replace any same-named keys from
				// the stored JSON.
				oRes.put("a", name);
				oRes.put("ts", ts);
				oRes.put("count", value);
				oRes.put("act", activity);
			} catch (JSONException e) {e.printStackTrace();}
			return oRes;
		}
		
		public String toString()
		{
			return getJson().toString();
		}
	}
}
