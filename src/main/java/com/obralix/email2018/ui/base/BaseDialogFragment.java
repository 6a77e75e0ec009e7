package com.obralix.email2018.ui.base;

import androidx.fragment.app.DialogFragment;

/** The base of the app's dialogs. */
public class BaseDialogFragment extends DialogFragment {
}
