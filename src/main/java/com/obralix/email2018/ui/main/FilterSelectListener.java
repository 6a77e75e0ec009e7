/*
 * Adapts the filter dialog's listener to a MailFragment: create wraps the fragment, and each
 * filter the dialog reports is passed on to its applyFilter.
 */
package com.obralix.email2018.ui.main;

import com.obralix.email2018.common.FilterType;
import com.obralix.email2018.ui.main.customview.FilterSelectDialogFragment;

final class FilterSelectListener implements FilterSelectDialogFragment.Listener {

  private final MailFragment fragment;

  private FilterSelectListener(MailFragment fragment) {
    this.fragment = fragment;
  }

  static FilterSelectDialogFragment.Listener create(MailFragment fragment) {
    return new FilterSelectListener(fragment);
  }

  @Override
  public void onFilterSelected(FilterType filterType) {
    fragment.applyFilter(filterType);
  }
}
