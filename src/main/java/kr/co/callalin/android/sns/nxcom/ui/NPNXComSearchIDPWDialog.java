/*
 * Shows the page server's find-ID or find-password page inside the shared web dialog. newInstance
 * stores the theme, a session as JSON text and the page type in the arguments. The title, the path
 * and the load step all read them back from there, so the dialog must be made through newInstance.
 * At load time the session is parsed again, and its npsn and token go along as request headers.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.util.NXLocalizedString;

/**
 * The page server's find-ID page (type 0) or find-password page (type 1). A session that holds a
 * token goes to the page as the npsn and nptoken headers.
 */
public class NPNXComSearchIDPWDialog extends NXComWebDialog {
    public static final String KEY_SESSION = "session";
    public static final String KEY_TYPE = "type";

    public static NPNXComSearchIDPWDialog newInstance(Activity activity, String session, int type) {
        Bundle args = new Bundle();
        args.putInt(KEY_THEME, getToyDefaultTheme(activity));
        args.putString(KEY_SESSION, session);
        args.putInt(KEY_TYPE, type);

        NPNXComSearchIDPWDialog dialog = new NPNXComSearchIDPWDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Only type 1 picks the password page; 0 or any other value gives the ID page.
     */
    private boolean isPasswordPage() {
        return getArguments().getInt(KEY_TYPE) == 1;
    }

    @Override
    protected String getTitle() {
        return NXLocalizedString.getText(applicationContext, NXToyCommonPreferenceController.getInstance().getLocale(),
                isPasswordPage() ? R.string.nplogin_searchpw_btn : R.string.nplogin_searchid_btn);
    }

    @Override
    protected String getPagePath() {
        return isPasswordPage() ? "/find/password" : "/find/id";
    }

    @Override
    protected void loadPage(WebView webView, String url) {
        String jsonSession = getArguments().getString(KEY_SESSION);
        // Null or empty JSON means no session; text that Gson cannot read throws
        // JsonParseException here.
        NXToySession session = NXStringUtil.isNotNull(jsonSession) ? NXJsonUtil.fromObject(jsonSession, NXToySession.class) : null;
        Map<String, String> headers = new HashMap<String, String>();
        // Headers are sent only when the token is non-empty, and then both go; an npsn alone is
        // never sent.
        if (session != null && NXStringUtil.isNotNull(session.getNptoken())) {
            headers.put(NXToyBoltRequest.HEADER_NPSN, Long.toString(session.getNpsn()));
            headers.put(NXToyBoltRequest.HEADER_NPTOKEN, session.getNptoken());
        }
        webView.loadUrl(url, headers);
    }
}
