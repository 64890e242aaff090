package com.callalin.core.requestpostman.result;

/**
 * Base of every result: the error code (0 on success) and its texts. Subclasses add the
 * response's own fields, filled from the server's JSON.
 */
public class NXToyResult {

    public int errorCode;
    public String errorText;
    public String errorDetail;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{errorCode=" + errorCode + ", errorText='" + errorText
                + "', errorDetail='" + errorDetail + "'}";
    }
}
