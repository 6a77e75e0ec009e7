/*
 * Receives the address and the password as arguments. On Sign in it reads the two hosts, the two
 * ports and the SSL box into a ServerConfig. AccountLocalStore.saveAccount then signs in with them
 * as account type 4. Only on success is the config written to Paper under the domain key and a
 * ConfigContribution inserted through the DAO on an IO coroutine; then the listener is told and
 * the dialog closes. tvError doubles as the status line for loading and for failure.
 */
package com.obralix.email2018.ui.main.customview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obralix.email.data.contribution.ConfigContributionWorker;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.ServerConfig;
import com.obralix.email2018.data.remote.callback.ResultCallback;
import com.obralix.email2018.ui.base.BaseDialogFragment;
import com.obralix.email2018.utils.EmailUtils;
import com.obralix.mail.email.emailclient.R;

import dagger.hilt.android.EntryPointAccessors;
import io.paperdb.Paper;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import unnamed.ConfigContribution;
import unnamed.ConfigContributionDao;

/**
 * Manual IMAP and SMTP settings for an address the config lookup does not know: signs the account
 * in with them, keeps them for its domain (KEY_CONFIG_SIGNIN<domain>), queues them as the domain's config
 * contribution and tells the listener.
 */
public class ConfigServerLoginDialog extends BaseDialogFragment {
    public interface ConfigUpdateListener {
        void onConfigUpdated(ServerConfig config);
    }

    /**
     * Not kept in the arguments, so a recreated dialog has no listener until one is set again, and
     * success then only closes it.
     */
    private ConfigUpdateListener listener;

    public static ConfigServerLoginDialog newInstance(String email, String password) {
        ConfigServerLoginDialog dialog = new ConfigServerLoginDialog();
        Bundle args = new Bundle();
        args.putString("email", email);
        args.putString("password", password);
        dialog.setArguments(args);
        return dialog;
    }

    public void setConfigUpdateListener(ConfigUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_config_server_login, container, false);
        TextView tvError = view.findViewById(R.id.tv_error);
        // Each tap builds a new config and a new account from the fields as they are at that
        // moment.
        view.findViewById(R.id.btn_sign_in).setOnClickListener(v -> {
            ServerConfig config = new ServerConfig();
            config.imapHost = text(view, R.id.edt_imap_host);
            config.imapPort = text(view, R.id.edt_imap_port);
            config.smtpHost = text(view, R.id.edt_smtp_host);
            config.smtpPort = text(view, R.id.edt_smtp_port);
            // SSL is kept in the config as "1" or "0" and turned back into a boolean for
            // saveAccount below.
            config.useSsl = ((CheckBox) view.findViewById(R.id.cb_ssl)).isChecked() ? "1" : "0";
            Email account = new Email();
            // Needs the arguments that newInstance sets: a null email or password would throw on
            // trim.
            account.setEmail(getArguments().getString("email").trim());
            account.setPassword(getArguments().getString("password").trim());
            account.setType(4);
            // Shows loading in the error line, which a failure later overwrites.
            tvError.setText(R.string.msg_loading);
            AccountLocalStore.saveAccount(account, config.imapHost, config.imapPort, config.smtpHost, config.smtpPort,
                    "1".equals(config.useSsl), new ResultCallback<Email>() {
                        @Override
                        public void onSuccess(Email result) {
                            // The domain comes from the address of the account that saveAccount
                            // returns.
                            String domain = EmailUtils.getDomain(result.getAddress());
                            // Keyed per domain, so a second sign-in on the same domain overwrites
                            // the stored config.
                            Paper.book().write("KEY_CONFIG_SIGNIN" + domain, config);
                            ConfigContributionDao contributions = EntryPointAccessors.fromApplication(view.getContext(),
                                    ConfigContributionWorker.ConfigWorkerEntryPoint.class).repository();
                            // Takes the hosts and ports from the returned account, not from the
                            // typed config.
                            ConfigContribution contribution = new ConfigContribution(domain, result.imapHost, result.imapPort,
                                    result.smtpHost, result.smtpPort);
                            // Launched on GlobalScope with the IO dispatcher, so the insert runs
                            // off the main thread and does not end when the dialog closes. The
                            // lambda calls the DAO's suspend insert with the coroutine's
                            // continuation.
                            BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                                    (scope, continuation) -> contributions.insert(contribution, continuation));
                            if (listener != null) listener.onConfigUpdated(config);
                            // Allows state loss because the callback can arrive after the activity
                            // has saved its state.
                            dismissAllowingStateLoss();
                        }

                        @Override
                        public void onFailure(String msgError) {
                            // msgError is not shown; the user sees a common message instead.
                            tvError.setText(R.string.msg_error_common);
                        }
                    });
        });
        return view;
    }

    /**
     * Returns the trimmed text of the EditText with the given id. A missing view, or one that is
     * not an EditText, would throw.
     */
    private static String text(View view, int id) {
        return ((EditText) view.findViewById(id)).getText().toString().trim();
    }
}
