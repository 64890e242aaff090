/*
 * Runs NPGetNexonSNDialog against a local ToyServer under Robolectric. setUp starts the server,
 * points the Toy and Page server URLs at it, and registers a Google provider and a test account.
 * show then sets the TPA preference, builds the dialog and records each listener callback in
 * calls. Answers arrive through the main looper, so tests poll with await, which idles the looper
 * between sleeps. The tests cover ID and password login with its local checks, web and native
 * third-party sign-in, the ID and password search pages, and cancelling with 90201.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.toyserver.NexonSNEndpoints;
import com.callalin.toyserver.ToyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

@RunWith(RobolectricTestRunner.class)
public class NPGetNexonSNDialogTest {
    /**
     * Google's login type value serves both as the provider key and as the tag of its button in
     * the provider row.
     */
    private static final int GOOGLE = NXToyLoginType.LoginTypeGoogle.getValue();

    private ToyServer server;
    private Activity activity;
    private NPGoogleSignIn google;
    private final List<String> calls = new ArrayList<>();
    private NXToyNexonSNResult snResult;
    private NXPProviderAuthenticationInfo authInfo;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, stopped in tearDown, so hit counts start at zero.
        server = new ToyServer().start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = activity.getApplicationContext();
        // The request, locale and session singletons get the app context before any dialog sends a
        // request.
        NXToyRequestPostman.getInstance().initialize(context);
        NXToyLocaleManager.getInstance(context);
        NXToySessionManager.getInstance(context);
        NXPApplicationConfigManager.getInstance().setServerURL(ServerType.Toy, server.getUrl());
        // Pages open under /page on the same server, as the search and TPA page URLs checked below
        // show.
        NXPApplicationConfigManager.getInstance().setServerURL(ServerType.Page, server.getUrl() + "/page");
        google = new NPGoogleSignIn(context);
        NXPProviderManager.getInstance().addProvider(GOOGLE, google);
        // A Nexon ID and password that the server accepts, answering with SN 12345.
        NexonSNEndpoints.addAccount("nexonuser", "secret", 12345L);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private NPGetNexonSNDialog show(boolean useTPA, boolean useNative) {
        // The TPA preference decides whether the provider button row is shown.
        NXToyCommonPreferenceController.getInstance().setUseTPA(useTPA);
        // useNative picks native provider sign-in over the web TPA dialog.
        NPGetNexonSNDialog dialog = NPGetNexonSNDialog.newInstance(activity, null, null, useNative);
        dialog.setResultListener(new NPGetNexonSNDialog.NXPGetNexonSNListener() {
            @Override
            public void onSuccess(NXToyNexonSNResult result, NXPProviderAuthenticationInfo info) {
                calls.add("success");
                snResult = result;
                authInfo = info;
            }

            @Override
            public void onFailure(int errorCode, String message) {
                calls.add("failure:" + errorCode);
            }

            @Override
            public void onNeedToCache(String nexonId) {
                calls.add("cache:" + nexonId);
            }
        });
        dialog.showDialog(activity, "game");
        idle();
        return dialog;
    }

    /** Runs the main looper a second on, which also lets the next click through the swallow. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 20 ms each, about ten seconds in all. It idles the looper each
        // round so callbacks posted to the main thread run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    private View view(NPGetNexonSNDialog dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    private void type(NPGetNexonSNDialog dialog, String id, String pw) {
        ((NXInputEditView) view(dialog, R.id.etIdInput)).setText(id);
        ((NXInputEditView) view(dialog, R.id.etPasswordInput)).setText(pw);
    }

    private void click(View button) {
        button.performClick();
        idle();
    }

    private String inlineError(NPGetNexonSNDialog dialog) {
        // The inline error is the second child of the password input view.
        return ((TextView) ((ViewGroup) view(dialog, R.id.etPasswordInput)).getChildAt(1)).getText().toString();
    }

    private void clickTPA(NPGetNexonSNDialog dialog, int loginType) {
        // Provider buttons carry their login type as their tag.
        click(view(dialog, R.id.midContainer).findViewWithTag(loginType));
    }

    private WebView webView(android.app.DialogFragment dialog) {
        // The loaded page is the first child of the dialog's WebView container.
        return (WebView) ((ViewGroup) dialog.getDialog().findViewById(R.id.webViewContainer)).getChildAt(0);
    }

    private String text(int resId) {
        return activity.getString(resId);
    }

    @Test
    public void job7_nexonIdAndPasswordGiveTheNexonSN() throws Exception {
        NPGetNexonSNDialog dialog = show(false, false);
        View login = view(dialog, R.id.nplogin_login_btn);
        // With TPA off, the provider row is hidden.
        assertEquals(View.GONE, view(dialog, R.id.midContainer).getVisibility());

        type(dialog, "nexonuser", "");
        // Login stays disabled until both fields have text.
        assertFalse(login.isEnabled());
        type(dialog, "nexonuser", "secret");
        assertTrue(login.isEnabled());
        click(login);
        await(() -> !calls.isEmpty());

        // The typed ID is offered for caching before the success callback, and the dialog then
        // closes.
        assertEquals(Arrays.asList("cache:nexonuser", "success"), calls);
        assertEquals(12345L, snResult.result.nexonSN);
        assertEquals("12345", snResult.result.nexonSNString);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void job7_errorsStayInTheDialog_andBackCancels() throws Exception {
        NPGetNexonSNDialog dialog = show(false, false);
        View login = view(dialog, R.id.nplogin_login_btn);

        type(dialog, "nexonuser", "wrong");
        click(login);
        await(() -> inlineError(dialog).length() > 0);
        assertEquals("The ID or password is incorrect.", inlineError(dialog));
        // A rejected login shows the server's message inline and clears the password.
        assertEquals("", ((NXInputEditView) view(dialog, R.id.etPasswordInput)).getText());

        // An ID of spaces counts as empty. This case and the empty password below are caught
        // before any request, as the single server hit shows.
        type(dialog, "   ", "secret");
        click(login);
        assertEquals(text(R.string.nplogin_need_id), inlineError(dialog));

        type(dialog, "nexonuser", "");
        click(login);
        assertEquals(text(R.string.nplogin_need_pw), inlineError(dialog));
        assertEquals(1, server.hits("/auth/getNexonSNByNXKLogin"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the dialog shows a toast and keeps the password. It neither
        // calls the listener nor closes.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type(dialog, "nexonuser", "secret");
        click(login);
        assertEquals(text(R.string.npres_check_network), ShadowToast.getTextOfLatestToast());
        assertEquals("secret", ((NXInputEditView) view(dialog, R.id.etPasswordInput)).getText());
        assertTrue(calls.isEmpty());
        assertTrue(dialog.isAdded());

        // Back cancels with 90201 and dismisses the dialog.
        dialog.getDialog().onBackPressed();
        idle();
        assertEquals(Arrays.asList("failure:90201"), calls);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void job8_webTPALoginGivesTheNexonSN() throws Exception {
        // The server accepts this token and state pair and answers with SN 777.
        NexonSNEndpoints.addTPAToken("tpa-token", "tpa-state", 777L);
        NPGetNexonSNDialog dialog = show(true, false);
        assertEquals(View.VISIBLE, view(dialog, R.id.midContainer).getVisibility());
        clickTPA(dialog, GOOGLE);

        // The TPA login dialog is found under the tag NPDialogBase.
        NXPNXComLoginByTPADialog tpa = (NXPNXComLoginByTPADialog) activity.getFragmentManager().findFragmentByTag("NPDialogBase");
        WebView web = webView(tpa);
        // The web login page opens for the google service under the Page URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.getUrl() + "/page/tpa/login?service=google&"));
        // Feeding in the redirect with token and state makes the dialog ask the server for the SN.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, NXPNXComLoginByTPADialog.REDIRECT_URL + "?token=tpa-token&state=tpa-state");
        await(() -> !calls.isEmpty());

        assertEquals(Arrays.asList("success"), calls);
        assertEquals("777", snResult.result.nexonSNString);
        // The web path gives no provider authentication info, and both dialogs close.
        assertNull(authInfo);
        assertFalse(tpa.isAdded());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void job8_nativeSignInGivesTheNexonSNWithTheProviderInfo() throws Exception {
        // Membership for this Google ID answers with SN 555 and its UUID, and setAccount lets the
        // Google sign-in succeed.
        NexonSNEndpoints.addMembership(GOOGLE, "google-id", "555", "uuid-555");
        google.setAccount("google-id");
        NPGetNexonSNDialog dialog = show(true, true);
        clickTPA(dialog, GOOGLE);
        await(() -> !calls.isEmpty());

        assertEquals(Arrays.asList("success"), calls);
        assertEquals(555L, snResult.result.nexonSN);
        assertEquals("uuid-555", snResult.result.memSNUuid);
        // The native path passes on the provider's info with its ID.
        assertEquals("google-id", authInfo.getId());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void nativeSignInWithAProviderThatHasNoSignInPath_leavesNoProgressSoBackCancels() {
        int naver = NXToyLoginType.LoginTypeNaver.getValue();
        // A plugin that overrides only its service name and logout.
        NXPProviderManager.getInstance().addProvider(naver, new NPAuthPlugin(activity) {
            @Override
            public String getServiceName() {
                return "naver";
            }

            @Override
            public void logout(Context context, NPAuthListener listener) {
                listener.onResult(0, null, null);
            }
        });
        NPGetNexonSNDialog dialog = show(true, true);
        clickTPA(dialog, naver);
        // Choosing it leaves no progress dialog up, so back still reaches the dialog and cancels
        // with 90201.
        assertFalse(dialog.isShowingProgressDialog());

        dialog.getDialog().onBackPressed();
        idle();
        assertEquals(Arrays.asList("failure:90201"), calls);
    }

    @Test
    public void job9_searchButtonsOpenTheirPages() {
        NPGetNexonSNDialog dialog = show(false, false);
        String[] pages = {"/page/find/id", "/page/find/password"};
        int[] buttons = {R.id.nplogin_searchid_btn, R.id.nplogin_searchpw_btn};
        // Each search button opens NPNXComSearchIDPWDialog at its own page. Its close button
        // dismisses only that dialog and leaves the login dialog up.
        for (int i = 0; i < 2; i++) {
            click(view(dialog, buttons[i]));
            NPNXComSearchIDPWDialog search = (NPNXComSearchIDPWDialog) activity.getFragmentManager().findFragmentByTag("NPNXComSearchIDPWDialog");
            assertEquals(server.getUrl() + pages[i], shadowOf(webView(search)).getLastLoadedUrl());
            click(search.getDialog().findViewById(R.id.closeBtn));
            assertFalse(search.isAdded());
        }
        assertTrue(dialog.isAdded());
    }

    @Test
    public void emailIdsSendTheHashedPassword() throws Exception {
        // An email-shaped ID goes through the same login, which must still end in the cache and
        // success callbacks with SN 99.
        NexonSNEndpoints.addAccount("user@mail.com", "mail-secret", 99L);
        NPGetNexonSNDialog dialog = show(false, false);
        type(dialog, "user@mail.com", "mail-secret");
        click(view(dialog, R.id.nplogin_login_btn));
        await(() -> !calls.isEmpty());

        assertEquals(Arrays.asList("cache:user@mail.com", "success"), calls);
        assertEquals(99L, snResult.result.nexonSN);
    }

    @Test
    public void tpaRedirectWithoutTokenOrState_showsTheFailureToastAndSendsNothing() {
        NPGetNexonSNDialog dialog = show(true, false);
        // Token only, state only, and closing the TPA dialog without a redirect all fail locally.
        for (String query : new String[] {"?token=t", "?state=s", ""}) {
            clickTPA(dialog, GOOGLE);
            NXPNXComLoginByTPADialog tpa = (NXPNXComLoginByTPADialog) activity.getFragmentManager().findFragmentByTag("NPDialogBase");
            if (query.isEmpty()) {
                click(tpa.getDialog().findViewById(R.id.closeBtn));
            } else {
                shadowOf(webView(tpa)).getWebViewClient().shouldOverrideUrlLoading(webView(tpa), NXPNXComLoginByTPADialog.REDIRECT_URL + query);
                idle();
            }
            // Each case shows the request-failed toast. The reset keeps one round's toast from
            // passing the next round's check.
            assertEquals(text(R.string.npres_request_failed), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        // No request reaches the TPA endpoint, and the login dialog stays open.
        assertEquals(0, server.hits("/auth/getNexonSNByTPA"));
        assertTrue(calls.isEmpty());
        assertTrue(dialog.isAdded());
    }

    @Test
    public void nativeSignIn_unparsedSNGivesZeroWithoutInfo_andCancelShowsTheCommonToast() throws Exception {
        // The membership SN here is not numeric.
        NexonSNEndpoints.addMembership(GOOGLE, "google-id", "not-a-number", "uuid-x");
        NPGetNexonSNDialog dialog = show(true, true);
        clickTPA(dialog, GOOGLE);
        // Without a Google account set, the sign-in is cancelled: the common cancel toast with
        // code 90201 shows and the dialog stays open.
        assertEquals(text(R.string.npres_logincancel) + " (90201)", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        google.setAccount("google-id");
        clickTPA(dialog, GOOGLE);
        await(() -> !calls.isEmpty());
        assertEquals(Arrays.asList("success"), calls);
        // The SN that fails to parse reads as 0 while the raw string is kept, and no provider info
        // is passed.
        assertEquals(0L, snResult.result.nexonSN);
        assertEquals("not-a-number", snResult.result.nexonSNString);
        assertNull(authInfo);
    }
}
