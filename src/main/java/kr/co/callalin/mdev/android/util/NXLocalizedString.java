package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Reads a string resource in a given locale code ("en_US", "ko_KR", "ko"), whatever the
 * device's own locale is.
 */
public class NXLocalizedString {

    public static String getText(Context context, String locale, int resId) {
        if (locale == null || locale.length() == 0) {
            return context.getString(resId);
        }
        String[] parts = locale.split("[_-]");
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
        return context.createConfigurationContext(configuration).getString(resId);
    }
}
