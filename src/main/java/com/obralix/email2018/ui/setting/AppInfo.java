/*
 * Gson fills link from the JSON field of the same name.
 */
package com.obralix.email2018.ui.setting;

/** The app-info server's answer: the store link to open, after "market://". */
public class AppInfo {
    public String link;
}
