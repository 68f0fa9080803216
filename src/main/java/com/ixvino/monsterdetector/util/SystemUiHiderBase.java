package com.ixvino.monsterdetector.util;

import android.app.Activity;
import android.view.View;

/**
 * Holds what every SystemUiHider works on: the activity, the view whose system UI flags are set,
 * the flags asked for and the listener to tell.
 */
public abstract class SystemUiHiderBase extends SystemUiHider {
    protected final Activity mActivity;
    protected final View mAnchorView;
    protected final int mFlags;
    protected OnVisibilityChangeListener mOnVisibilityChangeListener = new OnVisibilityChangeListener() {
        @Override
        public void onVisibilityChange(boolean visible) {
        }
    };

    protected SystemUiHiderBase(Activity activity, View anchorView, int flags) {
        mActivity = activity;
        mAnchorView = anchorView;
        mFlags = flags;
    }

    @Override
    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        mOnVisibilityChangeListener = listener;
    }
}
