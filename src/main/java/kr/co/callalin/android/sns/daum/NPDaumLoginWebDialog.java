/*
 * Shows a full-screen dialog that hosts the Daum login page in a stack of WebViews and turns the
 * redirect to the app's own scheme into a message for NPDaum's handler. createView builds the
 * first WebView through createWebView, which appends each new view to both webViewList and the
 * container. Popups opened by the page arrive through onCreateWindow and push further views, and
 * the last list entry is the one on screen. Back, close and onCloseWindow pop this stack or, at
 * its bottom, report LOGIN_USER_CANCELED to resultListener.
 */
package kr.co.callalin.android.sns.daum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NPDaumLoginWebDialog extends NPDialogBase {
    public static final String TAG = "NPDaumLoginWebDialog";
    public static final String KEY_URL = "url";
    public static final String KEY_CLIENT_ID = "clientId";
    /**
     * Read from preferences in createView and used to localize the button labels of the JavaScript
     * alert and confirm dialogs.
     */
    String locale;
    /**
     * Read from the arguments in createView; shouldOverrideUrlLoading prefixes it with "daum-" to
     * recognize the login redirect.
     */
    private String clientId;

    //Dialog View
    private boolean webViewErrorFlag;
    /**
     * Stack of open WebViews, oldest first; the last element is the current page and the only one
     * attached to webViewContainer.
     */
    private ArrayList<WebView> webViewList;
    private LinearLayout webViewContainer;
    private NPAuthListener resultListener;

    /**
     * Packs the theme, login URL and client ID into the arguments Bundle, which createView reads
     * back when the dialog is built.
     */
    public static NPDaumLoginWebDialog newInstance(Activity act, String url, final String clientId) {
        NPDaumLoginWebDialog dialog = new NPDaumLoginWebDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(act));
        args.putString(NPDaumLoginWebDialog.KEY_URL, url);
        args.putString(NPDaumLoginWebDialog.KEY_CLIENT_ID, clientId);
        dialog.setArguments(args);

        return dialog;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View createView() {
        Dialog dialog = getDialog();
        dialog.setContentView(R.layout.login);
        // Stretches the dialog window to fill the screen in both directions.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        webViewList = new ArrayList<WebView>();

        String mUrl = getArguments().getString(KEY_URL);
        clientId = getArguments().getString(KEY_CLIENT_ID);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.closeBtn);
        ImageButton backBtn = (ImageButton) dialog.findViewById(R.id.backBtn);

        title.setText("Daum Login");
        locale = NXToyCommonPreferenceController.getInstance().getLocale();

        webViewContainer = (LinearLayout) dialog.findViewById(R.id.webViewContainer);

        // webViewContainer must already be looked up here, since createWebView adds the new view
        // to it.
        WebView webView = createWebView(dialog.getContext());

        // 뒤로가기 버튼 감추기
        backBtn.setVisibility(View.INVISIBLE);

        // 종료 버튼
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel code is also sent by onBackPressed. Dismissing the dialog
                // always happens, whether or not a listener is set.
                if(resultListener != null) {
                    resultListener.onResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user cancel", null);
                }
                dismiss();
            }
        });
        webView.loadUrl(mUrl);

        // The content was set on the dialog itself, so the base class's view is returned rather
        // than a new one.
        return getView();
    }

    /**
     * Sets up a WebView with this dialog's clients, JavaScript and multiple-window support, then
     * pushes it onto the container and the stack. Multiple-window support is what routes the
     * page's popup requests to onCreateWindow. Every call, popups included, clears the cookies of
     * the process-wide CookieManager.
     */
    private WebView createWebView(Context context) {
        WebView webView = new WebView(context);

        webView.setWebViewClient(new NPWebViewClient());
        webView.setWebChromeClient(new NXPWebChromeClinet());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        removeCookie();

        webViewContainer.addView(webView);

        webViewList.add(webView);

        return webView;
    }

    private void removeCookie() {
        CookieManager cookieManager = CookieManager.getInstance();

        // Lollipop and later use removeAllCookies with no callback; older levels fall back to
        // removeAllCookie.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
    }

    /**
     * Does nothing while the progress dialog is showing. Otherwise it steps back in the current
     * view's history; with no history it closes a popup and shows the view below; at the bottom
     * view it reports a user cancel and lets the base class handle back. Example: stack [login,
     * popup] with the popup on its first page becomes [login], and login is shown again.
     */
    @Override
    public void onBackPressed() {
        if (progressDialog == null || progressDialog.isShowing() == false) {
            WebView webView = webViewList.get(webViewList.size() - 1);

            if (webView.canGoBack() == true) {
                webView.goBack();
            } else {
                if (webViewList.size() > 1) {
                    // The container holds only the view being removed, so it is cleared before the
                    // view below is attached.
                    webViewContainer.removeAllViews();
                    webViewList.remove(webView);
                    webView.loadUrl("about:blank");
                    webView.clearCache(true);
                    webView.destroy();

                    webViewContainer.addView(webViewList.get(webViewList.size() - 1));
                } else {
                    if(resultListener != null) {
                        resultListener.onResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user cancel", null);
                    }

                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Destroys the web views still in the stack, however the dialog was closed.
     */
    @Override
    public void onDestroy() {
        // The list is null when createView never ran.
        if (webViewList != null) {
            for (WebView webView : webViewList) {
                webView.destroy();
            }
        }
        super.onDestroy();
    }

    /**
     * Posts the redirect URI as msg.obj and the result code as msg.what to NPDaum's static
     * handler, which NPDaumOAuthLoginHandler unpacks in the same roles; nothing is sent while that
     * handler is null.
     */
    public void sendDaumChannelInfo(Uri uri, int result) {
        Message msg;
        if (NPDaum.mDaumOAuthLoginHandler != null) {
            msg = new Message();
            msg.obj = uri;
            msg.what = result;
            NPDaum.mDaumOAuthLoginHandler.sendMessage(msg);
        }
    }

    /**
     * Shows and hides the progress dialog around page loads and catches the redirect that ends the
     * login.
     */
    class NPWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // No progress dialog is shown once the host activity is finishing.
            if (getActivity().isFinishing() == false) {
                progressDialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressDialog != null && progressDialog.isShowing() == true) {
                progressDialog.dismiss();
            }

            if (webViewErrorFlag == false) {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            ToyLog.e("errorCode " + errorCode + " description " + description + " url " + failingUrl);

            if (progressDialog != null && progressDialog.isShowing() == true) {
                progressDialog.dismiss();
            }
        }

        /**
         * A URL starting with "daum-" plus the client ID is the login redirect: it is parsed,
         * forwarded to the handler and the dialog is dismissed, and returning true keeps the
         * WebView from loading it. Other URLs get the default WebViewClient decision.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;
            String testUrl = "daum-" + clientId;
            if (url.startsWith(testUrl)) {

                Uri uri = Uri.parse(url.replace("#", "?"));
                String accessToken = uri.getQueryParameter("access_token");
                String expiresIn = uri.getQueryParameter("expires_in");
                String errorMsg = uri.getQueryParameter("error");

                // Only whether the token is present is logged, never its value.
                ToyLog.v("access_token" + (accessToken != null ? " received" : " missing"));
                ToyLog.d("expires_in:" + expiresIn);

                // 1 means success and -1 means the redirect carried an error parameter; the
                // handler gets the full URI in both cases.
                int result_code = 1;
                if (null != errorMsg) {
                    result_code = -1;
                }

                sendDaumChannelInfo(uri, result_code);
                dismiss();
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }

    }

    /**
     * Opens popup windows as new stacked WebViews, closes them again, and below Lollipop shows
     * JavaScript alert and confirm boxes in the app's own dialog.
     */
    class NXPWebChromeClinet extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            webViewContainer.removeAllViews();

            WebView newWebView = createWebView(view.getContext());

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // Removes the closed window from the stack and shows whichever view is now last.
            // Closing the first view ends the dialog as a user cancel, as back does there.
            webViewContainer.removeAllViews();

            webViewList.remove(window);
            window.loadUrl("about:blank");
            window.clearCache(true);
            window.destroy();

            if (webViewList.isEmpty()) {
                if(resultListener != null) {
                    resultListener.onResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user cancel", null);
                }
                dismiss();
                return;
            }

            webViewContainer.addView(webViewList.get(webViewList.size() - 1));
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            boolean returnValue = false;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(getActivity());
                builder.setMessage(message).setPositiveButton(NXLocalizedString.getText(getActivity(), locale, R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.confirm();
                    }
                });
                builder.create().show();
                returnValue = true;
            } else {
                returnValue = super.onJsAlert(view, url, message, result);
            }
            return returnValue;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            boolean returnValue = false;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(getActivity());
                builder.setMessage(message).setPositiveButton(NXLocalizedString.getText(getActivity(), locale, R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                    }
                }).setNegativeButton(NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.cancel();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                builder.create().show();
                returnValue = true;
            } else {
                returnValue = super.onJsConfirm(view, url, message, result);
            }
            return returnValue;
        }

    }

    /**
     * The listener receives only user-cancel results; login success and error go to NPDaum's
     * handler instead.
     */
    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }
}
