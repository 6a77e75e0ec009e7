/*
 * Binds SearchFragment's searchView field to the search_view view on top of the MailFragment
 * bindings, and sets the field back to null on unbind. Binding throws if the layout lacks that
 * view, and a second unbind throws IllegalStateException.
 */
package com.obralix.email2018.ui.main;

import android.view.View;

import butterknife.internal.Utils;

import com.obralix.email2018.ui.main.customview.SearchView;
import com.obralix.mail.email.emailclient.R;

public class SearchFragment_ViewBinding extends MailFragment_ViewBinding {
  private SearchFragment target;

  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    super(target, source);

    this.target = target;

    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchView = null;

    super.unbind();
  }
}
