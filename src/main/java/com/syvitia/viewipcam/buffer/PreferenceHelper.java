/*
 * Reads and writes typed values in the app's private SharedPreferences file, keyed by the name()
 * of a PreferencesKey constant. One editor is created in the constructor and reused. Every store
 * call commits at once, so each value is on disk when the call returns.
 */
package com.syvitia.viewipcam.buffer;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    private final String PREFS_NAME = "viewipcam";
    private SharedPreferences m_perferences = null;
    private SharedPreferences.Editor m_editor = null;

    public PreferenceHelper(Context context) {
        m_perferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        m_editor = m_perferences.edit();
    }

    /**
     * A key must be read with the same type it was stored with; SharedPreferences throws
     * ClassCastException when the stored value has another type.
     */
    public String getPreference(PreferencesKey key, String defaultValue) {
        return m_perferences.getString(key.name(), defaultValue);
    }

    public int getPreference(PreferencesKey key, int defaultValue) {
        return m_perferences.getInt(key.name(), defaultValue);
    }

    public long getPreference(PreferencesKey key, long defaultValue) {
        return m_perferences.getLong(key.name(), defaultValue);
    }

    public boolean getPreference(PreferencesKey key, boolean defaultValue) {
        return m_perferences.getBoolean(key.name(), defaultValue);
    }

    public float getPreference(PreferencesKey key, float defaultValue) {
        return m_perferences.getFloat(key.name(), defaultValue);
    }

    public void storePreference(PreferencesKey key, String value) {
        m_editor.putString(key.name(), value);
        // commit writes synchronously and its boolean result is dropped, so a failed write is not
        // reported to the caller.
        m_editor.commit();
    }

    public void storePreference(PreferencesKey key, int value) {
        m_editor.putInt(key.name(), value);
        m_editor.commit();
    }

    public void storePreference(PreferencesKey key, float value) {
        m_editor.putFloat(key.name(), value);
        m_editor.commit();
    }

    public void storePreference(PreferencesKey key, boolean value) {
        m_editor.putBoolean(key.name(), value);
        m_editor.commit();
    }

    public void storePreference(PreferencesKey key, long value) {
        m_editor.putLong(key.name(), value);
        m_editor.commit();
    }
}
