/*
 * UI tests of the menu and the cards grid. openCards starts with a nickname, waits for the seeded
 * маргарита and adds two cards so that мохито is the newest, then opens the grid. With ADMIN as
 * nickname the grid shows delete marks and a + button; other nicknames get neither.
 */
package com.example.voiceapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.voiceapp.data.Instruction
import com.example.voiceapp.data.InstructionDao
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CardsAndMenuTest {
    @get:Rule
    val rule = appComposeRule()

    private fun openCards(nickname: String): InstructionDao {
        // Waiting for the seed first keeps маргарита the oldest of the three cards.
        val dao = startApp("nickname" to nickname).awaitSeed(rule)
        runBlocking {
            dao.insert(Instruction("негрони", "Stir", "rocks", "Джин|30", ""))
            dao.insert(Instruction("мохито", "Muddling", "highball", "Ром|50", ""))
        }
        rule.openMenu()
        rule.onNodeWithText("КАРТЫ").performClick()
        rule.awaitText("МОХИТО")
        return dao
    }

    @Test
    fun menuShowsNicknameAndLeadsToTipsCardsAndExit() {
        val scenario = startApp("nickname" to "БАРМЕН")
        rule.openMenu()
        rule.onNodeWithText("БАРМЕН").assertExists()
        rule.onNodeWithText("ЧАЕВЫЕ").performClick()
        // The main screen's status line being gone shows that the tips screen replaced main.
        rule.onAllNodesWithText("СИСТЕМА ГОТОВА").assertCountEquals(0)
        rule.onNodeWithText("ЧАЕВЫЕ").assertExists()
        Espresso.pressBack()

        rule.openMenu()
        rule.onNodeWithText("КАРТЫ").performClick()
        rule.onNodeWithText("МОИ КАРТЫ").assertExists()
        // For a non-admin this is the only icon on the cards screen; it takes the test off that
        // screen before the menu is used again.
        rule.iconButtons()[0].performClick()

        rule.openMenu()
        rule.onNodeWithText("ВЫЙТИ").performClick()
        // ВЫЙТИ finishes the activity rather than navigating.
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun gridShowsCardsNewestFirstAndOpensTheirGuide() {
        openCards("БАРМЕН")
        val tops = listOf("МОХИТО", "НЕГРОНИ", "МАРГАРИТА").map {
            rule.onNodeWithText(it).fetchSemanticsNode().positionInRoot
        }
        // Two columns: the newest at the left of the first row, then its right, then the next row.
        assertTrue(tops[0].x < tops[1].x && tops[0].y == tops[1].y && tops[2].y > tops[0].y)
        // A non-admin sees no delete marks and exactly one icon button, with no +.
        rule.onAllNodesWithText("×").assertCountEquals(0)
        assertEquals(1, rule.iconButtons().fetchSemanticsNodes().size)

        rule.onNodeWithText("НЕГРОНИ").performClick()
        rule.awaitText("ДЖИН")
    }

    @Test
    fun adminDeletesACardAndOpensCreate() {
        val dao = openCards("ADMIN")
        // The first × belongs to the first card in the grid, which is the newest, мохито.
        rule.onAllNodesWithText("×")[0].performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("МОХИТО").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("маргарита", "негрони"), runBlocking { dao.getAll() }.map { it.keyword })

        // For ADMIN the second icon button is the + that opens card creation.
        rule.iconButtons()[1].performClick()
        rule.onNodeWithText("СОЗДАНИЕ КАРТЫ").assertExists()
    }
}
