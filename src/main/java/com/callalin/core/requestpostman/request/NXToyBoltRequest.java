package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

/**
 * A request to the Toy server. It carries the session's npsn and NP token in its headers, and
 * its response comes encrypted with decryptType under cryptoKey.
 */
public class NXToyBoltRequest extends NXToyRequest {

    public static final String HEADER_NPSN = "npsn";
    public static final String HEADER_NPTOKEN = "nptoken";

    /** Key of the response's cipher; below 1 the session's npsn is used. */
    protected long cryptoKey;
    protected NXToyCryptoType decryptType = NXToyCryptoType.AES;

    public NXToyBoltRequest(String path, Class<? extends NXToyResult> resultClass) {
        super(NXPApplicationConfigInterface.ServerType.Toy, path, resultClass);
        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        if (sessionManager != null && sessionManager.getSession() != null) {
            setRequestHeader(sessionManager.getSession());
        }
    }

    public long getCryptoKey() {
        return cryptoKey;
    }

    public NXToyCryptoType getDecryptType() {
        return decryptType;
    }

    public void setRequestHeader(NXToySession session) {
        getMessageHeader().put(HEADER_NPSN, String.valueOf(session.getNpsn()));
        if (session.getNptoken() != null) {
            getMessageHeader().put(HEADER_NPTOKEN, session.getNptoken());
        }
    }
}
