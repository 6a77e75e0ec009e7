/*
 * Inflates the toolbar layout and keeps its Toolbar for the host to install. It forwards the
 * filter and search taps to a single ToolbarListener, and sends a title to the hosting activity.
 */
package com.obralix.email2018.ui.main.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import com.obralix.email2018.ui.customview.BaseCustomView;
import com.obralix.mail.email.emailclient.R;

/** The mailbox's toolbar: the folder's title, and the filter and search buttons. */
public class MainToolbar extends BaseCustomView {
    private Toolbar toolbar;
    private ToolbarListener listener;

    public MainToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.view_main_toolbar;
    }

    @Override
    protected void onInitView() {
        toolbar = findViewById(R.id.toolbar);
        // Taps before setToolBarListener, or after it is given null, are ignored.
        findViewById(R.id.btn_filter).setOnClickListener(v -> {
            if (listener != null) listener.onFilterClick();
        });
        findViewById(R.id.btn_search).setOnClickListener(v -> {
            if (listener != null) listener.onSearchClick();
        });
    }

    /**
     * Null until onInitView has run.
     */
    public Toolbar getToolBar() {
        return toolbar;
    }

    /** The toolbar is the screen's action bar, which shows the screen's title. */
    public void setTitle(String title) {
        ((Activity) getContext()).setTitle(title);
    }

    /**
     * Replaces any earlier listener; only one receives the taps.
     */
    public void setToolBarListener(ToolbarListener listener) {
        this.listener = listener;
    }

    public interface ToolbarListener {
        void onFilterClick();

        void onSearchClick();
    }
}
