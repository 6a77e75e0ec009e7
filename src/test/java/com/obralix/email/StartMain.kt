/*
 * Starts MainActivity with a launcher intent, or with a VIEW intent when the start.data property
 * is set. It then follows the screens each one starts, printing their texts through `screenText`,
 * and saves the last window as a PNG. It is a JUnit method, so it runs under the Robolectric
 * runner with native graphics, which lets the window actually be drawn into a bitmap.
 */
package com.obralix.email

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start (not a test: run it with -Dtest=StartMain). It starts the launcher activity in
 * Robolectric with native graphics, as the home screen's launcher does, or as a mail link does when
 * -Dstart.data=mailto:... is given, and each screen it hands on to; it prints the text on each screen
 * and writes the last one's window to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartMain {
    @Test
    fun start() {
        val data = System.getProperty("start.data")
        // A property that is missing or empty both fall back to the launcher start.
        val intent = if (data.isNullOrEmpty()) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(data))
        }
        // `setup()` runs through resume and makes the window visible, so it has content to read
        // and draw.
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Runs the posted work, including any hand-off to the next screen, before the texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        print(activity)
        // The screen that the one before starts last (the one on top) starts as the system would start
        // it, up to the one that the user sees.
        repeat(3) {
            // Each call removes one started intent, so the sequence drains them all and keeps the
            // last. When none was started, every remaining round ends at once.
            val next = generateSequence { shadowOf(activity).nextStartedActivity }.lastOrNull() ?: return@repeat
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(next.component!!.className) as Class<Activity>
            // The next screen is built from the very intent that was started, extras included.
            activity = Robolectric.buildActivity(screen, next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            print(activity)
        }
        val window = activity.window.decorView
        // The bitmap takes the size the decor view was laid out to.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        // The path is relative to the working directory of the test run.
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of the last: ${file.path} (${bitmap.width}x${bitmap.height})")
    }

    private fun print(activity: Activity) {
        println("Screen ${activity.javaClass.name}:")
        screenText(activity).forEach { println("  $it") }
    }
}
