/*
 * Checks that NPLoginUIUtil maps each login type value to its icon, display name, sign-in and TPA
 * selector drawables and button text, and orders a list of login types for display. Types it does
 * not know fall back to -1 for resources, "" for text and 100 for display priority. Sorting
 * switches to a second priority table when NXCom is in the list or is the login type passed in.
 */
package kr.co.callalin.toy.android.ui.auth.util;

import static com.callalin.core.requestpostman.constants.NXToyLoginType.*;
import static org.junit.Assert.assertEquals;

import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;

@RunWith(RobolectricTestRunner.class)
public class NPLoginUIUtilTest {

    /**
     * A login type value with no mapping in these tests, used to reach every fallback branch.
     */
    private static final int UNKNOWN = 999;

    @Before
    public void setUp() {
        // Sets up the locale manager singleton on the Robolectric application before each test,
        // ahead of any lookup of display names or button text.
        NXToyLocaleManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Copies the varargs into a list of its own, lets sortDisplayPriority reorder it in place, and
     * returns it; loginType is passed through so the NXCom table can be chosen.
     */
    private static List<Integer> sorted(int loginType, Integer... types) {
        List<Integer> list = new ArrayList<>(Arrays.asList(types));
        NPLoginUIUtil.sortDisplayPriority(loginType, list);
        return list;
    }

    @Test
    public void mapsLoginTypesToTheirLookAndOrder() {
        int google = LoginTypeGoogle.getValue();
        assertEquals(R.drawable.btn_account_google, NPLoginUIUtil.loginIconType(google));
        assertEquals("Google", NPLoginUIUtil.getNameFromLoginType(google));
        assertEquals(R.drawable.btn_google_signin_selector, NPLoginUIUtil.getLoginSelectorResourceId(google));
        assertEquals(R.drawable.btn_google_login_tpa_selector, NPLoginUIUtil.getTPALoginSelectorResourceId(google));
        assertEquals("Sign in with Game Center", NPLoginUIUtil.getLoginButtonDisplayText(LoginTypeGameCenter.getValue()));
        // With login type 0 and no NXCom in the list, the input Guest, Naver, Google, Facebook
        // comes out as Google, Facebook, Naver, Guest.
        assertEquals(Arrays.asList(google, LoginTypeFaceBook.getValue(), LoginTypeNaver.getValue(), LoginTypeGuest.getValue()),
                sorted(0, LoginTypeGuest.getValue(), LoginTypeNaver.getValue(), google, LoginTypeFaceBook.getValue()));
    }

    @Test
    public void unknownLoginTypesFallBack() {
        assertEquals(-1, NPLoginUIUtil.loginIconType(UNKNOWN));
        assertEquals(-1, NPLoginUIUtil.getLoginSelectorResourceId(UNKNOWN));
        // NXCom has no TPA selector, so it gets the same -1 as an unknown type.
        assertEquals(-1, NPLoginUIUtil.getTPALoginSelectorResourceId(LoginTypeNXCom.getValue()));
        assertEquals("", NPLoginUIUtil.getNameFromLoginType(UNKNOWN));
        assertEquals("", NPLoginUIUtil.getLoginButtonDisplayText(UNKNOWN));
        assertEquals(100, NPLoginUIUtil.getDisplayPriority(UNKNOWN));
        assertEquals(100, NPLoginUIUtil.getDisplayPriorityForNXcom(UNKNOWN));
    }

    @Test
    public void nxComSwitchesTheTableAndGuestSortsLast() {
        int google = LoginTypeGoogle.getValue();
        int facebook = LoginTypeFaceBook.getValue();
        int nxcom = LoginTypeNXCom.getValue();
        // NXCom in the list, or as the login type, puts NXCom first and Facebook before Google.
        assertEquals(Arrays.asList(nxcom, facebook, google), sorted(0, google, nxcom, facebook));
        // The login type alone switches the table: without NXCom in the list, Facebook still sorts
        // ahead of Google.
        assertEquals(Arrays.asList(facebook, google), sorted(nxcom, google, facebook));
        assertEquals(Arrays.asList(google, facebook), sorted(0, facebook, google));
        // Guest sorts after even the unknown type, whose priority is 100, and Game Center sorts
        // between them.
        assertEquals(Arrays.asList(UNKNOWN, LoginTypeGameCenter.getValue(), LoginTypeGuest.getValue()),
                sorted(0, LoginTypeGuest.getValue(), UNKNOWN, LoginTypeGameCenter.getValue()));
        assertEquals(Arrays.asList(LoginTypeVKontakte.getValue(), LoginTypeGuest.getValue()),
                sorted(nxcom, LoginTypeGuest.getValue(), LoginTypeVKontakte.getValue()));
    }
}
