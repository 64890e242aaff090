package com.callalin.core.session.model;

/**
 * The logged-in user's session, kept as JSON (Gson reads and writes these fields).
 */
public class NXToySession {

    private long npsn;
    private String nptoken;
    private int type;

    public long getNpsn() {
        return npsn;
    }

    public String getNptoken() {
        return nptoken;
    }

    public void setNPToken(String nptoken) {
        this.nptoken = nptoken;
    }

    /** The login type the session was made with. */
    public int getType() {
        return type;
    }
}
