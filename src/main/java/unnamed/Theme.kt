/*
 * Maps a stored theme key to a mode, falling back to the system's choice, and resolves a mode and
 * the system's night state to dark or light.
 */
package unnamed

import android.content.Context

/** The app's theme setting; [key] is what the settings store. */
enum class ThemeMode(val key: String) {
    SYSTEM("system"),
    LIGHT("light"),
    DARK("dark");

    companion object {
        /** The mode stored under [key]; a missing or unknown key follows the system. */
        fun fromKey(key: String?): ThemeMode = entries.firstOrNull { it.key == key } ?: SYSTEM
    }
}

object ThemeUtils {
    /**
     * Only SYSTEM depends on systemNight; LIGHT and DARK ignore it.
     */
    fun isDarkTheme(mode: ThemeMode, systemNight: Boolean): Boolean = when (mode) {
        ThemeMode.SYSTEM -> systemNight
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
}

/**
 * Where the theme setting is mirrored so that it can be read before the first frame:
 * SharedPreferences "theme_mirror", key "theme_mode", a [ThemeMode] key.
 */
class ThemeModeMirror(val context: Context)

/** Loads the theme for the screens; the launcher only holds it. */
class ThemeLoader
