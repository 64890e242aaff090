package kr.co.callalin.android.sns;

import android.content.Context;

/**
 * A sign-in provider that a game registers with NXPProviderManager under its login type.
 */
public abstract class NPAuthPlugin {

    protected final Context applicationContext;

    public NPAuthPlugin(Context context) {
        this.applicationContext = context.getApplicationContext();
    }

    /** The provider's name on the TPA login page, such as "google". */
    public abstract String getServiceName();

    public abstract void logout(Context context, NPAuthListener listener);
}
