/*
 * Runs the settings screen: ButterKnife binds the views and click handlers, and the buttons open
 * the signature screen, toggle new-mail notifications and the app password, edit the recovery
 * email, rate, share or report, open store pages and show ads. onCreate binds and sets up the
 * views, creating the interstitial ad that the gift button later shows. onResume re-reads the
 * stored password setting each time the screen returns. Before starting most outside screens the
 * code writes KEY_APP_IS_UNLOCKED as false, and before password setup as true. The ad countdown
 * and ad-loading flag are cleared when the countdown ends and in onDestroy.
 */
package com.obralix.email2018.ui.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.helper.PreferenceUtils;
import com.obralix.email2018.BaseApplication;
import com.obralix.email2018.utils.AdManager;
import com.obralix.email2018.utils.AppSettings;
import com.obralix.email2018.utils.AppUtils;
import com.obralix.email2018.utils.ClickGuard;
import com.obralix.email2018.utils.EmailValidator;
import com.obralix.email2018.utils.NetworkUtils;
import com.obralix.email2018.utils.StringUtils;
import com.obralix.email2018.utils.TimeUtils;
import com.obralix.email2018.utils.ToastUtils;
import com.obralix.email2018.passcode.setup.SetupPasswordActivity;
import com.obralix.email2018.ui.base.BaseActivity;
import com.obralix.email2018.ui.setting.signature.SignatureActivity;
import com.obralix.mail.email.emailclient.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends BaseActivity {
    @BindView(R.id.btn_ads)
    Button btnAds;
    @BindView(R.id.btn_pro_app)
    Button btnPro;
    @BindView(R.id.btn_sercu_password)
    View btn_sercu_password;
    @BindView(R.id.div_gift_ads)
    View divGiftAds;
    @BindView(R.id.divider_pro)
    View dividerPro;
    @BindView(R.id.img_gift)
    ImageView imgGift;
    @BindView(R.id.img_pro)
    ImageView imgPro;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.recover_email_divider)
    View recoverEmailDivider;
    @BindView(R.id.recover_email_layout)
    View recoverEmailLayout;
    @BindView(R.id.switch_notify_new_mail)
    SwitchCompat switchNotifyNewMail;
    @BindView(R.id.switch_secu_password)
    SwitchCompat switchSecuPassword;
    @BindView(R.id.tv_curr_version)
    TextView tvCurrVersion;
    @BindView(R.id.tv_periodic_new_mail)
    TextView tvPeriodicNewMail;
    @BindView(R.id.txt_email_recover)
    TextView txtEmailRecover;
    @BindView(R.id.view_banner_ads)
    FrameLayout viewBannerAds;

    /**
     * Created on the first openMoreApps call and reused after that; both request callbacks dismiss
     * it.
     */
    private ProgressDialog progressDialog;
    private InterstitialAd interstitialAd;
    /**
     * At most one countdown is kept: cancelAdTimer stops and clears it before a new one starts and
     * when the screen is destroyed.
     */
    private CountDownTimer adTimer;
    /**
     * Built on first use by showRecoverEmailDialog and then reused; its buttons and text are reset
     * on every show.
     */
    private Dialog recoverEmailDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Binding must come before setupToolbar and initViews, which read the bound fields.
        ButterKnife.bind(this);
        setupToolbar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The toolbar back arrow behaves the same as the system back button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle(getString(R.string.title_settings));
        // initViews assigns interstitialAd, which showInterstitialAd reads when the gift button is
        // tapped.
        initViews();
        loadBannerAd();
    }

    @OnClick({R.id.btn_ads, R.id.btn_create_your_signature, R.id.btn_enable_notification, R.id.btn_more_apps,
            R.id.btn_pro_app, R.id.btn_rate_app, R.id.btn_report, R.id.btn_sercu_password, R.id.btn_share_app})
    void onClick(View v) {
        // Each id listed in @OnClick maps to one action method; the switch has no default, so any
        // other id does nothing.
        switch (v.getId()) {
            case R.id.btn_ads:
                showInterstitialAd();
                break;

            case R.id.btn_create_your_signature:
                openSignature();
                break;

            case R.id.btn_enable_notification:
                toggleNotifications();
                break;

            case R.id.btn_more_apps:
                openMoreApps();
                break;

            case R.id.btn_pro_app:
                openProApp();
                break;

            case R.id.btn_rate_app:
                rateApp();
                break;

            case R.id.btn_report:
                reportProblem();
                break;

            case R.id.btn_sercu_password:
                togglePassword();
                break;

            case R.id.btn_share_app:
                shareApp();
                break;
        }
    }

    public void loadBannerAd() {
        if (canShowAds()) {
            // Posting to a new Handler on the calling thread runs the banner load as a later
            // message, after onCreate has returned.
            new Handler().post(new Runnable() {
                public void run() {
                    AdManager.loadBanner(SettingsActivity.this, SettingsActivity.this.viewBannerAds);
                }
            });
        }
    }

    public void openSignature() {
        openActivity(SignatureActivity.class);
    }

    public void togglePassword() {
        // Flipping the switch fires the listener set in onResume, which either opens password
        // setup or turns the password off.
        if (switchSecuPassword != null) {
            switchSecuPassword.setChecked(!switchSecuPassword.isChecked());
        }
    }

    public void toggleNotifications() {
        // The new state is saved first and then shown; the saved value is the opposite of the
        // switch before the tap.
        boolean isNotifyNewMail = !switchNotifyNewMail.isChecked();
        AppSettings.setNotifyNewMail(isNotifyNewMail);
        switchNotifyNewMail.setChecked(isNotifyNewMail);
    }

    public void openMoreApps() {
        if (isNetworkAvailable()) {
            if (this.progressDialog == null) {
                // The last argument makes the dialog not cancelable by the user, so it stays until
                // a callback dismisses it.
                this.progressDialog = ProgressDialog.show(this, null, getString(R.string.msg_loading), false, false);
            } else {
                this.progressDialog.show();
            }
            // The overload taking a Throwable opens a fixed store page. The other opens
            // appObj.link when response.isSuccessful() is true, and otherwise shows an error toast.
            ApiClient.getClient().create(AppService.class).getAppInfo("com.obralix.mail.email.emailclient").enqueue(new Callback<AppInfo>() {
                @Override
                public void onResponse(Call<AppInfo> call, Response<AppInfo> response) {
                    SettingsActivity.this.progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        AppInfo appObj = response.body();
                        PreferenceUtils.put(SettingsActivity.this, "KEY_APP_IS_UNLOCKED", false);
                        SettingsActivity.this.openMarket(appObj.link);
                        return;
                    }
                    ToastUtils.show(R.string.load_moreapp_error);
                }

                @Override
                public void onFailure(Call<AppInfo> call, Throwable t) {
                    SettingsActivity.this.progressDialog.dismiss();
                    SettingsActivity.this.openMarket("details?id=com.example.call.autocallrecorder.red");
                }
            });
            return;
        }
        // Offline, no request is made and only a connection toast appears.
        ToastUtils.show(R.string.check_connection_alert);
    }

    public void openMarket(String link) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + link)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + link)));
        }
    }


    public boolean isNetworkAvailable() {
        // No active network, or one that is not connected, counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() == null || !connectivityManager.getActiveNetworkInfo().isConnected()) {
            return false;
        }
        return true;
    }

    public static void sendEmail(Context context, String developerEmail, String appName) {
        // The subject is the feedback title string, a colon and the app name, such as "<title>:
        // Mail" for appName "Mail"; the body is empty.
        String msg = context.getResources().getString(R.string.title_fb_mail3) + ": " + appName;
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("mailto:" + developerEmail));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, msg);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            // The flag is written before the chooser opens; with no app able to send mail a toast
            // is shown instead.
            PreferenceUtils.put(context, "KEY_APP_IS_UNLOCKED", false);
            context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.rate_dislike3)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(R.string.no_email_client_toast3);
        }
    }

    @Override
    protected void onDestroy() {
        // A countdown still running would show its ad after the screen is gone.
        cancelAdTimer();
        // Clears the flag set by showInterstitialAd in case the screen closes while an ad is still
        // loading.
        AppSettings.clearAdLoading();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume so the switch and recovery rows match the stored setting after
        // returning from password setup.
        boolean isEnablePass = (Boolean) PreferenceUtils.get(this, "ENABLE_PASSWORD", false);
        // The listener is removed while the stored value is applied, so restoring the switch
        // neither launches password setup nor writes the setting.
        switchSecuPassword.setOnCheckedChangeListener(null);
        switchSecuPassword.setChecked(isEnablePass);
        switchSecuPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking starts setup with request code 1025 and does not write ENABLE_PASSWORD
                // here; unchecking hides the recovery rows and stores false.
                if (isChecked) {
                    PreferenceUtils.put(SettingsActivity.this, "KEY_APP_IS_UNLOCKED", true);
                    Intent i = new Intent(SettingsActivity.this, SetupPasswordActivity.class);
                    i.setAction("action_new_password");
                    SettingsActivity.this.startActivityForResult(i, 1025);
                } else {
                    SettingsActivity.this.recoverEmailDivider.setVisibility(View.GONE);
                    SettingsActivity.this.recoverEmailLayout.setVisibility(View.GONE);
                    PreferenceUtils.put(SettingsActivity.this.getAppContext(), "ENABLE_PASSWORD", false);
                }
            }
        });
        String recoveryEmail = (String) PreferenceUtils.get(this, "EMAIL_RESTORE", "");
        if (isEnablePass) {
            // Both branches below return, so only the disabled state reaches the hiding code at the
            // end.
            recoverEmailDivider.setVisibility(View.VISIBLE);
            recoverEmailLayout.setVisibility(View.VISIBLE);
            if (recoveryEmail != null) {
                txtEmailRecover.setText(recoveryEmail);
                return;
            }
            return;
        }
        recoverEmailDivider.setVisibility(View.GONE);
        recoverEmailLayout.setVisibility(View.GONE);
    }

    public void shareApp() {
        // When ClickGuard.isFastClick returns true the tap does nothing.
        if (!ClickGuard.isFastClick()) {
            try {
                PreferenceUtils.put(this, "KEY_APP_IS_UNLOCKED", false);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("\n");
                stringBuilder.append(getString(R.string.msg_share_app));
                stringBuilder.append("\n\n");
                // The shared text is a newline, the share message, a blank line, the store link
                // and another blank line.
                sendIntent.putExtra(Intent.EXTRA_TEXT, stringBuilder.append("https://play.google.com/store/apps/details?id=com.obralix.mail.email.emailclient").append("\n\n").toString());
                startActivity(Intent.createChooser(sendIntent, getString(R.string.title_choose_one)));
            } catch (Exception e) {
            }
        }
    }

    public void showInterstitialAd() {
        // Three cases: a loaded ad shows at once; if not loaded but online, the ad starts loading
        // and a countdown waits for it; offline shows a message.
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            AppSettings.setAdLoading(this);
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
            // Any earlier countdown is stopped first, so repeated taps keep only the newest timer.
            cancelAdTimer();
            this.adTimer = new CountDownTimer(TimeUtils.toMillis(5), TimeUtils.toMillis(1)) {
                public void onTick(long millisUntilFinished) {
                    if (SettingsActivity.this.interstitialAd.isLoaded()) {
                        // Calling onFinish from a tick shows the ad as soon as it is ready instead
                        // of waiting out the 5 seconds; the cancel keeps it from running again.
                        cancel();
                        onFinish();
                    }
                }

                public void onFinish() {
                    // The loading flag is cleared whether or not the ad arrived; if it is still
                    // not loaded when time runs out, nothing is shown.
                    AppSettings.clearAdLoading();
                    if (SettingsActivity.this.interstitialAd.isLoaded()) {
                        SettingsActivity.this.interstitialAd.show();
                    }
                }
            };
            this.adTimer.start();
        } else {
            showMessage(getString(R.string.msg_please_check_internet_connect));
        }
    }

    private void cancelAdTimer() {
        if (this.adTimer != null) {
            this.adTimer.cancel();
            this.adTimer = null;
        }
    }

    private void initViews() {
        // The gift button, divider and icon stay hidden until the interstitial loads. onAdLoaded
        // then makes them visible.
        btnAds.setVisibility(View.GONE);
        divGiftAds.setVisibility(View.GONE);
        imgGift.setVisibility(View.GONE);
        tvCurrVersion.setText(StringUtils.join(new String[]{getString(R.string.mgs_version_app), "1.32"}));
        // The switch shows the saved notification setting; after this only toggleNotifications
        // changes it.
        switchNotifyNewMail.setChecked(AppSettings.isNotifyNewMail());
        // interstitialAd must be set before any btn_ads tap; the button is hidden until onAdLoaded
        // reveals it, and a failed load leaves it hidden.
        interstitialAd = AdManager.loadInterstitial(this, new AdManager.AdListener() {
            @Override
            public void onAdLoaded() {
                ClickGuard.setVisibility(View.VISIBLE, btnAds, divGiftAds, imgGift);
            }

            @Override
            public void onAdFailed() {
            }
        });
        // onResume and the password switch listener show this row only while the password is on.
        recoverEmailLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SettingsActivity.this.showRecoverEmailDialog();
            }
        });
        // Users flagged as pro, or with the pro package installed, get the pro button, icon and
        // divider hidden; everyone else sees them, 0 being View.VISIBLE.
        if (AppSettings.isProUser() || AppUtils.isAppInstalled(getAppContext(), "com.obralix.mail.email.emailclient.pro")) {
            this.btnPro.setVisibility(View.GONE);
            this.imgPro.setVisibility(View.GONE);
            this.dividerPro.setVisibility(View.GONE);
            return;
        }
        this.btnPro.setVisibility(0);
        this.imgPro.setVisibility(0);
        this.dividerPro.setVisibility(0);
    }

    private void showRecoverEmailDialog() {
        // The dialog and its layout are built once; later calls only reset text and listeners on
        // the same views.
        if (recoverEmailDialog == null) {
            recoverEmailDialog = new Dialog(this);
            View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_recover_email, null);
            recoverEmailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Window features must be requested before setContentView.
            recoverEmailDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            recoverEmailDialog.setContentView(view);
        }
        Button btnClose = recoverEmailDialog.findViewById(R.id.btn_cancel_recover);
        Button btnChange = recoverEmailDialog.findViewById(R.id.btn_change_recover);
        final EditText etEmail = recoverEmailDialog.findViewById(R.id.et_content);
        final String email = (String) PreferenceUtils.get(this, "EMAIL_RESTORE", "");
        // The field starts at the stored recovery address with the cursor placed at its end.
        etEmail.setText(email);
        etEmail.setSelection(email.length());
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel puts the stored address back before closing, so an unsaved edit is gone
                // the next time the dialog opens.
                etEmail.setText(email);
                SettingsActivity.this.recoverEmailDialog.dismiss();
            }
        });
        btnChange.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String mail = etEmail.getText().toString().trim();
                if (mail.isEmpty()) {
                    EmailValidator.showError(SettingsActivity.this, SettingsActivity.this.getString(R.string.msg_enter_email));
                } else if (EmailValidator.isValid(mail)) {
                    // A valid address is stored, shown in the settings row, and the dialog is
                    // closed.
                    PreferenceUtils.put(SettingsActivity.this, "EMAIL_RESTORE", mail);
                    SettingsActivity.this.txtEmailRecover.setText(mail);
                    SettingsActivity.this.recoverEmailDialog.dismiss();
                } else {
                    EmailValidator.showError(SettingsActivity.this, SettingsActivity.this.getString(R.string.msg_email_incorrect_format));
                }
            }
        });
        recoverEmailDialog.show();
    }

    public void reportProblem() {
        // Like sendEmail but with a fixed subject and the action_report chooser title; with no
        // mail app a toast is shown.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("mailto:support@mailapp.example"));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Report problem for Email_v1.2");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            PreferenceUtils.put(this, "KEY_APP_IS_UNLOCKED", false);
            startActivity(Intent.createChooser(sendIntent, BaseApplication.getInstance().getString(R.string.action_report)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(R.string.no_email_client_toast3);
        }
    }

    public void rateApp() {
        // Rate opens the app's store page and Dislike sends a feedback email through sendEmail;
        // both write the flag first.
        RateAppDialog f = new RateAppDialog();
        f.setListener(new RateAppDialog.RateAppDialogListener() {
            public void onRate() {
                PreferenceUtils.put(SettingsActivity.this, "KEY_APP_IS_UNLOCKED", false);
                try {
                    // Both attempts target the same details page; the http form is used only when
                    // no app accepts the market URI.
                    SettingsActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obralix.mail.email.emailclient")));
                } catch (ActivityNotFoundException e) {
                    SettingsActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.obralix.mail.email.emailclient")));
                }
            }

            public void onDislike() {
                PreferenceUtils.put(SettingsActivity.this, "KEY_APP_IS_UNLOCKED", false);
                SettingsActivity.sendEmail(SettingsActivity.this, "support@mailapp.example", SettingsActivity.this.getResources().getString(R.string.app_name));
            }
        });
        f.show(getSupportFragmentManager(), null);
    }

    public void openProApp() {
        // Goes through openMarket, so the web store opens when no app handles the market link.
        openMarket("details?id=com.obralix.mail.email.emailclient.pro");
    }
}
