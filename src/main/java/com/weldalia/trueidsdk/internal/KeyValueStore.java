/*
 * Stores strings, ints, longs and booleans by key and removes entries by key; only the boolean
 * getter takes a default from the caller.
 */
package com.weldalia.trueidsdk.internal;

public interface KeyValueStore {
    void putString(String key, String value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putBoolean(String key, Boolean value);

    String getString(String key);

    int getInt(String key);

    long getLong(String key);

    boolean getBoolean(String key, boolean defaultValue);

    void remove(String key);
}
