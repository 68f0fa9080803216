package com.ixvino.monsterdetector.util;

import android.app.Activity;
import android.view.View;

/**
 * Shows and hides the system UI (status and navigation bars) of an activity. Flags: 0x2 asks for
 * fullscreen, 0x4 (with 0x2, so 0x6) for hiding the navigation bar too.
 */
public abstract class SystemUiHider {

    /**
     * Told whenever the system UI is shown or hidden.
     */
    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
        return new SystemUiHiderHoneycomb(activity, anchorView, flags);
    }

    /**
     * Must be called once, before the system UI is shown or hidden.
     */
    public abstract void setup();

    public abstract boolean isVisible();

    public abstract void hide();

    public abstract void show();

    public void toggle() {
        if (isVisible()) {
            hide();
        } else {
            show();
        }
    }

    public abstract void setOnVisibilityChangeListener(OnVisibilityChangeListener listener);
}
