package com.weldalia.trueidsdk.internal;

public interface PreferenceStore {
    /**
     * Store a string value.
     * @param key The preference key
     * @param value The value to store
     */
    void putString(String key, String value);

    /**
     * Retrieve a string value.
     * @param key The preference key
     */
    String getString(String key);

    /**
     * Remove a preference value.
     * @param key The preference key to remove
     */
    void remove(String key);

    void clear();
}
