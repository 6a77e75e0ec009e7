/*
 * Loads the stored signature into the field. On save it writes the trimmed text under
 * KEY_SIGNATURE and closes; leaving any other way writes nothing.
 */
package com.obralix.email2018.ui.setting.signature;

import android.os.Bundle;
import android.widget.EditText;

import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.ui.base.BaseActivity;
import com.obralix.mail.email.emailclient.R;

import io.paperdb.Paper;

/** Edits the signature that compose adds to new mails (AccountLocalStore.getSignature). */
public class SignatureActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        EditText edtSignature = findViewById(R.id.edt_signature);
        edtSignature.setText(AccountLocalStore.getSignature());
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            // Trimming means a signature of only spaces is saved as the empty string.
            Paper.book().write("KEY_SIGNATURE", edtSignature.getText().toString().trim());
            finish();
        });
    }
}
