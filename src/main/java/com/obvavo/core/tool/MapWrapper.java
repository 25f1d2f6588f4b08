package com.obvavo.core.tool;

import java.util.HashMap;
import java.util.Map;

/**
 * String-keyed parameter map with chained puts and typed reads.
 */
public class MapWrapper {
    private final Map<String, Object> mMap = new HashMap<>();

    public static MapWrapper create() {
        return new MapWrapper();
    }

    public MapWrapper put(String key, Object value) {
        mMap.put(key, value);
        return this;
    }

    /**
     * The stored value, or defValue when the key is absent or holds null. The cast is unchecked.
     */
    @SuppressWarnings("unchecked")
    public <T> T opt(String key, T defValue) {
        Object value = mMap.get(key);
        return value != null ? (T) value : defValue;
    }

    public Map<String, Object> getAll() {
        return mMap;
    }
}
