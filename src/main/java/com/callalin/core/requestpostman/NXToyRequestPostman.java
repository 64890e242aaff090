/*
 * Sends the program's HTTP requests through one shared Volley RequestQueue and turns replies and
 * failures into an NXToyResult of the class each request names. postSyncRequest blocks the calling
 * thread on a RequestFuture and returns the result. postRequest queues the same kind of byte-array
 * request and hands the result to a listener later. Both wrap the request so its headers and body
 * are read at send time, decrypt bolt responses with the request's key or the session npsn, and
 * parse text with convertSuccessResponseToToyResult or map Volley errors with
 * convertVolleyErrorToToyResult. On an expired-token code, both fetch a new token, store it in the
 * session, rebuild the headers and post the original request again; initialize must run before any
 * post.
 */
package com.callalin.core.requestpostman;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;
import com.callalin.core.requestpostman.request.NXToyCreateNPTokenRequest;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXNetworkUtil;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * One postman per process: every caller reaches it through getInstance, so the queue that
 * initialize creates serves all later posts.
 */
public class NXToyRequestPostman {

    /**
     * Use Volley library.
     */

    private static class Singleton {
        /**
         * Created when the holder class is first initialized, which the JVM does once, on the
         * first getInstance call.
         */
        private static final NXToyRequestPostman instance = new NXToyRequestPostman();
    }

    public static NXToyRequestPostman getInstance() {
        return Singleton.instance;
    }

    /**
     * Stays null until initialize runs; both post methods call add on it without a check, so
     * posting earlier throws a NullPointerException.
     */
    private RequestQueue requestQueue;

    /**
     * Passed to DefaultRetryPolicy as the retry count, so one request may be sent up to four
     * times: the first attempt plus three retries.
     */
    public final int MAX_RETRIES_COUNT = 3;
    /**
     * Serves both as Volley's starting per-attempt timeout and as the whole wait of future.get in
     * postSyncRequest.
     */
    public final int TIME_OUT_MILLISECONDS = 30000;

    /**
     * Only the first call creates the queue, and Volley.newRequestQueue also starts its dispatcher
     * threads; later calls, even with another Context, keep the existing queue.
     */
    public void initialize(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
    }

    /**
     * Blocks until a response, a failure or the end of the wait, then returns the converted
     * result. Volley delivers results on the main thread by default, so a call made from that
     * thread cannot receive its result while it waits and ends in the timeout branch.
     */
    public NXToyResult postSyncRequest(final NXToyRequest request) {
        // The future serves as both success and error listener: a success fills it with the bytes,
        // and an error makes get throw an ExecutionException that wraps the VolleyError.
        RequestFuture<byte[]> future = RequestFuture.newFuture();
        byte[] responseBytes = null;

        NXToyResult convertedResult = null;

        // The anonymous subclass asks the request for headers and body each time Volley needs
        // them, so headers rebuilt by setRequestHeader before a re-post take effect.
        NXToyByteArrayRequest byteArrayRequest = new NXToyByteArrayRequest(request.getMethod().getValue(),
                request.getHttpURL(), future, future) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = request.getMessageHeader();
                ToyLog.d("Set request header : " + header.toString());
                return header;
            }

            @Override
            public byte[] getBody() {
                return request.getMessageBody();
            }
        };

        // With a backoff multiplier of 1.0 Volley doubles the timeout after each failed attempt:
        // 30000, 60000, 120000 and 240000 ms. The single 30000 ms wait in future.get below
        // therefore ends about when the first attempt times out, and later retries are not awaited
        // here.
        byteArrayRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT_MILLISECONDS, MAX_RETRIES_COUNT, 1.0f));
        requestQueue.add(byteArrayRequest);

        try {
            // Each failure below returns early, so the code after this try runs only once a
            // response has been delivered.
            responseBytes = future.get(TIME_OUT_MILLISECONDS, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // A VolleyError cause gets the same mapping as the async error listener. Any other
            // cause is reported as NETWORK_CONNECTION_LOST, with the request's class name and the
            // message in the detail text.
            if (e.getCause() instanceof VolleyError) {
                convertedResult = convertVolleyErrorToToyResult((VolleyError)e.getCause(), request);

                clearMessageBody(request);

                return convertedResult;

            } else {
                ToyLog.d("Catch exception. message is " + e.getMessage());

                convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(),
                        "Fail to post request.", NXToyRequestPostman.class.getSimpleName() + " fail to post " +
                                "" + request.getClass().getSimpleName() + " message is " + e.getMessage(), request.getResultClass());

                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), convertedResult);

                clearMessageBody(request);

                return convertedResult;
            }

        } catch (InterruptedException e) {
            // The waiting thread was interrupted before any response came, so the result reports
            // NETWORK_CONNECTION_LOST.
            ToyLog.d("Catch interrupt signal exception, but not receive response, message : " + e.getMessage());

            convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(),
                    "Catch interrupt signal exception, but not receive response.", request.getClass().getSimpleName() +
                            " catch interrupt signal exception, but not receive response." +
                            " fail to post " + request.getClass().getSimpleName() + " message is " + e.getMessage(), request.getResultClass());

            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), convertedResult);

            clearMessageBody(request);

            return convertedResult;

        } catch (TimeoutException e) {
            // The future's own wait ran out, which is distinct from Volley's TimeoutError; both
            // cases give NETWORK_TIMEOUT.
            ToyLog.d("Catch Network time out, Please check your network environment. ");

            convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_TIMEOUT.getCode(),
                    "Network time out.", NXToyRequestPostman.class.getSimpleName() + " catch Network time out exception, Please" +
                            " check your network environment. : " + e, request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), convertedResult);

            return convertedResult;
        }

        // Only bolt responses are decrypted; push and store responses are read as plain text.
        if (request instanceof NXToyBoltRequest) {
            NXToyBoltRequest boltRequest = (NXToyBoltRequest)request;
            String decryptedMessage = null;

            try {
                // A key below 1 is replaced by the session's npsn. For example, 0 or -1 falls back
                // to npsn, while 42 stays 42.
                long decryptKey = boltRequest.getCryptoKey();
                if (decryptKey < 1) {
                    decryptKey = NXToySessionManager.getInstance().getSession().getNpsn();
                }

                decryptedMessage = decryptResponse(responseBytes, boltRequest.getDecryptType(), decryptKey);

                ToyLog.d("Decrypt response : " + decryptedMessage);

            } catch (Exception e) {
                // Any exception from the key lookup or from NXCrypto ends here and becomes
                // PARSE_ERR1; the async path uses PARSE_ERR5 for the same case.
                e.printStackTrace();
                ToyLog.d("Catch exception. during decryption. message : " + e.getMessage());

                convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                        "Response decrypt fail.", NXToyRequestPostman.class.getSimpleName() + " fail to decrypt, message is " +
                                e.getMessage(), request.getResultClass());

                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), convertedResult);

                clearMessageBody(request);

                return convertedResult;
            }

            // A decrypted body can still carry a server error code inside the result. Only
            // TOYSERVER_TOKEN_EXPIRED gets special handling, and other codes are returned as
            // parsed.
            convertedResult = convertSuccessResponseToToyResult(decryptedMessage, request.getResultClass());

            if (convertedResult.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()) {
                NXToyCreateNPTokenRequest createTokenRequest = new NXToyCreateNPTokenRequest();

                // The token request is posted synchronously on this same thread, so the caller
                // waits for the token request and then for the repeated original request.
                NXToyResult createTokenResult = postSyncRequest(createTokenRequest);

                if (createTokenResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {

                    String npToken = ((NXToyCreateTokenResult) createTokenResult).result.npToken;

                    ToyLog.d("Refresh token.");

                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                    // The new token is stored in the session and saved before the headers are
                    // rebuilt, so setRequestHeader reads the refreshed token and later requests
                    // use it too.
                    sessionManager.getSession().setNPToken(npToken);
                    sessionManager.saveSession();

                    // No clear has run on this path, so the body is still intact and the repeated
                    // post sends the same payload with the new headers.
                    boltRequest.setRequestHeader(sessionManager.getSession());

                    // The repeated request goes through this whole method again, including its own
                    // expiry check, and its result is returned unchanged.
                    return postSyncRequest(request);

                } else {
                    ToyLog.e("Refresh token fail.");

                    // A failed refresh replaces the token request's own error code with
                    // INVALID_NETWORK.
                    convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_NETWORK.getCode(),
                            "Token refresh fail.", "Token refresh fail.", request.getResultClass());

                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), convertedResult);

                    clearMessageBody(request);

                    return convertedResult;
                }
            }

        } else if (request instanceof NXToyPushRequest) {
            // new String decodes the bytes with the platform default charset.
            convertedResult = convertSuccessResponseToToyResult(new String(responseBytes), request.getResultClass());
        } else if (request instanceof NXToyStoreRequest) {
            convertedResult = convertSuccessResponseToToyResult(new String(responseBytes), request.getResultClass());
        }

        // Success paths also empty the body once the result is built. A request of a type other
        // than bolt, push or store reaches this point with convertedResult still null.
        clearMessageBody(request);

        return convertedResult;
    }

    /**
     * Queues the request and returns at once. The listener, if it is not null, gets only the final
     * result: an intermediate expired-token response is never passed to it. Calls come on Volley's
     * delivery thread.
     */
    public void postRequest(final NXToyRequest request, final NXToyRequestListener completionCallback) {
        /**
         * Create error listener.
         */
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the same mapping that postSyncRequest applies to a VolleyError.
                NXToyResult result = convertVolleyErrorToToyResult(error, request);

                // The body is cleared before the callback runs, so a caller that posts the same
                // request object again from onComplete sends an empty body.
                clearMessageBody(request);

                if (completionCallback != null) {
                    completionCallback.onComplete(result);
                }
            }
        };

        /**
         * Create success callback
         */
        Response.Listener<byte[]> responseListener = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                NXToyResult convertedResult = null;

                // Every non-bolt request type is parsed in the else branch below, whereas the sync
                // path only handles push and store.
                if (request instanceof NXToyBoltRequest) {
                    NXToyBoltRequest boltRequest = (NXToyBoltRequest)request;
                    String decryptedMessage = null;

                    try {
                        // Same key rule as the sync path: a key below 1 means the session's npsn
                        // is used.
                        long decryptKey = boltRequest.getCryptoKey();
                        if (decryptKey < 1) {
                            decryptKey = NXToySessionManager.getInstance().getSession().getNpsn();
                        }

                        decryptedMessage = decryptResponse(response, boltRequest.getDecryptType(), decryptKey);

                        ToyLog.d("Decrypt result : " + decryptedMessage);

                    } catch (Exception e) {
                        e.printStackTrace();
                        ToyLog.d("Decrypt fail, and catch exception. message is : " + e.getMessage());

                        // A decryption failure is reported as PARSE_ERR5 on this path.
                        convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR5.getCode(),
                                " fail to decrypt.", NXToyRequestPostman.class.getSimpleName() + " decrypt fail, and catch exception. " +
                                        "message is : " + e.getMessage(), boltRequest.getResultClass());

                        NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), convertedResult);

                        clearMessageBody(request);

                        if (completionCallback != null) {
                            completionCallback.onComplete(convertedResult);
                        }

                        return;
                    }

                    convertedResult = convertSuccessResponseToToyResult(decryptedMessage, boltRequest.getResultClass());

                    // On an expired token the callback is held back. The refresh listener either
                    // re-posts this request, whose own listeners later call the callback, or
                    // reports the failure itself.
                    if (convertedResult.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()) {

                        ToyLog.d("Refresh token due to token expired.");

                        NXToyCreateNPTokenRequest createTokenRequest = new NXToyCreateNPTokenRequest();
                        // The token request goes through postRequest too, so its network errors
                        // come back through its error listener and arrive here as a non-success
                        // result.
                        postRequest(createTokenRequest, new NXToyRequestListener() {
                            @Override
                            public void onComplete(NXToyResult result) {
                                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {

                                    String npToken = ((NXToyCreateTokenResult)result).result.npToken;

                                    ToyLog.d("Refresh token success.");

                                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                                    sessionManager.getSession().setNPToken(npToken);
                                    sessionManager.saveSession();

                                    // Headers are rebuilt from the saved session, and the
                                    // untouched body is sent again with the same callback.
                                    boltRequest.setRequestHeader(sessionManager.getSession());

                                    postRequest(request, completionCallback);

                                } else {
                                    ToyLog.e("Fail to refresh token.");

                                    // The token result is replaced, so the caller sees
                                    // INVALID_NETWORK rather than the token request's own error.
                                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_NETWORK.getCode(),
                                            "Token refresh fail.", "Token refresh fail.", request.getResultClass());

                                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);

                                    clearMessageBody(request);

                                    if (completionCallback != null) {
                                        completionCallback.onComplete(result);
                                    }
                                }
                            }
                        });

                        // Returns without clearing the body, because the re-post still needs it.
                        return;
                    }
                } else {
                    // Decoded with the platform default charset, and parsed into whatever result
                    // class the request names.
                    String strResponse = new String(response);
                    convertedResult = convertSuccessResponseToToyResult(strResponse, request.getResultClass());
                }

                ToyLog.d("Post " + request.getClass().getSimpleName() + " and receive success result : " + convertedResult);

                clearMessageBody(request);

                if (completionCallback != null) {
                    completionCallback.onComplete(convertedResult);
                }
            }
        };

        // Same wrapper and retry policy as the sync path (up to four attempts, with timeouts
        // doubling from 30000 ms), but with separate success and error listeners.
        NXToyByteArrayRequest byteArrayRequest = new NXToyByteArrayRequest(request.getMethod().getValue(),
                request.getHttpURL(), responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = request.getMessageHeader();
                ToyLog.d("Request header : " + header.toString());
                return header;
            }

            @Override
            public byte[] getBody()  {
                return request.getMessageBody();
            }
        };

        // The retry policy is set before the request is added, so the first attempt already uses
        // it.
        byteArrayRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT_MILLISECONDS, MAX_RETRIES_COUNT, 1.0f));
        requestQueue.add(byteArrayRequest);
    }

    /**
     * Turns response text into an instance of resultClass. A null class gives PARSE_ERR3. Null or
     * empty text gives a SUCCESS result built by makeErrorResult. Text that NXJsonUtil cannot map
     * gives PARSE_ERR1.
     */
    private NXToyResult convertSuccessResponseToToyResult(String succString, Class<? extends NXToyResult> resultClass) {
        NXToyResult convertedResult = null;

        // Checked first, because every later branch builds its result from this class.
        if (resultClass == null) {
            convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR3.getCode(),
                    NXToyRequestPostman.class.getSimpleName() + " fail to convert result. ResultClass is null, parsing fail",
                    "Response parsing fail", resultClass);

            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), convertedResult);

        } else if (succString == null || succString.length() == 0) {
            // A response with no bytes counts as success and carries the generic text Success in
            // both message fields.
            convertedResult = NXNetworkUtil.makeErrorResult(
                    NXToyErrorCode.SUCCESS.getCode(),
                    "Success",
                    "Success",
                    resultClass);

        } else {
            try {
                // Any exception from the JSON mapping is caught, not only parse errors.
                convertedResult = NXJsonUtil.fromObject(succString, resultClass);
            } catch (Exception e) {
                if (succString != null && succString.length() > 0) {
                    // The raw response text becomes the detail, so the result shows exactly what
                    // could not be mapped.
                    convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                            NXToyRequestPostman.class.getSimpleName() + " fail to convert result. Can not convert response to result class", succString, resultClass);

                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), convertedResult);

                } else {
                    convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR2.getCode(),
                            NXToyRequestPostman.class.getSimpleName() + " fail to convert result. Response parsing fail",
                            "Response parsing fail", resultClass);

                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), convertedResult);
                }
            }
        }

        return convertedResult;
    }

    /**
     * Maps a VolleyError to an NXToyResult of the request's result class. The checks run in order
     * and the first match wins, so the order of the branches decides the error code.
     */
    private NXToyResult convertVolleyErrorToToyResult(VolleyError error, NXToyRequest request) {
        NXToyResult convertedResult = null;

        if (error == null || request == null) {
            ToyLog.d("VolleyError is null or request is null");

            convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(),
                    "VolleyError or request is null.", NXToyRequestPostman.class.getSimpleName()
                            + "'s VolleyError or request is null.", request.getResultClass());

            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), convertedResult);

        } else if (error.getCause() instanceof UnknownHostException) {
            // Because this check comes first, a NoConnectionError whose cause is
            // UnknownHostException gives NETWORK_UNAVAILABLE rather than NETWORK_CONNECTION_LOST.
            UnknownHostException uhe = (UnknownHostException) error.getCause();
            ToyLog.d("Catch Network unavailable exception, Please check your network environment. " + uhe.getMessage());

            convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_UNAVAILABLE.getCode(),
                    "Network unavailable.", NXToyRequestPostman.class.getSimpleName() + " catch unknown host exception, Please" +
                            " check your network environment. : " + uhe.getMessage(), request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), convertedResult);

        } else if (error.getCause() instanceof ConnectException || error instanceof NoConnectionError) {

            ToyLog.d("Catch Connect exception, Please check Toy Server environment. " + error.getMessage());

            convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(),
                    "Network connection exception.", NXToyRequestPostman.class.getSimpleName() + " catch Connection exception, " +
                            "Please check Toy Server environment.: " + error, request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), convertedResult);

        } else if (error instanceof TimeoutError) {

            // Volley raises this once the attempts allowed by the retry policy are used up.
            ToyLog.d("Catch Network time out, Please check your network environment. " + error.getMessage());

            convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_TIMEOUT.getCode(),
                    "Network time out.", NXToyRequestPostman.class.getSimpleName() + " catch Network time out exception, Please" +
                            " check your network environment. : " + error, request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), convertedResult);

        } else if (error instanceof ServerError) {

            // The body is read only when Volley kept the network response. Otherwise the result is
            // INVALID_ARGS, carrying Volley's message.
            if ((error.networkResponse != null) && (error != null)) {
                // Decoded with the platform default charset before JSON parsing.
                String errorString = new String(error.networkResponse.data);
                JsonObject jsonError = null;
                JsonParser jsonParser = new JsonParser();

                try {
                    // Text that is not valid JSON throws JsonParseException. An empty body parses
                    // to JsonNull, and an array or bare number is not an object, so both fail the
                    // check below. All these cases give PARSE_ERR1 and return at once.
                    JsonElement tempError = jsonParser.parse(errorString);

                    if (!tempError.isJsonNull() && tempError.isJsonObject()) {
                        jsonError = tempError.getAsJsonObject();

                        ToyLog.d("Server error, Json Error String : " + jsonError);

                    } else {
                        ToyLog.d("Catch Server error, but Error string is null or not Json String. " + errorString);

                        convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                                "Error string is null or not Json String.", NXToyRequestPostman.class.getSimpleName() + "catch Server " +
                                        "error, but string is null or not Json String. : " + errorString, request.getResultClass());

                        NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), convertedResult);

                        return convertedResult;
                    }
                } catch (JsonParseException jpe) {
                    ToyLog.e("Catch Server error, but string is not Json String. " + errorString);

                    convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                            "Error string is not Json String.", NXToyRequestPostman.class.getSimpleName() + "catch Server " +
                                    "error, but Error string is not Json String. : " + errorString, request.getResultClass());

                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), convertedResult);

                    return convertedResult;

                }

                // HTTP status code.
                int httpStatusCode = error.networkResponse.statusCode;

                // For example, a bolt request answered with status 401 and a body holding
                // errorCode 5, errorText a and errorDetail b gives a result with code 5, text a
                // and detail b.
                if (httpStatusCode >= 400 && httpStatusCode < 500) {
                    // A body missing one of its family's fields, or holding one of another type,
                    // can not be read as that family's error, so it gives PARSE_ERR1.
                    try {
                        // Each request family names its error fields differently. Push uses
                        // errorCode, error and errorDescription; bolt uses errorCode, errorText
                        // and errorDetail; store uses error_code, error and error_description.
                        if (request instanceof NXToyPushRequest) {
                            convertedResult = NXNetworkUtil.makeErrorResult(
                                    jsonError.get("errorCode").getAsInt(),
                                    jsonError.get("error").getAsString(),
                                    jsonError.get("errorDescription").getAsString(),
                                    request.getResultClass());
                        } else if (request instanceof NXToyBoltRequest) {
                            convertedResult = NXNetworkUtil.makeErrorResult(
                                    jsonError.get("errorCode").getAsInt(),
                                    jsonError.get("errorText").getAsString(),
                                    jsonError.get("errorDetail").getAsString(),
                                    request.getResultClass());
                        } else if (request instanceof NXToyStoreRequest) {
                            convertedResult = NXNetworkUtil.makeErrorResult(
                                    jsonError.get("error_code").getAsInt(),
                                    jsonError.get("error").getAsString(),
                                    jsonError.get("error_description").getAsString(),
                                    request.getResultClass());
                        } else {
                            convertedResult = NXNetworkUtil.makeErrorResult(
                                    NXToyErrorCode.UNKNOWN_ERROR.getCode(),
                                    "Unknown request type.",
                                    NXToyRequestPostman.class.getSimpleName() + " can not make error result, due to Unknown request type.",
                                    request.getResultClass());
                        }
                    } catch (RuntimeException e) {
                        convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                                "Error string lacks error fields.", NXToyRequestPostman.class.getSimpleName() + "catch Server " +
                                        "error, but Error string lacks error fields. : " + errorString, request.getResultClass());
                    }

                } else if (httpStatusCode >= 500 && httpStatusCode < 600) {

                    // Any 5xx status, for example 503, gives TOYSERVER_INTERNAL_SERVER_ERROR
                    // whatever the body holds, though the body still had to be a JSON object to
                    // get this far.
                    convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(),
                            "Internal server error.", "Request success but toy internal server error. Please Check Toy Server environment.",
                            request.getResultClass());

                } else if (httpStatusCode >= 200 && httpStatusCode < 300) {
                    // A 2xx status here keeps the SUCCESS code but carries redirection text.
                    convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.SUCCESS.getCode(),
                            "Need to redirection.", "Request success but need to redirection. " +
                                    "Please Check Toy's request postman.", request.getResultClass());

                } else if (httpStatusCode >= 300 && httpStatusCode < 400) {

                    convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NEED_ADDITIONAL_ACTION.getCode(),
                            "Need to additional action.", "Request success but need to additional action." +
                                    " Please Check Toy's request postman.", request.getResultClass());

                } else {
                    // A status outside 200 to 599, such as 100 or 600, gives INVALID_ARGS.
                    convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(),
                            request.getResultClass() + "Unknown error", "Please Check toy's request postman.",
                            request.getResultClass());
                }

                // All the status branches above share this single localization call.
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), convertedResult);

                ToyLog.e("Convert Error response to error Result, HttpStatusCode : "
                        + httpStatusCode + ", Error result is : \n "
                        + convertedResult.toString());

            } else {
                ToyLog.d("Catch Server error, but not returns more detail info. " + error.getMessage());

                convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(),
                        "Server error, but not returns more detail info.", NXToyRequestPostman.class.getSimpleName() + "catch Server " +
                                "error, but not returns more detail info. : " + error.getMessage(), request.getResultClass());

                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), convertedResult);
            }

        } else if (error instanceof ParseError) {

            convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                    "Fail to parsing ErrorResponse.", NXToyRequestPostman.class.getSimpleName() + " fail to " +
                            "parsing ErrorResponse. Volley's response parsingError. : " + error, request.getResultClass());

            ToyLog.e("Fail to parsing ErrorResponse.", "result", convertedResult);

            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), convertedResult);

        } else {
            ToyLog.e("Fail to convert error result. UnknownError.");

            convertedResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(),
                    "Fail to convert errorResponse ", request.getResultClass() + " fail to" +
                            " convert error result. UnknownError.", request.getResultClass());
        }

        return convertedResult;
    }

    /**
     * Decrypts with NXCrypto using the given type and key, then decodes the bytes with the
     * platform default charset. Exceptions are not caught here; they reach the callers' catch
     * blocks, which turn them into parse errors.
     */
    private String decryptResponse(byte[] encryptedResponse, NXToyCryptoType decryptType, long decryptKey) {
        ToyLog.d("Decrypt response, using decrypt npsn key.");

        return new String(new NXCrypto().decrypt(encryptedResponse, decryptType, decryptKey));
    }

    private void clearMessageBody(NXToyRequest request) {
        if (request != null) {
            // Replaces the body rather than nulling it, so later getBody calls return an empty
            // array. Both post methods call this on their result paths, but not before a
            // token-refresh re-post, which still needs the payload.
            request.setMessageBody(new byte[0]);
        }
    }
}
