/*
 * Shared send state kept in public static fields, plus 300 ms fade helpers for a view.
 */
package com.obralix.email2018.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/** The sending state: when mail was last sent, its event type and the fades of its bar. */
public class SendTimeUtils {
    public static final int SEND_MAIL_EVENT = 1;
    public static long lastSendFromList;
    public static long lastSendFromDetail;

    public static void fadeIn(View view) {
        // The view is made visible before the animation starts; otherwise a hidden view would fade
        // in unseen.
        view.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    public static void fadeOut(View view, Animation.AnimationListener listener) {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        animation.setAnimationListener(listener);
        // Visibility is left as it is. Without fillAfter the view returns to full opacity when the
        // animation ends, so the listener must hide it.
        view.startAnimation(animation);
    }
}
