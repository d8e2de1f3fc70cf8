/*
 * Stores only a session login flag under IS_LOGGED_IN in the Constants.SHARED_PREF_NAME file,
 * separate from CurrentUser's file. setLogin writes it with apply; logout removes just that key,
 * leaving other entries in the file untouched.
 */
package com.valmetec.tukiparent.common.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valmetec.tukiparent.common.Constants;

/**
 * Keeps the "logged in" flag of the app session in shared preferences.
 */
public class SessionManager {

    private static final String KEY_IS_LOGGED_IN = "IS_LOGGED_IN";

    private final SharedPreferences sharedPreferences;

    public SessionManager(Context context) {
        sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setLogin(boolean isLoggedIn) {
        sharedPreferences.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply();
    }

    public void logout() {
        sharedPreferences.edit().remove(KEY_IS_LOGGED_IN).apply();
    }
}
