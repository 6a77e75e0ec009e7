/*
 * Form that checks the new passcode, its confirmation and a recovery address, in that order. It
 * shows the message of the first rule that fails. When all pass, it saves the passcode, the
 * recovery address and the enabled flag to preferences, unlocks the session and returns RESULT_OK
 * to the caller.
 */
package com.obralix.email2018.passcode.setup;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.helper.PreferenceUtils;
import com.obralix.email2018.ui.base.BaseActivity;
import com.obralix.email2018.utils.EmailValidator;
import com.obralix.mail.email.emailclient.R;

/**
 * Sets a new passcode (action "action_new_password") with its recovery e-mail. On success the
 * passcode is on (ENABLE_PASSWORD), the session is unlocked and the result is RESULT_OK.
 */
public class SetupPasswordActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_password);
        EditText edtPassword = findViewById(R.id.edt_password);
        EditText edtConfirm = findViewById(R.id.edt_confirm_password);
        EditText edtEmail = findViewById(R.id.edt_recover_email);
        TextView tvError = findViewById(R.id.tv_error);
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            String password = edtPassword.getText().toString();
            // Only the e-mail is trimmed. The passcode is kept exactly as typed, spaces included.
            String email = edtEmail.getText().toString().trim();
            // Minimum length is 4: "123" is rejected here, while "1234" passes on to the next
            // check.
            if (password.length() < 4) {
                tvError.setText(R.string.msg_passcode_short);
            } else if (!password.equals(edtConfirm.getText().toString())) {
                tvError.setText(R.string.msg_passcode_not_match);
            } else if (!EmailValidator.isValid(email)) {
                tvError.setText(R.string.msg_email_incorrect_format);
            } else {
                PreferenceUtils.put(this, "PASSCODE", password);
                PreferenceUtils.put(this, "EMAIL_RESTORE", email);
                PreferenceUtils.put(this, "ENABLE_PASSWORD", true);
                // This sets BaseActivity's process-wide flag, so the screens that follow see the
                // session as unlocked.
                setSessionUnlocked(true);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
