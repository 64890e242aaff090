/*
 * Shows a dialog with a game's rating and service details, built from a JSON string passed in the
 * fragment arguments. newInstance packs a theme and that JSON into a Bundle. createView reads the
 * Bundle back, decodes the JSON with Gson into gameInfo, and fills an inflated NXPGameInfoView.
 * The numeric rating is mapped to an icon and a localized label, and each field string is matched
 * against localized resources to pick its icon. The close button listener and onCloseBtnClick both
 * dismiss the dialog.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPGameInfoView;

public class NPGameInfoDialog extends NPDialogBase {

    public static final String TAG = "NPGameInfoDialog";
    public static final String KEY_GAME_INFO = "gameInfo";

    /**
     * Set only in createView, and left as it was when NXStringUtil.isNotNull rejects the argument
     * string.
     */
    private NXToyGameInfoResult.ResultSet gameInfo;

    /**
     * Creates the dialog so that createView can find KEY_GAME_INFO in its arguments; the string is
     * expected to be JSON in the shape of NXToyGameInfoResult.ResultSet, and the theme is stored
     * under the "android:theme" key.
     */
    public static NPGameInfoDialog newInstance(Activity activity, String gameInfo){

        NPGameInfoDialog npGameInfoDialog = new NPGameInfoDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_GAME_INFO, gameInfo);

        npGameInfoDialog.setArguments(bundle);

        return npGameInfoDialog;
    }

    @Override
    public View createView() {

        // The cast holds only while the root of nxp_game_info_view is an NXPGameInfoView.
        NXPGameInfoView npGameInfoView = (NXPGameInfoView) View.inflate(applicationContext, R.layout.nxp_game_info_view, null);

        Bundle bundle = getArguments();

        String gameInfoJsonStr = bundle.getString(KEY_GAME_INFO);

        if (NXStringUtil.isNotNull(gameInfoJsonStr)){
            Gson gson = new Gson();
            // Gson throws JsonSyntaxException on malformed JSON, and any property absent from the
            // JSON stays at its default, such as null for title.
            gameInfo = gson.fromJson(gameInfoJsonStr, NXToyGameInfoResult.ResultSet.class);
        }

        // "Setting" is the title when there is no decoded info or when its title fails the
        // isNotNull check.
        if (gameInfo != null) {
            if (NXStringUtil.isNotNull(gameInfo.title)) {
                npGameInfoView.setTitle(gameInfo.title);
            } else {
                npGameInfoView.setTitle("Setting");
            }
        }else {
            npGameInfoView.setTitle("Setting");
        }


        if (gameInfo != null) {
            // The rating icon is added before any field icons through the same method, so it comes
            // first in the view; a rating outside the known values passes 0.
            npGameInfoView.addGrbFieldRating(getGrbRatingImageDrawable(gameInfo.grbRating));

            // The null check sits in the loop condition, so a missing grbField list adds no field
            // icons.
            for (int i = 0; gameInfo.grbField != null && i < gameInfo.grbField.size(); i++) {
                npGameInfoView.addGrbFieldRating(getGrbFieldImageDrawable(gameInfo.grbField.get(i)));
            }

            npGameInfoView.setAgeRating(getGrbRatingString(gameInfo.grbRating));
            npGameInfoView.setServiceTitleText(gameInfo.title);
            npGameInfoView.setCompanyNameText(gameInfo.company);
            npGameInfoView.setCompanyNoText(gameInfo.companyNo);
        }

        npGameInfoView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                dismiss();
            }
        });

        return npGameInfoView;
    }

    /**
     * Has the same effect as the close button listener.
     */
    public void onCloseBtnClick(View view){
        dismiss();
    }


    /**
     * Maps 0, 12, 15, 18 and 99 to their icons, for example 15 gives icon_15_72, while any other
     * value such as 7 falls through the switch and returns 0.
     */
    private int getGrbRatingImageDrawable(int grbRating){

        int grbRatingImage = 0;

        switch (grbRating){

            case 0:
                grbRatingImage = R.drawable.icon_all_72;
                break;

            case 12:
                grbRatingImage = R.drawable.icon_12_72;
                break;

            case 15:
                grbRatingImage = R.drawable.icon_15_72;
                break;

            case 18:
                grbRatingImage = R.drawable.icon_18_72;
                break;

            case 99:
                grbRatingImage = R.drawable.icon_test_72;
                break;

        }

        return grbRatingImage;
    }

    /**
     * Uses the same five rating values as getGrbRatingImageDrawable and reads the label through
     * NXToyLocaleManager for the current activity; any other value returns an empty string.
     */
    private String getGrbRatingString(int grbRating){

        String grbRatingText = "";
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(getActivity());

        switch (grbRating){
            case 0:
                grbRatingText = localeManager.getString(R.string.npres_grbrating_all);
                break;

            case 12:
                grbRatingText = localeManager.getString(R.string.npres_grbrating_12);
                break;

            case 15:
                grbRatingText = localeManager.getString(R.string.npres_grbrating_15);
                break;

            case 18:
                grbRatingText = localeManager.getString(R.string.npres_grbrating_18);
                break;


            case 99:
                grbRatingText = localeManager.getString(R.string.npres_grbrating_test);
                break;
        }


        return grbRatingText;
    }

    // Field names arrive localized, so they are matched against the localized resource strings
    private int getGrbFieldImageDrawable(String grbField){

        int grbFieldImage = 0;
        // The checks run in order and the first exact, case-sensitive match wins; a string that
        // matches none of the seven resources returns 0.
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(getActivity());

        if(grbField.equals(localeManager.getString(R.string.npres_grbfield_sexuality))){
            grbFieldImage = R.drawable.icon_sexuality_72;
        }else if(grbField.equals(localeManager.getString(R.string.npres_grbfield_violence))){
            grbFieldImage = R.drawable.icon_violence_72;
        }else if(grbField.equals(localeManager.getString(R.string.npres_grbfield_drug))){
            grbFieldImage = R.drawable.icon_drug_72;
        }else if(grbField.equals(localeManager.getString(R.string.npres_grbfield_horror))){
            grbFieldImage = R.drawable.icon_horror_72;
        }else if(grbField.equals(localeManager.getString(R.string.npres_grbfield_crime))){
            grbFieldImage = R.drawable.icon_crime_72;
        }else if(grbField.equals(localeManager.getString(R.string.npres_grbfield_language))){
            grbFieldImage = R.drawable.icon_language_72;
        }else if(grbField.equals(localeManager.getString(R.string.npres_grbfield_gambling))){
            grbFieldImage = R.drawable.icon_gambling_72;
        }

        return grbFieldImage;
    }
}
