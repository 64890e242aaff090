/*
 * Maps integer login-type codes to the drawables, localized labels and sort keys used to draw
 * login choices. Each public method converts the int with
 * NXToyLoginType.convertIntLoginTypeToEnumLoginType and switches on the enum, falling back to -1,
 * an empty string or 100 when no case matches. The two selector lookups and
 * getLoginButtonDisplayText feed button creation in NXPLoginSelectView. sortDisplayPriority
 * reorders a list in place, comparing keys from getDisplayPriority or getDisplayPriorityForNXcom.
 */
package kr.co.callalin.toy.android.ui.auth.util;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * Holds only static methods and no fields; each table is a separate switch, so a new login type
 * must be added to every switch that should know it.
 */
public class NPLoginUIUtil {

    /**
     * Returns the account icon drawable, or -1 for types with no case here, such as
     * LoginTypeKakao, LoginTypeMapleId or LoginTypePlayPark, so callers must check for -1 before
     * using it as a resource id. LoginTypeNaver shares an icon with LoginTypeNaverChannel, and
     * LoginTypeNXCom shares one with LoginTypeNXNet.
     */
    public static int loginIconType(int pnLoginType) {
        int iconType = -1;
        NXToyLoginType nxToyLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(pnLoginType);

        switch (nxToyLoginType) {
            case LoginTypeNaver:
            case LoginTypeNaverChannel: {
                iconType = R.drawable.btn_account_naver;
            }break;
            case LoginTypeFaceBook: {
                iconType = R.drawable.btn_account_facebook;
            }break;
            case LoginTypeTwitter: {
                iconType = R.drawable.btn_account_twitter;
            }break;
            case LoginTypeGoogle: {
                iconType = R.drawable.btn_account_google;
            }break;
            case LoginTypeEmail: {
                iconType = R.drawable.btn_account_email;
            }break;
            case LoginTypeGuest: {
                iconType = R.drawable.btn_account_guest;
            }break;
            case LoginTypeNXCom:
            case LoginTypeNXNet: {
                iconType = R.drawable.btn_account_nexon;
            }break;
            case LoginTypeGameCenter:{
                iconType = R.drawable.btn_account_playgame_white;
            }break;
            case LoginTypeDaumChannel: {
                iconType = R.drawable.btn_account_daum;
            }break;
            case LoginTypeVKontakte:{
                iconType = R.drawable.btn_account_vkontakte;
            }break;
        }

        return iconType;
    }

    /**
     * Returns the localized label through the NXToyLocaleManager singleton, or an empty string for
     * unmatched types. It covers the same types as getLoginButtonDisplayText, but for
     * LoginTypeGameCenter it reads nplogin_type_gamecenter_btn where that method reads
     * nplogin_type_gamecenter_btn2.
     */
    public static String getNameFromLoginType(int pnLoginType) {
        String str = "";
        NXToyLocaleManager nxToyLocaleManager = NXToyLocaleManager.getInstance();

        NXToyLoginType nxToyLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(pnLoginType);
        switch (nxToyLoginType) {
            case LoginTypeNaver:
            case LoginTypeNaverChannel: {
                str = nxToyLocaleManager.getString(R.string.nplogin_type_naver_btn);
            }break;
            case LoginTypeFaceBook: {
                str = nxToyLocaleManager.getString(R.string.nplogin_type_facebook_btn);
            }break;
            case LoginTypeTwitter: {
                str = nxToyLocaleManager.getString(R.string.nplogin_type_twitter_btn);
            }break;
            case LoginTypeGoogle: {
                str = nxToyLocaleManager.getString(R.string.nplogin_type_gplus_btn);
            }break;
            case LoginTypeEmail: {
                str = nxToyLocaleManager.getString(R.string.nplogin_type_email_btn);
            }break;
            case LoginTypeGuest: {
                str = nxToyLocaleManager.getString(R.string.nplogin_type_guest_btn);
            }break;
            case LoginTypeNXCom:
            case LoginTypeNXNet: {
                str = nxToyLocaleManager.getString(R.string.nplogin_type_nexon_btn);
            }break;
            case LoginTypeGameCenter:{
                str = nxToyLocaleManager.getString(R.string.nplogin_type_gamecenter_btn);
            }break;
            case LoginTypeDaumChannel: {
                str = nxToyLocaleManager.getString(R.string.nplogin_type_daum_btn);
            }break;
            case LoginTypeVKontakte:{
                str = nxToyLocaleManager.getString(R.string.nplogin_type_vkontakte_btn);
            }break;
            case LoginTypeKakao:{
                str = nxToyLocaleManager.getString(R.string.nplogin_type_kakao_btn);
            }break;
            case LoginTypeMapleId:{
                str = nxToyLocaleManager.getString(R.string.nplogin_type_mapleid_btn);
            }break;
            // As the last case this needs no break; a case added below it would need one.
            case LoginTypePlayPark:{
                str = nxToyLocaleManager.getString(R.string.nplogin_type_playpark_btn);
            }
        }

        return str;
    }

    /**
     * Selector drawable for TPA-mode buttons, defined only for LoginTypeNaver, LoginTypeFaceBook
     * and LoginTypeGoogle; every other type, including LoginTypeNaverChannel, yields -1. These are
     * the same three types NXPLoginSelectView.setTPAMembershipList keeps, so a filtered type
     * always finds a drawable here.
     */
    public static int getTPALoginSelectorResourceId(int pnLoginType) {
        NXToyLoginType loginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(pnLoginType);

        int resId = -1;

        switch (loginType) {
            case LoginTypeNaver:
                resId = R.drawable.btn_naver_login_tpa_selector;
                break;
            case LoginTypeFaceBook:
                resId = R.drawable.btn_facebook_login_tpa_selector;
                break;
            case LoginTypeGoogle:
                resId = R.drawable.btn_google_login_tpa_selector;
                break;
        }

        return resId;
    }


    /**
     * Selector drawable for normal-mode buttons. A result of -1, for example for LoginTypeKakao or
     * LoginTypePlayPark, makes createLoginButton return null. A type missing here is therefore
     * never shown in the normal list, even though getLoginButtonDisplayText has a caption for it.
     */
    public static int getLoginSelectorResourceId(int pnLoginType) {
        NXToyLoginType loginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(pnLoginType);

        int resId = -1;

        switch (loginType) {
            case LoginTypeNXNet:
            case LoginTypeNXCom:
                resId = R.drawable.btn_nexon_signin_selector;
                break;
            case LoginTypeEmail:
                resId = R.drawable.btn_email_signin_selector;
                break;
            case LoginTypeGuest:
                resId = R.drawable.btn_guest_signin_selector;
                break;
            case LoginTypeGoogle:
                resId = R.drawable.btn_google_signin_selector;
                break;
            case LoginTypeFaceBook:
                resId = R.drawable.btn_facebook_signin_selector;
                break;
            case LoginTypeTwitter:
                resId = R.drawable.btn_twitter_signin_selector;
                break;
            case LoginTypeNaver:
            case LoginTypeNaverChannel:
                resId = R.drawable.btn_naver_signin_selector;
                break;
            case LoginTypeDaumChannel:
                resId = R.drawable.btn_daum_signin_selector;
                break;
            case LoginTypeGameCenter:
                resId = R.drawable.btn_gamecenter_signin_selector;
                break;
            case LoginTypeVKontakte:
                resId = R.drawable.btn_vkontakte_signin_selector;
                break;
        }

        return resId;
    }

    /**
     * Caption placed on each generated login button, or an empty string for unmatched types.
     * LoginTypeNaver and LoginTypeNaverChannel have separate cases that read the same string.
     */
    public static String getLoginButtonDisplayText(int loginType) {
        NXToyLocaleManager nxToyLocaleManager = NXToyLocaleManager.getInstance();

        NXToyLoginType nxToyLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType);
        String text = "";

        switch (nxToyLoginType) {
            case LoginTypeNXNet:
            case LoginTypeNXCom: {
                text = nxToyLocaleManager.getString(R.string.nplogin_type_nexon_btn);
            }
            break;
            case LoginTypeGoogle: {
                text = nxToyLocaleManager.getString(R.string.nplogin_type_gplus_btn);
            }
            break;
            case LoginTypeGuest: {
                text = nxToyLocaleManager.getString(R.string.nplogin_type_guest_btn);
            }
            break;
            case LoginTypeEmail: {
                text = nxToyLocaleManager.getString(R.string.nplogin_type_email_btn);
            }
            break;
            case LoginTypeFaceBook: {
                text = nxToyLocaleManager.getString(R.string.nplogin_type_facebook_btn);
            }
            break;
            case LoginTypeTwitter: {
                text = nxToyLocaleManager.getString(R.string.nplogin_type_twitter_btn);
            }
            break;
            case LoginTypeNaverChannel: {
                text = nxToyLocaleManager.getString(R.string.nplogin_type_naver_btn);
            }
            break;
            case LoginTypeKakao: {
                text = nxToyLocaleManager.getString(R.string.nplogin_type_kakao_btn);
            }
            break;
            case LoginTypeGameCenter:{
                text = nxToyLocaleManager.getString(R.string.nplogin_type_gamecenter_btn2);
            }
            break;
            case LoginTypeDaumChannel: {
                text = nxToyLocaleManager.getString(R.string.nplogin_type_daum_btn);
            }
            break;
            case LoginTypeNaver:{
                text = nxToyLocaleManager.getString(R.string.nplogin_type_naver_btn);
            }
            break;
            case LoginTypeVKontakte:
                text = nxToyLocaleManager.getString(R.string.nplogin_type_vkontakte_btn);
                break;
            case LoginTypeMapleId:
                text = nxToyLocaleManager.getString(R.string.nplogin_type_mapleid_btn);
                break;
            case LoginTypePlayPark:
                text = nxToyLocaleManager.getString(R.string.nplogin_type_playpark_btn);
                break;
        }

        return text;
    }

    /**
     * Default sort key, where lower sorts first: LoginTypeGoogle is 0 and LoginTypeFaceBook is 1.
     * LoginTypeGameCenter at 9998 and LoginTypeGuest at 9999 stay last. An unlisted type such as
     * LoginTypeKakao gets 100, placing it after the listed accounts but before those two; 7 and 8
     * are not used.
     */
    public static int getDisplayPriority(int loginType){
        int priority = 100;

        NXToyLoginType nxToyLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType);

        switch (nxToyLoginType) {

            case LoginTypeGoogle: {
                priority = 0;
            }
            break;
            case LoginTypeFaceBook: {
                priority = 1;
            }
            break;
            case LoginTypeTwitter: {
                priority = 2;
            }
            break;
            case LoginTypeNXCom: {
                priority = 3;
            }
            break;
            case LoginTypeNaverChannel: {
                priority = 4;
            }
            break;
            case LoginTypeEmail: {
                priority = 5;
            }
            break;
            case LoginTypeDaumChannel: {
                priority = 6;
            }
            break;
            case LoginTypeNXNet: {
                priority = 9;
            }
            break;
            case LoginTypeNaver:{
                priority = 10;
            }
            break;
            case LoginTypeVKontakte:{
                priority = 11;
            }
            break;
            case LoginTypeGuest: {
                priority = 9999;
            }
            break;
            case LoginTypeGameCenter: {
                priority = 9998;
            }
            break;
        }

        return priority;
    }

    /**
     * Same table as getDisplayPriority except at the top: LoginTypeNXCom moves to 0,
     * LoginTypeFaceBook stays 1, LoginTypeGoogle drops to 2 and LoginTypeTwitter to 3.
     */
    public static int getDisplayPriorityForNXcom(int loginType){
        int priority = 100;

        NXToyLoginType nxToyLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType);

        switch (nxToyLoginType) {

            case LoginTypeNXCom: {
                priority = 0;
            }
            break;
            case LoginTypeFaceBook: {
                priority = 1;
            }
            break;
            case LoginTypeGoogle: {
                priority = 2;
            }
            break;
            case LoginTypeTwitter: {
                priority = 3;
            }
            break;
            case LoginTypeNaverChannel: {
                priority = 4;
            }
            break;
            case LoginTypeEmail: {
                priority = 5;
            }
            break;
            case LoginTypeDaumChannel: {
                priority = 6;
            }
            break;
            case LoginTypeNXNet: {
                priority = 9;
            }
            break;
            case LoginTypeNaver:{
                priority = 10;
            }
            break;
            case LoginTypeVKontakte:{
                priority = 11;
            }
            break;
            case LoginTypeGuest: {
                priority = 9999;
            }
            break;
            case LoginTypeGameCenter: {
                priority = 9998;
            }
            break;

        }

        return priority;
    }

    /**
     * Sorts membershipList in place, so the list must be modifiable. A null list is only logged,
     * and a list with fewer than two entries is left as is. The NXCom table is used when the list
     * holds LoginTypeNXCom or when loginType equals it; otherwise the default table is used.
     */
    public static void sortDisplayPriority(final int loginType, List<Integer> membershipList){
        ToyLog.d("setMembershipList :" + membershipList);

        if (membershipList == null) {
            ToyLog.d("membershipList is null");
        } else {

            if(membershipList.size() >= 2) {
                // Computed once before sorting, so the comparator uses one table for the whole
                // sort.
                final boolean hasNXcomLoginType = membershipList.contains(NXToyLoginType.LoginTypeNXCom.getValue());

                // Collections.sort is stable, so equal keys, such as two unlisted types both at
                // 100, keep their input order. With the default table, [LoginTypeGuest,
                // LoginTypeEmail, LoginTypeGoogle] has keys 9999, 5 and 0 and becomes
                // [LoginTypeGoogle, LoginTypeEmail, LoginTypeGuest]. If LoginTypeNXCom is added,
                // the NXCom table puts it first at 0 and LoginTypeGoogle follows at 2.
                Collections.sort(membershipList, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer lhs, Integer rhs) {
                        int priorityLeft;
                        int priorityRight;

                        if (!hasNXcomLoginType && loginType != NXToyLoginType.LoginTypeNXCom.getValue()) {
                            priorityLeft = getDisplayPriority(lhs);
                            priorityRight = getDisplayPriority(rhs);
                        }else{
                            priorityLeft = getDisplayPriorityForNXcom(lhs);
                            priorityRight = getDisplayPriorityForNXcom(rhs);
                        }

                        // Keys lie between 0 and 9999, so this subtraction cannot overflow and its
                        // sign gives the order.
                        return priorityLeft - priorityRight;
                    }
                });
            }
        }
    }
}
