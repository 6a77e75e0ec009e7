/*
 * ButterKnife binder for ComposeMailActivity. The constructor finds each view by id in source,
 * casts it and assigns it to the activity's field. It attaches debounced listeners that forward
 * the detail button and the clip icon to onClick, and it loads nine title strings from resources.
 * unbind reverses this by nulling the fields and detaching the listeners, and it may run only
 * once.
 */
package com.obralix.email2018.ui.compose;

import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.email2018.ui.compose.customview.InputMoreMailsView;
import com.obralix.mail.email.emailclient.R;

/**
 * Fills ComposeMailActivity's view and string fields from its layout and resources, and sends the
 * clicks of the detail button and the clip to onClick.
 */
public class ComposeMailActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a second unbind is detected.
   */
  private ComposeMailActivity target;

  /**
   * The clickable views are also kept here so that unbind can remove their listeners; the clip
   * icon has no field in the activity at all.
   */
  private View btnShowDetailMailView;
  private View imgClipView;

  public ComposeMailActivity_ViewBinding(final ComposeMailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming the field when the layout lacks the id.
    // A layout change therefore fails at bind time rather than as a later null.
    target.rvAttachFiles = Utils.findRequiredViewAsType(source, R.id.rv_attach_files, "field 'rvAttachFiles'", RecyclerView.class);
    // Assigned as a plain View with no cast, so any view type works for this id.
    target.lnlAttachFiles = Utils.findRequiredView(source, R.id.lnl_attach_files, "field 'lnlAttachFiles'");
    target.tvAllSize = Utils.findRequiredViewAsType(source, R.id.tv_all_size, "field 'tvAllSize'", TextView.class);
    target.edtComposeMail = Utils.findRequiredViewAsType(source, R.id.edt_compose_mail, "field 'edtComposeMail'", EditText.class);
    target.edtMySignature = Utils.findRequiredViewAsType(source, R.id.edt_my_signature, "field 'edtMySignature'", EditText.class);
    target.inputToMailsView = Utils.findRequiredViewAsType(source, R.id.input_to_mails_view, "field 'inputToMailsView'", InputMoreMailsView.class);
    target.inputCcMailsView = Utils.findRequiredViewAsType(source, R.id.input_cc_mails_view, "field 'inputCcMailsView'", InputMoreMailsView.class);
    target.inputBccMailsView = Utils.findRequiredViewAsType(source, R.id.input_bcc_mails_view, "field 'inputBccMailsView'", InputMoreMailsView.class);
    target.edtSubject = Utils.findRequiredViewAsType(source, R.id.edt_subject, "field 'edtSubject'", EditText.class);
    target.lnlDetailMail = Utils.findRequiredView(source, R.id.lnl_detail_mail, "field 'lnlDetailMail'");
    target.wvDetailReplyMail = Utils.findRequiredViewAsType(source, R.id.wv_detail_reply_mail, "field 'wvDetailReplyMail'", WebView.class);
    target.viewBannerAds = Utils.findRequiredViewAsType(source, R.id.view_banner_ads, "field 'viewBannerAds'", FrameLayout.class);
    // The view is looked up once and used for both the field and the click listener.
    view = Utils.findRequiredView(source, R.id.btn_show_detail_mail, "field 'btnShowDetailMail' and method 'onClick'");
    target.btnShowDetailMail = Utils.castView(view, R.id.btn_show_detail_mail, "field 'btnShowDetailMail'", ImageButton.class);
    btnShowDetailMailView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has finished
    // being posted, so a quick double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // Bound only for its click, so ComposeMailActivity.onClick must tell its two sources apart by
    // the view's id.
    view = Utils.findRequiredView(source, R.id.img_clip, "method 'onClick'");
    imgClipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    // The strings are read once at bind time from the view's context, so they reflect the locale
    // that was active then.
    Resources res = source.getContext().getResources();
    target.titleForwardFirst = res.getString(R.string.title_forward_mode);
    target.titleReply0 = res.getString(R.string.title_reply_mode0);
    target.titleFwd0 = res.getString(R.string.title_fwd_0);
    target.titleFromReply = res.getString(R.string.title_reply_mode);
    target.titleReply = res.getString(R.string.title_reply_mode2);
    target.titleFwdTo = res.getString(R.string.title_fwd_mode2);
    target.titelDateFwd = res.getString(R.string.title_forward_mode_date);
    target.titleFwd = res.getString(R.string.title_fwd_mode3);
    target.titleSubjectFwd = res.getString(R.string.title_fwd_email_subject);
  }

  @Override
  public void unbind() {
    ComposeMailActivity target = this.target;
    // A second call fails fast instead of nulling the fields of an activity a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvAttachFiles = null;
    target.lnlAttachFiles = null;
    target.tvAllSize = null;
    target.edtComposeMail = null;
    target.edtMySignature = null;
    target.inputToMailsView = null;
    target.inputCcMailsView = null;
    target.inputBccMailsView = null;
    target.edtSubject = null;
    target.lnlDetailMail = null;
    target.wvDetailReplyMail = null;
    target.viewBannerAds = null;
    target.btnShowDetailMail = null;
    target.mToolbar = null;

    // The listeners are removed before the references are dropped, so the views stop holding the
    // activity through the anonymous listener objects.
    btnShowDetailMailView.setOnClickListener(null);
    btnShowDetailMailView = null;
    imgClipView.setOnClickListener(null);
    imgClipView = null;
  }
}
