// Stand-in for Google Mobile Ads' banner AdView (the ad service cannot run here): an empty view of a
// banner's size.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignores the request, whereas Google Mobile Ads would fetch a banner here.
     */
    public void loadAd(AdRequest request) {
    }

    /** As wide as its container and as high as a standard banner (50 dp). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), Math.round(50 * getResources().getDisplayMetrics().density));
    }
}
