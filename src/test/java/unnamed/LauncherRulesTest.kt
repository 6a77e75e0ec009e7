/*
 * Checks plain launcher helpers without Robolectric: mailto decoding and address splitting,
 * cutting text to a limit, and the choice of theme.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that the launcher's mail links, text limits and theme rest on. */
class LauncherRulesTest {
    @Test
    fun mailtoDecodingReadsUtf8AndLeavesWhatIsNotAnEscape() {
        // Escapes are read as UTF-8 bytes with hex in either case, so %c3%A9 becomes one é.
        assertEquals("Aé", MailtoParser.decode("%41%c3%A9"))
        // A plus stays a plus rather than becoming a space.
        assertEquals("a+b", MailtoParser.decode("a+b"))
        // A lone %, a non-hex pair and a cut-off escape stay as typed.
        assertEquals("100% %zz %4", MailtoParser.decode("100% %zz %4"))
        assertEquals("Zoë 😀", MailtoParser.decode("Zoë %F0%9F%98%80"))
    }

    @Test
    fun mailtoAddressesSplitOnCommaOrSemicolonWithoutEmptyEntries() {
        assertEquals(listOf("ann@example.com", "bob@example.com"), MailtoParser.splitAddresses(" ann@example.com, ;bob@example.com ;"))
    }

    @Test
    fun textIsCutAtTheLimitButNotInsideASurrogatePair() {
        assertEquals("abc", TextLimits.truncate(3, "abcdef"))
        // 😀 takes two chars, so a limit of 3 would split it, and the cut falls back to 2.
        assertEquals("ab", TextLimits.truncate(3, "ab😀"))
        assertEquals("ab😀", TextLimits.truncate(4, "ab😀"))
    }

    @Test
    fun themeModeComesFromItsKeyAndFollowsTheSystemByDefault() {
        assertEquals(ThemeMode.DARK, ThemeMode.fromKey("dark"))
        assertEquals(ThemeMode.SYSTEM, ThemeMode.fromKey(null))
        // An unknown key falls back to SYSTEM, the only mode that follows systemNight.
        assertEquals(ThemeMode.SYSTEM, ThemeMode.fromKey("sepia"))
        assertTrue(ThemeUtils.isDarkTheme(ThemeMode.SYSTEM, systemNight = true))
        assertFalse(ThemeUtils.isDarkTheme(ThemeMode.SYSTEM, systemNight = false))
        assertFalse(ThemeUtils.isDarkTheme(ThemeMode.LIGHT, systemNight = true))
        assertTrue(ThemeUtils.isDarkTheme(ThemeMode.DARK, systemNight = false))
    }
}
