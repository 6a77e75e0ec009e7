/*
 * Connects the six provider buttons in the fragment's layout to its single onClick method, and
 * later disconnects them. The constructor looks up each button by id and keeps a reference to it.
 * It also installs a debouncing listener that forwards the tapped view to the fragment. unbind
 * clears those listeners and references, and a second call throws.
 */
package com.obralix.email2018.ui.signin;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.mail.email.emailclient.R;

public class SelectAccountToSignInFragment_ViewBinding implements Unbinder {
  /**
   * A null target marks the bindings as already cleared.
   */
  private SelectAccountToSignInFragment target;

  private View viewBtnOutlook;

  private View viewBtnGoogle;

  private View viewBtnBack;

  private View viewBtnOtherMail;

  private View viewBtnHotmail;

  private View viewBtnYandex;

  public SelectAccountToSignInFragment_ViewBinding(final SelectAccountToSignInFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the inflated layout, so the layout and the
    // @OnClick ids must match. The quoted text names the member in that error message.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBtnBack = view;
    // Repeated quick taps are filtered out before doClick runs. doClick passes the tapped view on
    // so that onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_google, "method 'onClick'");
    viewBtnGoogle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_other_mail, "method 'onClick'");
    viewBtnOtherMail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_outlook, "method 'onClick'");
    viewBtnOutlook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_hotmail, "method 'onClick'");
    viewBtnHotmail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_yandex, "method 'onClick'");
    viewBtnYandex = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Fails fast on a second unbind instead of calling setOnClickListener on fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener drops the anonymous class that holds target, so the views no longer
    // reach the fragment.
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewBtnGoogle.setOnClickListener(null);
    viewBtnGoogle = null;
    viewBtnOtherMail.setOnClickListener(null);
    viewBtnOtherMail = null;
    viewBtnOutlook.setOnClickListener(null);
    viewBtnOutlook = null;
    viewBtnHotmail.setOnClickListener(null);
    viewBtnHotmail = null;
    viewBtnYandex.setOnClickListener(null);
    viewBtnYandex = null;
  }
}
