package com.obralix.email2018.passcode;

import com.obralix.email2018.ui.base.BaseActivity;

/** Placeholder: the passcode screen, which the mailbox starts when the passcode is enabled and the app is locked. */
public class UnlockAppActivity extends BaseActivity {
}
