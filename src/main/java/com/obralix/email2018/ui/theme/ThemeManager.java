/*
 * Keeps the chosen theme's id in Paper storage under one key; reading before any choice has been
 * saved gives 0.
 */
package com.obralix.email2018.ui.theme;

import io.paperdb.Paper;

/** The theme the user chose in the theme store; 0 is the default theme. */
public class ThemeManager {
    public static int getCurrentThemeId() {
        return Paper.book().read("KEY_CURRENT_THEME_ID", 0);
    }

    public static void setCurrentThemeId(int themeId) {
        Paper.book().write("KEY_CURRENT_THEME_ID", themeId);
    }
}
