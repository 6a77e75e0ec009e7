package com.obralix.email2018.ui.signin;

import com.obralix.email2018.ui.base.BaseActivity;

/** The sign-in screens' host. Its screens (the provider choice and the credentials) are not joined yet. */
public class SignInHomeActivity extends BaseActivity {
}
