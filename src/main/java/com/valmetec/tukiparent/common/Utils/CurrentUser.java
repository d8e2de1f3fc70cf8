/*
 * Stores the active account's profile fields and a logged-in flag in one private preferences file.
 * saveOrUpdateCurrentUserInSharedPref overwrites all six fields together, setLogin changes the
 * flag on its own, and getCurrentLoginUser rebuilds a UserInfo from both. Writes use apply, so
 * they reach disk later but are seen by reads in this process at once.
 */
package com.valmetec.tukiparent.common.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valmetec.tukiparent.common.Constants;
import com.valmetec.tukiparent.services.models.UserInfo;

/**
 * The account now in use, kept in the shared preferences file Constants.SHARED_PREF_NAME_2 with
 * a "logged in" flag. The other stored accounts live in Realm (UserInfo).
 */
public class CurrentUser {

    private static final String KEY_LOGIN = "login";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_IMAGE_TH = "image_th";
    private static final String KEY_NAME = "name";
    private static final String KEY_REGID = "regid";
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_CLIENT_CODE = "client_code";

    private final SharedPreferences sharedPreferences;

    public CurrentUser(Context context) {
        sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREF_NAME_2, Context.MODE_PRIVATE);
    }

    /**
     * Defaults to false when the flag was never written or after logout.
     */
    public boolean loggedIn() {
        return sharedPreferences.getBoolean(KEY_LOGIN, false);
    }

    public void setLogin(boolean login) {
        sharedPreferences.edit().putBoolean(KEY_LOGIN, login).apply();
    }

    /**
     * A null value makes the editor remove that key, so it reads back as null later.
     */
    public void saveOrUpdateCurrentUserInSharedPref(String image, String imageTh, String name, String regid, String appKey, String clientCode) {
        sharedPreferences.edit()
                .putString(KEY_IMAGE, image)
                .putString(KEY_IMAGE_TH, imageTh)
                .putString(KEY_NAME, name)
                .putString(KEY_REGID, regid)
                .putString(KEY_APP_KEY, appKey)
                .putString(KEY_CLIENT_CODE, clientCode)
                .apply();
    }

    /**
     * A new, unmanaged UserInfo filled from the preferences; never null. Fields that were never
     * saved are null.
     */
    public UserInfo getCurrentLoginUser() {
        UserInfo userInfo = new UserInfo();
        userInfo.setImage(sharedPreferences.getString(KEY_IMAGE, null));
        userInfo.setImageTh(sharedPreferences.getString(KEY_IMAGE_TH, null));
        userInfo.setName(sharedPreferences.getString(KEY_NAME, null));
        userInfo.setRegid(sharedPreferences.getString(KEY_REGID, null));
        userInfo.setAppKey(sharedPreferences.getString(KEY_APP_KEY, null));
        userInfo.setClientCode(sharedPreferences.getString(KEY_CLIENT_CODE, null));
        // The flag is stored apart from the profile, so a user saved without setLogin(true) comes
        // back with login false.
        userInfo.setLogin(loggedIn());
        return userInfo;
    }

    public String getCurrentUserRegId() {
        return sharedPreferences.getString(KEY_REGID, null);
    }

    /**
     * Forgets the current account and the login flag.
     */
    public void logout() {
        // clear drops the login flag together with every profile field, so afterwards every getter
        // above returns null and loggedIn returns false.
        sharedPreferences.edit().clear().apply();
    }
}
