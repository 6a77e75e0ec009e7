/*
 * Binds the sign-in fragment's views into its fields and routes the three clickable views to its
 * onClick, then undoes all of it in unbind. Each lookup throws when the id is missing or the view
 * has the wrong class, so the layout must contain every one of these views. unbind nulls the
 * fragment's fields and removes the listeners, and may run only once.
 */
package com.obralix.email2018.ui.signin;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.email2018.ui.signin.customview.SplashScreenView;
import com.obralix.mail.email.emailclient.R;

public class SignInFragment_ViewBinding implements Unbinder {
  private SignInFragment target;

  private View viewBtnSignIn;

  private View viewBtnShowPassword;

  private View viewBtnManualConfig;

  public SignInFragment_ViewBinding(final SignInFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType also checks the view's class and throws with the quoted member name
    // if it differs.
    target.edtEmail = Utils.findRequiredViewAsType(source, R.id.edt_email, "field 'edtEmail'", EditText.class);
    target.imgLogo = Utils.findRequiredViewAsType(source, R.id.img_logo, "field 'imgLogo'", ImageView.class);
    target.divEmail = Utils.findRequiredView(source, R.id.div_email, "field 'divEmail'");
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edt_password, "field 'edtPassword'", EditText.class);
    target.divPassword = Utils.findRequiredView(source, R.id.div_password, "field 'divPassword'");
    target.tvLoginFailed = Utils.findRequiredViewAsType(source, R.id.tv_login_failed, "field 'tvLoginFailed'", TextView.class);
    target.btnOtherMail = Utils.findRequiredViewAsType(source, R.id.tv_other_mail, "field 'btnOtherMail'", TextView.class);
    // btn_manual_config is both a field and a click target. It is found once as a plain View, cast
    // to TextView for the field, and kept as a View so unbind can clear its listener.
    view = Utils.findRequiredView(source, R.id.btn_manual_config, "field 'tvManualConfig' and method 'onClick'");
    target.tvManualConfig = Utils.castView(view, R.id.btn_manual_config, "field 'tvManualConfig'", TextView.class);
    viewBtnManualConfig = view;
    // Forwards the tap to onClick, where ClickGuard applies its own fast-click check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.splashScreenView = Utils.findRequiredViewAsType(source, R.id.splash_screen_view, "field 'splashScreenView'", SplashScreenView.class);
    view = Utils.findRequiredView(source, R.id.btn_sign_in, "method 'onClick'");
    viewBtnSignIn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_show_password, "method 'onClick'");
    viewBtnShowPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the fragment's fields can still be cleared after this.target is set to
    // null.
    SignInFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the view tree after onDestroyView; fragment code that reads them
    // afterwards gets null.
    target.edtEmail = null;
    target.imgLogo = null;
    target.divEmail = null;
    target.edtPassword = null;
    target.divPassword = null;
    target.tvLoginFailed = null;
    target.btnOtherMail = null;
    target.tvManualConfig = null;
    target.splashScreenView = null;

    // Clearing the listeners removes the remaining references from the views back to the fragment.
    viewBtnManualConfig.setOnClickListener(null);
    viewBtnManualConfig = null;
    viewBtnSignIn.setOnClickListener(null);
    viewBtnSignIn = null;
    viewBtnShowPassword.setOnClickListener(null);
    viewBtnShowPassword = null;
  }
}
