/*
 * Keys for PreferenceHelper; each constant's name() is the stored preference key.
 */
package com.syvitia.viewipcam.buffer;

public enum PreferencesKey {
    APP_FIRSTRUN,
    SERVER_NAME,
    LAST_USERNAME,
    LAST_SERVERNAME
}
