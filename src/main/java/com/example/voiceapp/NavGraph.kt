/*
 * Declares the app's navigation routes plus its login and tips screens. Each route maps to a
 * screen and receives the shared preferences, the speech manager or the activity's database as it
 * needs them. Login passes the chosen nickname to NicknameCallback, which decides what follows.
 * LoginScreen either hands the nickname on directly or first asks the cards server and stores the
 * returned token. The recipe route looks its card up in the database and draws the guide only once
 * the lookup finds one.
 */
package com.example.voiceapp

import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.example.voiceapp.data.Instruction
import com.example.voiceapp.data.LoginRequest
import com.example.voiceapp.data.LoginResponse
import com.example.voiceapp.data.httpClient
import com.example.voiceapp.ui.CreateDrinkScreen
import com.example.voiceapp.ui.DrinkGuideScreen
import com.example.voiceapp.ui.neonFields
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlinx.coroutines.launch

/** The cards server; preference server_url in BarAppPrefs points the app at another one. */
const val DEFAULT_SERVER_URL = "https://cards.example"

fun NavGraphBuilder.navGraph(
    sharedPrefs: SharedPreferences,
    navController: NavHostController,
    speechManager: SpeechManager,
    activity: MainActivity
) {
    // The nickname is read each time a route composes, not once when the graph is built, so main
    // and cards see a nickname the login step saved. A missing key gives an empty string.
    fun nickname() = sharedPrefs.getString("nickname", "") ?: ""

    // The callback gets the nickname exactly as typed. StartAndLoginTest expects it stored in
    // upper case, an empty one stored as ГОСТЬ, and login gone from the back stack afterwards.
    composable("login") { LoginScreen(sharedPrefs, NicknameCallback(sharedPrefs, navController)) }
    composable("main") { MainScreen(navController, speechManager, activity.db, nickname()) }
    composable("cards") { CardsListScreen(navController, activity.db, nickname()) }
    composable("tips") { TipsScreen() }
    composable("create") { CreateDrinkScreen(activity.db, speechManager) { navController.popBackStack() } }
    composable("recipe/{name}") { entry ->
        val name = entry.arguments?.getString("name") ?: ""
        // This stays null until the lookup finishes, and also when nothing matches; in both cases
        // the route draws nothing.
        var recipe by remember { mutableStateOf<Instruction?>(null) }
        // The longest keyword contained in the name is the card of exactly that keyword.
        LaunchedEffect(name) { recipe = activity.db.dao().findMatching(name) }
        // The guide's exit callback pops this route; VoiceCommandTest triggers it with a double
        // tap.
        recipe?.let { DrinkGuideScreen(it) { navController.popBackStack() } }
    }
}

/**
 * A nickname, and a password when the user has an account on the cards server: then the server
 * must accept the login, and its token is stored as auth_token for the card sync.
 */
@Composable
fun LoginScreen(sharedPrefs: SharedPreferences, onNickname: (String) -> Unit) {
    // Form state lives only in this composition. An empty errorMessage means no error line is
    // shown.
    var nickname by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf("") }
    // Requests launched from this scope are cancelled if the screen leaves the composition.
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier.fillMaxSize().background(Color.Black).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(80.dp))
        Text("ВХОД", color = Color(0xFF00E5FF), fontSize = 24.sp, fontWeight = FontWeight.Light)
        if (errorMessage.isNotEmpty()) {
            Text(errorMessage, color = Color.Red, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp))
        }
        Spacer(modifier = Modifier.height(30.dp))
        TextField(
            value = nickname,
            onValueChange = { nickname = it },
            placeholder = { Text("Никнейм", color = Color.Gray) },
            modifier = Modifier.fillMaxWidth(),
            colors = neonFields()
        )
        // Leaving the password empty is what skips the server below.
        TextField(
            value = password,
            onValueChange = { password = it },
            placeholder = { Text("Пароль (необязательно)", color = Color.Gray) },
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            colors = neonFields()
        )
        Spacer(modifier = Modifier.height(40.dp))
        Button(
            onClick = {
                if (password.isEmpty()) {
                    // Without a password the server is never contacted and no token is written,
                    // even for an empty nickname.
                    onNickname(nickname)
                    return@Button
                }
                scope.launch {
                    try {
                        // The stored server_url overrides the default, which is how tests point
                        // the login at a local server.
                        val server = sharedPrefs.getString("server_url", DEFAULT_SERVER_URL)
                        val response = httpClient.post("$server/api/login") {
                            contentType(ContentType.Application.Json)
                            // The body carries the nickname as typed, not upper-cased;
                            // CardsServerTest expects the login field to read бармен.
                            setBody(LoginRequest(nickname, password))
                        }
                        // Any status other than 200 counts as a refusal and its body is never
                        // read; for example, a 401 gives null here.
                        val data = if (response.status == HttpStatusCode.OK) response.body<LoginResponse>() else null
                        // Both a true success flag and a token are required, so a success with no
                        // token is still a refusal.
                        if (data?.success == true && data.token != null) {
                            // The token is written before navigating, so the next screen can
                            // already read it for the card sync.
                            sharedPrefs.edit().putString("auth_token", data.token).apply()
                            onNickname(nickname)
                        } else {
                            // The user stays on this screen with the form intact.
                            errorMessage = "Неверный логин или пароль"
                        }
                    } catch (e: Exception) {
                        // Network failures and bodies that fail to decode both end here and are
                        // shown as an unreachable server.
                        e.printStackTrace()
                        errorMessage = "Сервер недоступен"
                    }
                }
            },
            shape = RoundedCornerShape(20.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00838F))
        ) {
            Text("ВОЙТИ", color = Color.White)
        }
    }
}

/**
 * Shows only the ЧАЕВЫЕ heading on a black screen.
 */
@Composable
fun TipsScreen() {
    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopCenter) {
        Text(
            "ЧАЕВЫЕ",
            color = Color(0xFF00E5FF),
            fontSize = 24.sp,
            fontWeight = FontWeight.Light,
            letterSpacing = 2.sp,
            modifier = Modifier.padding(top = 60.dp)
        )
    }
}
