package com.callalin.core.android;

/**
 * Where the library's servers are. The game sets each URL; no address is built in.
 */
public interface NXPApplicationConfigInterface {

    enum ServerType {
        Toy,
        Push,
        Store,
        Page
    }

    ServerURL getServerURL(ServerType serverType);

    class ServerURL {
        private final String url;

        public ServerURL(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
