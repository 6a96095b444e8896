/*
 * Converts between objects and JSON through one shared Gson instance: toJson serialises any
 * object, and toMap reads a JSON object into a generic map.
 */
package com.free.vpn.core.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON text of request bodies (maps, nested objects such as Receipt) and back.
 */
public final class JsonUtil {

    /**
     * A Gson instance can be shared across threads, so one static instance serves every call.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    /**
     * A JSON object as a map; numbers come back as Double. Empty text gives an empty map.
     */
    public static Map<String, Object> toMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return new HashMap<String, Object>();
        }
        // The anonymous TypeToken subclass keeps the generic Map type at run time. Text that is
        // not a JSON object throws JsonSyntaxException, and the JSON literal null gives null
        // rather than a map.
        return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
