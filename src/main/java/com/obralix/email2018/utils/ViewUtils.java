/*
 * Sets a view to VISIBLE; the view must not be null.
 */
package com.obralix.email2018.utils;

import android.view.View;

public class ViewUtils {
    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }
}
