/*
 * Process-wide singleton that keeps the application context and turns a resource id into text in a
 * chosen locale through NXLocalizedString. By default, the locale comes from
 * NXToyCommonPreferenceController.
 */
package kr.co.callalin.npaccount;

import android.content.Context;

import com.callalin.core.preference.NXToyCommonPreferenceController;

import kr.co.callalin.mdev.android.util.NXLocalizedString;

/**
 * Gives the library's strings in the SDK locale. getInstance(Context) must have run once before
 * getInstance() is used.
 */
public class NXToyLocaleManager {

    private static NXToyLocaleManager instance;

    private final Context context;

    private NXToyLocaleManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized NXToyLocaleManager getInstance(Context context) {
        // Later calls ignore their context and return the first instance.
        if (instance == null) {
            instance = new NXToyLocaleManager(context);
        }
        return instance;
    }

    public static NXToyLocaleManager getInstance() {
        // Returns null until the Context overload has run.
        return instance;
    }

    public String getString(int resId) {
        // The locale is read on every call, so a change in the preference applies from the next
        // string.
        return getString(NXToyCommonPreferenceController.getInstance().getLocale(), resId);
    }

    public String getString(String locale, int resId) {
        return NXLocalizedString.getText(context, locale, resId);
    }
}
