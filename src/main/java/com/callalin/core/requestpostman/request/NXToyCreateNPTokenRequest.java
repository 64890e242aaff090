package com.callalin.core.requestpostman.request;

import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;

/**
 * Asks the Toy server for a new NP token for the session in the headers.
 */
public class NXToyCreateNPTokenRequest extends NXToyBoltRequest {

    public NXToyCreateNPTokenRequest() {
        super("/auth/createNPToken", NXToyCreateTokenResult.class);
    }
}
