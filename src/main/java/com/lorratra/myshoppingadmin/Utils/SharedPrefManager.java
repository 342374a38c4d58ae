package com.lorratra.myshoppingadmin.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorratra.myshoppingadmin.Models.User;

/**
 * Holds the admin's stored login in SharedPreferences "admin_login", key "token". The login
 * screen writes it; here it is only read and cleared.
 */
public class SharedPrefManager {
    private static final String SHARED_PREF_NAME = "admin_login";
    private static final String KEY_TOKEN = "token";
    private static SharedPrefManager mInstance;
    private Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        // The application context, which is one for the app's whole life on a phone.
        mInstance.mCtx = context.getApplicationContext();
        return mInstance;
    }

    private SharedPreferences preferences() {
        return mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public User getUser() {
        return new User(preferences().getString(KEY_TOKEN, null));
    }

    public void logout() {
        preferences().edit().clear().apply();
    }
}
