/* Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu, not served by any
 * registry): a small working replacement with only the members K7Activity calls. It moves the
 * activity's content into itself, places the inflated menu layout at the left beside it, and
 * shows or hides the menu on toggle(), shifting the content aside while the menu is open. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout mAbove;
    private final FrameLayout mBehind;
    private int mBehindOffset;
    private float mFadeDegree;

    public SlidingMenu(Context context) {
        super(context);
        mAbove = new FrameLayout(context);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(View.GONE);
        mBehind.setClickable(true);
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Only LEFT exists: the menu is placed at the left edge. */
    public void setMode(int mode) {
    }

    /** Touches go to the content everywhere; the menu opens through toggle(). */
    public void setTouchModeAbove(int mode) {
    }

    /** The menu casts a shadow of this width (its elevation) over the content. */
    public void setShadowWidthRes(int resId) {
        mBehind.setElevation(getResources().getDimension(resId));
    }

    /** The width of content that stays in view while the menu is open. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
    }

    /** How much the content fades while the menu is open (0 none, 1 fully). */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /** Moves the activity's content views into this menu's content pane. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            mAbove.addView(child);
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        mBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
    }

    public void toggle() {
        boolean open = mBehind.getVisibility() != View.VISIBLE;
        int width = Math.max(getResources().getDisplayMetrics().widthPixels - mBehindOffset, 0);
        LayoutParams params = (LayoutParams) mBehind.getLayoutParams();
        params.width = width;
        mBehind.setLayoutParams(params);
        mBehind.setVisibility(open ? View.VISIBLE : View.GONE);
        mAbove.setTranslationX(open ? width : 0);
        mAbove.setAlpha(open ? 1 - mFadeDegree : 1);
    }
}
