/*
 * Keeps the admin's login fields in one private preferences file, so that every instance, from any
 * screen, reads the same session. createLoginSession writes them together with the login flag,
 * logoutUser removes them, and the getters return null once they are gone. checkConnection reports
 * whether the active network is connected.
 */
package com.example.snmnotes;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the admin's login in SharedPreferences, so that it lasts from one start to the next,
 * and tells whether the device has a connected network.
 */
public class SessionManager {
    private static final String PREF_NAME = "SNMNotesSession";
    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_MODE = "mode";
    private static final String KEY_AUTH = "authentication";

    Context context;
    SharedPreferences pref;

    public SessionManager(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file readable only by this app.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean checkConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no active network at all, as well as when one exists but is not
        // connected.
        return info != null && info.isConnected();
    }

    //The screen that a checked screen opens when there is no connection
    public Class NoInternet() {
        return Offline.class;
    }

    public void createLoginSession(String name, String email, String username, String password, String mode, String authentication) {
        // commit writes to disk before returning, so a screen started next sees the new login.
        pref.edit()
                .putBoolean(IS_LOGIN, true)
                .putString(KEY_NAME, name)
                .putString(KEY_EMAIL, email)
                .putString(KEY_USERNAME, username)
                .putString(KEY_PASSWORD, password)
                .putString(KEY_MODE, mode)
                .putString(KEY_AUTH, authentication)
                .commit();
    }

    public boolean isLogin() {
        // Defaults to false, so it reads as logged out before any login and after a clear.
        return pref.getBoolean(IS_LOGIN, false);
    }

    //Forgets the stored login
    public void logoutUser() {
        // Clears every key, the flag included, so isLogin becomes false and each getter returns
        // null.
        pref.edit().clear().commit();
    }

    public String getName() {
        return pref.getString(KEY_NAME, null);
    }

    public String getUsername() {
        return pref.getString(KEY_USERNAME, null);
    }

    public String getEmail() {
        return pref.getString(KEY_EMAIL, null);
    }

    public String getPassword() {
        return pref.getString(KEY_PASSWORD, null);
    }

    public String getMode() {
        return pref.getString(KEY_MODE, null);
    }

    public String getAUTH() {
        return pref.getString(KEY_AUTH, null);
    }
}
