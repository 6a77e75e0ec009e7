/*
 * Sets MailFragment's two view fields from the inflated layout in the constructor and sets them to
 * null in unbind. This object is the Unbinder that ButterKnife.bind returns to the fragment.
 */
package com.obralix.email2018.ui.main;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.mail.email.emailclient.R;

/**
 * Fills MailFragment's refresh layout and list from the inflated layout by id; the folder lists and
 * the search use it through their superclass.
 */
public class MailFragment_ViewBinding implements Unbinder {
  private MailFragment target;

  public MailFragment_ViewBinding(MailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when a view is missing or has another type, and its message
    // names the field. A layout without either id therefore fails at bind time.
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.rvMails = Utils.findRequiredViewAsType(source, R.id.rv_mails, "field 'rvMails'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MailFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefresh = null;
    target.rvMails = null;
  }
}
