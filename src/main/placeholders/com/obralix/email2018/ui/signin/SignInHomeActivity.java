package com.obralix.email2018.ui.signin;

import com.obralix.email2018.ui.base.BaseActivity;

/** Placeholder: the sign-in host, which the mailbox starts with no account (request 111) and from the drawer (request 1101). */
public class SignInHomeActivity extends BaseActivity {
}
