/*
 * Checks that VoiceSphere draws larger, more opaque dots as the volume rises. The test draws a 200
 * dp sphere and samples the window through drawnPixels twice, first at volume 0 and then at 1. It
 * compares how many pixels are drawn and how many are full neon.
 */
package com.example.voiceapp.ui

import android.graphics.Color
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.unit.dp
import androidx.core.view.drawToBitmap
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.voiceapp.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VoiceSphereTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** Counts the drawn pixels, and those of them in full neon cyan. */
    private fun drawnPixels(): Pair<Int, Int> {
        // Runs frames on the frozen clock so the latest volume is drawn before the capture.
        rule.mainClock.advanceTimeBy(100)
        val bitmap = rule.activity.window.decorView.drawToBitmap()
        // The bottom-right corner is taken as background, and every pixel of any other colour
        // counts as drawn.
        val background = bitmap.getPixel(bitmap.width - 1, bitmap.height - 1)
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val drawn = pixels.filter { it != background }
        // Neon here means red under 60, green over 200 and blue over 220.
        return drawn.size to drawn.count { Color.red(it) < 60 && Color.green(it) > 200 && Color.blue(it) > 220 }
    }

    @Test
    fun louderVoiceDrawsLargerOpaqueDots() {
        val volume = mutableFloatStateOf(0f)
        // The sphere animates forever, so the test's clock moves it on.
        rule.mainClock.autoAdvance = false
        rule.activity.setContent { VoiceSphere(volume.floatValue, Modifier.size(200.dp)) }
        val (quietDrawn, quietNeon) = drawnPixels()
        volume.floatValue = 1f
        val (loudDrawn, loudNeon) = drawnPixels()
        // Ends the endless animation, which would else keep the test's JVM from closing.
        rule.activity.setContent { }
        // Moves the clock once more so the emptied content takes effect.
        rule.mainClock.advanceTimeBy(100)

        // Half-transparent dots in silence reach full neon only where several overlap.
        assertTrue(quietDrawn > 250)
        // The loud neon count must pass 250 pixels and be more than ten times the quiet count.
        assertTrue(loudNeon > 250 && quietNeon * 10 < loudNeon)
        assertTrue(loudDrawn > quietDrawn)
    }
}
