/*
 * Adapts the parent login selector to TPA mode. initView turns TPA mode on, builds the TPA view
 * and lists three membership types. It then routes the parent's button events to two listeners the
 * owner sets later. The setters wrap the parent's login-button helpers and toggle the sign-up
 * button and the container holding the provider buttons.
 */
package kr.co.callalin.android.sns.nxcom.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;

import java.util.Arrays;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.auth.view.NXPLoginSelectView;

/**
 * The login chooser in TPA mode (layout nxp_nexon_login_view): Nexon id and password fields, and
 * the Naver, Facebook and Google buttons, hidden until setTPALoginVisibility shows them.
 */
public class NXPNexonLoginView extends NXPLoginSelectView {

    /**
     * Receives the login type's integer value, such as 6 for LoginTypeNaver.
     */
    public interface NXPTAPButtonClickListener {
        void onClick(int loginType);
    }

    private NXPTAPButtonClickListener tpaButtonClickListener;
    private NXClickListener closeButtonClickListener;

    public NXPNexonLoginView(Context context) {
        super(context);
    }

    public NXPNexonLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPNexonLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        super.initView();
        setIsTPAMode(true);
        initTPAView();
        // Values 6, 3 and 4, that is LoginTypeNaver, LoginTypeFaceBook and LoginTypeGoogle, in
        // that order.
        setTPAMembershipList(Arrays.asList(NXToyLoginType.LoginTypeNaver.getValue(),
                NXToyLoginType.LoginTypeFaceBook.getValue(), NXToyLoginType.LoginTypeGoogle.getValue()));

        // The parent dispatches its clicks only through this listener.
        setLoginViewStateChangeListener(new NXPLoginButtonClickListener() {
            @Override
            public void onLogin(String pstrLoginType) {
                // The listener is read at click time, so one set after initView still takes
                // effect; clicks before that are dropped.
                if (tpaButtonClickListener != null) {
                    // The parent passes the type as text, so "4" becomes 4; text that is not a
                    // number throws NumberFormatException.
                    tpaButtonClickListener.onClick(Integer.parseInt(pstrLoginType));
                }
            }

            @Override
            public void onClose() {
                if (closeButtonClickListener != null) {
                    // The close listener is handed the view with id closeBtn, looked up at click
                    // time.
                    closeButtonClickListener.onClick(findViewById(R.id.closeBtn));
                }
            }
        });
    }

    public void setLoginButton(String title, NXClickListener clickListener) {
        setNexonLoginButton(title, clickListener);
    }

    public void setLoginButtonEnabled(boolean enable) {
        setNexonLoginButtonEnabled(enable);
    }

    public void setSignUpVisibility(int visibility) {
        findViewById(R.id.nplogin_join_btn).setVisibility(visibility);
    }

    public void setOnCloseButtonClickListener(NXClickListener clickListener) {
        closeButtonClickListener = clickListener;
    }

    public void setTPALoginVisibility(int visibility) {
        // Shows or hides the whole provider-button container with one View visibility constant.
        findViewById(R.id.midContainer).setVisibility(visibility);
    }

    public void setLoginTPAButtonClickListener(NXPTAPButtonClickListener clickListener) {
        tpaButtonClickListener = clickListener;
    }
}
