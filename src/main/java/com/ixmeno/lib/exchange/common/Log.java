/*
 * Sends log messages to logcat, to a text file, or to both, under two separate switches: the
 * global SettingsExchange.toLog flag and bWriteToFile, which mirrors a boolean kept in the default
 * shared preferences. checkInit restores the file switch and the file path, and switchStatus flips
 * and saves them. Each message is tagged with the calling class, method and line, found by walking
 * the thread stack.
 */
package com.ixmeno.lib.exchange.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixmeno.lib.exchange.SettingsExchange;
import com.ixmeno.lib.exchange.base.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

public final class Log {

	public static final String TAG = SettingsExchange.LOG_TAG;
	
    /**
     * Keys in the default shared preferences: STATUS holds the file switch, FILE_NAME the absolute
     * path of the current log file.
     */
    private static final String STATUS = "status";
    private static final String FILE_NAME = "file_name";

	/**
	 * SimpleDateFormat is not thread safe, so this single instance is used under the class lock.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("dd.MM.yyyy HH-mm-ss-SSS ");
    
    /**
     * Both places that set this to true also assign oLogFile, and writeToFile relies on that.
     */
    private static boolean bWriteToFile = false;
    private static File oLogFile = null;
    
	public static void i(String sMessage) {
		// The caller location is worked out only when at least one output is on. The file line
		// carries an "i: " level prefix, and v, d and e follow the same pattern.
		if(SettingsExchange.toLog || bWriteToFile) {
			String sLocation = getLocation();
			if(SettingsExchange.toLog)
				android.util.Log.i(sLocation, sMessage);
			if(bWriteToFile)
				writeToFile("i: " + sLocation + " - " + sMessage);  
		}
	}

	public static void v(String sMessage) {
		if(SettingsExchange.toLog || bWriteToFile) {
			String sLocation = getLocation();
			if(SettingsExchange.toLog)
				android.util.Log.v(sLocation, sMessage);
			if(bWriteToFile)
				writeToFile("v: " + sLocation + " - " + sMessage);  
		}
	}
	
	public static void d(String sMessage) {
		if(SettingsExchange.toLog || bWriteToFile) {
			String sLocation = getLocation();
			if(SettingsExchange.toLog)
				android.util.Log.d(sLocation, sMessage);
			if(bWriteToFile)
				writeToFile("d: " + sLocation + " - " + sMessage);  
		}
	}

	public static void e(String sMessage) {
		if(SettingsExchange.toLog || bWriteToFile) {
			String sLocation = getLocation();
			if(SettingsExchange.toLog)
				android.util.Log.e(sLocation, sMessage);
			if(bWriteToFile)
				writeToFile("e: " + sLocation + " - " + sMessage);  
		}
	}
	
	/**
	 * The message goes through e(). Then each frame goes out as its own line under TAG, not under
	 * the caller location.
	 */
	public static void printStackTrace(Throwable e) {
		// The message line respects the same flags as e(); logcat takes no null message.
		e(String.valueOf(e.getLocalizedMessage()));
		if(SettingsExchange.toLog || bWriteToFile) {
			StackTraceElement[] oElements = e.getStackTrace();
			for(StackTraceElement oElement : oElements) {
				if(SettingsExchange.toLog)
					android.util.Log.e(TAG, oElement.toString());
				if(bWriteToFile)
					writeToFile("e: " + oElement.toString());  
			}
		}
	}
	
	public static void vStackTrace() {
		// Only the logcat flag is checked here, so frames reach the file only when both outputs
		// are on.
		if(SettingsExchange.toLog) {
			StackTraceElement[] oElements = Thread.currentThread().getStackTrace();
			for(StackTraceElement oElement : oElements) {
				if(SettingsExchange.toLog)
					android.util.Log.v(TAG, oElement.toString());
				if(bWriteToFile)
					writeToFile("e: " + oElement.toString());  
			}
		}
	}
	
	/**
	 * Skips frames until one whose class name starts with Log's name, then returns the first later
	 * frame from another class as SimpleName:method:line. For example, d() called from
	 * Files.extractGzipFile yields "Files:extractGzipFile:" followed by the calling line. A frame
	 * whose class cannot be loaded is skipped, and "[]: " comes back when no caller frame is
	 * found.
	 */
	private static String getLocation() {
	    final String className = Log.class.getName();
	    final StackTraceElement[] traces = Thread.currentThread()
	            .getStackTrace();
	    boolean found = false;

	    for (int i = 0; i < traces.length; i++) {
	        StackTraceElement trace = traces[i];

	        try {
	            if (found) {
	                if (!trace.getClassName().startsWith(className)) {
	                    Class<?> clazz = Class.forName(trace.getClassName());
	                    
	                    return getClassName(clazz) + ":"
	                            + trace.getMethodName() + ":"
	                            + trace.getLineNumber();
	                }
	            } else if (trace.getClassName().startsWith(className)) {
	                found = true;
	                continue;
	            }
	        } catch (ClassNotFoundException e) {
	        }
	    }

	    return "[]: ";
	}

	/**
	 * Anonymous classes have an empty simple name, so the nearest named enclosing class is used
	 * instead.
	 */
	private static String getClassName(Class<?> clazz) {
	    if (clazz != null) {
	        if (!TextUtils.isEmpty(clazz.getSimpleName())) {
	            return clazz.getSimpleName();
	        }

	        return getClassName(clazz.getEnclosingClass());
	    }

	    return "";
	}
	
    /**
     * инициализация
     * @param context
     */
    public static void checkInit(Context context) {
    	SharedPreferences sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	bWriteToFile = sSharedPreferences.getBoolean(STATUS, false);

    	// A stored path is reused, so appends go on in the same file after a restart; otherwise a
    	// new timestamped file is made in the external storage root and its path is saved.
    	if(bWriteToFile) {
			String fileName = sSharedPreferences.getString(FILE_NAME, null);
			if(TextUtils.isEmpty(fileName)) {
    			oLogFile = new File(Environment.getExternalStorageDirectory(), String.format("Log_%s.txt", convertLongToDateTime()));
    			sSharedPreferences.edit().putString(FILE_NAME, oLogFile.getAbsolutePath()).commit();
    		}
    		else {
    			oLogFile = new File(fileName);
    		}
    	}
    }
    
    /**
     * показывает уведомление, если запись в файл включена
     * @param context
     */
    public static void checkStatus(Context context ) {
    	if( bWriteToFile ) {
    		Toast.makeText(context, R.string.exch_logger_file_enabled, Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * вкл\выкл запись в файл
     * @param context
     */
    public static void switchStatus(Context context ) {
    	SharedPreferences sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

    	// Turning it on always starts a fresh file and replaces the stored path.
    	bWriteToFile = !bWriteToFile;
    	sSharedPreferences.edit().putBoolean(STATUS, bWriteToFile).commit();
    	
    	if( bWriteToFile ) {
    		Toast.makeText(context, R.string.exch_logger_file_enabled, Toast.LENGTH_LONG).show();
    		oLogFile = new File(Environment.getExternalStorageDirectory(), String.format("Log %s.txt", convertLongToDateTime()));
    		sSharedPreferences.edit().putString(FILE_NAME, oLogFile.getAbsolutePath()).commit();
    	} else {
    		Toast.makeText(context, R.string.exch_logger_file_disabled, Toast.LENGTH_LONG).show();
    	}
    }

	/**
	 * запись логов в файл
	 * @param log
	 */
	private static void writeToFile( String log ) {
		// Each call opens the file in append mode, writes one timestamped line that starts with a
		// line break, and closes the file. I/O errors are printed and then dropped.
		String data = "\n" + convertLongToDateTime() + ": " + log;

		BufferedWriter bufferWritter = null;
        try {
        	if(!oLogFile.exists()) {
				oLogFile.createNewFile();
			}

			FileWriter fileWritter = new FileWriter(oLogFile.getPath(), true);
			bufferWritter = new BufferedWriter(fileWritter);
			bufferWritter.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferWritter != null)
				try {
					bufferWritter.close();
					bufferWritter = null;
				} catch (IOException e) {}
		}
    }

    /**
     * Formats the current time
     */
    private static synchronized String convertLongToDateTime() {
        return FORMAT.format(System.currentTimeMillis());
    }
}
