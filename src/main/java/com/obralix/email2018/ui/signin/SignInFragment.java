/*
 * Collects an email and password for one provider type, validates them, and signs in through
 * EmailRepository. On success it hands the resulting Email to the hosting SignInHomeActivity. When
 * sign-in fails for type 4 with an address outside a fixed domain list, it tries a server config
 * saved in AppSettings, then one fetched from ConfigRepository and cached with Paper. Each
 * fallback saves the account through AccountLocalStore. A manual-config dialog can instead deliver
 * a ServerConfig, which goes to the attached SignInFragmentListener. The type and Hotmail flag
 * come from the newInstance arguments and pick the logo, the analytics label and one validation
 * rule.
 */
package com.obralix.email2018.ui.signin;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obralix.email2018.utils.AppSettings;
import com.obralix.email2018.utils.ClickGuard;
import com.obralix.email2018.utils.EmailUtils;
import com.obralix.email2018.utils.EmailValidator;
import com.obralix.email2018.utils.LogUtils;
import com.obralix.email2018.utils.StringUtils;
import com.obralix.email2018.data.remote.ConfigRepository;
import com.obralix.email2018.data.remote.callback.ResultCallback;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.ServerConfig;
import com.obralix.email2018.data.imap.EmailRepository;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.ui.main.customview.ConfigServerLoginDialog;
import com.obralix.email2018.ui.signin.customview.SplashScreenView;
import com.obralix.mail.email.emailclient.R;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Use the {@link SignInFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SignInFragment extends Fragment implements ConfigServerLoginDialog.ConfigUpdateListener {
    /**
     * Called by ConfigServerLoginDialog with the user's settings. The config is forwarded only
     * while a listener is attached, between onAttach and onDetach.
     */
    @Override
    public void onConfigUpdated(ServerConfig config) {
        if (this.listener != null) {
            this.listener.onConfigLoaded(config);
        }
    }

    /**
     * The host activity implements this; onAttach picks it up only if the context implements it.
     */
    public interface SignInFragmentListener {
        void onConfigLoaded(ServerConfig config);
    }

    // the fragment initialization parameters
    private static final String ARG_TYPE_MAIL = "ARG_TYPE_MAIL";
    private static final String IS_HOT_MAIL = "IS_HOT_MAIL";

    /**
     * The provider type read from the arguments. It stays 0 if none were set, which
     * updateProviderLogo shows as the default Google logo and getLoginType reports as OTHER.
     */
    private int mType;
    private boolean isHotMail = false;


    private FirebaseAnalytics mFirebaseAnalytics;
    private ConfigServerLoginDialog dialogConfig;
    private SignInFragmentListener listener;

    public SignInFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static SignInFragment newInstance(int typeChannel, boolean isHotMail) {
        // Arguments kept in a Bundle survive fragment re-creation and are read back in onCreate.
        SignInFragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE_MAIL, typeChannel);
        args.putBoolean(IS_HOT_MAIL, isHotMail);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept in fields because the failure callback later builds an Email from them for the fallback
     * paths.
     */
    private String email;
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_TYPE_MAIL);
            isHotMail = getArguments().getBoolean(IS_HOT_MAIL);
        }
    }


    Unbinder unbinder;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // A host that doesn't implement the interface leaves listener null, and onConfigUpdated
        // then does nothing.
        if (context instanceof SignInFragmentListener) {
            listener = (SignInFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Must run after bind, because showLogo and showLoading use the bound views; the loading
        // overlay starts hidden.
        updateProviderLogo(mType);
        showLoading(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.btn_sign_in, R.id.btn_manual_config, R.id.btn_show_password})
    void onClick(View view) {
        // ClickGuard rejects rapid repeat taps on top of the binding's own debounce.
        if (ClickGuard.isFastClick()) return;
        switch (view.getId()) {
            case R.id.btn_sign_in:
                attemptSignIn();
                break;

            case R.id.btn_manual_config:
                // Appending "" turns the Editable text into a String, so the dialog opens
                // pre-filled with what was typed.
                dialogConfig = ConfigServerLoginDialog.newInstance(edtEmail.getText() + "", edtPassword.getText() + "");
                dialogConfig.show(getFragmentManager(), "");
                dialogConfig.setConfigUpdateListener(this);
                break;

            case R.id.btn_show_password:
                break;
        }
    }

    private void attemptSignIn() {
        // Both values are trimmed, so a password made only of spaces counts as empty.
        email = edtEmail.getText().toString().trim();
        password = edtPassword.getText().toString().trim();

        String errorMessage = validateCredentials(email, password);

        // validateCredentials returns "" for valid input, so an empty message means the sign-in
        // can go ahead.
        if (TextUtils.isEmpty(errorMessage)) {
            edtEmail.clearFocus();
            edtPassword.clearFocus();
            showLoading(true);
            if (mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("login_type", getLoginType(mType));
                mFirebaseAnalytics.logEvent("event_login", bundle);
            }

            // On success the result goes to the host activity. On failure, type 4 with an unknown
            // domain tries saved or fetched server settings, and every other case shows a generic
            // error.
            EmailRepository.getInstance()
                    .signIn(email, password, mType, new ResultCallback<Email>() {
                        @Override
                        public void onSuccess(Email result) {
                            // The callback can arrive after the user has left; getString on a
                            // detached fragment throws, and the host cast needs an activity.
                            if (getActivity() == null || !isAdded()) return;
                            ((SignInHomeActivity) getActivity()).onSignedIn(result);
                            showLoading(false);
                        }

                        @Override
                        public void onFailure(String msgError) {
                            if (getActivity() == null || !isAdded()) return;
                            LogUtils.log("SignInFragment onFailure", msgError);
                            if (mType == 4 && !isKnownProvider(email)) {
                                Email account = new Email();
                                account.setEmail(email);
                                account.setType(mType);
                                account.setPassword(password);

                                signInWithStoredConfig(account, email);
                            } else {
                                tvLoginFailed.setText(getString(R.string.msg_error_common));
                                showLoading(false);
                            }
                        }
                    });
        } else
            tvLoginFailed.setText(errorMessage);
    }

    /**
     * Tries the config AppSettings holds for this address first. If there is none, or saving the
     * account with it fails, it falls back to fetchConfigAndSignIn.
     */
    private void signInWithStoredConfig(final Email email, String emailAddress) {
        ServerConfig configStore = AppSettings.getServerConfig(emailAddress);
        if (null != configStore) {
            AccountLocalStore.saveAccount(email, configStore.imapHost, configStore.imapPort,
                    configStore.smtpHost, configStore.smtpPort, "1".equals(configStore.useSsl), new ResultCallback<Email>() {
                        @Override
                        public void onSuccess(Email result) {
                            if (getActivity() == null || !isAdded()) return;
                            ((SignInHomeActivity) getActivity()).onSignedIn(result);
                            showLoading(false);
                        }

                        @Override
                        public void onFailure(String msgError) {
                            fetchConfigAndSignIn(email, emailAddress);
                        }
                    });
            // Without this return the fetch would also start at once; here it runs only from the
            // failure callback.
            return;
        }

        fetchConfigAndSignIn(email, emailAddress);
    }

    private boolean isKnownProvider(String emailStr) {
        String domain = EmailUtils.getDomain(emailStr);
        // Domains in this list count as known, so type 4 failures for them skip the server-config
        // fallback.
        return new ArrayList<>(Arrays.asList("gmail.com", "outlook.com", "yandex.com", "hotmail.com", "yahoo.com")).contains(domain);
    }

    private void fetchConfigAndSignIn(final Email email, final String address) {
        Log.d("ServerConfig", "getConfigFromServerAndSignInAgain");
        // Unlike the login event, this one is sent only when AppSettings also has analytics
        // enabled.
        if (mFirebaseAnalytics != null && AppSettings.isAnalyticsEnabled()) {
            Bundle bundle = new Bundle();
            bundle.putString("login_type", getLoginType(mType));
            if (!TextUtils.isEmpty(address))
                bundle.putString("domain_email", EmailUtils.getDomain(address));
            mFirebaseAnalytics.logEvent("event_get_config_from_sv", bundle);
        }
        // Fetches settings for the domain. A result without imapHost is handled like onFailure: it
        // shows the error and, for type 4, the manual-config button.
        ConfigRepository.getInstance().getServerConfig(EmailUtils.getDomain(address), new ResultCallback<ServerConfig>() {
            @Override
            public void onSuccess(ServerConfig result) {
                LogUtils.log("SignInFragment getSignInConfigs onSuccess imap_host= ", result.imapHost);
                if (result.imapHost != null) {
                    String key = "KEY_CONFIG_SIGNIN" + EmailUtils.getDomain(address);
                    Paper.book().write(key, result);
                    // save account
                    AccountLocalStore.saveAccount(email, result.imapHost, result.imapPort, result.smtpHost, result.smtpPort,
                            "1".equals(result.useSsl), new ResultCallback<Email>() {
                                @Override
                                public void onSuccess(Email result) {
                                    LogUtils.log("SignInFragment getConfigFromServerAndSignInAgain onSuccess");
                                    if (getActivity() == null || !isAdded()) return;
                                    ((SignInHomeActivity) getActivity()).onSignedIn(result);
                                    showLoading(false);
                                }

                                @Override
                                public void onFailure(String msgError) {
                                    LogUtils.log("SignInFragment getConfigFromServerAndSignInAgain onFailure", msgError);
                                    if (getActivity() == null || !isAdded()) return;
                                    tvLoginFailed.setText(getString(R.string.msg_error_common));
                                    showLoading(false);
                                    // Only the type 4 flow offers manual configuration after a
                                    // failure.
                                    if (mType == 4) {
                                        tvManualConfig.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                } else {
                    if (getActivity() == null || !isAdded()) return;
                    tvLoginFailed.setText(getString(R.string.msg_error_common));
                    showLoading(false);
                    if (mType == 4) {
                        tvManualConfig.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String msgError) {
                LogUtils.log("SignInFragment getSignInConfigs onFailure");
                if (getActivity() == null || !isAdded()) return;
                tvLoginFailed.setText(getString(R.string.msg_error_common));
                showLoading(false);
                if (mType == 4) {
                    tvManualConfig.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @BindView(R.id.img_logo)
    ImageView imgLogo;
    @BindView(R.id.div_email)
    View divEmail;
    @BindView(R.id.edt_email)
    EditText edtEmail;
    @BindView(R.id.div_password)
    View divPassword;
    @BindView(R.id.edt_password)
    EditText edtPassword;
    @BindView(R.id.tv_login_failed)
    TextView tvLoginFailed;
    @BindView(R.id.tv_other_mail)
    TextView btnOtherMail;
    @BindView(R.id.btn_manual_config)
    TextView tvManualConfig;
    @BindView(R.id.splash_screen_view)
    SplashScreenView splashScreenView;

    /**
     * GONE removes the overlay from the layout when idle, and setLoading receives the same state.
     */
    public void showLoading(boolean loading) {
        splashScreenView.setVisibility(loading ? View.VISIBLE : View.GONE);
        splashScreenView.setLoading(loading);
    }

    /**
     * Checks run in order and the first failure wins; for example, a bad email with an empty
     * password reports the email format. The minimum password length is 4, so "abc" fails and
     * "abcd" passes. Returns "" when every check passes.
     */
    public String validateCredentials(String email, String password) {
        if (StringUtils.isEmpty(email))
            return getString(R.string.msg_email_signin_empty);
        else if (!EmailValidator.isValid(email))
            return getString(R.string.msg_email_incorrect_format);
        else if (StringUtils.isEmpty(password))
            return getString(R.string.msg_password_signin_empty);
        else if ((password.length() < 4))
            return StringUtils.joinWithValue(
                    getString(R.string.msg_password_signin_short_1),
                    4,
                    getString(R.string.msg_password_signin_short_2));
        else if (mType == 2 && EmailValidator.isInvalidHotmail(EmailUtils.getDomain(email)))
            return getString(R.string.msg_email_incorrect_format);

        return "";
    }

    /**
     * Maps the type to an analytics label; any value outside 1 to 4 is reported as OTHER.
     */
    public String getLoginType(int type) {
        switch (type) {
            case 1:
                return "GOOGLE";

            case 2:
                return isHotMail ? "HOTMAIL" : "OUTLOOK";

            case 3:
                return "YANDEX";

            case 4:
                return "OTHER";
        }
        return "OTHER";
    }

    /**
     * Type 4 passes -1 so that showLogo shows the other-mail text instead of an image; any unknown
     * type shows the Google logo.
     */
    public void updateProviderLogo(int type) {
        switch (type) {
            case 1:
                showLogo(R.drawable.ic_google);
                break;

            case 2:
                if (!isHotMail)
                    showLogo(R.drawable.ic_outlook);
                else
                    showLogo(R.drawable.ic_hotmail);
                break;

            case 3:
                showLogo(R.drawable.ic_yandex);
                break;

            case 4:
                showLogo(-1);
                break;

            default:
                showLogo(R.drawable.ic_google);
                break;
        }
    }

    /**
     * A negative id means there is no provider logo: the other-mail text shows, and the image
     * keeps its space but is hidden. An id of 0 hides the text and leaves the current image
     * unchanged.
     */
    public void showLogo(int imageRes) {
        btnOtherMail.setVisibility(imageRes < 0 ? View.VISIBLE : View.GONE);
        imgLogo.setVisibility(imageRes < 0 ? View.INVISIBLE : View.VISIBLE);
        if (imageRes > 0) {
            imgLogo.setImageResource(imageRes);
        }
    }
}
