/*
 * Checks that NPGameInfoDialog fills its views from a JSON string of game info. The title, the age
 * rating text, a row of rating icons, and the company name and number are all shown. The close
 * button dismisses the dialog. The dialog falls back to "Setting" as title and shows an "All ages"
 * rating when fields are missing, and it shows no icons at all when the JSON is null.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.NXToyLocaleManager;

@RunWith(RobolectricTestRunner.class)
public class NPGameInfoDialogTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXToyLocaleManager.getInstance(activity);
    }

    /**
     * Idles the main looper after showDialog so the fragment's pending transaction runs and
     * getDialog returns a built dialog.
     */
    private NPGameInfoDialog show(String json) {
        NPGameInfoDialog dialog = NPGameInfoDialog.newInstance(activity, json);
        dialog.showDialog(activity, NPGameInfoDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Gives the drawable resource id the icon at index was created from.
     */
    private static int icon(LinearLayout icons, int index) {
        return shadowOf(((ImageView) icons.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheGameInfoAndClosesOnClose() {
        NPGameInfoDialog fragment = show("{\"title\":\"Maple Quest\",\"grbRating\":15,\"grbField\":[\"Violence\",\"Drugs\"],"
                + "\"company\":\"Callalin Games\",\"companyNo\":\"120-81-00000\"}");
        Dialog dialog = fragment.getDialog();

        assertEquals("Maple Quest", text(dialog, R.id.tvGameInfoTitle));
        LinearLayout icons = dialog.findViewById(R.id.grbFieldContainer);
        // Rating 15 with two fields gives three icons: the rating icon first, then one per
        // grbField entry in array order.
        assertEquals(3, icons.getChildCount());
        assertEquals(R.drawable.icon_15_72, icon(icons, 0));
        assertEquals(R.drawable.icon_violence_72, icon(icons, 1));
        assertEquals(R.drawable.icon_drug_72, icon(icons, 2));
        assertEquals("Ages 15 and over", text(dialog, R.id.tvAgeRating));
        assertEquals("Maple Quest", text(dialog, R.id.tvServiceTitle));
        assertEquals("Callalin Games", text(dialog, R.id.tvCompanyName));
        assertEquals("120-81-00000", text(dialog, R.id.tvCompanyNo));

        dialog.findViewById(R.id.closeBtn).performClick();
        // Dismissal is posted, so the looper must idle before isShowing turns false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void missingTitleShowsSettingAndAllAgesRating_missingInfoOrFieldsShowNoContentIcons() {
        // With no title, the header reads "Setting"; a rating of 0 gives "All ages" and the
        // all-ages icon even though grbField is empty.
        Dialog dialog = show("{\"grbRating\":0,\"grbField\":[]}").getDialog();
        assertEquals("Setting", text(dialog, R.id.tvGameInfoTitle));
        assertEquals("All ages", text(dialog, R.id.tvAgeRating));
        assertEquals(R.drawable.icon_all_72, icon(dialog.findViewById(R.id.grbFieldContainer), 0));

        // Null JSON still shows the dialog, with the default title and an empty icon row.
        dialog = show(null).getDialog();
        assertEquals("Setting", text(dialog, R.id.tvGameInfoTitle));
        assertEquals(0, ((LinearLayout) dialog.findViewById(R.id.grbFieldContainer)).getChildCount());

        // With grbField absent, only the rating icon is added: rating 12 gives one icon, the 12
        // icon.
        LinearLayout icons = show("{\"title\":\"Maple Quest\",\"grbRating\":12}").getDialog().findViewById(R.id.grbFieldContainer);
        assertEquals(1, icons.getChildCount());
        assertEquals(R.drawable.icon_12_72, icon(icons, 0));
    }
}
