/*
 * Helpers shared by the statistics reporters: reading, appending and rotating files in the app's
 * private storage, the hour difference between timestamps in the reporters' format, merging of
 * event-count records, and lookups of stored settings and the manifest app key. The file helpers
 * catch I/O errors and report them through their return value; hoursBetween instead throws on
 * unparsable input.
 */
package com.syvitia.libstatistics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.syvitia.libstatistics.config.AgentConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class AgentUtils {
    private static String TAG = "Utils";

    /**
     * Write string into a file with operation mode Context.MODE_APPEND
     * @return Return true if write successfully, otherwise return false.
     */
    public static boolean writeFile(Context context, String body, String filePath) {
        try {
            // MODE_APPEND adds to the end of an existing file and creates it if missing, so
            // repeated calls accumulate records.
            FileOutputStream fos = context.openFileOutput(filePath, Context.MODE_APPEND);
            fos.write(body.getBytes());
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the file to newfilePath when it is larger than 1 MB and deletes the original
     * once the copy has succeeded.
     * @return true if the file was copied
     */
    public static boolean rotateLargeFile(Context context, int rotateFileSize,
            String filePath, String newfilePath) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean result = false;
        File file = context.getFileStreamPath(filePath);
        if(!file.exists()) return false;
        long fileSize = file.length();
        // The threshold is fixed at 1 MB (1048576 bytes); a file of that size or smaller is left
        // as is and false is returned.
        if(fileSize > 1024*1024L){
            try {
                fis = context.openFileInput(filePath);
                // Mode 0 is MODE_PRIVATE, so an existing file at newfilePath is overwritten.
                fos = context.openFileOutput(newfilePath,0);
                byte[] buffer = new byte[10*1024];
                int byteread;
                while ((byteread = fis.read(buffer)) >= 0) {
                    fos.write(buffer, 0, byteread);
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if(fos != null)
                        fos.close();
                } catch (Exception e) {
                }
                try {
                    if(fis != null)
                        fis.close();
                } catch (Exception e) {
                }
            }
        }

        // The source is deleted only after a complete copy, so a failed copy leaves the original
        // in place.
        if(result){
            file.delete();
        }

        return result;
    }

    /**
     * read string from file
     * @return return a string value
     */
    public static String readFile(Context context, String filePath) {
        String result = "";
        try {
            // A missing file raises FileNotFoundException, an IOException, so the result is ""
            // just as for an empty file; running out of memory also yields "".
            FileInputStream fis = context.openFileInput(filePath);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int byteread;
            while ((byteread = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, byteread);
            }
            bos.close();
            fis.close();
            // Bytes are decoded with the platform default charset.
            result = bos.toString();
        } catch (IOException e) {
        } catch(OutOfMemoryError oe){
        }
        return result;
    }

    /**
     * Calculate the interval between two dates
     * @param begin_time begin
     * @param end_time end
     * @return Return the number of hours between two dates, or -1 if end is before begin.
     * @throws Exception if a date cannot be parsed
     */
    public static int hoursBetween(String begin_time, String end_time) throws Exception {
        // The pattern matches the collectDate strings written by the reporters; parse throws on an
        // empty or malformed string.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        Date begin = format.parse(begin_time);
        Date end = format.parse(end_time);
        long between = (end.getTime() - begin.getTime());
        if (between < 0)
            return -1;
        // Partial hours are truncated: 90,000,000 ms gives 25 hours, and 86,399,999 ms gives 23,
        // one millisecond short of 24.
        return (int) (between * 1.0 / 1000 / 3600);
    }

    /**
     * @return <li> 读取合作方提供的AppKey，若没有取到，则返回""。
     */
    public static String getAppKey(Context context){
    	if (context == null) {
			return "";
		}
    	String value = "";
    	try {
			PackageManager pm = context.getPackageManager();
			// A missing metaData bundle makes the next line throw, which the catch also turns into
			// "".
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null) {
				value = appInfo.metaData.getString(AgentConfig.appKeyName);
				if (value == null) {
		    		if (AgentConfig.debugEnabled) Log.e(TAG, "Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
		    		value = "";
		    	}
			}
		} catch (Exception e) {
			if (AgentConfig.debugEnabled) Log.e(TAG, "Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
    		value = "";
    		if (AgentConfig.debugEnabled) e.printStackTrace();
		}
    	return value;
    }

    /**
     * @return Merge the number of event callbacks for the same event ID in a list
     * <p>Example：blk_yes*2 , blk_yes*6 , blk_no*3 , blk_not*1 The merged results are：blk_yes*8 , blk_no*3 , blk_not*1
     */
    public static String mergeEventCounts(String events) {
        // Each '+'-separated record is id*count; records without a count or with a non-numeric
        // count are skipped. For a*2+a*6+b*3 the result holds a*8 and b*3, in HashMap order.
        if (events == null || events.equalsIgnoreCase("")) return "";
        HashMap<String, Long> eventCounts = new HashMap<String, Long>();
        String[] temp = events.split("\\+");
        for (String item : temp) {
            String[] tmp = item.split("\\*");
            try {
                if (tmp != null && tmp.length > 1) {
                    // Counts are held as long, so totals beyond int range are kept.
                    long count = Long.parseLong(tmp[1]);
                    Long value = eventCounts.get(tmp[0]);
                    if (value == null) {
                        eventCounts.put(tmp[0], count);
                    } else {
                        eventCounts.put(tmp[0], value + count);
                    }
                }
            } catch (Exception e) {
            }
        }
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, Long> entry : eventCounts.entrySet()) {
            result.append(entry.getKey()).append('*').append(entry.getValue()).append('+');
        }
        if (result.length() == 0) return "";
        // Removes the trailing '+' left by the loop.
        return result.delete(result.lastIndexOf("+"), result.length()).toString();
    }


    /**
     * These getters read the shared preferences file and return "" for a key never stored.
     */
    public static String getAppId(Context c) {
        return SharedPrefs.getString2(c, "app_id", "");
    }

    public static String getUrl(Context c) {
        return SharedPrefs.getString2(c, "url", "");
    }
    public static String getUserId(Context c) {
        return SharedPrefs.getString2(c, "userId", "");
    }

    public static String getSnId(Context c) {
        return SharedPrefs.getString2(c, "snId", "");
    }
    public static String getChannel(Context c) {
        return SharedPrefs.getString2(c, "channel", "");
    }
    public static String getLanguage(Context c) {
        return SharedPrefs.getString2(c, "language", "");
    }
    public static String getIp(Context c) {
        return SharedPrefs.getString2(c, "ip", "");
    }


}
