/*
 * UI tests of the card creation screen, reached as ADMIN through the grid's + button. Fields are
 * found by their position among the text inputs: 0 is the card name, 1 an ingredient's name and 2
 * its amount. OK adds the pending ingredient. СОХРАНИТЬ stores the card and returns to the grid.
 */
package com.example.voiceapp

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.voiceapp.data.Instruction
import com.example.voiceapp.data.InstructionDao
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class CreateCardTest {
    @get:Rule
    val rule = appComposeRule()

    private fun openCreate(): InstructionDao {
        val dao = startApp("nickname" to "ADMIN").awaitSeed(rule)
        rule.openMenu()
        rule.onNodeWithText("КАРТЫ").performClick()
        rule.awaitText("МАРГАРИТА")
        rule.iconButtons()[1].performClick()
        rule.onNodeWithText("СОЗДАНИЕ КАРТЫ").assertExists()
        return dao
    }

    private fun field(index: Int) = rule.onAllNodes(hasSetTextAction())[index]

    /**
     * The button can sit below the visible area, so it is scrolled into view before the click.
     */
    private fun save() = rule.onNodeWithText("СОХРАНИТЬ").performScrollTo().performClick()

    @Test
    fun newCardIsStoredShownAndFoundByVoice() {
        val dao = openCreate()
        field(0).performTextInput("Мохито")
        // An ingredient without a name is not added.
        field(2).performTextInput("10")
        rule.onNodeWithText("OK").performClick()
        // The amount is cleared so the refused 10 does not run into the next amount typed.
        field(2).performTextClearance()
        listOf("ром" to "50", "лайм" to "20").forEach { (name, amount) ->
            field(1).performTextInput(name)
            field(2).performTextInput(amount)
            rule.onNodeWithText("OK").performClick()
        }
        rule.onNodeWithText("Highball").performScrollTo().performClick()
        rule.onNodeWithText("Build").performScrollTo().performClick()
        save()
        rule.awaitText("МОХИТО")
        // The name is stored lower case and the ingredients as name|amount joined by ; in the
        // order added. Glass and method are stored as their buttons read.
        assertEquals(Instruction("мохито", "Build", "Highball", "ром|50;лайм|20", ""), runBlocking { dao.getByName("мохито") })

        Espresso.pressBack()
        // The microphone is granted only now, because the voice tap on main needs it.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        rule.onNodeWithText("ГОЛОС").performClick()
        // Extra words around the keyword still find the new card.
        speak("мохито со льдом")
        rule.awaitText("РОМ")
    }

    @Test
    fun onlyEmptyOrExistingNameIsRefused() {
        val dao = openCreate()
        save()
        // An empty name is refused on the spot with a hint.
        rule.onNodeWithText("Введите название").assertExists()

        field(0).performTextInput("маргарита")
        save()
        // An existing keyword is refused: the screen stays open and no row is added.
        rule.awaitText("Карта с таким названием уже существует!")
        rule.onNodeWithText("СОЗДАНИЕ КАРТЫ").assertExists()
        assertEquals(listOf("маргарита"), runBlocking { dao.getAll() }.map { it.keyword })

        // A name contained in an existing one is a new card.
        field(0).performTextClearance()
        field(0).performTextInput("рита")
        save()
        rule.awaitText("РИТА")
        assertEquals(listOf("маргарита", "рита"), runBlocking { dao.getAll() }.map { it.keyword })
    }

    @Test
    fun spokenNameFillsTheField() {
        openCreate()
        // On this screen the first icon button is the microphone.
        rule.iconButtons()[0].performClick()
        speak("Мохито")
        rule.waitForIdle()
        // The field gets the recognized text lower-cased, as SpeechManager's callback delivers it.
        rule.onNode(hasSetTextAction() and hasText("мохито")).assertExists()
    }
}
