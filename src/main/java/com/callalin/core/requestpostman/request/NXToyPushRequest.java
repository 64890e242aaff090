package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.Map;

/**
 * A request to the push server: a JSON body, a plain-text response.
 */
public class NXToyPushRequest extends NXToyRequest {

    public NXToyPushRequest(String path, Map<String, ?> jsonBody, Class<? extends NXToyResult> resultClass) {
        super(NXPApplicationConfigInterface.ServerType.Push, path, resultClass);
        setMessageBody(jsonBody);
    }
}
