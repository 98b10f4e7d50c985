/*
 * Builds a Room database, seeds one default recipe, and shows a Compose navigation host whose
 * start screen depends on whether a nickname is saved. When an auth token is stored, it also pulls
 * the user's cards from a server into the same database. MainScreen turns a spoken command into a
 * database lookup and opens the matching recipe route, and its popup menu leads to the cards and
 * tips routes or closes the activity. CardsListScreen shows every stored instruction in a
 * two-column grid and offers an add button only to privileged nicknames. getPreviewGlassRes maps a
 * glass type to a drawable and falls back to a default image for unknown types.
 */
package com.example.voiceapp

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.room.Room
import androidx.room.withTransaction
import com.example.voiceapp.data.AppDatabase
import com.example.voiceapp.data.Instruction
import com.example.voiceapp.data.SyncResponse
import com.example.voiceapp.data.httpClient
import com.example.voiceapp.ui.GifImage
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * The database is built on first access, which here is normally the seeding coroutine on the
     * IO dispatcher. It is internal, so code in the same module that holds this activity can use
     * it. With destructive migration, a schema version change that has no migration makes Room
     * drop and recreate the tables, which loses both seeded and synced cards.
     */
    internal val db by lazy {
        Room.databaseBuilder(applicationContext, AppDatabase::class.java, "bar-final-v7")
            .fallbackToDestructiveMigration()
            .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The display stays on while this window is visible, so it does not dim or lock between
        // voice commands.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Seed the default recipe if it is missing
        lifecycleScope.launch(Dispatchers.IO) {
            // A failure while seeding is only printed, so startup and the UI go on without the
            // default recipe.
            try {
                // Checked by name so an existing recipe, including a synced one, is never
                // overwritten. Seed and sync run concurrently in no fixed order; the check and the
                // insert share one transaction, so no synced insert falls between them.
                db.withTransaction {
                    if (db.dao().getByName("маргарита") == null) {
                        db.dao().insert(Instruction("маргарита", "Shake", "margarita",
                            "Текила Ольмека|50;Трипл-сек|25;Сок лайма|20;Лед|кубики", ""))
                    }
                }
            } catch (e: Exception) { e.printStackTrace() }
        }

        setContent {
            val context = LocalContext.current
            // remember keeps one SpeechManager across recompositions of this content, and a new
            // one is made only when the activity itself is recreated.
            val speechManager = remember { SpeechManager(context) }
            val navController = rememberNavController()
            val sharedPrefs = context.getSharedPreferences("BarAppPrefs", Context.MODE_PRIVATE)

            // Если приложение удалили или очистили данные, nickname будет пустым
            val savedNickname = sharedPrefs.getString("nickname", "")
            // The elvis operator turns a null return into an empty string, so the sync below is
            // skipped both when the key is missing and when it is stored empty.
            val token = sharedPrefs.getString("auth_token", "") ?: ""

            // ЛОГИКА: Если ника нет -> показываем экран ввода имени (login)
            val startDest = if (savedNickname.isNullOrEmpty()) "login" else "main"

            val scope = rememberCoroutineScope()

            // Pull the user's cards from the server once a token is stored
            LaunchedEffect(Unit) {
                if (token.isNotEmpty()) {
                    scope.launch(Dispatchers.IO) {
                        try {
                            // The stored server URL wins, and DEFAULT_SERVER_URL is used only when
                            // no server_url key exists.
                            val server = sharedPrefs.getString("server_url", DEFAULT_SERVER_URL)
                            val response = httpClient.get("$server/api/cards/sync") {
                                // The token is sent as the whole Authorization value, with no
                                // scheme prefix added by this code.
                                header(HttpHeaders.Authorization, token)
                            }
                            // Any status other than 200, or a body with success false or no cards,
                            // leaves the database unchanged without any message.
                            if (response.status == HttpStatusCode.OK) {
                                val data = response.body<SyncResponse>()
                                if (data.success && data.cards != null) {
                                    // Cards are inserted one at a time outside a transaction, so
                                    // an exception partway through keeps the cards already
                                    // written. Each server card is mapped field by field onto an
                                    // Instruction.
                                    data.cards.forEach { card ->
                                        db.dao().insert(Instruction(card.keyword, card.method, card.glassType, card.ingredientsData, card.timelineData))
                                    }
                                }
                            }
                        } catch (e: Exception) { e.printStackTrace() }
                    }
                }
            }

            // The routes and their screens come from navGraph, which receives the preferences, the
            // controller, the speech manager and this activity.
            NavHost(navController, startDestination = startDest) {
                navGraph(sharedPrefs, navController, speechManager, this@MainActivity)
            }
        }
    }
}

/**
 * Draws the home screen: a header with a popup menu, a status line that shows the live speech
 * text, and a large round voice button. Speech results are matched against the database, and a
 * match navigates to that recipe.
 */
@Composable
fun MainScreen(
    navController: NavController,
    speechManager: SpeechManager,
    db: AppDatabase,
    nickname: String
) {
    // Collecting both flows as state makes the alpha of the button and the visible transcript
    // recompose whenever the speech manager updates them.
    val isListening by speechManager.isListening.collectAsState()
    val resultText by speechManager.resultText.collectAsState()
    var showMenu by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // The permission result is ignored, so after granting the microphone the user has to tap the
    // button again to start listening.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { }
    )

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 20.dp)
        ) {

            Image(
                painter = painterResource(R.drawable.logo),
                contentDescription = "Logo",
                modifier = Modifier
                        .align(Alignment.CenterStart)
                        .height(30.dp),

                    contentScale = ContentScale.Fit
            )

            Icon(
                Icons.Default.MoreVert,
                null,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(32.dp)
                    .clickable { showMenu = true },
                tint = Color.White
            )

            if (showMenu) {
                Popup(
                    alignment = Alignment.TopEnd,
                    offset = IntOffset(-60, 120),
                    onDismissRequest = { showMenu = false }
                ) {
                    Column(
                        modifier = Modifier
                            .width(200.dp)
                            .background(Color.Black, RoundedCornerShape(8.dp))
                            .border(1.dp, Color(0xFF00E5FF), RoundedCornerShape(8.dp))
                            .padding(16.dp)
                    ) {
                        // The nickname passed in is shown at the top of the menu as it is, without
                        // changes.
                        Text(
                            text = nickname,
                            color = Color(0xFF00E5FF),
                            fontSize = 16.sp,
                            modifier = Modifier.padding(bottom = 16.dp)
                        )

                        Text(
                            "КАРТЫ",
                            color = Color.White,
                            fontSize = 16.sp,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(
                                    onClick = {
                                        showMenu = false
                                        navController.navigate("cards")
                                    }
                                )
                                .padding(bottom = 16.dp)
                        )

                        Text(
                            "ЧАЕВЫЕ",
                            color = Color.White,
                            fontSize = 16.sp,
                            modifier = Modifier
                                .padding(bottom = 16.dp)
                                .clickable(
                                    onClick = {
                                        showMenu = false
                                        navController.navigate("tips")
                                    }
                                )
                        )

                        Text(
                            "ВЫЙТИ",
                            color = Color.White,
                            fontSize = 16.sp,
                            modifier = Modifier.clickable(
                                onClick = {
                                    showMenu = false
                                    navController.popBackStack()
                                    (context as? Activity)?.finish()
                                }
                            )
                        )
                    }
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .padding(top = 120.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "СИСТЕМА ГОТОВА",
                color = Color.White.copy(alpha = 0.3f),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp
            )

            // The transcript is shown only while listening and non-empty, so it disappears as soon
            // as listening stops.
            if (isListening && resultText.isNotEmpty()) {
                Spacer(Modifier.height(16.dp))
                Text(
                    text = resultText,
                    color = Color(0xFF00E5FF),
                    fontSize = 20.sp,
                )
            }
        }

        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 180.dp)
                .size(240.dp)
                .clip(CircleShape)
                .alpha(if (isListening) 0.6f else 1f)
                .clickable {
                    // The permission is checked on every tap, so revoking it in settings makes the
                    // next tap ask again instead of starting the recognizer.
                    if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.RECORD_AUDIO
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        launcher.launch(Manifest.permission.RECORD_AUDIO)
                    } else {
                        // The callback launches in this composable's scope, which is cancelled if
                        // MainScreen leaves composition before the lookup finishes. When no card
                        // matches the command, nothing happens.
                        speechManager.startListening({ command ->
                            scope.launch {
                                val existingCard = db.dao().findMatching(command)

                                if (existingCard != null) {
                                    try {
                                        // URLEncoder writes spaces as "+", and the replace turns
                                        // them into "%20" for the route. For example, "Blue
                                        // Lagoon" becomes "Blue%20Lagoon", and Cyrillic letters
                                        // become percent-encoded UTF-8 bytes, so the keyword fits
                                        // in one path segment.
                                        val encodedName = URLEncoder.encode(
                                            existingCard.keyword,
                                            "UTF-8"
                                        ).replace("+", "%20")

                                        navController.navigate("recipe/$encodedName")

                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        })

                    }
                },
            contentAlignment = Alignment.Center
        ) {
            // The animated image fills the clipped circle, and the label is drawn on top of it
            // because the box centres its children.
            GifImage(
                modifier = Modifier.fillMaxSize(),
                drawableResId = R.drawable.button
            )
            Text("ГОЛОС", color = Color.White, fontSize = 24.sp, letterSpacing = 2.sp)
        }
    }
}

/**
 * Lists all stored instructions in a grid and lets each item work on the shared list state.
 * Nicknames ADMIN and MANAGER also get a button to the create route.
 */
@Composable
fun CardsListScreen(navController: NavController, db: AppDatabase, nickname: String) {
    val neonCyan = Color(0xFF00E5FF)
    // The MutableState object is kept separately from the delegated variable so it can be handed
    // to each grid item, which can then replace the whole list.
    val cardsState = remember { mutableStateOf<List<Instruction>>(emptyList()) }
    var cards by cardsState
    val scope = rememberCoroutineScope()
    // The match is exact and case-sensitive. The login callback stores nicknames uppercased, so
    // typing "admin" there also qualifies.
    val isAdmin = (nickname == "ADMIN" || nickname == "MANAGER")

    // Newest cards first; an empty list if the query fails
    fun loadCards() {
        scope.launch {
            try {
                // The list is the reverse of the order getAll returns. Assigning it triggers a
                // recomposition of the grid.
                cards = db.dao().getAll().reversed()
            } catch (e: Exception) {
                cards = emptyList()
            }
        }
    }

    // Cards load once when the screen enters composition. Returning to it from another route
    // composes it again, so the list is loaded again then.
    LaunchedEffect(Unit) {
        loadCards()
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {

            Box(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp, bottom = 20.dp)) {
                Image(
                    painter = painterResource(id = R.drawable.logo),
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.CenterStart).height(30.dp)
                )
                // On this screen the menu icon only goes back to the previous route and opens no
                // popup.
                Icon(Icons.Default.MoreVert, null, modifier = Modifier.align(
                    Alignment.CenterEnd).size(32.dp)
                    .clickable {navController.popBackStack()}, tint = Color.White)
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "МОИ КАРТЫ",
                    color = neonCyan,
                    fontSize = 20.sp,
                    letterSpacing = 2.sp
                )
                Spacer(Modifier.width(16.dp))
                Box(
                    Modifier.size(40.dp).clip(CircleShape).background(neonCyan),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Default.Share, null, tint = Color.Black)
                }
            }

            Spacer(Modifier.height(24.dp))
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // The grid asks for items by index, and CardItemContent gets the full list, the
                // index, the scope, the database and the list state, and is then invoked with the
                // item scope and index.
                items(cards.size) { index ->
                    CardItemContent(cards, neonCyan, navController, isAdmin, scope, db, cardsState)(this, index)
                }
            }
        }

        // The add button is laid over the bottom of the grid and is absent for every other
        // nickname.
        if (isAdmin) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 40.dp)
                    .size(65.dp)
                    .clip(CircleShape)
                    .background(neonCyan)
                    .clickable {
                        navController.navigate("create")
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Add,
                    contentDescription = null,
                    modifier = Modifier.size(35.dp),
                    tint = Color.White
                )
            }
        }
    }
}

/**
 * Matching is done after lowercasing, so "Irish Coffee" and "irish coffee" both give
 * irishcoffee_full. An empty or unknown type, such as "tumbler", falls back to margarita_full.
 */
fun getPreviewGlassRes(glassType: String): Int {
    return when (glassType.lowercase()) {
        "highball" -> R.drawable.highball_full
        "margarita" -> R.drawable.margarita_full
        "irish coffee" -> R.drawable.irishcoffee_full
        "shot" -> R.drawable.shot_full
        "wine" -> R.drawable.wine_full
        "coupe" -> R.drawable.coupe_full
        "flute" -> R.drawable.flute_full
        "rocks" -> R.drawable.rocks_full
        "hurricane" -> R.drawable.hurricane_full
        "martini" -> R.drawable.martini_full
        else -> R.drawable.margarita_full
    }
}
