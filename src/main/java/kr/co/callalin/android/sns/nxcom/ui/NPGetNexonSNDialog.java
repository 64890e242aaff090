/*
 * Shows a login form for an ID and password, plus optional TPA buttons, and turns what the user
 * enters into a nexonSN through one of three server requests. The three inputs are an ID/password
 * pair, a token and state from a web login dialog, or provider authentication info from a native
 * SDK sign-in. newInstance packs the session JSON, a prefilled ID and the native flag into
 * arguments, and createView reads them back, wires the view's listeners and uses useNative to pick
 * the TPA path. Each success path calls resultListener.onSuccess when a listener is set, then
 * dismiss, which wipes the form. A back press reports a cancel failure unless a progress dialog is
 * showing.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.naver.NPNaverChannel;
import kr.co.callalin.android.sns.nxcom.ui.view.NXPNexonLoginView;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByMembershipIdRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByNXKLoginRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByTPARequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByMembershipIdResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/**
 * Dialog fragment whose result reaches the caller only through the listener given to
 * setResultListener, so that listener must be set before any request completes.
 */
public class NPGetNexonSNDialog extends NPDialogBase {
    public static final String TAG = NPGetNexonSNDialog.class.getSimpleName();

    /**
     * Argument key for an ID to prefill in the ID field; an empty value leaves the field
     * untouched.
     */
    public static final String KEY_NEXON_ACCOUNT_ID = "key_nexon_id";
    /**
     * Argument key that makes TPA buttons sign in through the provider SDK instead of the web
     * login dialog.
     */
    public static final String KEY_USE_NATIVE_TPA = "use_native_tpa";

    public static final String KEY_TOY_RESULT = "toyresult";

    /**
     * Keys read from the bundle the web TPA dialog returns; both values must be non-empty before
     * the SN request is sent.
     */
    public static final String KEY_TPATOKEN = "token";
    public static final String KEY_TPASTATE = "state";
    /**
     * Argument key for the session, passed as a JSON string and parsed in createView.
     */
    public static final String KEY_SESSION = "session";

    /**
     * In the shown code, onFailure is called only on a back press, onNeedToCache only after a
     * successful ID/password login and before onSuccess, and onSuccess gets non-null
     * authenticationInfo only from the native path with a non-zero SN.
     */
    public interface NXPGetNexonSNListener {
        void onSuccess(@NonNull NXToyNexonSNResult nxToyNexonSNResult, @Nullable NXPProviderAuthenticationInfo authenticationInfo);
        void onFailure(int errorCode, @NonNull String message);
        void onNeedToCache(@NonNull String nexonId);
    };

    /**
     * Set in createView and set to null by dismiss, so it must not be touched after dismissal.
     */
    private NXPNexonLoginView nexonLoginView;

    private String localeCode;

    /**
     * Parsed from arguments; its type is compared with the chosen TPA type, and it is serialized
     * again for the search dialogs.
     */
    private NXToySession session;
    private boolean useNative;
    private NXPGetNexonSNListener resultListener;
    /**
     * Read from the common preferences; when false, the TPA buttons stay hidden and get no
     * listener.
     */
    private boolean useTPA;

    /**
     * The theme from getToyDefaultTheme is stored under "android:theme". The session stays a JSON
     * string until createView parses it.
     */
    public static NPGetNexonSNDialog newInstance(Activity activity, String session, String nexonSN, boolean useNative) {
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        bundle.putString(NPGetNexonSNDialog.KEY_SESSION, session);
        bundle.putString(NPGetNexonSNDialog.KEY_NEXON_ACCOUNT_ID, nexonSN);
        bundle.putBoolean(NPGetNexonSNDialog.KEY_USE_NATIVE_TPA, useNative);

        NPGetNexonSNDialog dialog = new NPGetNexonSNDialog();
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public View createView() {
        // Inflated with the application context and no parent, because the returned view becomes
        // the dialog's content.
        nexonLoginView = (NXPNexonLoginView)View.inflate(applicationContext, R.layout.nxp_nexon_login_view, null);

        // Runs before any handler that reads session, so session is never null once the view
        // exists.
        setSession(getArguments().getString(KEY_SESSION));
        useNative = getArguments().getBoolean(KEY_USE_NATIVE_TPA);

        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        localeCode = commonPreferenceController.getLocale();
        useTPA = commonPreferenceController.useTPA();

        // 넥슨 아이디
        nexonLoginView.setIdEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_id_hint));
        // The login button is enabled only while both fields are non-empty, so each field's
        // listener checks its own text and then the other field. For example, ID "abc" with an
        // empty password leaves the button disabled.
        nexonLoginView.setIdTextChangeListener(new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    nexonLoginView.setLoginButtonEnabled(false);
                } else {
                    nexonLoginView.setLoginButtonEnabled( ! nexonLoginView.getPasswordText().isEmpty());
                }
            }
        });

        // 비밀번호
        nexonLoginView.setPasswordEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_pw_hint));
        nexonLoginView.setPasswordTextChangeListener(new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the password removes the previous server or validation error.
                nexonLoginView.setErrorMessage("");

                if (s.length() == 0) {
                    nexonLoginView.setLoginButtonEnabled(false);
                } else {
                    nexonLoginView.setLoginButtonEnabled( ! nexonLoginView.getIdText().isEmpty());
                }
            }
        });

        // 로그인
        nexonLoginView.setLoginButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_login), new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                final Context context = v.getContext();
                if (!NXDeviceUtil.isAvailableNetwork(context)) {
                    Toast.makeText(context, NXLocalizedString.getText(context, localeCode, R.string.npres_check_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The password is read before the field is cleared, so the field is empty even if
                // the login then fails and the user must retype it.
                String pw = nexonLoginView.getPasswordText();

                // 입력된 비밀번호는 읽은 뒤 바로 지움
                nexonLoginView.clearPasswordText();

                nxLogin(nexonLoginView.getIdText(), pw);
            }
        });

        // The default "" makes isNotNull false, so nothing is prefilled when the argument is
        // missing.
        String nexonAccountID = getArguments().getString(KEY_NEXON_ACCOUNT_ID, "");
        if (NXStringUtil.isNotNull(nexonAccountID))
        {
            nexonLoginView.setIdText(nexonAccountID);
        }

        nexonLoginView.setSignUpVisibility(View.GONE);

        // 아이디 찾기
        nexonLoginView.setSearchIdButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchid_btn), new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                searchID();
            }
        });

        // 비밀번호 찾기
        nexonLoginView.setSearchPwButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchpw_btn), new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                searchPassword();
            }
        });

        nexonLoginView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        // Forced off after any prefill, because setting the ID alone cannot make both fields
        // non-empty.
        nexonLoginView.setLoginButtonEnabled(false);

        if (useTPA) {
            nexonLoginView.setTPALoginVisibility(View.VISIBLE);
            // TPA 로그인
            nexonLoginView.setLoginTPAButtonClickListener(new NXPNexonLoginView.NXPTAPButtonClickListener() {
                @Override
                public void onClick(int tpaType) {
                    ToyLog.d("tpaType : " +tpaType);
                    if(useNative) {
                        getNexonSNFromNative(tpaType);
                    }
                    else {
                        // The web path needs only the provider's service name; if no provider is
                        // registered for tpaType, the click does nothing.
                        NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getProvider(tpaType);
                        if (authPlugin != null) {
                            getNexonSNFromWeb(authPlugin.getServiceName());
                        }
                    }
                }
            });
        }

        return nexonLoginView;
    }


    @Override
    public void onBackPressed() {
        // While a request shows progress, back is ignored, so an in-flight login cannot be
        // cancelled this way. Otherwise the listener gets LOGIN_USER_CANCELED before the dialog
        // closes.
        if (!isShowingProgressDialog()) {
            if (null != resultListener) {
                resultListener.onFailure(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user canceled");
            }

            super.onBackPressed();
        }
    }

    public void setResultListener(NXPGetNexonSNListener listener) {
        this.resultListener = listener;
    }

    /**
     * A null or empty JSON string gives a fresh NXToySession instead of a parse attempt.
     */
    private void setSession(String jsonSession) {
        if (NXStringUtil.isNotNull(jsonSession)) {
            this.session = NXJsonUtil.fromObject(jsonSession, NXToySession.class);
        } else {
            this.session = new NXToySession();
        }
    }

    /**
     * Checks run in order: the ID, then the password, then an optional hashing step, and only then
     * the request. The ID is trimmed only for the emptiness check; the untrimmed ID is sent. For
     * example, an ID of "  " shows the need-ID message and sends nothing.
     */
    private void nxLogin(final String id, String pw) {
        nexonLoginView.setErrorMessage("");

        if (NXStringUtil.isNull(id.trim())) {
            nexonLoginView.setErrorMessage(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_need_id));
            return;
        }

        if (NXStringUtil.isNull(pw)) {
            nexonLoginView.setErrorMessage(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_need_pw));
            return;
        }

        // 아이디에 @가 포함되어 있으면 비밀번호를 HMAC-SHA256 해시 문자열로 바꿔서 보냄
        if (id.contains("@")) {
            try
            {
                pw = NXCrypto.encodeHmacSha256ToHexString("NexonUser", pw);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

            // Shown before posting and dismissed first thing in onComplete, whatever the outcome.
            showProgressDialog();

            NXToyGetNexonSNByNXKLoginRequest nxLoginRequest = new NXToyGetNexonSNByNXKLoginRequest(id, pw);

            NXToyRequestPostman.getInstance().postRequest(nxLoginRequest, new NXToyRequestListener() {
                @Override
                public void onComplete(NXToyResult nxToyResult) {
                    dismissProgressDialog();

                    final NXToyNexonSNResult result = (NXToyNexonSNResult)nxToyResult;

                    // On failure the server's text appears in the form on the UI thread, and the
                    // dialog stays open for another try.
                    if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nexonLoginView.setErrorMessage(nxToyResult.errorText);
                            }
                        });
                        return;
                    }

                    // Fills the string form from the numeric SN, so 12345L becomes "12345" for the
                    // listener.
                    result.result.nexonSNString = Long.toString(result.result.nexonSN);

                    if (null != resultListener) {
                        // The typed ID is offered for caching before onSuccess, and only when the
                        // login succeeded.
                        resultListener.onNeedToCache(id);
                        resultListener.onSuccess(result, null);
                    }

                    dismiss();
                }

            });
    }

    /**
     * 아이디 찾기
     */
    private void searchID() {
        // The session is serialized again for the search dialog. Mode 0 asks for ID search here,
        // and 1 asks for password search below; their results are ignored.
        String jsonSession = NXJsonUtil.toJsonString(this.session);

        ToyLog.d("Search ID");
        NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(getActivity(), jsonSession, 0);

        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String errorDetail, Bundle bundle) {
            }
        });

        dialog.showDialog(getActivity(), "NPNXComSearchIDPWDialog");
    }

    /**
     * 비밀번호 찾기
     */
    private void searchPassword() {
        String jsonSession = NXJsonUtil.toJsonString(this.session);

        ToyLog.d("Search PW");
        NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(getActivity(), jsonSession, 1);

        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String errorDetail, Bundle bundle) {
            }
        });

        dialog.showDialog(getActivity(), "NPNXComSearchIDPWDialog");
    }

    /**
     * 웹 로그인 창에서 TPA 토큰과 state를 받아 넥슨SN을 요청함
     * @param serviceName
     */
    private void getNexonSNFromWeb(String serviceName) {
        ToyLog.d("Login TPA : " +serviceName);

        // The web dialog returns the TPA token and state in its result bundle, not in a return
        // value.
        NXPNXComLoginByTPADialog dialog = NXPNXComLoginByTPADialog.newInstance(getActivity(), serviceName);

        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String errorDetail, Bundle bundle) {
                String token = bundle.getString(NPGetNexonSNDialog.KEY_TPATOKEN, null);
                String state = bundle.getString(NPGetNexonSNDialog.KEY_TPASTATE, null);
                // If either value is missing, a request-failed toast is shown and no SN request is
                // sent.
                if (NXStringUtil.isNull(token) || NXStringUtil.isNull(state)) {
                    showToastMessage(NXLocalizedString.getText(applicationContext, localeCode, R.string.npres_request_failed), Toast.LENGTH_SHORT);
                    return;
                }

                // 토큰과 state로 넥슨SN을 요청함
                requestNexonSNWithToken(token, state);
            }
        });

        // Shown under the tag "NPDialogBase".
        dialog.showDialog(getActivity(), "NPDialogBase");
    }

    /**
     * SDK 모듈로 로그인해서 인증 정보를 받고, 그 정보로 넥슨SN을 요청함
     * @param loginType
     */
    private void getNexonSNFromNative(int loginType){
        // An unregistered login type is only logged, and the user gets no feedback.
        NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getProvider(loginType);
        if(null == authPlugin){
            ToyLog.d("authPlugin is null!! loginType:" +loginType);
            return;
        }

        int type = session.getType();
        // If the session was signed in with a different provider type, that provider logs out
        // first. Sign-in then runs in the logout callback whatever result code the logout returns.
        if(type != loginType) {
            // 세션의 로그인 타입과 다르면 먼저 로그아웃한 뒤 다시 로그인함
            authPlugin.logout(getActivity(), new NPAuthListener() {
                @Override
                public void onResult(int resultCode, String errorDetail, Bundle bundle) {
                    getNexonSNWithProvider(authPlugin);
                }
            });
            return;
        }

        getNexonSNWithProvider(authPlugin);
    }

    /**
     * Shows progress before sign-in. On success the progress is hidden and
     * requestNexonSNWithAuthInfo shows it again for the server call. Only the three plugin classes
     * checked here can sign in; any other plugin is logged and the progress is hidden.
     */
    private void getNexonSNWithProvider(@NonNull NPAuthPlugin authPlugin){

        NXPProviderAuthenticationListener listener = new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(@NonNull NXPProviderAuthenticationInfo authenticationInfo) {
                dismissProgressDialog();

                requestNexonSNWithAuthInfo(authenticationInfo);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                dismissProgressDialog();
                showSignInErrorMessageUsingToast(errorCode, errorMessage);
            }
        };

        showProgressDialog();

        if(authPlugin instanceof NPGoogleSignIn){
            ((NPGoogleSignIn)authPlugin).signIn(getActivity(), listener);
        } else if(authPlugin instanceof NPFacebook) {
            ((NPFacebook)authPlugin).signIn(getActivity(), listener);
        } else if(authPlugin instanceof NPNaverChannel) {
            ((NPNaverChannel)authPlugin).signIn(getActivity(), listener);
        }
        else{
            ToyLog.d("Can not support type. serviceName:" +authPlugin.getServiceName());
            dismissProgressDialog();
        }
    }

    private void showSignInErrorMessageUsingToast(int errorCode, String errorMessage){
        ToyLog.d("original errorCode:" + errorCode + " , message:"+errorMessage);
        // Google, Facebook, Naver 사용자 취소는 공통 취소 코드와 메시지로 바꿔서 보여줌
        if (errorCode == NXToyErrorCode.GOOGLE_LOGIN_USER_CANCEL.getCode() || errorCode == NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode() || errorCode == NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.getCode()) {
            errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
            errorMessage = NXLocalizedString.getText(applicationContext, localeCode, R.string.npres_logincancel);
        }
        showToastMessage(errorMessage + " (" +errorCode+")", Toast.LENGTH_SHORT);
    }

    /**
     * Sends the web token and state. On failure the server text appears in an alert and the dialog
     * stays open; on success the SN string is filled in before onSuccess.
     */
    private void requestNexonSNWithToken(String tpaToken, String tpaState) {
        showProgressDialog();

        NXToyGetNexonSNByTPARequest nexonSNRequest = new NXToyGetNexonSNByTPARequest(tpaToken, tpaState);
        NXToyRequestPostman.getInstance().postRequest(nexonSNRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxtoyNexonsnResult) {
                ToyLog.d("nxtoyNexonsnResult:"+nxtoyNexonsnResult);

                dismissProgressDialog();

                if(nxtoyNexonsnResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    showAlertMessage(nxtoyNexonsnResult.errorText);
                    return;
                }

                if(resultListener != null){
                    NXToyNexonSNResult result = (NXToyNexonSNResult)nxtoyNexonsnResult;
                    result.result.nexonSNString = Long.toString(result.result.nexonSN);
                    resultListener.onSuccess(result, null);
                }
                dismiss();
            }
        });
    }

    /**
     * Sends the login type, provider ID and the Facebook and Naver tokens from the authentication
     * info. A reply whose SN is 0 reaches onSuccess with null authentication info; any other SN
     * also passes providerInfo through.
     */
    private void requestNexonSNWithAuthInfo(@NonNull NXPProviderAuthenticationInfo providerInfo){
        showProgressDialog();

        NXToyGetNexonSNByMembershipIdRequest nexonSNRequest = new NXToyGetNexonSNByMembershipIdRequest(providerInfo.getLoginType(), providerInfo.getId(), providerInfo.getFbBizToken(), providerInfo.getNaverAccessToken());
        NXToyRequestPostman.getInstance().postRequest(nexonSNRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxtoyNexonsnResult) {
                ToyLog.d("getNexonSNResult:" +nxtoyNexonsnResult);
                dismissProgressDialog();

                if (nxtoyNexonsnResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    showAlertMessage(nxtoyNexonsnResult.errorText);
                    return;
                }

                if(resultListener != null){
                    NXToyGetNexonSNByMembershipIdResult getNexonSNWithMembershipIdResult = (NXToyGetNexonSNByMembershipIdResult)nxtoyNexonsnResult;
                    NXToyNexonSNResult nxToyNexonSNResult = convertToNexonSNResult(getNexonSNWithMembershipIdResult);

                    if(nxToyNexonSNResult.result.nexonSN == 0L){
                        resultListener.onSuccess(nxToyNexonSNResult, null);
                    }
                    else{
                        resultListener.onSuccess(nxToyNexonSNResult, providerInfo);
                    }
                }
                dismiss();
            }
        });
    }

    /**
     * Copies memSNUuid and the string SN, then parses the string. For example, "98765" gives
     * 98765L. If parsing throws NumberFormatException, the exception is only logged and the
     * numeric field is left as the new object holds it.
     */
    private NXToyNexonSNResult convertToNexonSNResult(@NonNull NXToyGetNexonSNByMembershipIdResult membershipIdResult){
        NXToyNexonSNResult nxToyNexonSNResult = new NXToyNexonSNResult();
        nxToyNexonSNResult.result.memSNUuid = membershipIdResult.result.memSNUuid;
        nxToyNexonSNResult.result.nexonSNString = membershipIdResult.result.nexonSN;

        try {
            nxToyNexonSNResult.result.nexonSN = Long.valueOf(nxToyNexonSNResult.result.nexonSNString);
        }catch (NumberFormatException e){
            ToyLog.d("numberFormatException e:" +e);
        }
        return nxToyNexonSNResult;
    }

    private void showAlertMessage(String message) {
        // Posted to the UI thread because request callbacks may arrive off it. The alert is
        // skipped if the fragment is no longer attached to an activity.
        runOnUiThread(new Runnable() {
            public void run() {
                Activity activity = getActivity();
                if (null != activity) {
                    String okString = NXToyLocaleManager.getInstance(applicationContext).getString(R.string.confirm);

                    NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
                    builder.setMessage(message)
                            .setPositiveButton(okString, null)
                            .show();
                }
            }
        });
    }

    private void showToastMessage(final String message, final int duration) {
        // Uses the application context, so a toast can still appear when the activity is gone. Any
        // exception from showing it is only logged.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Toast.makeText(applicationContext, message, duration).show();
                } catch (Exception e) {
                    ToyLog.e("Toast Exception:" + e.toString());
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Clears the ID and password before closing and drops the view reference. A second dismiss
        // then skips this block and only calls super.
        if (null != nexonLoginView) {
            nexonLoginView.setIdText("");
            nexonLoginView.clearPasswordText();
            nexonLoginView = null;
        }

        super.dismiss();
    }


}
