/*
 * Computes how many milliseconds an AnimationDrawable has left after its current frame.
 */
package com.ixvino.monsterdetector.utilities;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

public class AnimationHelper {

    /**
     * The current frame's own duration is left out. With frames of 100, 200 and 300 ms and the
     * first frame showing, the result is 500. If the current drawable matches no frame, the result
     * is 0.
     */
    public static long calculateTimeLeftMillis(AnimationDrawable anim) {
        boolean startCounting = false;
        long durationLeft = 0;
        Drawable currentFrame = anim.getCurrent();
        // Sum the durations of all frames after the current one
        for (int i = 0; i < anim.getNumberOfFrames(); i++) {
            if (startCounting) {
                durationLeft += anim.getDuration(i);
            }
            if (anim.getFrame(i) == currentFrame) {
                startCounting = true;
            }
        }
        return durationLeft;
    }
}
