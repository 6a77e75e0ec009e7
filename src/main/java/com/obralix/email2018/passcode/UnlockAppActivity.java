/*
 * Lock screen. The typed text is compared with the stored PASSCODE preference. A match marks the
 * app unlocked both in preferences and in BaseActivity's session, then closes the screen. A
 * mismatch clears the field and shows an error.
 */
package com.obralix.email2018.passcode;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.helper.PreferenceUtils;
import com.obralix.email2018.ui.base.BaseActivity;
import com.obralix.mail.email.emailclient.R;

/**
 * Asks for the passcode when the app opens locked. The right one unlocks the session and returns
 * to the app; back leaves the app locked.
 */
public class UnlockAppActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_app);
        EditText edtPassword = findViewById(R.id.edt_password);
        TextView tvError = findViewById(R.id.tv_error);
        findViewById(R.id.btn_unlock).setOnClickListener(v -> {
            if (edtPassword.getText().toString().equals(PreferenceUtils.get(this, "PASSCODE", ""))) {
                // Both flags are needed, because BaseActivity.isAppUnlocked requires this
                // preference and the static session flag together.
                PreferenceUtils.put(this, "KEY_APP_IS_UNLOCKED", true);
                setSessionUnlocked(true);
                finish();
            } else {
                edtPassword.setText("");
                tvError.setText(R.string.msg_passcode_wrong);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes every activity of this task, so leaving here never reveals the app
        // screens underneath.
        finishAffinity();
    }
}
