package com.obralix.email2018.ui.theme;

import com.obralix.email2018.ui.base.BaseActivity;

/** Placeholder: the theme store, which the drawer starts (request 112). */
public class ThemeStoreActivity extends BaseActivity {
}
