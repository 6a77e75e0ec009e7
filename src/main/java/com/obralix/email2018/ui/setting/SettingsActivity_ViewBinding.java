/*
 * Binds SettingsActivity's views in the constructor and undoes that in unbind, which may run only
 * once. Every found view is stored in a field of the target. Every click target is also kept in a
 * private field here, so unbind can clear the target's references and detach the listeners. All
 * nine click targets call the same target.onClick, which must tell them apart by the view it
 * receives.
 */
package com.obralix.email2018.ui.setting;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.mail.email.emailclient.R;

/**
 * Looks up every bound field of SettingsActivity and wires each click target to its onClick; unbind
 * removes the wiring.
 */
public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View viewBtnAds;

  private View viewBtnProApp;

  private View viewBtnSercuPassword;

  private View viewBtnCreateYourSignature;

  private View viewBtnEnableNotification;

  private View viewBtnMoreApps;

  private View viewBtnRateApp;

  private View viewBtnReport;

  private View viewBtnShareApp;

  /**
   * Each findRequired call throws IllegalStateException, quoting its description string, when
   * source lacks the id, and that stops the binding midway.
   */
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_ads, "field 'btnAds' and method 'onClick'");
    // castView throws IllegalStateException when the view is not a Button, quoting the field
    // description.
    target.btnAds = Utils.castView(view, R.id.btn_ads, "field 'btnAds'", Button.class);
    viewBtnAds = view;
    // ButterKnife's debouncing listener shares one flag across all such listeners and resets it on
    // the next main-thread message, so a second click in the same frame, on this or any other
    // button, is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pro_app, "field 'btnPro' and method 'onClick'");
    target.btnPro = Utils.castView(view, R.id.btn_pro_app, "field 'btnPro'", Button.class);
    viewBtnProApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sercu_password, "field 'btn_sercu_password' and method 'onClick'");
    // Kept as a plain View, so the layout may use any view type for this id.
    target.btn_sercu_password = view;
    viewBtnSercuPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views the activity only reads get no listener and no private field here.
    target.divGiftAds = Utils.findRequiredView(source, R.id.div_gift_ads, "field 'divGiftAds'");
    target.dividerPro = Utils.findRequiredView(source, R.id.divider_pro, "field 'dividerPro'");
    target.imgGift = Utils.findRequiredViewAsType(source, R.id.img_gift, "field 'imgGift'", ImageView.class);
    target.imgPro = Utils.findRequiredViewAsType(source, R.id.img_pro, "field 'imgPro'", ImageView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.recoverEmailDivider = Utils.findRequiredView(source, R.id.recover_email_divider, "field 'recoverEmailDivider'");
    target.recoverEmailLayout = Utils.findRequiredView(source, R.id.recover_email_layout, "field 'recoverEmailLayout'");
    target.switchNotifyNewMail = Utils.findRequiredViewAsType(source, R.id.switch_notify_new_mail, "field 'switchNotifyNewMail'", SwitchCompat.class);
    target.switchSecuPassword = Utils.findRequiredViewAsType(source, R.id.switch_secu_password, "field 'switchSecuPassword'", SwitchCompat.class);
    target.tvCurrVersion = Utils.findRequiredViewAsType(source, R.id.tv_curr_version, "field 'tvCurrVersion'", TextView.class);
    target.tvPeriodicNewMail = Utils.findRequiredViewAsType(source, R.id.tv_periodic_new_mail, "field 'tvPeriodicNewMail'", TextView.class);
    target.txtEmailRecover = Utils.findRequiredViewAsType(source, R.id.txt_email_recover, "field 'txtEmailRecover'", TextView.class);
    target.viewBannerAds = Utils.findRequiredViewAsType(source, R.id.view_banner_ads, "field 'viewBannerAds'", FrameLayout.class);
    // These click targets have no field in the activity; the private fields here are their only
    // reference.
    view = Utils.findRequiredView(source, R.id.btn_create_your_signature, "method 'onClick'");
    viewBtnCreateYourSignature = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_enable_notification, "method 'onClick'");
    viewBtnEnableNotification = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more_apps, "method 'onClick'");
    viewBtnMoreApps = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_rate_app, "method 'onClick'");
    viewBtnRateApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_report, "method 'onClick'");
    viewBtnReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share_app, "method 'onClick'");
    viewBtnShareApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A second call throws here before changing anything, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields drops its references to the layout's views.
    target.btnAds = null;
    target.btnPro = null;
    target.btn_sercu_password = null;
    target.divGiftAds = null;
    target.dividerPro = null;
    target.imgGift = null;
    target.imgPro = null;
    target.mToolbar = null;
    target.recoverEmailDivider = null;
    target.recoverEmailLayout = null;
    target.switchNotifyNewMail = null;
    target.switchSecuPassword = null;
    target.tvCurrVersion = null;
    target.tvPeriodicNewMail = null;
    target.txtEmailRecover = null;
    target.viewBannerAds = null;

    // Detaching each listener drops the views' references to target held through the click
    // handlers, and each private field is then cleared too.
    viewBtnAds.setOnClickListener(null);
    viewBtnAds = null;
    viewBtnProApp.setOnClickListener(null);
    viewBtnProApp = null;
    viewBtnSercuPassword.setOnClickListener(null);
    viewBtnSercuPassword = null;
    viewBtnCreateYourSignature.setOnClickListener(null);
    viewBtnCreateYourSignature = null;
    viewBtnEnableNotification.setOnClickListener(null);
    viewBtnEnableNotification = null;
    viewBtnMoreApps.setOnClickListener(null);
    viewBtnMoreApps = null;
    viewBtnRateApp.setOnClickListener(null);
    viewBtnRateApp = null;
    viewBtnReport.setOnClickListener(null);
    viewBtnReport = null;
    viewBtnShareApp.setOnClickListener(null);
    viewBtnShareApp = null;
  }
}
