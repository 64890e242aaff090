/*
 * Volley request whose body is labelled JSON in UTF-8 and whose response bytes reach the listener
 * exactly as received.
 */
package com.callalin.core.requestpostman.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A Volley request that hands the raw response body on, undecoded.
 */
public class NXToyByteArrayRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;

    public NXToyByteArrayRequest(int method, String url, Response.Listener<byte[]> listener,
                                 Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        // Volley's cache neither serves nor stores this request, so each send goes to the network.
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // No decoding happens here; the listener receives the raw bytes.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
