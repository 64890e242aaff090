/*
 * Implements email login as a chain of dialogs: login opens a check dialog prefilled with the last
 * email used, then routes to a sign-in or sign-up dialog depending on whether the address is
 * registered, and remembers the email after a successful login. queryNpsn runs the same check in
 * NPSN mode, where an unregistered address ends with NPSN_NOT_FOUND instead of a sign-up. Back
 * from either follow-up dialog reopens the check dialog, so the flow loops until a final result.
 * Connection state lives in the plugin preference under "email", apart from the last email kept in
 * its own preference file.
 */
package kr.co.callalin.android.sns.email;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginCheckDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailSignUpDialog;
import kr.co.callalin.npaccount.auth.request.NXToyGetEmailUserInfoRequest;
import kr.co.callalin.npaccount.auth.result.NXToyEmailUserInfoResult;

public class NPEmail extends NPAuthPlugin {
    /**
     * Bundle key under which failures carry an NXToyResult serialized to JSON with login type
     * email.
     */
    public static final String KEY_TOY_RESULT = "toyresult";
    public static final String KEY_TOY_SESSION = "toysession";
    /**
     * Mode passed to signIn and signUp: LOGIN allows sign-up and back returns to checkEmailId;
     * GET_NPSN forbids sign-up and back returns to queryNpsn.
     */
    public static final int CODE_USING_TYPE_LOGIN = 0;
    public static final int CODE_USING_TYPE_GET_NPSN = 1;
    /**
     * Result code from the sign-in and sign-up dialogs meaning the user went back; it is never
     * passed to the caller but reopens the check dialog.
     */
    public static final int CODE_BACK_CLICK = 90204;
    public static String SERVICE_NAME = "email";
    /**
     * Preference key for the connected email; logout writes an empty string and isConnect answers
     * 90200 when NXStringUtil.isNull holds for the stored value.
     */
    private static final String NPSNS_PREF_EMAIL = "email";

    public NPEmail(Context applicationContext) {
        super(applicationContext);
    }

    /**
     * extraData comes from the base plugin and is passed on as the session data for every dialog
     * in the chain.
     */
    @Override
    public void login(Activity context, NPAuthListener listener) {
        String lastEmailId = getLastEmailId(context);

        checkEmailId(context, lastEmailId, extraData, listener);
    }

    /**
     * Only blanks the stored email and reports success; the last email used for prefill is kept in
     * a separate file and stays.
     */
    @Override
    public void logout(Context applicationContext, NPAuthListener listener) {
        getEditor()
                .putString(NPSNS_PREF_EMAIL, "")
                .commit();

        if(listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), null, null);
        }
    }

    /**
     * Requests the profile with the current session's nptoken. On success the bundle gets KEY_ID
     * from the result's extend.id and KEY_EMAIL; on failure an empty bundle goes out with the
     * error code. The listener is called without a null check, so it must be set.
     */
    @Override
    public void getUserInfo(Context applicationContext, final NPAuthListener listener) {
        NXToySession session;
        if(NXStringUtil.isNotNull(extraData)) {
            session = NXJsonUtil.fromObject(extraData, NXToySession.class);
        } else {
            session = new NXToySession();
        }
        String nptoken = NXToySessionManager.getInstance().getSession().getNptoken();

        NXToyGetEmailUserInfoRequest getUserInfoRequest = new NXToyGetEmailUserInfoRequest(nptoken);

        NXToyRequestPostman requestPostman = NXToyRequestPostman.getInstance();
        requestPostman.postRequest(getUserInfoRequest,  new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                Bundle bundle = new Bundle();

                if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyEmailUserInfoResult getUserInfoResult = (NXToyEmailUserInfoResult) result;
                    bundle.putString("KEY_ID", getUserInfoResult.extend.id);
                    bundle.putString("KEY_EMAIL", getUserInfoResult.email);
                }

                listener.onResult(result.errorCode, result.errorText, bundle);
            }
        });

    }

    /**
     * Email accounts have no friend list, so this always answers 90200 with no data.
     */
    @Override
    public void getFriends(Context applicationContext, boolean nextPage, NPAuthFriendsListener listener) {
        listener.onResult(90200, null, false, null);
    }

    /**
     * Reports success with empty access and secret token strings, as email login yields no tokens.
     */
    @Override
    public void getAccessToken(Context applicationContext, NPAuthListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ACCESSTOKEN", "");
        bundle.putString("KEY_SECRETTOKEN", "");

        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), null, bundle);
    }

    @Override
    public void isConnect(Context applicationContext, NPAuthListener listener) {
        String email = getPref().getString(NPSNS_PREF_EMAIL, "");

        if(NXStringUtil.isNull(email)) {
            listener.onResult(90200, null, null);
        } else {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), null, null);
        }
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }



    /**
     * Runs the check dialog in NPSN mode with extraData as the session. On success the next dialog
     * is opened through runOnUiThread, since dialogs must be shown on the UI thread; a registered
     * email goes to signIn and an unregistered one to signUp, which ends with NPSN_NOT_FOUND.
     */
    public void queryNpsn(final Activity context, final NPAuthListener listener) {
        NPEmailLoginCheckDialog checkEmailDialog = NPEmailLoginCheckDialog.newInstance(context, extraData);
        checkEmailDialog.setResultListener(new NPEmailLoginCheckDialog.NXPEmailLoginCheckListener() {
            @Override
            public void onComplete(int resultCode, String reason, final boolean isEmailRegistered,  final String id) {
                Bundle bundle = new Bundle();

                if(resultCode == NXToyErrorCode.SUCCESS.getCode()) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isEmailRegistered == true) {
                                signIn(context, CODE_USING_TYPE_GET_NPSN, id, extraData, listener);
                            } else {
                                signUp(context, CODE_USING_TYPE_GET_NPSN, id, extraData, listener);
                            }
                        }
                    });
                } else {
                    // A failed check is wrapped as a JSON NXToyResult under KEY_TOY_RESULT before
                    // reaching the listener.
                    NXToyResult result = new NXToyResult(resultCode, reason, reason, NXToyLoginType.LoginTypeEmail.getValue());
                    String resultStr = NXJsonUtil.toJsonString(result);

                    bundle.putString(KEY_TOY_RESULT, resultStr);

                    listener.onResult(resultCode, reason, bundle);
                }
            }
        });

        checkEmailDialog.showDialog(context, NPEmailLoginCheckDialog.class.getSimpleName());
    }

    /**
     * Wraps the caller's listener so a successful sign-in or sign-up saves the email first. The id
     * saved is the one the dialog reports in onComplete, which shadows the prefill passed in, so a
     * changed address replaces the stored one.
     */
    private void checkEmailId(final Activity context, String id, final String session, final NPAuthListener listener) {
        NPEmailLoginCheckDialog checkEmailDialog = NPEmailLoginCheckDialog.newInstance(context, session);
        checkEmailDialog.setResultListener(new NPEmailLoginCheckDialog.NXPEmailLoginCheckListener() {
            @Override
            public void onComplete(int resultCode, String reason, final boolean isEmailRegistered, final String id) {
                Bundle bundle = new Bundle();

                if (resultCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NPAuthListener emailLoginCompleteListener = new NPAuthListener() {
                        @Override
                        public void onResult(int resultCode, String reason, Bundle bundle) {
                            if (resultCode == NXToyErrorCode.SUCCESS.getCode()) {
                                saveLastEmailId(context, id);
                            }

                            listener.onResult(resultCode, reason, bundle);
                        }
                    };

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isEmailRegistered == true) {
                                signIn(context, CODE_USING_TYPE_LOGIN, id, session, emailLoginCompleteListener);
                            } else {
                                signUp(context, CODE_USING_TYPE_LOGIN, id, session, emailLoginCompleteListener);
                            }
                        }
                    });
                } else {
                    NXToyResult result = new NXToyResult(resultCode, reason, reason, NXToyLoginType.LoginTypeEmail.getValue());
                    String resultStr = NXJsonUtil.toJsonString(result);

                    bundle.putString(KEY_TOY_RESULT, resultStr);

                    listener.onResult(resultCode, reason, bundle);
                }
            }
        });

        // getLastEmailId returns "" when nothing was saved, so the field is prefilled only after
        // an earlier successful login.
        if(NXStringUtil.isNotNull(id)) {
            checkEmailDialog.setEmailId(id);
        }

        checkEmailDialog.showDialog(context, NPEmailLoginCheckDialog.class.getSimpleName());
    }

    /**
     * In NPSN mode no dialog is shown and the listener gets NPSN_NOT_FOUND with a null bundle. In
     * login mode the sign-up dialog opens; back reruns checkEmailId with the same id and session,
     * and any other result goes to the listener.
     */
    private void signUp(final Activity context, int usingType, final String id, final String session, final NPAuthListener listener) {
        if(usingType == CODE_USING_TYPE_GET_NPSN) {
            NXToyResult result = new NXToyResult(NXToyErrorCode.NPSN_NOT_FOUND.getCode(), "npsn not found", "npsn not found");
            result.requestTag = NXToyRequestTag.GetNPSN.getValue();

            if(listener != null) {
                listener.onResult(NXToyErrorCode.NPSN_NOT_FOUND.getCode(), "npsn not found", null);
            }
        } else {
            NPEmailSignUpDialog signUpDialog = NPEmailSignUpDialog.newInstance(context, id, session);
            signUpDialog.setResultListener(new NPEmailListener() {
                @Override
                public void onComplete(int resultCode, String reason, Bundle extras) {
                    // 계정없음 화면에서 back버튼 클릭한 경우
                    if (resultCode == CODE_BACK_CLICK) {
                        checkEmailId(context, id, session, listener);
                    } else {
                        // Results without extras are wrapped as a JSON NXToyResult so the caller
                        // always finds KEY_TOY_RESULT.
                        if (extras == null) {
                            NXToyResult result = new NXToyResult(resultCode, reason, reason, NXToyLoginType.LoginTypeEmail.getValue());
                            String resultStr = NXJsonUtil.toJsonString(result);
                            extras = new Bundle();
                            extras.putString(KEY_TOY_RESULT, resultStr);
                        }

                        if (listener != null) {
                            listener.onResult(resultCode, reason, extras);
                        }
                    }
                }
            });
            signUpDialog.showDialog(context, NPEmailLoginDialog.class.getSimpleName());
        }
    }

    /**
     * Opens the sign-in dialog in the given mode; results other than back reach the listener, with
     * a JSON NXToyResult added when the dialog gave no bundle.
     */
    private void signIn(final Activity context, final int usingType, final String id, final String session, final NPAuthListener listener) {
        NPEmailLoginDialog dialog = NPEmailLoginDialog.newInstance(context, usingType, id, session);
        dialog.setResultListener(new NPEmailListener() {
            @Override
            public void onComplete(int resultCode, String reason, Bundle bundle) {
                // Back from sign-in returns to the check dialog rather than ending the flow, in the
                // same mode: an NPSN query starts over as an NPSN query.
                if(resultCode == CODE_BACK_CLICK) {
                    if (usingType == CODE_USING_TYPE_GET_NPSN) {
                        queryNpsn(context, listener);
                    } else {
                        checkEmailId(context, id, session, listener);
                    }
                } else {
                    if (bundle == null) {
                        NXToyResult result = new NXToyResult(resultCode, reason, reason, NXToyLoginType.LoginTypeEmail.getValue());
                        String resultStr = NXJsonUtil.toJsonString(result);
                        bundle = new Bundle();
                        bundle.putString(KEY_TOY_RESULT, resultStr);
                    }

                    if (listener != null) {
                        listener.onResult(resultCode, reason, bundle);
                    }
                }
            }
        });

        dialog.showDialog(context, NPEmailLoginDialog.class.getSimpleName());
    }

    /**
     * Separate preference file holding only the last signed-in email, used to prefill the check
     * dialog.
     */
    private static final String PREF_NAME = "nxpEmailUserInfo";
    private static final String lastEmailIdKey = "lastLoginedEmailId";

    private void saveLastEmailId(Activity context, String emailId) {
        // commit writes synchronously before returning.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(lastEmailIdKey, emailId).commit();
    }

    /**
     * Returns "" when no email has been saved yet.
     */
    private String getLastEmailId(Activity context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(lastEmailIdKey, "");
    }
}
