/*
 * Defers child lookups to initView, which onFinishInflate calls after the children have been
 * inflated from XML.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose subclass finds its children in initView, called once it is inflated.
 */
public abstract class NXPRelativeLayout extends RelativeLayout {

    public NXPRelativeLayout(Context context) {
        super(context);
    }

    public NXPRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A view created with new in code and never inflated does not get onFinishInflate, so initView
     * is not called for it.
     */
    protected abstract void initView();

    @Override
    protected void onFinishInflate() {
        // The superclass call runs first, so the framework finishes inflation before the subclass
        // reads its children.
        super.onFinishInflate();
        initView();
    }
}
