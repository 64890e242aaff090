package com.callalin.core.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;

/**
 * Holds the current session and keeps it in SharedPreferences, so that it survives a restart.
 * getInstance(Context) must have run once before getInstance() is used.
 */
public class NXToySessionManager {

    private static final String PREFERENCE_NAME = "NXToySession";
    private static final String KEY_SESSION = "session";

    private static NXToySessionManager instance;

    private final SharedPreferences preferences;
    private NXToySession session;

    private NXToySessionManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String json = preferences.getString(KEY_SESSION, null);
        session = json == null ? new NXToySession() : NXJsonUtil.fromObject(json, NXToySession.class);
    }

    public static synchronized NXToySessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXToySessionManager(context);
        }
        return instance;
    }

    public static NXToySessionManager getInstance() {
        return instance;
    }

    public NXToySession getSession() {
        return session;
    }

    /** Makes the given session current and saves it. */
    public void setSession(NXToySession session) {
        this.session = session;
        saveSession();
    }

    public void saveSession() {
        preferences.edit().putString(KEY_SESSION, NXJsonUtil.toJsonString(session)).apply();
    }
}
