/*
 * Extends NXPRelativeLayout, so initView caches the text views and the rating container once
 * inflation has finished, and the setters then write into them. The setters may be used only after
 * inflation, because the cached fields are null until initView has run.
 */
package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * The game information screen (layout nxp_game_info_view): a title with a close button, a row
 * of rating icons, the rating text, the service title and the company's name and number.
 */
public class NXPGameInfoView extends NXPRelativeLayout {

    /**
     * All six fields are null until initView runs after inflation.
     */
    private TextView titleTextView;
    private LinearLayout grbFieldContainer;
    private TextView ageRatingTextView;
    private TextView serviceTitleTextView;
    private TextView companyNameTextView;
    private TextView companyNoTextView;

    public NXPGameInfoView(Context context) {
        super(context);
    }

    public NXPGameInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPGameInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        // Each id is looked up once here; an id missing from the inflated layout leaves its field
        // null.
        titleTextView = (TextView) findViewById(R.id.tvGameInfoTitle);
        grbFieldContainer = (LinearLayout) findViewById(R.id.grbFieldContainer);
        ageRatingTextView = (TextView) findViewById(R.id.tvAgeRating);
        serviceTitleTextView = (TextView) findViewById(R.id.tvServiceTitle);
        companyNameTextView = (TextView) findViewById(R.id.tvCompanyName);
        companyNoTextView = (TextView) findViewById(R.id.tvCompanyNo);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * Each call adds a new icon at the end of the container, in call order; nothing here removes
     * earlier icons.
     */
    public void addGrbFieldRating(int drawableId) {
        // The ImageView gets no layout params of its own, so addView gives it the LinearLayout's
        // default params.
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(drawableId);
        grbFieldContainer.addView(imageView);
    }

    public void setAgeRating(String ageRating) {
        ageRatingTextView.setText(ageRating);
    }

    public void setServiceTitleText(String serviceTitle) {
        serviceTitleTextView.setText(serviceTitle);
    }

    public void setCompanyNameText(String companyName) {
        companyNameTextView.setText(companyName);
    }

    public void setCompanyNoText(String companyNo) {
        companyNoTextView.setText(companyNo);
    }

    public void setOnCloseButtonClickListener(NXClickListener clickListener) {
        // The close button is looked up on each call rather than cached in initView. Because it
        // takes an NXClickListener, only one tap gets through per 600 milliseconds.
        findViewById(R.id.closeBtn).setOnClickListener(clickListener);
    }
}
