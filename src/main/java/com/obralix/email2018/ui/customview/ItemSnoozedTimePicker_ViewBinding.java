/*
 * Butter Knife binding for the snooze row. The constructor finds the three child views by id
 * inside source and stores them in the target's fields, and unbind clears them. Unbinding a second
 * time throws.
 */
package com.obralix.email2018.ui.customview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.mail.email.emailclient.R;

public class ItemSnoozedTimePicker_ViewBinding implements Unbinder {
  private ItemSnoozedTimePicker target;

  public ItemSnoozedTimePicker_ViewBinding(ItemSnoozedTimePicker target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type. The
    // quoted field name appears in that error.
    target.imgItemSnoozedIcon = Utils.findRequiredViewAsType(source, R.id.img_item_snoozed_icon, "field 'imgItemSnoozedIcon'", ImageView.class);
    target.tvItemSnoozedTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_snoozed_title, "field 'tvItemSnoozedTitle'", TextView.class);
    target.tvItemSnoozedTime = Utils.findRequiredViewAsType(source, R.id.tv_item_snoozed_time, "field 'tvItemSnoozedTime'", TextView.class);
  }

  @Override
  public void unbind() {
    ItemSnoozedTimePicker target = this.target;
    // The target is nulled on the first unbind, so a second call fails here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgItemSnoozedIcon = null;
    target.tvItemSnoozedTitle = null;
    target.tvItemSnoozedTime = null;
  }
}
