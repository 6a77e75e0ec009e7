/*
 * Binds a FirstConditionSearchView to its layout. The constructor finds five required views by id,
 * type-checks them into the view's fields, and routes clicks on every one of them to onViewClicked
 * through debouncing listeners. unbind() clears those fields, removes the listeners and rejects a
 * second call.
 */
package com.obralix.email2018.ui.main.customview;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.mail.email.emailclient.R;

public class FirstConditionSearchView_ViewBinding implements Unbinder {
  /**
   * Null after unbind(), which marks the bindings as cleared.
   */
  private FirstConditionSearchView target;

  /**
   * Separate references to the clicked views, so unbind() can detach listeners after the target's
   * fields are set to null.
   */
  private View btnAllView;
  private View btnFromView;
  private View btnToView;
  private View btnSubjectView;
  private View btnMoreConditionView;

  public FirstConditionSearchView_ViewBinding(final FirstConditionSearchView target,
      View source) {
    this.target = target;

    View view;
    // A missing id fails here, with the description naming the field and method in the error.
    view = Utils.findRequiredView(source, R.id.btn_all, "field 'btnAll' and method 'onViewClicked'");
    target.btnAll = Utils.castView(view, R.id.btn_all, "field 'btnAll'", Button.class);
    btnAllView = view;
    // Taps that come before the debouncer re-arms are ignored; onViewClicked tells the buttons
    // apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_from, "field 'btnFrom' and method 'onViewClicked'");
    target.btnFrom = Utils.castView(view, R.id.btn_from, "field 'btnFrom'", Button.class);
    btnFromView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_to, "field 'btnTo' and method 'onViewClicked'");
    target.btnTo = Utils.castView(view, R.id.btn_to, "field 'btnTo'", Button.class);
    btnToView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_subject, "field 'btnSubject' and method 'onViewClicked'");
    target.btnSubject = Utils.castView(view, R.id.btn_subject, "field 'btnSubject'", Button.class);
    btnSubjectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more_condition, "field 'btnMoreCondition' and method 'onViewClicked'");
    // This view is cast to ImageButton, not Button, matching the field type.
    target.btnMoreCondition = Utils.castView(view, R.id.btn_more_condition, "field 'btnMoreCondition'", ImageButton.class);
    btnMoreConditionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    FirstConditionSearchView target = this.target;
    // Calling unbind() twice fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnAll = null;
    target.btnFrom = null;
    target.btnTo = null;
    target.btnSubject = null;
    target.btnMoreCondition = null;

    // The saved views are used here because the target's fields were already cleared.
    btnAllView.setOnClickListener(null);
    btnAllView = null;
    btnFromView.setOnClickListener(null);
    btnFromView = null;
    btnToView.setOnClickListener(null);
    btnToView = null;
    btnSubjectView.setOnClickListener(null);
    btnSubjectView = null;
    btnMoreConditionView.setOnClickListener(null);
    btnMoreConditionView = null;
  }
}
