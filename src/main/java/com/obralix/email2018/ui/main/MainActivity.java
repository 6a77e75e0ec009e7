/*
 * Hosts the main mail screen. It binds the toolbar, drawer, progress strip and banner container,
 * keeps the chosen folder and the mail selection in a MainViewModel, and swaps folder fragments
 * into the main container whenever the folder type changes. On creation it checks for a stored
 * account. With none it sends the user to sign-in; otherwise it signs in again in the background.
 * The first valid account that the view model delivers marks the account ready and starts
 * interstitial loading and a start-up countdown. The countdown, the ad listener callbacks and a
 * set of volatile flags together decide whether the ad, the upgrade dialog or the exit dialog
 * appears, and onStart opens a passcode screen while a session is still active.
 */
package com.obralix.email2018.ui.main;

import androidx.lifecycle.ViewModelProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.obralix.email2018.core.AppController;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.data.model.MailFolder;
import com.obralix.email2018.data.remote.callback.ResultCallback;
import com.obralix.email2018.passcode.UnlockAppActivity;
import com.obralix.email2018.service.EmailJobService;
import com.obralix.email2018.ui.base.BaseActivity;
import com.obralix.email2018.ui.base.MailEvent;
import com.obralix.email2018.ui.base.TypeFrom;
import com.obralix.email2018.ui.compose.ComposeMailActivity;
import com.obralix.email2018.ui.main.actions.ActionWithMailHelper;
import com.obralix.email2018.ui.main.actions.MainActionModeCallback;
import com.obralix.email2018.ui.main.customview.FilterSelectDialogFragment;
import com.obralix.email2018.ui.main.customview.MainNavigationView;
import com.obralix.email2018.ui.main.customview.MainToolbar;
import com.obralix.email2018.ui.main.folders.AllUnreadFragment;
import com.obralix.email2018.ui.main.folders.DraftFragment;
import com.obralix.email2018.ui.main.folders.InboxFragment;
import com.obralix.email2018.ui.main.folders.SentFragment;
import com.obralix.email2018.ui.main.folders.SpamFragment;
import com.obralix.email2018.ui.main.folders.StarredFragment;
import com.obralix.email2018.ui.main.folders.TrashFragment;
import com.obralix.email2018.ui.main.viewmodel.MainViewModel;
import com.obralix.email2018.ui.signin.SignInHomeActivity;
import com.obralix.email2018.ui.theme.ThemeManager;
import com.obralix.email2018.ui.theme.ThemeStoreActivity;
import com.obralix.email2018.utils.AdManager;
import com.obralix.email2018.utils.AppSettings;
import com.obralix.email2018.utils.AppUtils;
import com.obralix.email2018.utils.ClickGuard;
import com.obralix.email2018.utils.ListUtils;
import com.obralix.email2018.utils.LogUtils;
import com.obralix.email2018.utils.MediaUtils;
import com.obralix.email2018.utils.NetworkUtils;
import com.obralix.email2018.utils.SendTimeUtils;
import com.obralix.email2018.utils.ToastUtils;
import com.obralix.email2018.utils.ViewUtils;
import com.obralix.lib.LibRate;
import com.obralix.mail.email.emailclient.R;
import com.helper.PreferenceUtils;

import io.paperdb.Paper;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives action-mode callbacks (onActionSelected, onClosed) and toolbar clicks (onFilterClick,
 * onSearchClick); the bound fields below are filled when ButterKnife.bind runs in onCreate.
 */
public class MainActivity extends BaseActivity implements MainActionModeCallback.ActionModeListener, MainToolbar.ToolbarListener {

    @BindView(R.id.tool_bar)
    MainToolbar toolBar;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.nav_view_content)
    MainNavigationView navigationView;
    @BindView(R.id.llProgress)
    View llProgress;
    @BindView(R.id.tvState)
    TextView tvState;
    @BindView(R.id.view_banner_ads_bottom)
    FrameLayout viewBannerAds;

    /**
     * Created in onCreate and holding the selected account, the folder name and title, the
     * selected tab and the selection map, all of which this activity reads or observes.
     */
    public MainViewModel viewModel;
    /**
     * onResume uses this once: it resets the flag and moves the task to the back.
     */
    boolean moveToBackPending = false;

    private CountDownTimer countDownTimer;
    private InterstitialAd interstitialAd;
    private Handler handler = new Handler();
    /**
     * True only between showing the ad at the end of the countdown and that ad's onAdOpened
     * callback; while it is true, onResume does not show the ad.
     */
    private volatile boolean adPendingOnTimeout = false;
    /**
     * Set when the ad is shown on a back-press exit; onAdClosed then clears it and opens the exit
     * dialog.
     */
    private volatile boolean exitDialogPendingAd = false;
    /**
     * Set once onResume has shown the ad, so handleExitRequest goes straight to the exit dialog
     * instead of showing the ad again.
     */
    private volatile boolean exitAdShown = false;
    /**
     * Set after an interstitial closes; from then on onAccountChanged does not load another one.
     */
    private volatile boolean adRewarded = false;
    /**
     * Set to true on the first valid account from the view model, and set to false when no account
     * is stored or re-sign-in fails; an interstitial is only shown while it is true.
     */
    private volatile boolean accountReady = false;
    /**
     * True after onStart has launched the passcode screen; this blocks the interstitial both in
     * onResume and at the end of the countdown.
     */
    private boolean unlockRequired = false;
    /**
     * Set only in onCreate and cleared by showProDialogIfNeeded before it shows the dialog, so the
     * upgrade dialog opens at most once per activity instance.
     */
    private boolean showProOnExit;
    private AlertDialog proDialog;

    /**
     * Non-null while a selection mode is open; startSelectionMode checks it to avoid opening a
     * second mode, and onClosed clears it when the mode ends.
     */
    public androidx.appcompat.view.ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Only done on a fresh start, because after recreation the fragment manager restores the
        // previous fragment and adding the inbox again would stack a second one.
        if (savedInstanceState == null) {
            addFragment(R.id.frm_container, new InboxFragment());
        }

        AppController.getInstance().start();

        // Must exist before applyTheme and observeViewModel run, since both of them read or write
        // its LiveData.
        viewModel = new ViewModelProvider(this).get(MainViewModel.class);

        setupViews();
        applyTheme();
        observeViewModel();
        // May launch sign-in or clear accountReady; the ready flag is only set to true later, in
        // onAccountChanged.
        validateAccount();
        setupListeners();

        EmailJobService.schedule();
        createAppDirectory();

        // Decide whether to show the dialog for the Pro version
        if (!AppSettings.isProUser() && !AppUtils.isAppInstalled(getAppContext(), "com.obralix.mail.email.emailclient.pro")) {
            if (Paper.book().read("NEVER_SHOW_AGAIN_PRO", false)) {
                showProOnExit = false;
            } else {
                // Counts launches: successive launches read 0, 1 and then 2. The launch that reads
                // 2 arms the dialog and resets the count to 0, so the dialog comes every third
                // launch until the dialog's "no" button stores NEVER_SHOW_AGAIN_PRO.
                int count = Paper.book().read("COUNT_SHOW_PRO", 0);
                if (count >= 2) {
                    showProOnExit = true;
                    Paper.book().write("COUNT_SHOW_PRO", 0);
                } else {
                    Paper.book().write("COUNT_SHOW_PRO", count + 1);
                    showProOnExit = false;
                }
            }
        } else {
            showProOnExit = false;
        }

        // Load interstitial ad only if account is ready, and start countdown immediately after
        if (accountReady) {
            new Thread(() -> runOnUiThread(this::loadInterstitialAd)).run();
            startCountdown();
        }
    }

    @Override
    protected void onStart() {
        isStopped = false;
        super.onStart();
        // The passcode check applies only while isSessionActive reports a session. Otherwise the
        // stored unlocked flag and the session flag are both reset, and no passcode screen is
        // pending.
        boolean enablePassToUnlockApp = (Boolean) PreferenceUtils.get(this, "ENABLE_PASSWORD", false);
        if (isSessionActive()) {
            // Ask for the passcode when it is enabled and the app is still locked
            if (enablePassToUnlockApp && !isAppUnlocked()) {
                LogUtils.log("start pass screen");
                startActivity(new Intent(this, UnlockAppActivity.class));
                unlockRequired = true;
            }
            refreshSession();
        } else {
            LogUtils.log("clear session unlock");
            PreferenceUtils.put(this, "KEY_APP_IS_UNLOCKED", false);
            setSessionUnlocked(false);
            unlockRequired = false;
        }

        // Paired with the unregister call in onStop, so this happens once per start/stop cycle.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBannerIfNeeded();
        if (moveToBackPending) {
            moveToBackPending = false;
            moveTaskToBack(true);
        }
        // Shows an already loaded interstitial on return to the screen. It is skipped while the
        // countdown's own show is still waiting for onAdOpened, before the account is ready, and
        // after the passcode screen was launched. exitAdShown then keeps the back-press path from
        // showing the ad again.
        if (interstitialAd != null && interstitialAd.isLoaded() && !adPendingOnTimeout && accountReady && !unlockRequired) {
            interstitialAd.show();
            exitAdShown = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Wires the view model to the UI: account changes go to onAccountChanged, folder title and
     * name drive the toolbar and the drawer, theme id changes re-theme the drawer, and the
     * selection map opens or closes the selection mode.
     */
    private void observeViewModel() {
        viewModel.getSelectedEmailMediator().observe(this, this::onAccountChanged);
        viewModel.folderTitle.observe(this, title -> toolBar.setTitle(title));
        viewModel.folderName.observe(this, name -> navigationView.setSelectedFolder(name));
        viewModel.accountState.observe(this, state -> navigationView.applyTheme());
        viewModel.emailsById.observe(this, map -> {
            if (ListUtils.isEmpty(map)) {
                dismissActionMode();
            } else {
                // A non-empty selection opens the mode using the first value in the map. Because
                // startSelectionMode does nothing while a mode is open, later changes to the
                // selection do not rebuild it.
                startSelectionMode((Mail) map.values().toArray()[0]);
            }
        });
    }

    private void setupViews() {
        setupActionBar();
        llProgress.setVisibility(View.GONE);
    }

    private void applyTheme() {
        // accountState carries the current theme id. LiveData keeps the value, so the drawer's
        // applyTheme observer receives it once observeViewModel registers it.
        viewModel.accountState.setValue(ThemeManager.getCurrentThemeId());
    }

    private void setupActionBar() {
        setSupportActionBar(toolBar.getToolBar());
        // The toggle links the drawer to the toolbar's navigation icon, and syncState makes the
        // icon match whether the drawer is open right now.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolBar.getToolBar(), R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * With no stored email, the user is sent to sign-in. With an email but no network, only a
     * toast is shown and accountReady is left as it is. With network, the stored account is signed
     * in again; only a failure clears accountReady, and a success is just logged.
     */
    private void validateAccount() {
        String email = AccountLocalStore.getCurrentAccountEmail();
        LogUtils.log("MainActivity validateAccount", email);
        if (TextUtils.isEmpty(email)) {
            startSignIn();
            accountReady = false;
        } else {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(R.string.msg_please_check_internet_connect);
            } else {
                AccountLocalStore.signInWithCurrentAccount(new ResultCallback<Email>() {
                    @Override
                    public void onSuccess(Email account) {
                        LogUtils.log("MainActivity signInWithCurrentAccount onSuccess");
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        super.onFailure(errorMessage);
                        accountReady = false;
                        LogUtils.log("MainActivity signInWithCurrentAccount onFailure", errorMessage);
                    }
                });
            }
        }
    }

    /**
     * Sets KEY_APP_IS_UNLOCKED to true before leaving, as this class does before each internal
     * launch. Request code 111 is handled in onActivityResult, where a result other than RESULT_OK
     * finishes the whole task.
     */
    public void startSignIn() {
        EmailSyncHelper.cancelRequests();
        PreferenceUtils.put(this, "KEY_APP_IS_UNLOCKED", true);
        openActivityForResult(SignInHomeActivity.class, 111);
    }

    /**
     * Ignores accounts that AccountLocalStore.isValid rejects. For a valid account it refreshes
     * the drawer header and the selected folder, and fades out the progress strip if it is
     * showing.
     */
    public void onAccountChanged(Email account) {
        if (!AccountLocalStore.isValid(account)) {
            LogUtils.log("MainActivity onAccountChanged : invalid");
            return;
        }
        LogUtils.log("MainActivity onAccountChanged", account.getAddress());
        navigationView.setAccount(account);
        navigationView.setSelectedFolder(viewModel.folderName.getValue());
        // Reloads only when viewModel.selectedAccountAddress differs from the account address.
        if (!TextUtils.equals(this.viewModel.selectedAccountAddress, account.getAddress())) {
            reloadAccount(account);
        }
        // The strip is only set to GONE once the fade has ended, so the animation can be seen.
        if (llProgress.getVisibility() == View.VISIBLE) {
            SendTimeUtils.fadeOut(llProgress, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {llProgress.setVisibility(View.GONE);}

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }

        // If we haven't marked account as ready yet, do so and load ads if needed
        if (!accountReady) {
            accountReady = true;

            if (interstitialAd == null && !adRewarded) {
                new Thread(() -> runOnUiThread(this::loadInterstitialAd)).run();
                startCountdown();
            }
        }
    }

    private void reloadAccount(Email account) {
        // The address is stored before the folder loads, so a second emission of the same account
        // takes no reload path.
        viewModel.selectedAccountAddress = account.getAddress();
        loadFolderForAccount(account);
    }

    private void loadFolderForAccount(Email account) {
        // Tab 7 has no folder of its own: fall back to the inbox (type 1)
        if (viewModel.selectedTab == 7) {
            switchMailFolder(new MailFolder(getString(R.string.inbox), null, account.getAccountId(), null, null, 1));
        } else {
            // For any other tab, the folder name is looked up for the new account using the
            // current tab and the current name; setting it updates the drawer selection through
            // its observer.
            viewModel.folderName.setValue(AccountLocalStore.getFolderName(account, viewModel.selectedTab, viewModel.folderName.getValue()));
        }
    }

    private void setupListeners() {
        toolBar.setToolBarListener(this);
        // Hides any mail-action snackbar whenever the drawer changes state, for example when a
        // drag starts or the drawer settles.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                LogUtils.log("MainActivity onDrawerStateChanged");
                ActionWithMailHelper.hideSnackbar();
            }
        });
    }

    /**
     * Request code 124 makes onActivityResult show the "sending" strip on RESULT_OK; the intent
     * carries TypeFrom.LIST_MAIL as TYPE_FROM.
     */
    public void onClickComposeMail(View view) {
        PreferenceUtils.put(this, "KEY_APP_IS_UNLOCKED", true);
        Intent intent = new Intent(this, ComposeMailActivity.class);
        intent.putExtra("TYPE_FROM", TypeFrom.LIST_MAIL.getValue());
        startActivityForResult(intent, 124);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning result marks the app unlocked before the request code is checked.
        PreferenceUtils.put(this, "KEY_APP_IS_UNLOCKED", true);
        switch (requestCode) {
            case 124:
                if (resultCode == RESULT_OK) {
                    tvState.setText(R.string.sending_email);
                    // The strip fades in only from GONE, so a strip that is already visible does
                    // not restart its animation.
                    if (llProgress.getVisibility() == View.GONE) SendTimeUtils.fadeIn(llProgress);
                } else {
                    llProgress.setVisibility(View.GONE);
                }
                break;
            case 111:
                if (resultCode == RESULT_OK) {
                    onNewAccountSignedIn();
                } else finishAffinity();
                break;
            case 1101:
                if (resultCode == RESULT_OK) {
                    onNewAccountSignedIn();
                }
                break;
            // The theme store (112) re-applies the current theme whatever result it returns.
            case 112:
                // Apply current theme always
                viewModel.accountState.setValue(ThemeManager.getCurrentThemeId());
                break;
            case 1001:
                if (resultCode == RESULT_OK) {
                    tvState.setText(R.string.sending_email);
                    if (llProgress.getVisibility() == View.GONE) SendTimeUtils.fadeIn(llProgress);
                } else {
                    llProgress.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. When the back stack is empty the exit flow runs; otherwise the
        // search fragment is told first and the default back handling runs.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            closeDrawer();
        } else // Below fragments: Show exit dialog
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // LibRate decides whether its own prompt handles the exit; if it does,
                // scheduleExitApp polls its state. Otherwise the app finishes at once if the exit
                // dialog's "never show again" box was ticked, and goes through handleExitRequest
                // if not.
                boolean show = LibRate.getRateAppResult(this, 1, "contact@mailapp.example", getString(R.string.app_name));
                if (show) {
                    scheduleExitApp();
                } else {
                    if (Paper.book().read("NEVER_SHOW_AGAIN_LIB_RATE", false))
                        finishAffinity();
                    else handleExitRequest();
                }
            } else {
                SearchFragment searchFragment = getSearchFragment();
                if (searchFragment != null && searchFragment.isSearchActive()) {
                    searchFragment.onBackPressedHandled();
                }
                super.onBackPressed();
            }
    }

    public void onNewAccountSignedIn() {
        LogUtils.log("MainActivity handleOnNewAccountSignedIn");
        // Only closes the drawer.
        closeDrawer();
    }

    public void switchMailFolder(MailFolder mailFolder) {
        // Sets the folder name, title and selected tab in the view model before replacing the
        // fragment, so the toolbar title and the drawer selection update through their observers.
        // Types 1 to 6 map to inbox, sent, draft, starred, spam and trash; any other type, 7
        // included, shows the all-unread list.
        LogUtils.log("MainActivity switchMailFolder", mailFolder.name);
        ActionWithMailHelper.hideSnackbar();
        Email mailAccount = viewModel.getSelectedEmailMediator().getValue();
        assert mailAccount != null;

        viewModel.folderName.setValue(mailFolder.name);
        viewModel.folderTitle.setValue(mailFolder.title);
        viewModel.selectedTab = mailFolder.type;
        MailFragment mailFragment;
        switch (mailFolder.type) {
            case 1:
                mailFragment = new InboxFragment();
                break;
            case 2:
                mailFragment = new SentFragment();
                break;
            case 3:
                mailFragment = new DraftFragment();
                break;
            case 4:
                mailFragment = new StarredFragment();
                break;
            case 5:
                mailFragment = new SpamFragment();
                break;
            case 6:
                mailFragment = new TrashFragment();
                break;
            default:
                mailFragment = new AllUnreadFragment();
                break;
        }

        replaceFragment(R.id.frm_container, mailFragment);
    }

    private MailFragment getMailFragment() {
        // Returns null when the main container holds nothing, or holds a fragment that is not a
        // MailFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frm_container);
        return fragment instanceof MailFragment ? (MailFragment) fragment : null;
    }

    private SearchFragment getSearchFragment() {
        // Returns null unless the search container holds a SearchFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_search_container);
        return fragment != null && fragment instanceof SearchFragment ? (SearchFragment) fragment : null;
    }

    @Override
    public void onFilterClick() {
        // Opens the filter picker seeded with the current fragment's filter type; the chosen
        // filter goes straight to that same fragment's onFilterSelected.
        MailFragment mailFragment = getMailFragment();
        assert mailFragment != null;
        FilterSelectDialogFragment dialogFragment = FilterSelectDialogFragment.newInstance(mailFragment.getFilterType(), "");
        dialogFragment.setListener(mailFragment::onFilterSelected);
        ClickGuard.showDialog(this, dialogFragment, "FilterSelectDialogFragment");
    }

    @Override
    public void onSearchClick() {
        // Clears the list selection before search opens. The search fragment is added in its own
        // container and pushed on the back stack, so back press takes the non-empty-stack branch
        // of onBackPressed and removes it.
        getMailFragment().adapter.clearSelection();
        getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out)
                .add(R.id.fl_search_container, new SearchFragment())
                .addToBackStack("")
                .commit();
    }

    public void createAppDirectory() {
        File appDir = new File(MediaUtils.getAppDirectoryPath());
        // Creates the directory and any missing parents; a directory that already exists is left
        // as it is.
        appDir.mkdirs();
    }

    /**
     * Builds a mode only when none is open. The callback takes the mail's folder type and its read
     * and move flags.
     */
    public void startSelectionMode(Mail mail) {
        if (actionMode == null) {
            MainActionModeCallback callback = new MainActionModeCallback(
                    mail.getFolderType(), mail.isRead, mail.canMove, this);
            actionMode = startSupportActionMode(callback);
        }
    }

    public void dismissActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            // Clearing the field lets the next non-empty selection start a fresh mode.
            actionMode = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Pending sync requests and the start-up countdown are cancelled before teardown.
        EmailSyncHelper.cancelRequests();
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClosed() {
        // Runs when the selection mode ends. The selection map is replaced only if it still holds
        // mails. Setting it re-runs the emailsById observer, whose dismissActionMode then finds
        // actionMode already null and does nothing.
        LogUtils.log("MainActivity onDestroyActionMode");
        actionMode = null;
        if (!ListUtils.isEmpty(viewModel.emailsById.getValue())) {
            viewModel.emailsById.setValue(new HashMap<>());
        }
    }

    @Override
    public void onActionSelected(int mailActionId) {
        // Forwards the chosen action id to the fragment in the main container.
        getMailFragment().performAction(mailActionId);
    }

    public void openThemeStore() {
        PreferenceUtils.put(this, "KEY_APP_IS_UNLOCKED", true);
        // Result code 112 makes onActivityResult re-apply the theme.
        startActivityForResult(new Intent(this, ThemeStoreActivity.class), 112);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MailEvent event) {
        // Called on the main thread while registered, between onStart and onStop. For send events
        // it shows the success or error text, then fades out and hides the strip after 500 ms;
        // other event types are ignored.
        if (event.type == SendTimeUtils.SEND_MAIL_EVENT) {
            if (event.success) {
                tvState.setText(R.string.sent_mail);
            } else {
                tvState.setText(R.string.sent_mail_error);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SendTimeUtils.fadeOut(llProgress, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {llProgress.setVisibility(View.GONE);}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                }
            }, 500);
        }
    }

    public void loadBannerIfNeeded() {
        // Tried on every resume, but only when a network is available.
        if (NetworkUtils.isNetworkAvailable(this)) postBannerAds();
    }

    public void postBannerAds() {
        // Posting delays the load until the current main-thread message has finished, for example
        // until onResume has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                AdManager.loadBanner(MainActivity.this, viewBannerAds);
            }
        });
    }


    //------------------------------------------- Lib Rate ---------------------------------------------

    private void showExitDialog() {

        // Builds the exit confirmation. The ad container is shown only to non-pro users, and the
        // checkbox stores NEVER_SHOW_AGAIN_LIB_RATE each time it is toggled.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogDanger);
        builder.setTitle(R.string.msg_exit_app);
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);

        LinearLayout llAds = dialogLayout.findViewById(R.id.ll_ads_container_exit);

        if (!AppSettings.isProUser()) {
            ViewUtils.show(llAds);
        }


        AppCompatCheckBox cbNeverShowAgain = dialogLayout.findViewById(R.id.cb_never_show_again);
        cbNeverShowAgain.setOnCheckedChangeListener((buttonView, isChecked) ->
                Paper.book().write("NEVER_SHOW_AGAIN_LIB_RATE", isChecked));


        builder.setView(dialogLayout);
        builder.setPositiveButton(R.string.msg_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Finishing 300 ms after the dismiss lets the dialog close before the task goes
                // away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishAffinity();
                    }
                }, 300);
            }
        });
        builder.setNegativeButton(R.string.msg_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void scheduleExitApp() {
        // Polls LibRate every 100 ms through waitForAdRunnable.
        handler.postDelayed(waitForAdRunnable, 100);
    }

    private Runnable waitForAdRunnable = new Runnable() {
        @Override
        public void run() {
            // On each tick: if isShownExitApp reports true, polling stops and the task finishes;
            // if isShownOnExit reports true, polling stops and the app stays open; otherwise it
            // checks again 100 ms later.
            if (LibRate.isShownExitApp()) {
                handler.removeCallbacksAndMessages(null);
                waitForAdRunnable = null;
                handler = null;
                finishAffinity();
            } else if (LibRate.isShownOnExit()) {
                handler.removeCallbacksAndMessages(null);
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    private void loadInterstitialAd() {
        // Pro users and offline devices get no ad, which leaves interstitialAd null; the countdown
        // then ends on its first tick. The listener links the flows: onAdClosed sets adRewarded
        // and opens a pending exit dialog, and onAdOpened continues start-up when the countdown
        // showed the ad.
        if (!AppSettings.isProUser() && NetworkUtils.isNetworkAvailable(getAppContext())) {

            interstitialAd = AdManager.loadInterstitial(getAppContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    interstitialAd = null;  // Forget the ad on load failure so it is never shown
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    adRewarded = true;
                    if (exitDialogPendingAd) {
                        exitDialogPendingAd = false;
                        showExitDialog();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // The ad was shown at the end of the start-up countdown: go on with the start-up flow
                    if (adPendingOnTimeout) {
                        adPendingOnTimeout = false;
                        AppSettings.markAdShown();
                        showProDialogIfNeeded();
                    }
                }
            });
        }
    }

    private void startCountdown() {
        AppSettings.init(this);
        // Waits up to 5 s (0 for pro users) in 100 ms ticks for the interstitial, ending early
        // once the ad has loaded or there is none to wait for. For example, an ad that loads at
        // 1.3 s ends the wait on the next tick, at about 1.4 s.
        long time = AppSettings.isProUser() ? 0 : 5000;

        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Finish countdown if the ad is null or if it's ready to be shown
                if (interstitialAd == null || interstitialAd.isLoaded()) {
                    // Cancelling before onCountdownFinished is called keeps onFinish from running
                    // it a second time.
                    countDownTimer.cancel();
                    onCountdownFinished();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinished();
            }
        };
        countDownTimer.start();
    }

    private void onCountdownFinished() {
        // Show the loaded ad once the account is ready and no passcode screen is pending
        if (interstitialAd != null && interstitialAd.isLoaded() && accountReady && !unlockRequired) {
            // Set before showing, so the listener's onAdOpened calls showProDialogIfNeeded after the ad
            // instead of now.
            adPendingOnTimeout = true;
            interstitialAd.show();
        } else {
            // No ad to show: go on with the start-up flow
            showProDialogIfNeeded();
            AppSettings.markAdShown();
        }

        AppSettings.markAdShown();
    }

    private void showProDialogIfNeeded() {
        // Shows the upgrade dialog only if onCreate armed it for this launch.
        if (showProOnExit) {
            showProOnExit = false;
            showGetProDialog();
        }
    }

    //------------------------------------ Exit / Pro Dialog -------------------------------------

    public void handleExitRequest() {
        // The ad comes before the exit dialog only if it is ready and was not already shown from
        // onResume. exitDialogPendingAd makes the listener's onAdClosed open the dialog.
        if (interstitialAd != null && interstitialAd.isLoaded() && !exitAdShown) {
            exitDialogPendingAd = true;
            interstitialAd.show();
        } else {
            showExitDialog();
        }
    }

    public void refreshMails() {
        // Calls EmailSyncHelper.syncAll, and also asks the visible fragment to reload when its
        // adapter exists but holds no items.
        EmailSyncHelper.syncAll();
        MailFragment mailFragment = getMailFragment();
        if (mailFragment != null && mailFragment.adapter != null && ListUtils.isEmpty(mailFragment.adapter.getItems())) {
            mailFragment.reloadMails();
        }
    }

    private void showGetProDialog() {
        // The dialog cannot be closed by back press or an outside touch, so one of its three
        // buttons has to close it: "ok" also opens the store page, "later" only closes it, and
        // "no" also stores NEVER_SHOW_AGAIN_PRO, so onCreate never arms the dialog again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogDanger);
        View layout = getLayoutInflater().inflate(R.layout.dialog_get_pro, null);
        layout.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.dismiss();
                        proDialog = null;
                    }
                } catch (Exception ignored) {
                }

                openProPage();
            }
        });

        layout.findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.dismiss();
                        proDialog = null;
                    }
                } catch (Exception ignored) {
                }
            }
        });

        layout.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Paper.book().write("NEVER_SHOW_AGAIN_PRO", true);
                try {
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.dismiss();
                        proDialog = null;
                    }
                } catch (Exception ignored) {
                }
            }
        });
        builder.setView(layout);
        // Kept in a field so that each button handler can dismiss this same instance and then
        // clear the field.
        proDialog = builder.create();
        proDialog.setCancelable(false);
        proDialog.setCanceledOnTouchOutside(false);
        proDialog.show();
    }

    public void openProPage() {
        openStore("details?id=com.obralix.mail.email.emailclient.pro");
    }


    public void openStore(String storeId) {
        // Tries the store app's market scheme first; if no activity handles it, the same path is
        // opened as a web store URL.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + storeId)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/" + storeId)));
        }
    }
}
