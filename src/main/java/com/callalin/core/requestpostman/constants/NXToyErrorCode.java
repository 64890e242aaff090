package com.callalin.core.requestpostman.constants;

/**
 * Error codes that a result carries in errorCode. The server's own codes for 4xx responses are
 * passed on as they come.
 */
public enum NXToyErrorCode {
    SUCCESS(0),
    UNKNOWN_ERROR(1),
    INVALID_ARGS(2),
    NEED_ADDITIONAL_ACTION(3),
    INVALID_NETWORK(4),

    NETWORK_UNAVAILABLE(10),
    NETWORK_CONNECTION_LOST(11),
    NETWORK_TIMEOUT(12),

    PARSE_ERR1(21),
    PARSE_ERR2(22),
    PARSE_ERR3(23),
    PARSE_ERR5(25),

    TOYSERVER_INTERNAL_SERVER_ERROR(5000),
    TOYSERVER_TOKEN_EXPIRED(5001),

    LOGIN_USER_CANCELED(90201),
    FACEBOOK_USER_CANCEL(90301),
    NAVERCHN_LOGIN_USER_CANCELED(90501),
    GOOGLE_LOGIN_USER_CANCEL(90601);

    private final int code;

    NXToyErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
