package com.bridetra.applib.cache;

import java.util.HashMap;
import java.util.Map;

/** Process-wide in-memory cache. */
public class DataCache {
    private static final Map<String, Object> CACHE = new HashMap<String, Object>();

    /** The value kept under key, or null when missing or of another type. */
    public static synchronized <T> T getFromCache(String key, Class<T> clazz) {
        Object value = CACHE.get(key);
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }

    public static synchronized void setToCache(String key, Object value) {
        CACHE.put(key, value);
    }
}
