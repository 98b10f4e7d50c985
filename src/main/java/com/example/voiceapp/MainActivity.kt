package com.example.voiceapp

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.room.Room
import com.example.voiceapp.data.AppDatabase
import com.example.voiceapp.data.Instruction
import com.example.voiceapp.data.SyncResponse
import com.example.voiceapp.data.httpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * lazy is synchronized, so the seed and sync coroutines on IO threads share one database
     * instance.
     */
    private val db by lazy {
        // A schema version change wipes all rows instead of migrating; the seed below and the card
        // sync refill the table on a later start.
        Room.databaseBuilder(applicationContext, AppDatabase::class.java, "bar-final-v7")
            .fallbackToDestructiveMigration()
            .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Seed the default recipe if it is missing
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Checked by name so an existing recipe, including a synced one, is never
                // overwritten. Seed and sync run concurrently in no fixed order.
                if (db.dao().getByName("маргарита") == null) {
                    db.dao().insert(Instruction("маргарита", "Shake", "margarita",
                        "Текила Ольмека|50;Трипл-сек|25;Сок лайма|20;Лед|кубики", ""))
                }
            } catch (e: Exception) { e.printStackTrace() }
        }

        setContent {
            val context = LocalContext.current
            val speechManager = remember { SpeechManager(context) }
            val navController = rememberNavController()
            val sharedPrefs = context.getSharedPreferences("BarAppPrefs", Context.MODE_PRIVATE)

            // Если приложение удалили или очистили данные, nickname будет пустым
            val savedNickname = sharedPrefs.getString("nickname", "")
            val token = sharedPrefs.getString("auth_token", "") ?: ""

            // ЛОГИКА: Если ника нет -> показываем экран ввода имени (login)
            val startDest = if (savedNickname.isNullOrEmpty()) "login" else "main"

            val scope = rememberCoroutineScope()

            // Pull the user's cards from the server once a token is stored
            LaunchedEffect(Unit) {
                // LaunchedEffect(Unit) runs once per composition, so a token stored after this
                // point starts no sync until the activity is recreated.
                if (token.isNotEmpty()) {
                    scope.launch(Dispatchers.IO) {
                        try {
                            val response = httpClient.get("https://cards.example/api/cards/sync") {
                                // The stored token is the whole header value; no scheme prefix is
                                // added.
                                header(HttpHeaders.Authorization, token)
                            }
                            // Any other status is ignored, and errors are only printed.
                            if (response.status == HttpStatusCode.OK) {
                                val data = response.body<SyncResponse>()
                                if (data.success && data.cards != null) {
                                    data.cards.forEach { card ->
                                        db.dao().insert(Instruction(card.keyword, card.method, card.glassType, card.ingredientsData, card.timelineData))
                                    }
                                }
                            }
                        } catch (e: Exception) { e.printStackTrace() }
                    }
                }
            }

            NavHost(navController, startDestination = startDest) {
                navGraph(sharedPrefs, navController, speechManager, this@MainActivity)
            }
        }
    }
}
