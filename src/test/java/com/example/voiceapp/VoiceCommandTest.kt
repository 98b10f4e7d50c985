/*
 * UI tests of voice commands on the main screen. Each test grants the microphone, starts with a
 * nickname so main opens, taps ГОЛОС and feeds a phrase through speak. The phrase selects a card
 * or none, and the guide lists the card's ingredients in upper case.
 */
package com.example.voiceapp

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.doubleClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.voiceapp.data.Instruction
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(AndroidJUnit4::class)
class VoiceCommandTest {
    @get:Rule
    val rule = appComposeRule()

    private fun grantMicrophone() =
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)

    @Test
    fun spokenPhraseOpensTheGuideAndDoubleTapReturns() {
        grantMicrophone()
        // Waiting for the seed makes sure маргарита exists before anything is spoken.
        startApp("nickname" to "БАРМЕН").awaitSeed(rule)
        rule.onNodeWithText("ГОЛОС").performClick()
        speak("Сделай Марг", partial = true)
        // The partial text is shown unchanged, capitals included.
        rule.onNodeWithText("Сделай Марг").assertExists()

        // Upper case in the spoken text must not hide the lower-case keyword from SQLite's LIKE.
        speak("Сделай Маргарита пожалуйста")
        rule.awaitText("МАРГАРИТА")
        listOf("ТЕКИЛА ОЛЬМЕКА", "ТРИПЛ-СЕК", "СОК ЛАЙМА", "ЛЕД").forEach { rule.onNodeWithText(it).assertExists() }

        // A double tap anywhere on the guide returns to main.
        rule.onRoot().performTouchInput { doubleClick() }
        rule.awaitText("СИСТЕМА ГОТОВА")
    }

    @Test
    fun phraseWithoutKeywordStaysOnMain() {
        grantMicrophone()
        startApp("nickname" to "БАРМЕН").awaitSeed(rule)
        rule.onNodeWithText("ГОЛОС").performClick()
        speak("налей воды")
        // Gives any wrongly started navigation time to happen before main is checked.
        Thread.sleep(300)
        rule.waitForIdle()
        rule.onNodeWithText("СИСТЕМА ГОТОВА").assertExists()
    }

    @Test
    fun longestContainedKeywordWins() {
        grantMicrophone()
        val dao = startApp("nickname" to "БАРМЕН").awaitSeed(rule)
        // Both this keyword and маргарита occur in the phrase spoken below.
        runBlocking { dao.insert(Instruction("клубничная маргарита", "Build", "wine", "Клубника|3", "")) }
        rule.onNodeWithText("ГОЛОС").performClick()
        speak("одну клубничная маргарита")
        rule.awaitText("КЛУБНИЧНАЯ МАРГАРИТА")
        // Клубника belongs only to the longer card, so seeing it proves the longer keyword won.
        rule.onNodeWithText("КЛУБНИКА").assertExists()
    }

    @Test
    fun withoutPermissionTheTapAsksForItAndDoesNotListen() {
        // No permission is granted in this test.
        val scenario = startApp("nickname" to "БАРМЕН")
        rule.onNodeWithText("ГОЛОС").performClick()
        scenario.onActivity {
            assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(it).lastRequestedPermission.requestedPermissions.toList())
        }
        // No recognition intent ever reached the recognizer, so listening never began.
        assertNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).lastRecognizerIntent)
    }
}
