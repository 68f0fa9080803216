/*
 * Hides and shows the system UI by setting visibility flags on the anchor view. The constructor
 * turns the base class flags into three masks: one to show, one to hide, and one to test a
 * reported visibility. hide and show only set flags. mVisible and the base listener change only in
 * the system callback, which setup registers, so setup must run before isVisible means anything.
 */
package com.ixvino.monsterdetector.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SystemUiHiderHoneycomb extends SystemUiHiderBase {

    private boolean mVisible = true;

    private View.OnSystemUiVisibilityChangeListener mSystemUiVisibilityChangeListener
            = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int vis) {
            // Any of the test flags set means the system UI is hidden.
            mVisible = (vis & mTestFlags) == 0;
            mOnVisibilityChangeListener.onVisibilityChange(mVisible);
        }
    };

    /**
     * Flags to pass to {@link View#setSystemUiVisibility(int)} to show the control bar.
     */
    private int mShowFlags;

    /**
     * Flags to pass to {@link View#setSystemUiVisibility(int)} to hide the control bar.
     */
    private int mHideFlags;

    /**
     * Any of these bits in a reported visibility means hidden. LOW_PROFILE is always included, and
     * HIDE_NAVIGATION is added when navigation hiding is on.
     */
    private int mTestFlags;

    protected SystemUiHiderHoneycomb(Activity activity, View anchorView, int flags) {
        super(activity, anchorView, flags);

        mShowFlags = 0;
        mHideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        mTestFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

        // Fullscreen requested
        if ((mFlags & 0x2) != 0) {
            mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // Navigation hiding requested
        if ((mFlags & 0x6) != 0) {
            mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            mTestFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    @Override
    public void setup() {
        // Without this listener, mVisible stays true and visibility changes are never passed on.
        mAnchorView.setOnSystemUiVisibilityChangeListener(mSystemUiVisibilityChangeListener);
    }

    @Override
    public void hide() {
        mAnchorView.setSystemUiVisibility(mHideFlags);
    }

    @Override
    public void show() {
        mAnchorView.setSystemUiVisibility(mShowFlags);
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }
}
