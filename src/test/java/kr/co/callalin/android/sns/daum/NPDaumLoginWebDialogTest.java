/*
 * Drives NPDaumLoginWebDialog under Robolectric. A static NPDaum handler records each result code
 * and Uri, and a result listener records cancel codes. A URL starting with "daum-" plus the client
 * id is taken over by the dialog: an access_token gives 1 and an error gives -1 through the
 * handler, and then the dialog closes. The close button, or back on the first page, cancels with
 * 90201 through the listener instead. Pages opened as new windows stack in one container that
 * shows just the top WebView, and closing or backing out of one restores the one below.
 */
package kr.co.callalin.android.sns.daum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NPDaumLoginWebDialogTest {
    private static final String CLIENT_ID = "cid42";
    private static final String URL = "https://auth.example/oauth/authorize?client_id=" + CLIENT_ID;

    private final List<Integer> codes = new ArrayList<>();
    private final List<Uri> uris = new ArrayList<>();
    private final List<Integer> listenerCodes = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // Replaced before each test so results land in this instance's lists.
        NPDaum.mDaumOAuthLoginHandler = new NPDaumOAuthLoginHandler() {
            @Override
            public void run(int result, Uri msg) {
                codes.add(result);
                uris.add(msg);
            }
        };
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private NPDaumLoginWebDialog show() {
        NPDaumLoginWebDialog dialog = NPDaumLoginWebDialog.newInstance(activity, URL, CLIENT_ID);
        dialog.setResultListener((code, text, result) -> listenerCodes.add(code));
        dialog.showDialog(activity, NPDaumLoginWebDialog.TAG);
        // Runs the main looper so the fragment transaction commits and the dialog's views exist.
        idle();
        return dialog;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup container(NPDaumLoginWebDialog dialog) {
        return (ViewGroup) dialog.getDialog().findViewById(R.id.webViewContainer);
    }

    private static WebView top(NPDaumLoginWebDialog dialog) {
        ViewGroup container = container(dialog);
        // The container holds just the top WebView, so it must have exactly one child.
        assertEquals(1, container.getChildCount());
        return (WebView) container.getChildAt(0);
    }

    private static boolean redirect(WebView view, String url) {
        // Calls the dialog's WebViewClient directly; true means the dialog handled the URL instead
        // of loading it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void redirectWithTokenReachesHandlerAndClosesDialog() {
        NPDaumLoginWebDialog dialog = show();
        WebView view = top(dialog);
        assertEquals(URL, shadowOf(view).getLastLoadedUrl());

        assertTrue(redirect(view, "daum-" + CLIENT_ID + "#access_token=tok123&expires_in=43199"));
        idle();

        assertEquals(List.of(1), codes);
        // The fields after # reach the handler readable as query parameters.
        assertEquals("tok123", uris.get(0).getQueryParameter("access_token"));
        assertFalse(dialog.isAdded());
        // A successful redirect goes to the handler only; the result listener is not called.
        assertTrue(listenerCodes.isEmpty());
    }

    @Test
    public void errorRedirectGivesMinusOneAndOtherUrlsStayInWebView() {
        NPDaumLoginWebDialog dialog = show();
        WebView view = top(dialog);

        // Containing the redirect string in a query is not enough, because it has to start the
        // URL. This page therefore stays in the WebView.
        assertFalse(redirect(view, "https://logins.example/next?redirect=daum-" + CLIENT_ID));
        idle();
        assertTrue(codes.isEmpty());
        assertTrue(dialog.isAdded());

        assertTrue(redirect(view, "daum-" + CLIENT_ID + "#error=access_denied"));
        idle();
        assertEquals(List.of(-1), codes);
        assertEquals("access_denied", uris.get(0).getQueryParameter("error"));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void closeButtonAndBackOnFirstPageCancelWith90201() {
        NPDaumLoginWebDialog dialog = show();
        dialog.getDialog().findViewById(R.id.closeBtn).performClick();
        idle();
        assertEquals(List.of(90201), listenerCodes);
        assertFalse(dialog.isAdded());

        dialog = show();
        // A second dialog, opened after the first closed, cancels the same way on back.
        dialog.getDialog().onBackPressed();
        idle();
        assertEquals(List.of(90201, 90201), listenerCodes);
        assertFalse(dialog.isAdded());
        assertTrue(codes.isEmpty());
    }

    private static WebView openPopup(NPDaumLoginWebDialog dialog, WebView opener) {
        // The dialog hands the new WebView back through the transport in this message, returns
        // true, and makes that view the container's only child.
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, msg));
        WebView popup = top(dialog);
        assertNotSame(opener, popup);
        assertSame(popup, transport.getWebView());
        return popup;
    }

    @Test
    public void popupClosedOrBackedOutRestoresFirstWebView_andClosingTheFirstCancels() {
        NPDaumLoginWebDialog dialog = show();
        WebView first = top(dialog);

        WebView popup = openPopup(dialog, first);
        // Closing the popup reattaches the first WebView and destroys the popup.
        shadowOf(first).getWebChromeClient().onCloseWindow(popup);
        assertSame(first, top(dialog));
        assertTrue(shadowOf(popup).wasDestroyCalled());

        WebView second = openPopup(dialog, first);
        WebView third = openPopup(dialog, second);
        // Back closes one window at a time, third then second, without cancelling the login.
        dialog.getDialog().onBackPressed();
        assertSame(second, top(dialog));
        dialog.getDialog().onBackPressed();
        assertSame(first, top(dialog));
        assertTrue(shadowOf(third).wasDestroyCalled());
        assertTrue(listenerCodes.isEmpty());
        assertTrue(dialog.isAdded());

        // Closing the first window itself cancels with 90201 and destroys it.
        shadowOf(first).getWebChromeClient().onCloseWindow(first);
        idle();
        assertEquals(List.of(90201), listenerCodes);
        assertFalse(dialog.isAdded());
        assertTrue(shadowOf(first).wasDestroyCalled());
    }
}
