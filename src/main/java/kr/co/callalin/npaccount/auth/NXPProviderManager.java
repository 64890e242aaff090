package kr.co.callalin.npaccount.auth;

import android.util.SparseArray;

import kr.co.callalin.android.sns.NPAuthPlugin;

/**
 * The sign-in providers a game uses, by login type. The game registers each one with
 * addProvider before showing a login dialog.
 */
public class NXPProviderManager {

    private static final NXPProviderManager instance = new NXPProviderManager();

    private final SparseArray<NPAuthPlugin> providers = new SparseArray<>();

    public static NXPProviderManager getInstance() {
        return instance;
    }

    public void addProvider(int loginType, NPAuthPlugin provider) {
        providers.put(loginType, provider);
    }

    /** Null when no provider is registered for the login type. */
    public NPAuthPlugin getProvider(int loginType) {
        return providers.get(loginType);
    }
}
