package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;

/**
 * TPA login page of one service (a provider's getServiceName). The page ends by going to
 * REDIRECT_URL with token and state; the listener gets both under NPGetNexonSNDialog.KEY_TPATOKEN
 * and KEY_TPASTATE.
 */
public class NXPNXComLoginByTPADialog extends NXComWebDialog {
    public static final String KEY_SERVICE_NAME = "serviceName";
    public static final String REDIRECT_URL = "tpalogin://result";

    public static NXPNXComLoginByTPADialog newInstance(Activity activity, String serviceName) {
        Bundle args = new Bundle();
        args.putInt(KEY_THEME, getToyDefaultTheme(activity));
        args.putString(KEY_SERVICE_NAME, serviceName);

        NXPNXComLoginByTPADialog dialog = new NXPNXComLoginByTPADialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected String getTitle() {
        return getArguments().getString(KEY_SERVICE_NAME);
    }

    @Override
    protected String getPagePath() {
        return "/tpa/login?service=" + Uri.encode(getTitle()) + "&redirect_uri=" + Uri.encode(REDIRECT_URL);
    }

    @Override
    protected boolean onPageRedirect(String url) {
        if (!url.startsWith(REDIRECT_URL)) {
            return false;
        }

        // A missing token or state comes as null; the listener decides what that means.
        Uri uri = Uri.parse(url);
        Bundle result = new Bundle();
        result.putString(NPGetNexonSNDialog.KEY_TPATOKEN, uri.getQueryParameter("token"));
        result.putString(NPGetNexonSNDialog.KEY_TPASTATE, uri.getQueryParameter("state"));
        if (resultListener != null) {
            resultListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", result);
        }
        dismiss();
        return true;
    }
}
