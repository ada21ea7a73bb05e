/*
 * Wraps one record's fields in a map and reads them with lenient typed getters. The getters accept
 * numbers or their text forms and fall back to 0, false or null instead of throwing.
 */
package com.example.lingo.utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One record of a CloudBase data model. Numbers come from Gson as Double: getString gives 30.0 as
 * "30", getInt and getBoolean give 0 and false for a missing field, getString and getDate null.
 */
public class CloudBaseObject {
    private final Map<String, Object> data;

    public CloudBaseObject(Map<String, Object> data) {
        // The incoming map is copied, so later changes to it don't reach the record; a null map
        // gives an empty record.
        this.data = data != null ? new HashMap<>(data) : new HashMap<>();
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object value = data.get(key);
        // Whole numbers of any size print without a decimal point: 1.5E10 gives 15000000000, while
        // 2.5 stays 2.5.
        if (value instanceof Number && ((Number) value).doubleValue() == ((Number) value).longValue()) {
            return String.valueOf(((Number) value).longValue());
        }
        return value != null ? String.valueOf(value) : null;
    }

    public int getInt(String key) {
        Object value = data.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // Text is parsed as a double and cut toward zero, so 42.9 gives 42; text that can't be
            // parsed gives 0.
            return value != null ? (int) Double.parseDouble(value.toString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        Object value = data.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        // Text counts as true only when it reads true in any letter case; the text 1 is false,
        // though the number 1 is true.
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /** A date stored as milliseconds since 1970. */
    public Date getDate(String key) {
        Object value = data.get(key);
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        try {
            return value != null ? new Date((long) Double.parseDouble(value.toString())) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Map<String, Object> getData() {
        // This is the live map, not a copy, so changes made through it change the record.
        return data;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }
}
