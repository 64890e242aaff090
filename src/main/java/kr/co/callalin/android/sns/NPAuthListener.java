/*
 * Callback taking a result code, its text and a Bundle of values.
 */
package kr.co.callalin.android.sns;

import android.os.Bundle;

public interface NPAuthListener {
    void onResult(int errorCode, String errorText, Bundle result);
}
