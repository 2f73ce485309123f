/*
 * Stores and reads string settings in the private shared-preferences file named by
 * Constants.PREFERENCE_FILE, using the key constants declared here. The library key is never read
 * from storage: getValue always answers it with the upper-cased LIBRARY_ID.
 */
package com.selsanex.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.selsanex.settings.Constants;

import java.util.Locale;

/**
 * Manage user preferences.
 */
public class PreferenceManager {
    /**
     * Computed once, when the class loads, from Constants.LIBRARY_ID. Locale.US keeps the
     * upper-casing independent of the device language.
     */
    public static final String LIBRARY_CODE = Constants.LIBRARY_ID.toUpperCase(Locale.US);
    public static final String LIBRARY = "library";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String LAST_LOGGED_BARCODE = "lastBarcode";
    public static final String PREFERRED_BRANCH_NAME = "preferredBranchName";

    private SharedPreferences preferences;

    /**
     * Create a preference manager.
     */
    public PreferenceManager(Context context) {
        preferences = context.getSharedPreferences(Constants.PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Put a preference value.
     */
    public void putValue(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so a getValue right after putValue sees the new value.
        editor.commit();
    }

    /**
     * Get a preference.
     */
    public String getValue(String key) {
        // LIBRARY_CODE is a constant.
        return key.equals(LIBRARY) ? LIBRARY_CODE : preferences.getString(key, null);
    }
}
