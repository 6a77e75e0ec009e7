/*
 * Looks up each bound view of MainActivity by id inside the given root and assigns it to the
 * matching field; a missing view or one of the wrong type fails with an error naming that field.
 * unbind clears those fields and can succeed only once.
 */
package com.obralix.email2018.ui.main;

import androidx.drawerlayout.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.email2018.ui.main.customview.MainNavigationView;
import com.obralix.email2018.ui.main.customview.MainToolbar;
import com.obralix.mail.email.emailclient.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    /**
     * Runs when ButterKnife.bind is called on the activity, and is given the activity's root view.
     */
    public MainActivity_ViewBinding(MainActivity target, View view) {
        this.target = target;

        target.toolBar = Utils.findRequiredViewAsType(view, R.id.tool_bar, "field 'toolBar'", MainToolbar.class);
        target.drawerLayout = Utils.findRequiredViewAsType(view, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.navigationView = Utils.findRequiredViewAsType(view, R.id.nav_view_content, "field 'navigationView'", MainNavigationView.class);
        target.llProgress = Utils.findRequiredView(view, R.id.llProgress, "field 'llProgress'");
        target.tvState = Utils.findRequiredViewAsType(view, R.id.tvState, "field 'tvState'", TextView.class);
        target.viewBannerAds = Utils.findRequiredViewAsType(view, R.id.view_banner_ads_bottom, "field 'viewBannerAds'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // target also marks whether unbind has run: it is set to null before the fields are
        // cleared, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolBar = null;
        target.drawerLayout = null;
        target.navigationView = null;
        target.llProgress = null;
        target.tvState = null;
        target.viewBannerAds = null;
    }
}
