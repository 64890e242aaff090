package com.callalin.core.util;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NXNetworkUtil {

    /** Builds an instance of resultClass (NXToyResult when null) carrying the given error. */
    public static NXToyResult makeErrorResult(int errorCode, String errorText, String errorDetail,
                                              Class<? extends NXToyResult> resultClass) {
        NXToyResult result;
        try {
            result = resultClass == null ? new NXToyResult() : resultClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            result = new NXToyResult();
        }
        result.errorCode = errorCode;
        result.errorText = errorText;
        result.errorDetail = errorDetail;
        return result;
    }

    /**
     * Replaces the result's errorText with the library's text for its code in the given locale,
     * where the library has one (the network codes); other results keep their text.
     */
    public static void convertLocalizedText(String locale, NXToyResult result) {
        if (result == null) {
            return;
        }
        int code = result.errorCode;
        if (code != NXToyErrorCode.NETWORK_UNAVAILABLE.getCode()
                && code != NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode()
                && code != NXToyErrorCode.NETWORK_TIMEOUT.getCode()) {
            return;
        }
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        if (localeManager != null) {
            result.errorText = localeManager.getString(locale, R.string.npres_check_network);
        }
    }
}
