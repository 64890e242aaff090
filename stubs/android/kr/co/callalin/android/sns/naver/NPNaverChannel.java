package kr.co.callalin.android.sns.naver;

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
 * Stand-in for Naver channel login: the sign-in service is not rebuilt here. signIn answers with the
 * account a caller handed to setAccount, or else with NAVERCHN_LOGIN_USER_CANCELED as if the user closed the
 * sign-in screen. logout answers 0.
 */
public class NPNaverChannel extends NPAuthPlugin {

    private String accountId;
    private String token;

    public NPNaverChannel(Context context) {
        super(context);
    }

    /** The account the next sign-in answers with and its access token; a null id makes it cancel. */
    public void setAccount(String id, String token) {
        this.accountId = id;
        this.token = token;
    }

    @Override
    public String getServiceName() {
        return "naver";
    }

    public void signIn(Activity activity, NXPProviderAuthenticationListener listener) {
        if (accountId == null) {
            listener.onFailure(NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.getCode(), "user canceled");
            return;
        }
        listener.onSuccess(new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNaverChannel.getValue(), accountId, null, token));
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        listener.onResult(0, "", new Bundle());
    }
}
