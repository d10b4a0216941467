package com.gyf.barlibrary;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ImmersionBar library, which no registry serves: the status-bar font flag and
 * the title bar's top margin, with only the members the app calls.
 */
public class ImmersionBar {
    private Activity activity;
    private int titleBarId = View.NO_ID;
    private boolean darkFont;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** Pushes the view with this id below the status bar. */
    public ImmersionBar titleBarMarginTop(int viewId) {
        titleBarId = viewId;
        return this;
    }

    /** Dark status-bar text; the alpha of the bar's tint is not used here. */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        darkFont = isDarkFont;
        return this;
    }

    public void init() {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        View titleBar = activity.findViewById(titleBarId);
        if (titleBar != null && titleBar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
            params.topMargin = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
            titleBar.setLayoutParams(params);
        }
    }

    public void destroy() {
        activity = null;
    }
}
