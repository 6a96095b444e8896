/*
 * Thin wrappers over one private SharedPreferences file, named by AgentConfig.prefsName, that the
 * statistics code reads and writes.
 */
package com.syvitia.libstatistics.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvitia.libstatistics.config.AgentConfig;

public final class SharedPrefs {
	private static SharedPreferences getPrefs(Context context){
		return context.getSharedPreferences(AgentConfig.prefsName, Context.MODE_PRIVATE);
	}
	
	/**
	 * @return the preference value if it exists, or defaultValue. Throws ClassCastException if there is a preference with this name that is not a String. 
	 */
	public static String getString2(Context context, String key, String defaultValue){
		return getPrefs(context).getString(key, defaultValue);
	}
	
	public static void putString(Context context, String key, String value){
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString(key, value);
		// commit writes synchronously before returning, so a stored value is persisted before the
		// caller continues.
		editor.commit();
	}

	/**
	 * Returns a boxed Integer that is never null, because the underlying getInt returns a
	 * primitive.
	 */
	public static Integer getInt2(Context context, String key, int defaultValue) {
		return getPrefs(context).getInt(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void remove(Context context, String key){
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.remove(key);
		editor.commit();
	}
	
	
	
}
