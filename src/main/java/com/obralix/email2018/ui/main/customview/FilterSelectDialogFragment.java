/*
 * Shows four filter buttons and reports the tapped one. newInstance stores the current filter and
 * an optional title in the arguments, and onCreateView reads them back to mark one button. onClick
 * then turns the tapped button into a FilterType for the Listener and dismisses the dialog. The
 * view fields are filled by ButterKnife.bind in onCreateView, so mark runs only after it, and
 * onDestroyView releases that binding.
 */
package com.obralix.email2018.ui.main.customview;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obralix.email2018.common.FilterType;
import com.obralix.email2018.ui.base.BaseDialogFragment;
import com.obralix.mail.email.emailclient.R;

/** Picks a folder's filter: all, unread, flagged or with attachments. The current one is marked. */
public class FilterSelectDialogFragment extends BaseDialogFragment {
    Button btnAll;
    Button btnUnread;
    Button btnFlagged;
    Button btnAttachment;
    View divUnread;
    Drawable icFolderActive;
    Drawable icFolderNomal;
    Drawable icUnreadActive;
    Drawable icUnreadNomal;
    Drawable icFlagActive;
    Drawable icFlagNomal;
    Drawable icAttachActive;
    Drawable icAttachNomal;

    private Listener listener;
    private Unbinder unbinder;

    /** The title shows above the choices when it is not empty. */
    public static FilterSelectDialogFragment newInstance(FilterType filterType, String title) {
        FilterSelectDialogFragment fragment = new FilterSelectDialogFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones read in onCreateView; a null filterType is stored as is
        // and later marks the All button.
        bundle.putSerializable("BUNDLE_KEY_FILTER_TYPE", filterType);
        bundle.putString("BUNDLE_KEY_TITLE", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_filter_select, container, false);
        unbinder = ButterKnife.bind(this, view);
        String title = requireArguments().getString("BUNDLE_KEY_TITLE");
        // A null or empty title leaves the dialog's own title alone.
        if (!TextUtils.isEmpty(title)) getDialog().setTitle(title);
        FilterType current = (FilterType) requireArguments().getSerializable("BUNDLE_KEY_FILTER_TYPE");
        // Exactly one button ends up activated, and null counts as ALL: with current UN_READ only
        // btnUnread gets true and its active icon, while the other three get their normal icons.
        mark(btnAll, current == null || current == FilterType.ALL, icFolderActive, icFolderNomal);
        mark(btnUnread, current == FilterType.UN_READ, icUnreadActive, icUnreadNomal);
        mark(btnFlagged, current == FilterType.FLAGGED, icFlagActive, icFlagNomal);
        mark(btnAttachment, current == FilterType.WITH_ATTACHMENTS, icAttachActive, icAttachNomal);
        return view;
    }

    /**
     * The activated state and the start-side icon come from the same boolean, so a button shows
     * its active icon only while activated.
     */
    private static void mark(Button button, boolean active, Drawable activeIcon, Drawable icon) {
        button.setActivated(active);
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(active ? activeIcon : icon, null, null, null);
    }

    void onClick(View view) {
        // Any view other than the three named buttons, btnAll included, yields ALL.
        FilterType filterType = view == btnUnread ? FilterType.UN_READ : view == btnFlagged ? FilterType.FLAGGED
                : view == btnAttachment ? FilterType.WITH_ATTACHMENTS : FilterType.ALL;
        // With no listener set the choice is dropped, but the dialog still closes.
        if (listener != null) listener.onFilterSelected(filterType);
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public interface Listener {
        void onFilterSelected(FilterType filterType);
    }
}
