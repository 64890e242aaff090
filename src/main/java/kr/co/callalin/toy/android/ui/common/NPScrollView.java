/*
 * Gates both touch entry points on one flag. While the flag is false, the ScrollView neither takes
 * touches from its children nor scrolls itself.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that ignores touches until setScrollEnabled(true).
 */
public class NPScrollView extends ScrollView {

    private boolean scrollEnabled = false;

    public NPScrollView(Context context) {
        super(context);
    }

    public NPScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, the superclass is not called at all, so children receive every touch.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch unconsumed, so it passes up to the parent.
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
