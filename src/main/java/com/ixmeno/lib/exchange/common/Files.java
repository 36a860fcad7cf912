package com.ixmeno.lib.exchange.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Static helpers for paths, file existence and copying or unpacking into app storage. Progress and
 * errors go through OnStatus, and each callback is skipped when the listener is null.
 */
public class Files {

    
    /**
     * Возвращает путь к папке с файлами приложения
     * @param oContext
     * @return путь
     */
    public static String getExternalPath(Context oContext)	{
    	    // Returns null when external storage has no directory, so callers must check the
    	    // result before building paths on it.
    	    File oFolder = Environment.getExternalStorageDirectory();
    	    if(oFolder.exists() && oFolder.isDirectory()) {
    	    	return oFolder + "/Android/data/" + oContext.getPackageName();
    	    }   	    		    	    
    	return null;
    }
    
    /**
     * проверяет, есть ли файл на диске
     * @param sFilePath
     * @return
     */
    public static boolean isFileExists(String sFilePath)	{
    	// An empty or null path counts as missing, and File is never built for it.
    	return (!TextUtils.isEmpty(sFilePath) && new File(sFilePath).exists());
    }
      
	/**
	 * Возвращает путь к папке с файлами приложения
	 * @param oContext
	 * @param sFileType
	 * @return
	 */
	public static String getFilesPath(Context oContext, String sFileType)	{
		// The path always ends with a separator, so a file name can be appended directly. Example:
		// type "db" gives "<filesDir>/db/".
		String sRes = oContext.getFilesDir().getAbsolutePath() + File.separator + sFileType + File.separator;
		//создаём папку, если её нет
		if(!new File(sRes).exists())
			new File(sRes).mkdirs();
		return sRes;
	}
	
	/**
	 * Выделяет из полного имени файла с путём само имя файла
	 * @param sFileName
	 * @return
	 */
	public static String extractFileName(String sFileName)	{
		// split takes a regex. With the '/' separator, "a/b/c.txt" gives "c.txt", and a name
		// without a separator comes back whole.
		String[] aPath = sFileName.split(File.separator);
		return aPath[aPath.length - 1];
	}
	
    /**
     * Создаёт папки для файла
     * @param sFullFileName
     */
    public static void createFilePath(String sFullFileName)	{
    	// Cuts only the last segment. Example: "/x/data/data" leaves "/x/data/".
    	String sPath = sFullFileName.substring(0, sFullFileName.lastIndexOf(File.separator) + 1);
    	if(!new File(sPath).exists())
    		new File(sPath).mkdirs();
    }
    
	/**
	 * распаковывает файл с дополнениями
	 * @param sPathIn полный путь к распоковываемому файлу
	 * @param sPathOut полный путь к распакованному файлу
	 * @return
	 */
    @SuppressWarnings("resource")
	public static boolean extractGzipFile(String sPathIn, String sPathOut, OnStatus onStatus)	{
    	// Returns false when a step failed and onError was called.
    	Log.d("start decompress file " + sPathIn);

    	try	{
    		if(onStatus != null)
    			onStatus.onStart();

    		FileInputStream fileIn = new FileInputStream(sPathIn);
    		InputStream oInputStream = new GZIPInputStream(fileIn);

    		InputStream in = new BufferedInputStream(oInputStream);
    		OutputStream out = new FileOutputStream(sPathOut);

    		// nSize is the uncompressed length, read by skipping to the end of a second stream over
    		// the file, and it becomes the total passed to onProgress.
    		InputStream oSizeStream = new GZIPInputStream(new FileInputStream(sPathIn));
    		long nSize = oSizeStream.skip(Long.MAX_VALUE);
    		oSizeStream.close();
			Log.d("in file size = " + nSize);

    		// The 2 MB buffer is allocated on every call.
    		byte[] buf = new byte[2*1024*1024];
    		int len;
    		long nReaded = 0;

			while ((len = in.read(buf)) != -1){
				nReaded += len;
				out.write(buf, 0, len);
				if(onStatus != null)
					onStatus.onProgress(nReaded, nSize);
	    		// If nSize is 0 the ratio is printed as NaN or Infinity, and only in the log.
	    		Log.d("decompress file progress " + nReaded + " / " + nSize + " = " + (1.0f*nReaded / nSize));
			}

    		// The streams are closed only on the success path. After an exception they stay open
    		// until garbage collection.
    		out.flush();
    		out.close();
    		in.close();

    		// onFinish and onError are mutually exclusive for a call, and onStart always comes
    		// first.
    		if(onStatus != null)
    			onStatus.onFinish();

    	}
    	catch(Exception e)	{
    		e.printStackTrace();
    		if(onStatus != null)
    			onStatus.onError(e.getLocalizedMessage());
    		return false;
    	}
    	Log.d("finish decompress file " + sPathIn);
    	return true;
    }

    /**
     * копируем файл из assets
     * @param oContext
     * @param sFileNameSrc
     * @param sFileNameFullDst
     */
    public static void copyFileFromAssets(Context oContext, String sFileNameSrc, String sFileNameFullDst, OnStatus onStatus)	{
        // The destination folders are created before writing. An existing destination file is
        // overwritten.
        AssetManager assetManager = oContext.getAssets();

        InputStream in = null;
        OutputStream out = null;
        try {
        	if(onStatus != null)
        		onStatus.onStart();

        	Log.d("copy file " + sFileNameSrc);

            in = assetManager.open(sFileNameSrc);

        	Log.d("to new place: " + sFileNameFullDst);

            //создаём папку, если её нет
            createFilePath(sFileNameFullDst);

            out = new FileOutputStream(sFileNameFullDst);

    		// The total is found by skipping through the asset. nLoaded is an int, so progress is
    		// exact only below 2 GB.
    		long nSize = in.skip(Long.MAX_VALUE);
			Log.d("in file size = " + nSize);
			in.reset();

			int nLoaded = 0;
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                nLoaded += read;
            	if(onStatus != null)
            		onStatus.onProgress(nLoaded, nSize);
            }
            // Setting the fields to null after closing stops the finally block from closing them a
            // second time.
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;

            if(onStatus != null)
            	onStatus.onFinish();
        }
        catch(Exception e) {
            e.printStackTrace();
        	if(onStatus != null)
        		onStatus.onError(e.getLocalizedMessage());
        }
        finally	{
            // Runs only when an exception left a stream open, and a close failure is just printed.
            if(in != null) {
            	try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            if(out != null) {
            	try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
    }

    @SuppressWarnings("resource")
	public static boolean extractDBFile(String sPathIn, String sPathOut, OnStatus onStatus)	{
    	// Like extractGzipFile, this returns false after onError.
    	Log.d("start decompress file " + sPathIn);

    	try	{
    		if(onStatus != null)
    			onStatus.onStart();

    		FileInputStream fileIn = new FileInputStream(sPathIn);
    		InputStream oInputStream = new GZIPInputStream(fileIn);

    		InputStream in = new BufferedInputStream(oInputStream);
    		OutputStream out = new FileOutputStream(sPathOut);

            File oFile = new File(sPathIn);
    		// The total is the uncompressed length, read as in extractGzipFile.
    		InputStream oSizeStream = new GZIPInputStream(new FileInputStream(oFile));
    		long nSize = oSizeStream.skip(Long.MAX_VALUE);
    		oSizeStream.close();
			Log.d("in file size = " + nSize);

    		byte[] buf = new byte[2*1024*1024];
    		int len;
    		long nReaded = 0;

			while ((len = in.read(buf)) != -1){
				nReaded += len;
				out.write(buf, 0, len);
				if(onStatus != null)
					onStatus.onProgress(nReaded, nSize);
	    		Log.d("decompress file progress " + nReaded + " / " + nSize + " = " + (1.0f*nReaded / nSize));
			}

    		out.flush();
    		out.close();
    		in.close();

    		if(onStatus != null)
    			onStatus.onFinish();

    	}
    	catch(Exception e)	{
    		e.printStackTrace();
    		if(onStatus != null)
    			onStatus.onError(e.getLocalizedMessage());
    		return false;
    	}
    	Log.d("finish decompress file " + sPathIn);
    	return true;
    }

	/**
	 * Callback contract: onStart once, onProgress per buffer with the running byte count, then
	 * onFinish or onError.
	 */
	public interface OnStatus	{
		public void onStart();
		public void onProgress(long nProgress, long nTotal);
		public void onError(String sMessage);
		public void onFinish();
	}

}
