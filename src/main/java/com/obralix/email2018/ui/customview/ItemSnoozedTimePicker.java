/*
 * A compound row that shows an icon, a title and an optional time line for a snooze choice.
 * readAttributes copies the XML attributes into fields, and updateViews pushes those fields into
 * the bound child views. setTimeString only changes the field; the new text appears once
 * updateViews runs again.
 */
package com.obralix.email2018.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.obralix.mail.email.emailclient.R;

import res.StyleableAttrs;

public class ItemSnoozedTimePicker extends BaseCustomView {
    @BindView(R.id.img_item_snoozed_icon)
    ImageView imgItemSnoozedIcon;

    @BindView(R.id.tv_item_snoozed_title)
    TextView tvItemSnoozedTitle;

    @BindView(R.id.tv_item_snoozed_time)
    TextView tvItemSnoozedTime;

    /**
     * These defaults apply when an attribute is absent. An iconResId of -1 means no icon.
     */
    private String title = "";
    private String timeString = "";
    public long timeMillis = 0;
    private int iconResId = -1;
    private int maxLines = 1;


    public ItemSnoozedTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void readAttributes(AttributeSet attrs) {
        // The indices 0 to 3 must follow the order of the entries in
        // StyleableAttrs.ITEM_SNOOZED_TIME_PICKER: icon, lines, time, then title. getString
        // returns null for a missing string attribute.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, StyleableAttrs.ITEM_SNOOZED_TIME_PICKER, 0, 0);
        try {
            // get the icon, texts and line count specified in the attributes
            this.iconResId = arr.getResourceId(0, -1);
            this.title = arr.getString(3);
            this.timeString = arr.getString(2);
            this.maxLines = arr.getInteger(1, 1);
        } finally {
            arr.recycle(); //Required calling for reuse
        }
    }

    @Override
    protected void updateViews() {
        // -1 is the no-icon default, so the image view keeps whatever the layout gives it.
        if (iconResId != -1) {
            Drawable indicatorDrawable = getResources().getDrawable(this.iconResId);
            imgItemSnoozedIcon.setImageDrawable(indicatorDrawable);
        }
        tvItemSnoozedTitle.setText(this.title);
        // A null or empty time hides the row with GONE, so it takes no space instead of leaving a
        // blank line.
        if (!TextUtils.isEmpty(this.timeString)) {
            tvItemSnoozedTime.setText(this.timeString);
            tvItemSnoozedTime.setVisibility(VISIBLE);
        } else {
            tvItemSnoozedTime.setVisibility(GONE);
        }
        // setLines fixes the title's height to exactly maxLines lines, one by default, however
        // short or long the title is.
        tvItemSnoozedTitle.setLines(maxLines);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.item_snoozed_time_picker;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }
}
