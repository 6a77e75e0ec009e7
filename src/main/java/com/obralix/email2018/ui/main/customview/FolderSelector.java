/*
 * Shows the cached mail folders so the user can pick one other than the current folder.
 * newInstance() puts the current folder's full name in the arguments, and onCreate() reads it
 * back. onCreateView() inflates the layout, and populateFolders() binds the views and adds a
 * styled button plus a divider for each listed folder. The listener comes from the host context in
 * onAttach() or from setFolderSelectListener(), and onDetach() clears it. onDestroyView() removes
 * the generated views before releasing the bindings.
 */
package com.obralix.email2018.ui.main.customview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obralix.email2018.data.local.LocalDataManager;
import com.obralix.email2018.data.model.MailFolder;
import com.obralix.email2018.ui.base.BaseDialogFragment;
import com.obralix.mail.email.emailclient.R;

import java.util.List;

/**
 * A dialog that lists the cached folders as buttons. Tapping an enabled button reports that
 * folder's path to folderSelectListener and then calls dismiss().
 */
public class FolderSelector extends BaseDialogFragment {

    /**
     * Bound in populateFolders(); its text is set to the search-folder string.
     */
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Container that receives the generated folder buttons and dividers.
     */
    @BindView(R.id.llAdd)
    LinearLayout linearLayout;

    protected FolderSelectListener folderSelectListener;
    /**
     * Current folder's full name, compared case-insensitively against each folder's fullName and
     * passed to getAccountType().
     */
    protected String folderName;
    protected Unbinder unbinder;

    /**
     * Creating the dialog here puts the name into the fragment arguments, which the framework
     * restores when it recreates the fragment.
     */
    public static FolderSelector newInstance(String folderName) {
        FolderSelector folderSelector = new FolderSelector();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_FOLDER_NAME", folderName);
        folderSelector.setArguments(bundle);
        return folderSelector;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for an instance built without newInstance(), which leaves
        // folderName null.
        if (getArguments() != null) {
            folderName = getArguments().getString("BUNDLE_KEY_FOLDER_NAME");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set on the dialog's
        // window, so it comes before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.folder_select, container, false);
        // populateFolders() also does the ButterKnife binding, so each new view gets bound once.
        populateFolders(view);
        return view;
    }

    public interface FolderSelectListener {
        void onFolderSelected(String folderName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host context that implements the interface replaces any listener set earlier through
        // the setter.
        if (context instanceof FolderSelectListener) {
            this.folderSelectListener = (FolderSelectListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A listener given through setFolderSelectListener() is dropped here too, so it has to be
        // set again after a re-attach.
        this.folderSelectListener = null;
    }

    public void setFolderSelectListener(FolderSelectListener folderSelectListener) {
        this.folderSelectListener = folderSelectListener;
    }

    protected void populateFolders(View rootView) {
        // The unbinder is kept so onDestroyView() can release the bindings.
        unbinder = ButterKnife.bind(this, rootView);
        tvTitle.setText(getString(R.string.search_folder));
        // The folder list is read straight from the shared LocalDataManager; if it is null, no
        // buttons are added and only the title shows.
        List<MailFolder> folders = LocalDataManager.getInstance().folders;
        if (folders != null) {
            for (final MailFolder folder : folders) {
                // folders of type 6 are not listed
                if (folder.type == 6)
                    continue;

                Button button = new Button(getContext());
                button.setBackgroundResource(R.drawable.retangle_white_light_selector);
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.black_tex_3));
                button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                button.setText(folder.name);
                // getDimensionPixelSize() has already converted to pixels, so the size is applied
                // as PX to avoid scaling it twice.
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.text_size_small));
                button.setAllCaps(false);
                int padding = getContext().getResources().getDimensionPixelSize(R.dimen.padding_item_less);
                button.setPadding(padding, padding, padding, padding);
                button.setCompoundDrawablePadding(padding);
                button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                Drawable drawable = null;
                // Types 1 to 5 get their own icons; type 7 and any unknown type share the folder
                // icon.
                switch (folder.type) {
                    case 1:
                        drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_mail);
                        break;
                    case 2:
                        drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_sent);
                        break;
                    case 3:
                        drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_spam);
                        break;
                    case 4:
                        drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_drafts);
                        break;
                    case 5:
                        drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_trash);
                        break;
                    case 7:
                        drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_folder_active);
                        break;
                    default:
                        drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_folder_active);
                        break;
                }
                // The grey filter goes on this button's own copy of the icon.
                drawable = drawable.mutate();
                // the current folder, drafts (4) and sent (2) cannot be chosen
                if (folderName.equalsIgnoreCase(folder.fullName)) {
                    // Example: with folderName "INBOX", a folder whose fullName is "inbox" matches
                    // here whatever its type, so its button is disabled and greyed.
                    button.setEnabled(false);
                    button.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text));
                    drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_text), PorterDuff.Mode.MULTIPLY);
                } else if (folder.type == 4) {
                    button.setEnabled(false);
                    button.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text));
                    drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_text), PorterDuff.Mode.MULTIPLY);
                } else if (folder.type == 2) {
                    button.setEnabled(false);
                    button.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text));
                    drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_text), PorterDuff.Mode.MULTIPLY);
                } else {
                    // for these account types the spam folder (3) cannot be chosen
                    int accountType = LocalDataManager.getAccountType(folderName);
                    // Reached only for folders that are not the current one, drafts or sent.
                    if ((accountType == 2
                            || accountType == 4
                            || accountType == 6) && folder.type == 3) {
                        button.setEnabled(false);
                        button.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text));
                        drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_text), PorterDuff.Mode.MULTIPLY);
                    }
                }
                // The icon goes on the start side, which is the right side in right-to-left
                // layouts.
                button.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                // The click listener reads the folder back from this tag.
                button.setTag(folder);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MailFolder folder = (MailFolder) view.getTag();
                        if (folderSelectListener != null) {
                            // Reports fullName, not the display name shown on the button.
                            folderSelectListener.onFolderSelected(folder.fullName);
                        }

                        // Dismisses even when no listener is set.
                        dismiss();
                    }
                });

                linearLayout.addView(button);

                View dividerView = new View(getContext());
                dividerView.setBackgroundResource(R.color.gray_light_div);
                // The divider height is 2 raw pixels, not density-independent units.
                dividerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
                linearLayout.addView(dividerView);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must come before unbind(), because unbind() sets linearLayout to null.
        linearLayout.removeAllViews();
        unbinder.unbind();
    }
}
