// Stand-in for the app's Google sign-in screen (request 4426 from the provider list): Google
// sign-in is a service that cannot run here, so the screen reports "not signed in" (the user
// cancelled) and closes.
package com.obralix.email2018.ui.signin;

import android.app.Activity;
import android.os.Bundle;

public class SignInGoogleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
