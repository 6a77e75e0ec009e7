/*
 * Wires the drawer's entries and turns a tap into a folder switch on the hosting MainActivity, so
 * this view only works inside that activity. setAccount must run before taps do anything, since
 * the click handlers and setSelectedFolder resolve entry numbers to folder names through the
 * account. tappedEntry is shared by the click handler and setSelectedFolder, which uses it to
 * choose among entries that resolve to the same folder.
 */
package com.obralix.email2018.ui.main.customview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import com.helper.PreferenceUtils;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.MailFolder;
import com.obralix.email2018.ui.customview.BaseCustomView;
import com.obralix.email2018.ui.main.MainActivity;
import com.obralix.email2018.ui.signin.SignInHomeActivity;
import com.obralix.email2018.ui.theme.ThemeManager;
import com.obralix.mail.email.emailclient.R;

/**
 * The drawer: the account, its folders by drawer entry (1 inbox, 2 sent, 3 drafts, 4 starred,
 * 5 spam, 6 trash, 7 all unread), and the links to add an account, the theme store and settings.
 */
public class MainNavigationView extends BaseCustomView {
    /**
     * An entry's number is its index plus one, so this order fixes which id is entry 1 to 7.
     */
    private static final int[] ENTRIES = {R.id.nav_inbox, R.id.nav_sent, R.id.nav_drafts, R.id.nav_starred,
            R.id.nav_spam, R.id.nav_trash, R.id.nav_all_unread};
    private Email account;
    /** The entry last tapped; it stays marked while its folder is the selected one. */
    private int tappedEntry;

    public MainNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.view_main_navigation;
    }

    @Override
    protected void onInitView() {
        MainActivity activity = (MainActivity) getContext();
        for (int i = 0; i < ENTRIES.length; i++) {
            // A fresh local per pass lets each lambda capture its own number, which the changing
            // loop index cannot be.
            int entry = i + 1;
            TextView item = findViewById(ENTRIES[i]);
            item.setOnClickListener(v -> {
                // Taps before setAccount are ignored.
                if (account == null) return;
                tappedEntry = entry;
                String folder = getFolder(entry);
                // The resolved folder name is passed twice, together with the entry's visible
                // label, the account id and the entry number.
                activity.switchMailFolder(new MailFolder(folder, item.getText().toString(), account.getAccountId(), folder, null, entry));
                activity.closeDrawer();
            });
        }
        findViewById(R.id.nav_add_account).setOnClickListener(v -> {
            PreferenceUtils.put(activity, "KEY_APP_IS_UNLOCKED", true);
            // Sign-in opens with request code 1101 after KEY_APP_IS_UNLOCKED is set to true, as it
            // is for settings.
            activity.openActivityForResult(SignInHomeActivity.class, 1101);
        });
        findViewById(R.id.nav_theme_store).setOnClickListener(v -> activity.openThemeStore());
        findViewById(R.id.nav_settings).setOnClickListener(v -> {
            PreferenceUtils.put(activity, "KEY_APP_IS_UNLOCKED", true);
            activity.startActivity(new Intent().setClassName(activity, "com.obralix.email2018.ui.setting.SettingsActivity"));
        });
    }

    private String getFolder(int entry) {
        // Needs a non-null account; the account's default folder is passed as the fallback.
        return AccountLocalStore.getFolderName(account, entry, account.getDefaultFolder());
    }

    public void setAccount(Email account) {
        this.account = account;
        ((TextView) findViewById(R.id.tv_account_name)).setText(account.getDisplayName());
        ((TextView) findViewById(R.id.tv_account_email)).setText(account.getAddress());
    }

    /** Marks the tapped entry when it shows this folder, else the first entry that does. */
    public void setSelectedFolder(String folderName) {
        if (account == null || folderName == null) return;
        // Example: entries 1 and 7 both resolve to INBOX; after a tap on 7,
        // setSelectedFolder("inbox") keeps 7 marked, but after a tap on 2 it falls to the loop and
        // marks 1. Names compare ignoring case.
        int selected = tappedEntry > 0 && folderName.equalsIgnoreCase(getFolder(tappedEntry)) ? tappedEntry : 0;
        for (int entry = 1; selected == 0 && entry <= ENTRIES.length; entry++) {
            if (folderName.equalsIgnoreCase(getFolder(entry))) selected = entry;
        }
        for (int i = 0; i < ENTRIES.length; i++) {
            // A selected of 0 clears every entry.
            findViewById(ENTRIES[i]).setActivated(i + 1 == selected);
        }
    }

    /** Colours the account header with the chosen theme's colour. */
    public void applyTheme() {
        int[] colors = getResources().getIntArray(R.array.theme_colors);
        // The id's absolute value modulo the array size picks the colour: with five colours, id -7
        // gives 7 % 5 = 2, the third colour.
        findViewById(R.id.nav_header).setBackgroundColor(colors[Math.abs(ThemeManager.getCurrentThemeId()) % colors.length]);
    }
}
