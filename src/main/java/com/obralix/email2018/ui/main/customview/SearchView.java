/*
 * Collects the search inputs and reports them to one SearchListener. The search button, the
 * keyboard's search key and every text edit each send the whole current state, read through the
 * getters at that moment. The search type, the two check boxes and the folder spinner each report
 * only their own change. The handlers call listener without a null check, so setListener must come
 * before the user touches the bar or setText is called. folder holds the spinner's last accepted
 * name and is what every full-state callback passes.
 */
package com.obralix.email2018.ui.main.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.MailFolder;
import com.obralix.email2018.ui.customview.BaseCustomView;
import com.obralix.mail.email.emailclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The search bar over the mail list: back, the text with its search button, the search types
 * (FirstConditionSearchView) and, behind its "more" button, flagged only, with attachments and
 * the folder. Each change goes to the SearchListener.
 */
public class SearchView extends BaseCustomView {
    private EditText edtSearch;
    private FirstConditionSearchView firstCondition;
    private View moreConditions;
    private CheckBox cbFlagged;
    private CheckBox cbAttachments;
    private Spinner spFolder;
    private String folder;
    private SearchListener listener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.view_search;
    }

    @Override
    protected void onInitView() {
        edtSearch = findViewById(R.id.edt_search);
        firstCondition = findViewById(R.id.first_condition_search_view);
        moreConditions = findViewById(R.id.ll_more_conditions);
        cbFlagged = findViewById(R.id.cb_flagged);
        cbAttachments = findViewById(R.id.cb_attachments);
        spFolder = findViewById(R.id.sp_folder);
        findViewById(R.id.btn_back_search).setOnClickListener(v -> listener.onBackClick());
        findViewById(R.id.btn_start_search).setOnClickListener(v -> listener.onSearchClick(getSearchString(),
                getSearchType(), isFlaggedChecked(), isWithAttachmentsChecked(), folder));
        edtSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Returning false for other actions, such as done or next, leaves them to the
            // keyboard's default handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            listener.onKeyboardSearchClick(getSearchString(), getSearchType(), isFlaggedChecked(), isWithAttachmentsChecked(), folder);
            return true;
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including those made by setText, so setText also
                // reaches onSearchTextChanged.
                listener.onSearchTextChanged(getSearchString(), getSearchType(), isFlaggedChecked(), isWithAttachmentsChecked(), folder);
            }
        });
        firstCondition.setFirstConditionSearchListener(new FirstConditionSearchView.SearchListener() {
            @Override
            public void onSearchTypeChanged(int searchType) {
                listener.onSearchTypeSelected(searchType);
            }

            @Override
            public void onMoreConditionClick() {
                // The more button only toggles the extra conditions between shown and gone;
                // nothing goes to the listener.
                moreConditions.setVisibility(moreConditions.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        cbFlagged.setOnCheckedChangeListener((button, checked) -> listener.onFlaggedChecked(checked));
        cbAttachments.setOnCheckedChangeListener((button, checked) -> listener.onAttachmentsChecked(checked));
        spFolder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String chosen = (String) parent.getItemAtPosition(position);
                // Reselecting the stored folder is not reported, and since setFolder stores the
                // name before moving the selection, the selection it causes returns here. A
                // selection made while folder is null does reach the listener and becomes the
                // folder.
                if (chosen.equals(folder)) return;
                folder = chosen;
                listener.onFolderSelected(chosen);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        edtSearch.setText(text);
    }

    public void clearSearchFocus() {
        edtSearch.clearFocus();
    }

    public String getSearchString() {
        // Outer spaces are dropped: "  invoice " is reported as "invoice", and a blank field as
        // the empty string.
        return edtSearch.getText().toString().trim();
    }

    public int getSearchType() {
        return firstCondition.getSearchType();
    }

    public boolean isFlaggedChecked() {
        return cbFlagged.isChecked();
    }

    public boolean isWithAttachmentsChecked() {
        return cbAttachments.isChecked();
    }

    public String getFolder() {
        return folder;
    }

    /** Shows the folder among the current account's folders, without telling the listener. */
    public void setFolder(String folder) {
        this.folder = folder;
        List<String> names = new ArrayList<>();
        Email account = AccountLocalStore.getCurrentAccount();
        // Without a current account or its folder list, the spinner holds only the given folder,
        // or nothing when that is null.
        if (account != null && account.folders != null) {
            for (MailFolder mailFolder : account.folders) names.add(mailFolder.fullName);
        }
        // A folder absent from the account's list is put first so it can still be shown: with
        // folders INBOX and Sent, setFolder("Archive") gives Archive, INBOX, Sent.
        if (folder != null && !names.contains(folder)) names.add(0, folder);
        spFolder.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, names));
        // indexOf gives -1 for a null folder, which max turns into position 0.
        spFolder.setSelection(Math.max(0, names.indexOf(folder)));
    }

    public interface SearchListener {
        /**
         * The int passed here is getSearchType's value at the time of the call.
         */
        void onSearchTextChanged(String searchString, int filterType, boolean flaged, boolean withAttachments, String folder);

        void onSearchClick(String searchString, int filterType, boolean flaged, boolean withAttachments, String folder);

        void onKeyboardSearchClick(String searchString, int filterType, boolean flaged, boolean withAttachments, String folder);

        void onBackClick();

        void onSearchTypeSelected(int pos);

        void onFlaggedChecked(boolean isChecked);

        void onAttachmentsChecked(boolean isChecked);

        void onFolderSelected(String folder);
    }
}
