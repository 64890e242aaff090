/*
 * Keeps one base URL per server type in one shared instance. The game fills it through
 * setServerURL, and a later set for the same type replaces the earlier URL.
 */
package com.callalin.core.android;

import java.util.EnumMap;
import java.util.Map;

public class NXPApplicationConfigManager implements NXPApplicationConfigInterface {

    private static final NXPApplicationConfigManager instance = new NXPApplicationConfigManager();

    private final Map<ServerType, ServerURL> serverURLs = new EnumMap<>(ServerType.class);

    public static NXPApplicationConfigManager getInstance() {
        return instance;
    }

    /** Sets the base URL of one server, such as "https://toy.example.com". */
    public void setServerURL(ServerType serverType, String url) {
        serverURLs.put(serverType, new ServerURL(url));
    }

    @Override
    public ServerURL getServerURL(ServerType serverType) {
        ServerURL serverURL = serverURLs.get(serverType);
        // An unset type fails here at once, so a request constructor never builds a URL from null.
        if (serverURL == null) {
            throw new IllegalStateException("Server URL is not set : " + serverType);
        }
        return serverURL;
    }
}
