/*
 * Runs the JDK's HttpServer on a free local port as the cards server and covers both uses of it:
 * the card sync, which starts when an auth_token is stored, and the password login. Each test
 * registers one handler through answer. The handler logs every request as method, path,
 * Authorization header and body, then replies with the status and JSON chosen for it. The app
 * reaches the server through server_url, and @After closes the app before stopping the server.
 */
package com.example.voiceapp

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.core.app.ActivityScenario
import com.example.voiceapp.data.Instruction
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** The login and the card sync against a small HTTP server on 127.0.0.1 that the test runs. */
@RunWith(AndroidJUnit4::class)
class CardsServerTest {
    @get:Rule
    val rule = appComposeRule()

    /**
     * Port 0 lets the system pick a free port; url reads the one it chose.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val requests = CopyOnWriteArrayList<String>()
    private val url get() = "http://127.0.0.1:${server.address.port}"

    private fun answer(path: String, respond: (body: String, authorization: String?) -> Pair<Int, String>) {
        server.createContext(path) { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val authorization = exchange.requestHeaders.getFirst("Authorization")
            requests += "${exchange.requestMethod} $path $authorization $body"
            val (status, json) = respond(body, authorization)
            val bytes = json.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            // The exact body length is declared, so the client reads the whole JSON and nothing
            // more.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        // The server starts here, so each test registers its one handler before launching the app.
        server.start()
    }

    private var app: ActivityScenario<MainActivity>? = null

    @After
    fun stop() {
        app?.close()
        server.stop(0)
    }

    /**
     * Builds the JSON of one CloudCard; only keyword and method vary.
     */
    private fun card(keyword: String, method: String) =
        """{"keyword":"$keyword","method":"$method","glassType":"rocks","ingredientsData":"Ром|50","timelineData":""}"""

    @Test
    fun syncUpsertsTheUsersCards() {
        // The Authorization header must be the raw stored token with no prefix; anything else gets
        // a 401.
        answer("/api/cards/sync") { _, token ->
            if (token == "tok-1") 200 to """{"success":true,"cards":[${card("маргарита", "Stir")},${card("дайкири", "Shake")}]}"""
            else 401 to """{"success":false}"""
        }
        val dao = startApp("nickname" to "БАРМЕН", "auth_token" to "tok-1", "server_url" to url).also { app = it }.dao
        // Expects two rows: the seeded маргарита overwritten from the server, and the new дайкири.
        rule.waitUntil(10_000) { runBlocking { dao.getAll() }.size == 2 }
        // The method changing from the seed's Shake to Stir shows that the server copy replaced
        // the local row.
        rule.waitUntil(10_000) { runBlocking { dao.getByName("маргарита") }?.method == "Stir" }
        assertEquals(Instruction("дайкири", "Shake", "rocks", "Ром|50", ""), runBlocking { dao.getByName("дайкири") })
        // Exactly one GET with an empty body was sent.
        assertEquals(listOf("GET /api/cards/sync tok-1 "), requests)
    }

    @Test
    fun syncIgnoresOtherStatuses() {
        // A 500 is ignored even though its body reports success with a card.
        answer("/api/cards/sync") { _, _ -> 500 to """{"success":true,"cards":[${card("дайкири", "Shake")}]}""" }
        val dao = startApp("nickname" to "БАРМЕН", "auth_token" to "tok-1", "server_url" to url).also { app = it }.awaitSeed(rule)
        rule.waitUntil(10_000) { requests.isNotEmpty() }
        // Gives any late insert time to show up before the table is checked.
        Thread.sleep(300)
        assertEquals(listOf("маргарита"), runBlocking { dao.getAll() }.map { it.keyword })
    }

    private fun logIn(password: String) {
        // Only this exact JSON is accepted, with the nickname lower case as typed.
        answer("/api/login") { body, _ ->
            if (body == """{"login":"бармен","password":"secret"}""") 200 to """{"success":true,"token":"tok-2"}"""
            else 401 to """{"success":false}"""
        }
        app = startApp("server_url" to url)
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("бармен")
        rule.onAllNodes(hasSetTextAction())[1].performTextInput(password)
        rule.onNodeWithText("ВОЙТИ").performClick()
    }

    @Test
    fun loginWithTheRightPasswordStoresTheToken() {
        logIn("secret")
        rule.awaitText("СИСТЕМА ГОТОВА")
        assertEquals("tok-2", prefs.getString("auth_token", null))
        // The server received the typed nickname, while the stored one is upper case.
        assertEquals("БАРМЕН", prefs.getString("nickname", null))
    }

    @Test
    fun refusedLoginShowsTheErrorAndStays() {
        logIn("wrong")
        rule.awaitText("Неверный логин или пароль")
        rule.onNodeWithText("ВХОД").assertExists()
        // A refusal stores neither the token nor the nickname.
        assertNull(prefs.getString("auth_token", null))
        assertNull(prefs.getString("nickname", null))
    }
}
