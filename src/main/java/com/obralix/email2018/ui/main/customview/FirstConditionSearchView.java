/*
 * Shows four mutually exclusive search-type buttons (all, from, to, subject) and a separate
 * more-conditions button. The chosen type lives in searchType as 0 to 3, and updateSelection()
 * restyles every button from that value, giving the matching one a blue border and blue text. A
 * tap on a type button stores the new value, tells the SearchListener, then restyles. The
 * more-conditions tap only forwards to the listener. setSearchType() changes the value from code
 * without notifying the listener.
 */
package com.obralix.email2018.ui.main.customview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.obralix.email2018.BaseApplication;
import com.obralix.email2018.ui.customview.BaseCustomView;
import com.obralix.mail.email.emailclient.R;

public class FirstConditionSearchView extends BaseCustomView {

    @BindView(R.id.btn_all)
    Button btnAll;
    @BindView(R.id.btn_from)
    Button btnFrom;
    @BindView(R.id.btn_to)
    Button btnTo;
    @BindView(R.id.btn_subject)
    Button btnSubject;
    @BindView(R.id.btn_more_condition)
    ImageButton btnMoreCondition;

    /**
     * Set through setFirstConditionSearchListener; receives type changes and more-conditions taps.
     */
    SearchListener searchListener;
    // 0: all, 1: from, 2: to, 3: subject
    private int searchType = 0;

    public FirstConditionSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.first_condition_search_view;
    }

    /**
     * res is a drawable resource id, loaded through this view's resources.
     */
    public void setArrowButtonDrawable(int res) {
        btnMoreCondition.setImageDrawable(getResources().getDrawable(res));
    }

    @Override
    protected void onInitView() {
        // Applies the styles for the initial searchType of 0, so All starts out highlighted.
        updateSelection();
    }

    public int getSearchType() {
        return searchType;
    }

    /**
     * Restyles the buttons but does not call onSearchTypeChanged; only taps notify the listener.
     */
    public void setSearchType(int searchType) {
        this.searchType = searchType;
        updateSelection();
    }

    @OnClick({R.id.btn_all, R.id.btn_from, R.id.btn_to, R.id.btn_subject, R.id.btn_more_condition})
    public void onViewClicked(View view) {

        // Example: tapping btn_to sets searchType to 2, reports 2, and updateSelection() then
        // highlights only To. A more-conditions tap leaves searchType as it was, so the restyle
        // repeats the current state.
        switch (view.getId()) {
            case R.id.btn_all:
                searchType = 0;
                searchListener.onSearchTypeChanged(searchType);
                break;
            case R.id.btn_from:
                searchType = 1;
                searchListener.onSearchTypeChanged(searchType);
                break;
            case R.id.btn_to:
                searchType = 2;
                searchListener.onSearchTypeChanged(searchType);
                break;
            case R.id.btn_subject:
                searchType = 3;
                searchListener.onSearchTypeChanged(searchType);
                break;
            case R.id.btn_more_condition:
                if (searchListener != null) {
                    searchListener.onMoreConditionClick();
                }
                break;
        }

        updateSelection();
    }

    /**
     * Each button is selected only when searchType equals its index, so exactly one is highlighted
     * for 0 to 3 and none for any other value.
     */
    private void updateSelection() {
        applyButtonStyle(btnAll, searchType == 0);
        applyButtonStyle(btnTo, searchType == 2);
        applyButtonStyle(btnFrom, searchType == 1);
        applyButtonStyle(btnSubject, searchType == 3);
    }

    private void applyButtonStyle(Button button, boolean isSelected) {
        // Styles use the application's resources, not this view's context, and colours are read
        // without a theme.
        Resources resources = BaseApplication.getInstance().getResources();
        if (isSelected) {
            button.setBackground(resources.getDrawable(R.drawable.retangle_blue_border_selector));
            button.setTextColor(resources.getColor(R.color.blue));
        } else {
            button.setBackground(resources.getDrawable(R.drawable.retangle_transparent_light_selector));
            button.setTextColor(resources.getColor(R.color.dark));
        }
    }

    public void setFirstConditionSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    public interface SearchListener {
        void onSearchTypeChanged(int searchType);

        void onMoreConditionClick();
    }
}
