/*
 * Launches the app under Robolectric the way the launcher would and saves a screenshot of the
 * result. The activity class comes from the package's launch intent, so whatever the manifest
 * marks as launcher is started. After about three seconds of settling, the decor view is drawn to
 * a bitmap and written out as a PNG.
 */
package com.example.voiceapp

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/**
 * The app's start under Robolectric, its host here; not a test (surefire runs it only when named,
 * see the README). It launches the manifest's launcher activity as Android would, lets it settle
 * and saves what the screen shows as target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start and resume before it is read.
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        repeat(30) {
            // The real sleep lets background threads make progress, while idleFor advances the
            // main looper. Thirty rounds of 100 ms make about three seconds.
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // Drawing real pixels relies on the native graphics mode set on the class.
        val bitmap = activity.window.decorView.drawToBitmap()
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_ARGB)
        // Android's packed ARGB ints match TYPE_INT_ARGB, so the pixels copy across unchanged.
        image.setRGB(0, 0, bitmap.width, bitmap.height, pixels, 0, bitmap.width)
        ImageIO.write(image, "png", File("target/start.png"))
        println("Saved ${File("target/start.png").absolutePath}")
    }
}
