/*
 * Copies four entries of the push extras into final fields at construction, so the object does not
 * change afterward.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.os.Bundle;

/**
 * A push message as read from the push payload's extras.
 */
public class NXNotification {

    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_IS_FORCE = "isForce";
    public static final String KEY_META_STRING = "metaString";

    public final String title;
    public final String message;
    public final boolean isForce;
    /** The text handed to the game. */
    public final String metaString;

    public NXNotification(Context context, Bundle params) {
        // A missing key gives a null field.
        title = params.getString(KEY_TITLE);
        message = params.getString(KEY_MESSAGE);
        // True only for the string "true" in any letter case; a missing key or any other text
        // gives false.
        isForce = Boolean.parseBoolean(params.getString(KEY_IS_FORCE));
        metaString = params.getString(KEY_META_STRING);
    }
}
