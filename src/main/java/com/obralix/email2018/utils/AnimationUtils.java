/*
 * One shared alpha animation for taps: 100 ms down to half opacity, then one reversed repeat back,
 * 200 ms in all.
 */
package com.obralix.email2018.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtils {
    /** A short dim and back, for a tapped view. */
    public static final Animation clickAnimation = new AlphaAnimation(1f, 0.5f);

    static {
        clickAnimation.setDuration(100);
        clickAnimation.setRepeatCount(1);
        clickAnimation.setRepeatMode(Animation.REVERSE);
    }
}
