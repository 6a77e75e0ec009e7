/*
 * Binds a FilterSelectDialogFragment to an inflated view tree. The constructor finds four required
 * buttons and a divider by id, stores them in the fragment's fields, and sends clicks on each
 * button to the fragment's onClick through a debouncing listener. It also loads eight drawables
 * into the fragment, as active and normal pairs for folder, unread, flag and attachment. unbind()
 * reverses the view and listener work, and it can run only once.
 */
package com.obralix.email2018.ui.main.customview;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.mail.email.emailclient.R;

public class FilterSelectDialogFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until unbind() runs; null afterwards marks the bindings as cleared.
     */
    private FilterSelectDialogFragment target;

    /**
     * Each button is also kept here, so unbind() can still detach its listener after the
     * fragment's own fields have been set to null.
     */
    private View btnAllView;
    private View btnUnreadView;
    private View btnFlaggedView;
    private View btnAttachmentView;

    public FilterSelectDialogFragment_ViewBinding(final FilterSelectDialogFragment target, View source) {
        this.target = target;

        View view;
        // Fails with an error naming the field and method if the layout has no view with this id;
        // the description string exists only for that message.
        view = Utils.findRequiredView(source, R.id.btn_all, "field 'btnAll' and method 'onClick'");
        // Type-checked cast: a view with this id that is not a Button fails here rather than at
        // first use.
        target.btnAll = Utils.castView(view, R.id.btn_all, "field 'btnAll'", Button.class);
        btnAllView = view;
        // Clicks arriving before the debouncer re-arms are dropped; all four buttons call the same
        // onClick with the tapped view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_unread, "field 'btnUnread' and method 'onClick'");
        target.btnUnread = Utils.castView(view, R.id.btn_unread, "field 'btnUnread'", Button.class);
        btnUnreadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_flagged, "field 'btnFlagged' and method 'onClick'");
        target.btnFlagged = Utils.castView(view, R.id.btn_flagged, "field 'btnFlagged'", Button.class);
        btnFlaggedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_attachment, "field 'btnAttachment' and method 'onClick'");
        target.btnAttachment = Utils.castView(view, R.id.btn_attachment, "field 'btnAttachment'", Button.class);
        btnAttachmentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The divider gets no click handler, so no extra reference is kept for unbind().
        target.divUnread = Utils.findRequiredView(source, R.id.div_un_read, "field 'divUnread'");

        // The drawables come from the source view's context, so they resolve against that
        // context's resources.
        Context context = source.getContext();
        target.icFolderActive = ContextCompat.getDrawable(context, R.drawable.ic_folder_active);
        target.icFolderNomal = ContextCompat.getDrawable(context, R.drawable.ic_folder);
        target.icUnreadActive = ContextCompat.getDrawable(context, R.drawable.ic_unread_active);
        target.icUnreadNomal = ContextCompat.getDrawable(context, R.drawable.ic_unread);
        target.icFlagActive = ContextCompat.getDrawable(context, R.drawable.ic_flag_blue_active_full);
        target.icFlagNomal = ContextCompat.getDrawable(context, R.drawable.ic_flag_gray_full);
        target.icAttachActive = ContextCompat.getDrawable(context, R.drawable.ic_attch_active);
        target.icAttachNomal = ContextCompat.getDrawable(context, R.drawable.ic_attch);
    }

    @Override
    public void unbind() {
        FilterSelectDialogFragment target = this.target;
        // A second unbind() call fails here instead of touching views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnAll = null;
        target.btnUnread = null;
        target.btnFlagged = null;
        target.btnAttachment = null;
        target.divUnread = null;

        // Uses the saved views because target's button fields were cleared just above.
        btnAllView.setOnClickListener(null);
        btnAllView = null;
        btnUnreadView.setOnClickListener(null);
        btnUnreadView = null;
        btnFlaggedView.setOnClickListener(null);
        btnFlaggedView = null;
        btnAttachmentView.setOnClickListener(null);
        btnAttachmentView = null;
    }
}
