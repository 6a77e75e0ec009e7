/*
 * Shows a spinner centred in a frame that lies over the sign-in form. While the frame is visible
 * it takes every tap.
 */
package com.obralix.email2018.ui.signin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** The loading overlay of the sign-in form: a spinner over the form that takes its taps. */
public class SplashScreenView extends FrameLayout {
    private final ProgressBar progressBar;

    public SplashScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable, the frame consumes taps itself, so they never reach the form views
        // beneath it.
        setClickable(true);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setLoading(boolean loading) {
        // Only the spinner changes here: the frame stays visible and keeps taking taps, so the
        // caller must hide this view to free the form.
        progressBar.setVisibility(loading ? VISIBLE : GONE);
    }
}
