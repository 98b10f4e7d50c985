/*
 * UI tests of the first screens: whether the app opens on login or main, how the nickname is
 * stored, and how the маргарита card is seeded at start.
 */
package com.example.voiceapp

import android.view.WindowManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.voiceapp.data.Instruction
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartAndLoginTest {
    @get:Rule
    val rule = appComposeRule()

    @Test
    fun firstStartLogsInWithTheNicknameInUpperCase() {
        val scenario = startApp()
        rule.onNodeWithText("ВХОД").assertExists()
        scenario.onActivity {
            // The activity keeps the screen on from the moment it starts.
            assertNotEquals(0, it.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // Only the nickname field is filled, so with an empty password no server is asked.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("бармен")
        rule.onNodeWithText("ВОЙТИ").performClick()

        rule.onNodeWithText("СИСТЕМА ГОТОВА").assertExists()
        assertEquals("БАРМЕН", prefs.getString("nickname", null))
        rule.openMenu()
        rule.onNodeWithText("БАРМЕН").assertExists()
        // login is gone from the back stack: Back leaves the app instead of returning to it.
        scenario.onActivity {
            it.onBackPressedDispatcher.onBackPressed()
            assertTrue(it.isFinishing)
        }
    }

    @Test
    fun emptyNicknameIsGuest() {
        startApp()
        rule.onNodeWithText("ВОЙТИ").performClick()
        rule.onNodeWithText("СИСТЕМА ГОТОВА").assertExists()
        // An empty nickname is stored as ГОСТЬ.
        assertEquals("ГОСТЬ", prefs.getString("nickname", null))
    }

    @Test
    fun storedNicknameOpensMain() {
        startApp("nickname" to "БАРМЕН")
        rule.onNodeWithText("СИСТЕМА ГОТОВА").assertExists()
        // With a stored nickname login is skipped, so no text field is on screen.
        rule.onAllNodes(hasSetTextAction()).assertCountEquals(0)
    }

    @Test
    fun startSeedsMargaritaOnlyWhenMissing() {
        val first = startApp()
        val dao = first.awaitSeed(rule)
        assertEquals(
            Instruction("маргарита", "Shake", "margarita", "Текила Ольмека|50;Трипл-сек|25;Сок лайма|20;Лед|кубики", ""),
            runBlocking { dao.getByName("маргарита") }
        )
        // Same keyword with other fields; the read below expects this insert to have replaced the
        // seeded row.
        val changed = Instruction("маргарита", "Stir", "rocks", "Текила|40", "")
        runBlocking { dao.insert(changed) }
        first.close()

        // The second start's wait ends at once, because the changed row already makes the table
        // non-empty.
        startApp().awaitSeed(rule)
        rule.onNodeWithText("ВХОД").assertExists()
        // Gives the start's seeding time to run; it must leave the changed row untouched.
        Thread.sleep(500)
        assertEquals(changed, runBlocking { dao.getByName("маргарита") })
    }
}
