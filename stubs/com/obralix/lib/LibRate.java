// Stand-in for the vendor's rate library (not served by any registry): it shows no rate dialog, so
// the app's own exit dialog runs.
package com.obralix.lib;

import android.app.Activity;

public class LibRate {
    /** True when the library shows its rate dialog instead of the app's exit flow. */
    public static boolean getRateAppResult(Activity activity, int type, String mail, String appName) {
        return false;
    }

    public static boolean isShownExitApp() {
        return false;
    }

    public static boolean isShownOnExit() {
        return false;
    }
}
