/*
 * Drives two login views inflated from their layouts into a Robolectric activity: the login
 * selection view, which builds one button per login type, and the Nexon login view, which fills
 * three TPA slots and holds the id and password fields. Listener callbacks append text to the
 * shared events list, so each test can assert both which callbacks ran and their order. Clicks go
 * through a helper that first advances the main looper clock.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import static com.callalin.core.requestpostman.constants.NXToyLoginType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.android.sns.nxcom.ui.view.NXPNexonLoginView;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;

@RunWith(RobolectricTestRunner.class)
public class NXPLoginSelectViewTest {

    private Activity activity;
    /**
     * Cleared with each new test instance; callbacks add entries like "login <type>", "close",
     * "tpa <type>" or "nexon <id>".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXToyLocaleManager.getInstance(activity);
    }

    /**
     * Inflates with no parent and makes the view the activity's content, so findViewById and click
     * handling work as they would on screen.
     */
    private <T extends View> T show(int layout) {
        @SuppressWarnings("unchecked")
        T view = (T) View.inflate(activity, layout, null);
        activity.setContentView(view);
        return view;
    }

    private void click(View view) {
        // Lets the shared click listener's repeat guard pass between clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /**
     * Whether the scroll view takes an ACTION_DOWN at (10, 10) tells whether scrolling is turned
     * on for it.
     */
    private static boolean scrolls(View scrollView) {
        return scrollView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /**
     * Each slot holds at most the one button the view adds, so an empty slot yields null.
     */
    private static Button slotButton(View root, int slotId) {
        LinearLayout slot = root.findViewById(slotId);
        return slot.getChildCount() == 0 ? null : (Button) slot.getChildAt(0);
    }

    @Test
    public void normalModeBuildsOneButtonPerTypeAndDispatchesClicks() {
        NXPLoginSelectView view = show(R.layout.nxp_login_select_view);
        view.setLoginViewStateChangeListener(new NXPLoginSelectView.NXPLoginButtonClickListener() {
            @Override
            public void onLogin(String loginType) {
                events.add("login " + loginType);
            }

            @Override
            public void onClose() {
                events.add("close");
            }
        });
        // Kakao has no selector and gets no button.
        view.setMembershipList(Arrays.asList(LoginTypeGoogle.getValue(), LoginTypeKakao.getValue(), LoginTypeFaceBook.getValue(),
                LoginTypeEmail.getValue(), LoginTypeNXCom.getValue(), LoginTypeGuest.getValue()));

        LinearLayout mid = view.findViewById(R.id.midContainer);
        // Six types go in, but Kakao has no selector, so five buttons are built.
        assertEquals(5, mid.getChildCount());
        Button first = (Button) mid.getChildAt(0);
        assertEquals("Google", first.getText().toString());
        // The button's background must come from Google's sign-in selector drawable.
        assertEquals(R.drawable.btn_google_signin_selector, shadowOf(first.getBackground()).getCreatedFromResId());
        // With five buttons, the scroll view takes the touch, so scrolling is on.
        assertTrue(scrolls(view.findViewById(R.id.login_select_scrollview)));

        // The second button dispatches Facebook's type to onLogin as text, and the close button
        // then dispatches onClose, in that order.
        click(mid.getChildAt(1));
        click(view.findViewById(R.id.closeBtn));
        assertEquals(Arrays.asList("login " + LoginTypeFaceBook.getValue(), "close"), events);
    }

    @Test
    public void fewerThanFiveButtonsDoNotScroll() {
        NXPLoginSelectView view = show(R.layout.nxp_login_select_view);
        view.setMembershipList(Arrays.asList(LoginTypeGoogle.getValue(), LoginTypeFaceBook.getValue(),
                LoginTypeEmail.getValue(), LoginTypeGuest.getValue()));
        // Four buttons leave the scroll view refusing the touch, so scrolling is off.
        assertFalse(scrolls(view.findViewById(R.id.login_select_scrollview)));
    }

    @Test
    public void tpaModeFillsThreeSlotsAndTheNexonFields() {
        NXPNexonLoginView view = show(R.layout.nxp_nexon_login_view);
        view.setLoginTPAButtonClickListener(new NXPNexonLoginView.NXPTAPButtonClickListener() {
            @Override
            public void onClick(int loginType) {
                events.add("tpa " + loginType);
            }
        });
        view.setLoginButton("Login", new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                events.add("nexon " + view.getIdText());
            }
        });
        // Showing the TPA area with no list set fills the slots with Naver, Facebook and Google,
        // each button tagged with its type.
        view.setTPALoginVisibility(View.VISIBLE);

        assertEquals(LoginTypeNaver.getValue(), slotButton(view, R.id.slot0).getTag());
        assertEquals(LoginTypeFaceBook.getValue(), slotButton(view, R.id.slot1).getTag());
        assertEquals(LoginTypeGoogle.getValue(), slotButton(view, R.id.slot2).getTag());
        // The password EditText is the first child of the input view and must mask what is typed.
        EditText password = (EditText) ((NXInputEditView) view.findViewById(R.id.etPasswordInput)).getChildAt(0);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        view.setIdText("player");
        click(view.findViewById(R.id.nplogin_login_btn));
        click(slotButton(view, R.id.slot2));
        // The Nexon button's own listener sees the id text set just before, and a slot button
        // reports its tagged type to the TPA listener.
        assertEquals(Arrays.asList("nexon player", "tpa " + LoginTypeGoogle.getValue()), events);
    }

    @Test
    public void tpaSlotRulesFilterToNaverFacebookGoogle() {
        NXPNexonLoginView view = show(R.layout.nxp_nexon_login_view);
        view.setTPALoginVisibility(View.VISIBLE);
        int[] slots = {R.id.slot0, R.id.slot1, R.id.slot2};

        // Empties the slots first so that only buttons built from the new list are checked.
        for (int slot : slots) ((LinearLayout) view.findViewById(slot)).removeAllViews();
        // Guest is filtered out; with two types left, slot0 is hidden, and Google and Naver go to
        // slot1 and slot2 in list order.
        view.setTPAMembershipList(Arrays.asList(LoginTypeGuest.getValue(), LoginTypeGoogle.getValue(), LoginTypeNaver.getValue()));
        assertEquals(View.GONE, view.findViewById(R.id.slot0).getVisibility());
        assertEquals(LoginTypeGoogle.getValue(), slotButton(view, R.id.slot1).getTag());
        assertEquals(LoginTypeNaver.getValue(), slotButton(view, R.id.slot2).getTag());

        for (int slot : slots) ((LinearLayout) view.findViewById(slot)).removeAllViews();
        // Twitter is filtered out, so only Facebook is placed, in slot0, and slot1 stays empty.
        view.setTPAMembershipList(Arrays.asList(LoginTypeFaceBook.getValue(), LoginTypeTwitter.getValue()));
        assertEquals(LoginTypeFaceBook.getValue(), slotButton(view, R.id.slot0).getTag());
        assertEquals(null, slotButton(view, R.id.slot1));

        // A list with no Naver, Facebook or Google type hides the whole middle container.
        view.setTPAMembershipList(Arrays.asList(LoginTypeGuest.getValue(), LoginTypeEmail.getValue()));
        assertEquals(View.GONE, view.findViewById(R.id.midContainer).getVisibility());
    }

    @Test
    public void clickWithNoListenerDispatchesNothing() {
        NXPNexonLoginView view = show(R.layout.nxp_nexon_login_view);
        view.setLoginButton("Login", new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                events.add("nexon");
            }
        });
        // With the state listener set to null, a login button click dispatches nothing, not even
        // to the button's own listener.
        view.setLoginViewStateChangeListener(null);
        click(view.findViewById(R.id.nplogin_login_btn));
        assertTrue(events.isEmpty());
    }
}
