package kr.co.callalin.mdev.android.view.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Lets one click through to onSwallowClick and swallows any click that follows it within
 * MIN_CLICK_INTERVAL milliseconds.
 */
public abstract class NXClickListener implements View.OnClickListener {

    public static final long MIN_CLICK_INTERVAL = 600;

    private long lastClickTime = -MIN_CLICK_INTERVAL;

    protected abstract void onSwallowClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSwallowClick(v);
    }
}
