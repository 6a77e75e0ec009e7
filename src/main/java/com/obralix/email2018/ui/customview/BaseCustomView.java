/*
 * Base for FrameLayout compound views. A subclass supplies a layout id and may override three
 * hooks, all of which run from the constructor in a fixed order.
 */
package com.obralix.email2018.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

/**
 * A compound view: inflates getLayoutResource() into itself, binds its views, reads its XML
 * attributes, then runs onInitView and updateViews.
 */
public abstract class BaseCustomView extends FrameLayout {

    public BaseCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getLayoutResource runs inside the superclass constructor, before any subclass field
        // initializers, so it must return a constant and must not read subclass fields.
        LayoutInflater.from(context).inflate(getLayoutResource(), this, true);
        ButterKnife.bind(this);
        // Skipped when the view is built in code with null attrs.
        if (attrs != null) {
            readAttributes(attrs);
        }
        onInitView();
        updateViews();
    }

    protected abstract int getLayoutResource();

    protected void readAttributes(AttributeSet attrs) {
    }

    protected void onInitView() {
    }

    protected void updateViews() {
    }
}
