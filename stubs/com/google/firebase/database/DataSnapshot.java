// Stand-in for Firebase's DataSnapshot: a copy of the value at a path when it was read.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put((String) entry.getKey(), new DataSnapshot(entry.getValue()).value);
            }
            value = copy;
        }
        this.value = value;
    }

    public DataSnapshot child(String key) {
        return new DataSnapshot(value instanceof Map ? ((Map<?, ?>) value).get(key) : null);
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
