/*
 * Hosts the sign-in fragments in frm_container and ends with RESULT_OK once an account is signed
 * in, whichever path signed it.
 */
package com.obralix.email2018.ui.signin;

import android.content.Intent;
import android.os.Bundle;

import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.ServerConfig;
import com.obralix.email2018.ui.base.BaseActivity;
import com.obralix.mail.email.emailclient.R;

/**
 * Sign-in: the provider list first, then the e-mail and password form of the chosen provider. A
 * signed-in account is the current one and the result is RESULT_OK.
 */
public class SignInHomeActivity extends BaseActivity implements SignInFragment.SignInFragmentListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_home);
        // On recreation the fragment manager restores the fragments itself, so adding here again
        // would stack a second list.
        if (savedInstanceState == null) {
            addFragment(R.id.frm_container, new SelectAccountToSignInFragment());
        }
    }

    public void openSignIn(int type, boolean hotMail) {
        // Replacing with a back-stack entry lets back return from the form to the provider list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frm_container, SignInFragment.newInstance(type, hotMail))
                .addToBackStack(null).commit();
    }

    public void onSignedIn(Email account) {
        // The account argument is not used and the result carries no data; the caller learns only
        // RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /** The manual settings signed the account in (ConfigServerLoginDialog). */
    @Override
    public void onConfigLoaded(ServerConfig config) {
        onSignedIn(AccountLocalStore.getCurrentAccount());
    }

    /** Google sign-in (request 4426) stores the account it signs in. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, and Google sign-ins that end without RESULT_OK, leave the activity open.
        if (requestCode == 4426 && resultCode == RESULT_OK) {
            onSignedIn(AccountLocalStore.getCurrentAccount());
        }
    }
}
