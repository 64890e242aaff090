package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.Map;

/**
 * A request to the store server: a JSON body, a plain-text response.
 */
public class NXToyStoreRequest extends NXToyRequest {

    public NXToyStoreRequest(String path, Map<String, ?> jsonBody, Class<? extends NXToyResult> resultClass) {
        super(NXPApplicationConfigInterface.ServerType.Store, path, resultClass);
        setMessageBody(jsonBody);
    }
}
