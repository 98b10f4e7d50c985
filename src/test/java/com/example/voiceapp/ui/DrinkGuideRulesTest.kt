/*
 * Checks the drink guide's step order and its image lookups, using Robolectric with native
 * graphics. The step tests show DrinkGuideScreen for a recipe built in the test and move the
 * Compose clock by hand. They then read each step back from the window's pixels by matching the
 * colours in stepColours. The last two tests call getIngredientRes and getGlassRes directly.
 */
package com.example.voiceapp.ui

import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.core.view.drawToBitmap
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.voiceapp.MainActivity
import com.example.voiceapp.R
import com.example.voiceapp.data.Instruction
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrinkGuideRulesTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** The placeholder colours of the step images: ice, and the liquids by ingredient words. */
    private val stepColours = mapOf(0xFFB3E5FC.toInt() to "ice", 0xFFE53935.toInt() to "liquid", 0xFF43A047.toInt() to "juice")

    /**
     * Returns the name of the first colour in stepColours that covers more than 100 exact pixels
     * of the window, or null. If two colours are on screen at once, map order decides.
     */
    private fun shownStep(): String? {
        val bitmap = rule.activity.window.decorView.drawToBitmap()
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return stepColours.entries.firstOrNull { (colour, _) -> pixels.count { it == colour } > 100 }?.value
    }

    /** The step images that the guide shows one after another, each for 1125 ms. */
    private fun steps(method: String): List<String?> {
        // With auto-advance off, the step timer moves only when advanceTimeBy is called.
        rule.mainClock.autoAdvance = false
        rule.activity.setContent {
            // The recipe lists three entries split by ';', with '|' inside each entry, so there
            // are three steps. The method argument is the only thing the step tests vary.
            DrinkGuideScreen(Instruction("тест", method, "rocks", "Джин|30;Сок лайма|20;Лёд|кубики", "")) {}
        }
        // Each step starts 1125 ms after the one before; within it, frames go on until its image,
        // loaded off the main thread, is drawn.
        val start = rule.mainClock.currentTime
        // Step k is first sampled 100 ms into its slot: at 100, 1225 and 2350 ms after start.
        return List(3) { step ->
            rule.mainClock.advanceTimeBy(start + step * 1125L + 100 - rule.mainClock.currentTime)
            var shown: String? = null
            // Up to 25 tries of 16 ms each is about 400 ms of clock, which stays inside the 1125
            // ms slot. A slot still blank after that reads as null, which noIceForOtherMethods
            // expects for its third step.
            repeat(25) {
                if (shown == null) {
                    Thread.sleep(20)
                    rule.mainClock.advanceTimeBy(16)
                    shown = shownStep()
                }
            }
            shown
        }.also { rule.activity.setContent { } }
    }

    @Test
    fun iceGoesFirstForShake() = assertEquals(listOf("ice", "liquid", "juice"), steps("Shake"))

    @Test
    fun iceGoesLastForStir() = assertEquals(listOf("liquid", "juice", "ice"), steps("Stir"))

    @Test
    fun iceGoesLastForMuddling() = assertEquals(listOf("liquid", "juice", "ice"), steps("Muddling"))

    @Test
    fun noIceForOtherMethods() = assertEquals(listOf("liquid", "juice", null), steps("Build"))

    @Test
    fun aShorterRecipeStartsFromItsFirstStep() {
        // Held in Compose state so that assigning it recomposes the running screen.
        var recipe by mutableStateOf(Instruction("тест", "Shake", "rocks", "Джин|30;Сок лайма|20", ""))
        rule.mainClock.autoAdvance = false
        rule.activity.setContent { DrinkGuideScreen(recipe) {} }
        // The third step (index 2) is showing when a recipe with a single step replaces it.
        rule.mainClock.advanceTimeBy(2 * 1125L + 100)
        recipe = Instruction("второй", "Build", "rocks", "Джин|30", "")
        // Sends the write made on the test thread to the composition before the clock moves.
        Snapshot.sendApplyNotifications()
        rule.mainClock.advanceTimeBy(100)
        // Passes only if the guide restarts on the new one-entry recipe, shown under its name in
        // capitals, instead of staying at step index 2.
        rule.onNodeWithText("ВТОРОЙ").assertExists()
        rule.activity.setContent { }
    }

    @Test
    fun liquidColourFollowsIngredientWords() {
        assertEquals(R.drawable.ice, getIngredientRes("Лёд кубики"))
        assertEquals(R.drawable.liquid_na, getIngredientRes("Сок лайма"))
        assertEquals(R.drawable.liquid_na_2, getIngredientRes("Сахарный сироп"))
        assertEquals(R.drawable.liquid, getIngredientRes("Текила"))
    }

    @Test
    fun glassImagesFollowTypeAndFullness() {
        // The boolean picks the full variant, and 'coupe' in lower case still matches. The last
        // case expects the margarita image for a name that matches none of the types listed here.
        assertEquals(R.drawable.highball, getGlassRes("Highball", false))
        assertEquals(R.drawable.highball_full, getGlassRes("Highball", true))
        assertEquals(R.drawable.irishcoffee_full, getGlassRes("Irish Coffee", true))
        assertEquals(R.drawable.coupe_full, getGlassRes("coupe", false))
        assertEquals(R.drawable.margarita, getGlassRes("бокал", false))
    }
}
