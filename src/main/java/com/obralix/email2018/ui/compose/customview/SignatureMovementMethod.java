/*
 * Keeps one shared LinkMovementMethod subclass, created on the first getInstance call, so every
 * caller reuses the same object.
 */
package com.obralix.email2018.ui.compose.customview;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/** Lets a tap reach the clickable link of the signature. */
public class SignatureMovementMethod extends LinkMovementMethod {
    private static SignatureMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new SignatureMovementMethod();
        }
        return instance;
    }
}
