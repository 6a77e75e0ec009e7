package com.obralix.email2018.ui.compose;

import com.obralix.email2018.ui.base.BaseActivity;

/** Placeholder: the compose screen, which the mailbox starts (request 124); ComposeMailActivity.java takes its place when it joins the build. */
public class ComposeMailActivity extends BaseActivity {
}
