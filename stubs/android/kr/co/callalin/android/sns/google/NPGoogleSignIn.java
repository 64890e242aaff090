package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

/**
 * Stand-in for Google sign-in: the sign-in service is not rebuilt here. signIn answers with the
 * account a caller handed to setAccount, or else with GOOGLE_LOGIN_USER_CANCEL as if the user
 * closed the sign-in screen. logout answers 0.
 */
public class NPGoogleSignIn extends NPAuthPlugin {

    private String accountId;

    public NPGoogleSignIn(Context context) {
        super(context);
    }

    /** The account the next sign-in answers with; a null id makes it cancel. */
    public void setAccount(String id) {
        this.accountId = id;
    }

    @Override
    public String getServiceName() {
        return "google";
    }

    public void signIn(Activity activity, NXPProviderAuthenticationListener listener) {
        if (accountId == null) {
            listener.onFailure(NXToyErrorCode.GOOGLE_LOGIN_USER_CANCEL.getCode(), "user canceled");
            return;
        }
        listener.onSuccess(new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeGoogle.getValue(), accountId, null, null));
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        listener.onResult(0, "", new Bundle());
    }
}
