/*
 * Helpers shared by the Robolectric UI tests. startApp writes preferences and then launches
 * MainActivity. The dao and awaitSeed extensions reach the activity's own database. The
 * ComposeTestRule extensions wait for text and find icon buttons by the text they lack. speak
 * feeds results to the recognizer the app created last, so the app must already have started
 * listening.
 */
package com.example.voiceapp

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.voiceapp.data.InstructionDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

// Shared steps of the tests: a start with stored preferences, the app's own database, waits.

/**
 * Compose's test rule runs effects on its own unconfined dispatcher, which resumes them on the
 * database's threads; the app runs them on the main thread, and so do the tests.
 */
@OptIn(ExperimentalTestApi::class)
fun appComposeRule() = createEmptyComposeRule(Dispatchers.Main)

/**
 * This is the same preference file the app reads, so values written here are what it sees at
 * start.
 */
val prefs: SharedPreferences
    get() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("BarAppPrefs", Context.MODE_PRIVATE)

fun startApp(vararg stored: Pair<String, String>): ActivityScenario<MainActivity> {
    // commit() writes synchronously, so the values are in place before the activity is created.
    prefs.edit().apply { stored.forEach { (key, value) -> putString(key, value) } }.commit()
    return ActivityScenario.launch(MainActivity::class.java)
}

val ActivityScenario<MainActivity>.dao: InstructionDao
    get() {
        var dao: InstructionDao? = null
        // onActivity runs the block on the main thread and returns only afterwards, so dao is
        // already set when it is read.
        onActivity { dao = it.db.dao() }
        return dao!!
    }

/** Waits for the start's seed, so that rows inserted after it are newer. */
fun ActivityScenario<MainActivity>.awaitSeed(rule: ComposeTestRule): InstructionDao {
    val dao = dao
    // getAll suspends, so each poll blocks on it. The start's seed row makes the table non-empty
    // and ends the wait.
    rule.waitUntil(10_000) { runBlocking { dao.getAll() }.isNotEmpty() }
    return dao
}

fun ComposeTestRule.awaitText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** Clickable nodes that show no text: the ⋮, + and mic icons. */
fun ComposeTestRule.iconButtons(): SemanticsNodeInteractionCollection =
    onAllNodes(hasClickAction() and !hasText("", substring = true) and !hasSetTextAction())

fun ComposeTestRule.openMenu() {
    // The first icon button is taken as the menu, so this only works on screens where ⋮ comes
    // first.
    iconButtons()[0].performClick()
    waitForIdle()
}

/** Hands a spoken text to the app through the recognizer's shadow, as the device's service would. */
fun speak(text: String, partial: Boolean = false) {
    val results = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) }
    // This is the shadow of the recognizer the app created most recently, the one SpeechManager
    // listens with.
    val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
    if (partial) recognizer.triggerOnPartialResults(results) else recognizer.triggerOnResults(results)
}
