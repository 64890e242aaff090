package kr.co.callalin.android.sns.nxcom.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * A page of the page server in the login layout, as NPDaumLoginWebDialog shows its page. The
 * close button, or back with no page history, gives the listener LOGIN_USER_CANCELED and an
 * empty Bundle.
 */
abstract class NXComWebDialog extends NPDialogBase {

    protected NPAuthListener resultListener;
    private WebView webView;

    protected abstract String getTitle();

    /** Path and query of the page on the page server. */
    protected abstract String getPagePath();

    /** Handles a URL the page goes to; true when it is the page's answer to the app. */
    protected boolean onPageRedirect(String url) {
        return false;
    }

    protected void loadPage(WebView webView, String url) {
        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View createView() {
        Dialog dialog = getDialog();
        dialog.setContentView(R.layout.login);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        ((TextView) dialog.findViewById(R.id.title)).setText(getTitle());
        dialog.findViewById(R.id.backBtn).setVisibility(View.INVISIBLE);
        dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        webView = new WebView(dialog.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onPageRedirect(url);
            }
        });
        ((LinearLayout) dialog.findViewById(R.id.webViewContainer)).addView(webView);

        String pageURL = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page).getUrl();
        loadPage(webView, pageURL + getPagePath());

        return getView();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

    private void close() {
        if (resultListener != null) {
            resultListener.onResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user cancel", new Bundle());
        }
        dismiss();
    }
}
