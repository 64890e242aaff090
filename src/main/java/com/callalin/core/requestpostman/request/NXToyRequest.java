/*
 * Holds what one call to a library server needs. The full URL is fixed at construction from the
 * configured base URL plus the subclass's path. There is also a mutable header map, the HTTP
 * method (POST unless a subclass changes it) and the body bytes. Subclasses fill headers and body
 * in their constructors, and the result class tells the sender what to read the response into.
 */
package com.callalin.core.requestpostman.request;

import com.android.volley.Request;
import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to one of the library's servers: its method, URL (the server's base URL plus a
 * path), headers, body and the class its response is read into.
 */
public abstract class NXToyRequest {

    /**
     * Maps the library's two methods onto Volley's method constants, read through getValue.
     */
    public enum Method {
        GET(Request.Method.GET),
        POST(Request.Method.POST);

        private final int value;

        Method(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final String httpURL;
    private final Class<? extends NXToyResult> resultClass;
    private final Map<String, String> messageHeader = new HashMap<>();
    private Method method = Method.POST;
    private byte[] messageBody;

    protected NXToyRequest(NXPApplicationConfigInterface.ServerType serverType, String path,
                           Class<? extends NXToyResult> resultClass) {
        // Plain concatenation: a base ending in "/" plus path "/x" gives "//x". An unset server
        // type throws here, so the server's URL must be set before any request of that type is
        // made.
        this.httpURL = NXPApplicationConfigManager.getInstance().getServerURL(serverType).getUrl() + path;
        this.resultClass = resultClass;
    }

    public Method getMethod() {
        return method;
    }

    protected void setMethod(Method method) {
        this.method = method;
    }

    public String getHttpURL() {
        return httpURL;
    }

    /**
     * Returns the live map, so callers add headers by writing into it.
     */
    public Map<String, String> getMessageHeader() {
        return messageHeader;
    }

    public byte[] getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(byte[] messageBody) {
        this.messageBody = messageBody;
    }

    /** Sets the body to the JSON of the given fields. */
    protected void setMessageBody(Map<String, ?> jsonBody) {
        // Serialized with Gson and encoded as UTF-8 bytes.
        this.messageBody = NXJsonUtil.toJsonString(jsonBody).getBytes(StandardCharsets.UTF_8);
    }

    public Class<? extends NXToyResult> getResultClass() {
        return resultClass;
    }
}
