/*
 * Collects a new drink card on a black, neon-styled screen: a name (typed or dictated), a list of
 * ingredient and amount pairs, one glass and one preparation method, then hands them to
 * CreateDrinkSaver on a coroutine. All input lives in remembered Compose state inside
 * CreateDrinkScreen. The name, error, glass and method are kept as MutableState holders so the
 * same objects can be passed to DrinkNameSetter and CreateDrinkSaver while the fields stay bound
 * to them. Speech results arrive through SpeechManager's flows, collected as Compose state and
 * copied into the name. GlassIcon draws each glass on a 24-unit grid on a Canvas, and neonFields
 * and BulletTitle are shared styling helpers.
 */
package com.example.voiceapp.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.rememberCoroutineScope
import com.example.voiceapp.SpeechManager
import com.example.voiceapp.data.AppDatabase
import kotlinx.coroutines.launch

/**
 * Returns to the caller only through onBack. The function receives it and passes it on to
 * CreateDrinkSaver; nothing else on this screen calls it.
 */
@Composable
fun CreateDrinkScreen(
    db: AppDatabase,
    speechManager: SpeechManager,
    onBack: () -> Unit
) {
    // Tied to this composition, so a save coroutine launched from it is cancelled if the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Kept as a holder as well as a delegate, because DrinkNameSetter and CreateDrinkSaver take
    // the holder itself. A write through any of them recomposes the name field.
    val drinkNameState = remember { mutableStateOf("") }
    var drinkName by drinkNameState
    // Draft name and amount for the next ingredient. The amount stays free text and is never
    // parsed here, so an empty or non-numeric amount is accepted.
    var curIng by remember { mutableStateOf("") }
    var curMl by remember { mutableStateOf("") }
    // Snapshot list of (name, amount) pairs in entry order. Adding to it recomposes the rows above
    // the input fields, and duplicates are kept.
    val ingredients = remember { mutableStateListOf<Pair<String, String>>() }
    // These defaults match entries of the glasses and methods lists below, so one glass and one
    // method chip start highlighted.
    val selectedGlassState = remember { mutableStateOf("Martini") }
    var selectedGlass by selectedGlassState
    val selectedMethodState = remember { mutableStateOf("Build") }
    var selectedMethod by selectedMethodState
    // An empty string means no error. The red line under the title is shown only while this is
    // non-empty.
    val errorMessageState = remember { mutableStateOf("") }
    var errorMessage by errorMessageState

    val bgColor = Color.Black
    // Accent used for the title, selected labels and chip fill. It matches the outline colour
    // GlassIcon uses for a selected glass.
    val neon = Color(0xFF00E5FF)

    // isListening drives the mic tint, and recognizedText drives the effect below.
    val isListening by speechManager.isListening.collectAsState()
    val recognizedText by speechManager.resultText.collectAsState()

    // Эффект для подстановки распознанного текста
    LaunchedEffect(recognizedText) {
        // The effect restarts on each new recognizedText. Its isListening check uses the value
        // from the same composition, so an empty result, or text that arrives once listening is
        // reported off, leaves the name as typed. Otherwise the recognized text replaces whatever
        // was typed.
        if (isListening && recognizedText.isNotEmpty()) {
            drinkName = recognizedText
        }
    }

    // Padding comes before verticalScroll, so the 24dp margin stays outside the scrolling area
    // while the content scrolls inside it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bgColor)
            .padding(24.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Spacer(modifier = Modifier.height(40.dp))
        Text("СОЗДАНИЕ КАРТЫ", color = neon, fontSize = 24.sp, fontWeight = FontWeight.Light)

        // Rendered only while an error is set. Editing the name or a successful path that clears
        // the state removes this line.
        if (errorMessage.isNotEmpty()) {
            Text(errorMessage, color = Color.Red, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp))
        }

        Spacer(modifier = Modifier.height(30.dp))

        // Поле Название с Микрофоном
        BulletTitle("Название")
        Row(verticalAlignment = Alignment.Bottom) {
            // Any edit also clears the error, so the missing-name message disappears as soon as
            // the user types.
            TextField(
                value = drinkName,
                onValueChange = { drinkName = it; errorMessage = "" },
                placeholder = {},
                modifier = Modifier.weight(1f),
                colors = neonFields()
            )
            // Listening starts with a setter that wraps the name's holder. A result can therefore
            // reach drinkName both through that setter and through the effect above.
            IconButton(onClick = { speechManager.startListening(DrinkNameSetter(drinkNameState)) }) {
                Icon(
                    imageVector = Icons.Default.Mic,
                    contentDescription = null,
                    tint = if (isListening) Color.Red else Color.White
                )
            }
        }

        Spacer(modifier = Modifier.height(30.dp))

        // Список ингредиентов
        BulletTitle("Ингредиенты:")
        Column(modifier = Modifier.padding(top = 8.dp)) {
            // Each pair becomes one row: the name takes the remaining width through weight, and
            // the amount sits at the end.
            ingredients.forEach { (n, m) ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(n, color = neon, modifier = Modifier.weight(1f))
                    Text(m, color = Color.White)
                }
            }
        }

        Row(modifier = Modifier.padding(top = 8.dp), verticalAlignment = Alignment.Bottom) {
            // Weighted so it takes all width left after the fixed 60dp amount field, the two 8dp
            // spacers and the OK label.
            TextField(
                value = curIng,
                onValueChange = { curIng = it },
                placeholder = {},
                modifier = Modifier.weight(1.5f),
                colors = neonFields()
            )
            Spacer(Modifier.width(8.dp))
            TextField(
                value = curMl,
                onValueChange = { curMl = it },
                placeholder = {},
                modifier = Modifier.width(60.dp),
                colors = neonFields()
            )
            Spacer(Modifier.width(8.dp))
            // A clickable label acts as the add button. The padding comes after clickable, so the
            // 8dp around the text is part of the touch area.
            Text(
                "OK",
                modifier = Modifier.clickable {
                    // Only the ingredient name is required. After adding, both drafts are cleared
                    // so the next pair starts empty.
                    if (curIng.isNotEmpty()) {
                        ingredients.add(curIng to curMl); curIng = ""; curMl = ""
                    }
                }.padding(8.dp),
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(modifier = Modifier.height(30.dp))

        // Выбор бокала с ИКОНКАМИ
        BulletTitle("Бокал:")
        // The labels double as keys: selectedGlass holds the chosen label, and GlassIcon
        // lowercases it to pick a drawing.
        val glasses = listOf("Martini", "Margarita", "Flute", "Coupe", "Rocks", "Highball", "Shot", "Wine")
        // Eight columns of at least 64dp each (a 40dp icon plus 12dp padding per side) come to
        // about 512dp, so the row scrolls sideways.
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(top = 15.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The click handler sits on the whole column, so tapping either the icon or its label
            // selects the glass.
            glasses.forEach { g ->
                Column(
                    modifier = Modifier
                        .padding(horizontal = 12.dp)
                        .clickable { selectedGlass = g },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Отрисовка иконки бокала
                    GlassIcon(type = g, isSelected = selectedGlass == g)
                    Text(
                        g,
                        color = if (selectedGlass == g) neon else Color.Gray,
                        fontSize = 10.sp
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(30.dp))

        // Метод приготовления
        BulletTitle("Метод приготовления:")
        // Method chips are laid out in rows of three.
        val methods = listOf("Shake", "Stir", "Build", "Layering", "Muddling")
        Column(modifier = Modifier.padding(top = 16.dp)) {
            // With five methods, i takes 0 and 3: the first row shows Shake, Stir and Build, and
            // the second shows Layering and Muddling.
            for (i in methods.indices step 3) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    for (j in 0 until 3) {
                        // Guards the last, partial row. For i = 3 and j = 2 the index is 5, which
                        // equals the list size, so the slot is skipped.
                        if (i + j < methods.size) {
                            val m = methods[i + j]
                            val isSelected = selectedMethod == m
                            // Background and border share one 16dp shape, and padding comes last,
                            // so the pill and the touch area both include the inner padding. A
                            // selected chip inverts to neon fill with black text.
                            Text(
                                m,
                                modifier = Modifier
                                    .background(
                                        if (isSelected) neon else Color.Transparent,
                                        RoundedCornerShape(16.dp)
                                    )
                                    .border(
                                        1.dp,
                                        if (isSelected) neon else Color.Gray,
                                        RoundedCornerShape(16.dp)
                                    )
                                    .clickable { selectedMethod = m }
                                    .padding(horizontal = 12.dp, vertical = 6.dp),
                                color = if (isSelected) Color.Black else Color.White,
                                fontSize = 12.sp
                            )
                        }
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(60.dp))

        // Кнопка Сохранить
        Button(
            onClick = {
                if (drinkName.isEmpty()) {
                    // An empty name stops here and no coroutine is launched. A name of only spaces
                    // is not empty and passes this check.
                    errorMessage = "Введите название"
                    return@Button
                }
                scope.launch {
                    // The saver gets the state holders rather than their current values, so it
                    // works on the same objects the fields are bound to.
                    try {
                        // Leaves the screen only after the insert returns. On a duplicate or an
                        // exception the screen stays open with its input intact and shows the error.
                        CreateDrinkSaver(
                            db, ingredients, onBack,
                            drinkNameState, errorMessageState, selectedMethodState, selectedGlassState
                        ).save()
                    } catch (e: Exception) {
                        // Any exception from the save ends here and replaces the error line with a
                        // generic message. The typed input is left in place.
                        errorMessage = "Ошибка сохранения"
                    }
                }
            },
            modifier = Modifier.width(200.dp).height(45.dp).align(Alignment.CenterHorizontally),
            shape = RoundedCornerShape(20.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00838F))
        ) {
            Text("СОХРАНИТЬ", color = Color.White)
        }
        Spacer(modifier = Modifier.height(40.dp))
    }
}

/**
 * Draws in two passes on a 24 by 24 unit grid scaled by s: an optional fill when selected, then an
 * outline for every type. The default modifier gives a 40dp box with 4dp padding, which leaves a
 * 32dp canvas, so one unit is about 1.33dp. A caller's modifier replaces this default entirely,
 * size included.
 */
@Composable
fun GlassIcon(type: String, isSelected: Boolean, modifier: Modifier = Modifier.size(40.dp).padding(4.dp)) {
    val outlineColor = if (isSelected) Color(0xFF00E5FF) else Color.White
    val neonPink = Color(0xFFFF4081)
    val neonYellow = Color(0xFFFFD54F)
    val neonRuby = Color(0xFFE91E63)
    val neonGreen = Color(0xFF66BB6A)
    val neonAmber = Color(0xFFFF9100)
    val neonBlue = Color(0xFF29B6F6)
    val darkBgColor = Color.Black

    Canvas(modifier = modifier) {
        // Only the width is read, so the drawing assumes a square canvas. A taller canvas leaves
        // empty space below, and a shorter one clips the base.
        val s = size.width / 24f

        // The fill is drawn first so the outline from the second pass lies on top of its edges.
        if (isSelected) {
            val fillPath = Path()
            // Lowercasing lets a label like "Martini" match "martini". A type with no branch here
            // gets no fill.
            when (type.lowercase()) {
                "martini" -> {
                    // The triangle fits the outline's V: the left rim runs from (3,5) to (12,13),
                    // so at y = 9 it is at x = 3 + 9 × 4/8 = 7.5, and the right rim mirrors this
                    // at 16.5. The tip meets the V's point at (12,13).
                    fillPath.moveTo(7.5f * s, 9.0f * s)
                    fillPath.lineTo(16.5f * s, 9.0f * s)
                    fillPath.lineTo(12.0f * s, 13.0f * s)
                    fillPath.close()
                    drawPath(fillPath, neonGreen.copy(0.8f))
                }
                "coupe" -> {
                    fillPath.moveTo(4.5f * s, 8.5f * s)
                    fillPath.cubicTo(8.0f * s, 4.0f * s, 16.0f * s, 11.0f * s, 19.5f * s, 8.5f * s)
                    fillPath.cubicTo(17.0f * s, 14.5f * s, 7.0f * s, 14.5f * s, 4.5f * s, 8.5f * s)
                    fillPath.close()
                    drawPath(fillPath, neonPink.copy(0.8f))
                }
                "flute" -> {
                    fillPath.moveTo(10.5f * s, 6.0f * s)
                    fillPath.lineTo(13.5f * s, 6.0f * s)
                    fillPath.lineTo(13.5f * s, 11.0f * s)
                    fillPath.cubicTo(13.5f * s, 12.5f * s, 10.5f * s, 12.5f * s, 10.5f * s, 11.0f * s)
                    fillPath.close()
                    drawPath(fillPath, neonYellow.copy(0.7f))
                }
                "rocks" -> {
                    fillPath.moveTo(6.5f * s, 11.0f * s)
                    fillPath.lineTo(17.5f * s, 11.0f * s)
                    fillPath.lineTo(17.0f * s, 16.5f * s)
                    fillPath.lineTo(7.0f * s, 16.5f * s)
                    fillPath.close()
                    drawPath(fillPath, neonAmber.copy(0.8f))
                    val iceCubePath = Path()
                    // The cubes are painted in the background colour over the amber fill, so they
                    // read as holes. This relies on the black screen behind the icon.
                    iceCubePath.addRect(Rect(8.5f * s, 12.0f * s, 11.5f * s, 15.0f * s))
                    iceCubePath.addRect(Rect(12.5f * s, 12.5f * s, 15.5f * s, 15.5f * s))
                    drawPath(iceCubePath, darkBgColor)
                }
                "margarita" -> {
                    fillPath.moveTo(7.5f * s, 8.0f * s)
                    fillPath.lineTo(16.5f * s, 8.0f * s)
                    fillPath.lineTo(14.5f * s, 10.5f * s)
                    fillPath.lineTo(9.5f * s, 10.5f * s)
                    fillPath.close()
                    drawPath(fillPath, neonGreen.copy(0.8f))
                }
                "highball" -> {
                    fillPath.moveTo(8.5f * s, 7.0f * s)
                    fillPath.lineTo(15.5f * s, 7.0f * s)
                    fillPath.lineTo(15.5f * s, 20.5f * s)
                    fillPath.lineTo(8.5f * s, 20.5f * s)
                    fillPath.close()
                    drawPath(fillPath, neonBlue.copy(0.7f))
                    // Bubbles use the same trick: black circles punched into the blue fill.
                    drawCircle(darkBgColor, 1.5f * s, Offset(10f * s, 10f * s))
                    drawCircle(darkBgColor, 1f * s, Offset(14f * s, 13f * s))
                    drawCircle(darkBgColor, 1.2f * s, Offset(11f * s, 16f * s))
                }
                "hurricane" -> {
                    fillPath.moveTo(9.5f * s, 8.0f * s)
                    fillPath.cubicTo(11.0f * s, 9.0f * s, 13.0f * s, 9.0f * s, 14.5f * s, 8.0f * s)
                    fillPath.cubicTo(16.0f * s, 11.0f * s, 15.0f * s, 14.5f * s, 12.0f * s, 15.5f * s)
                    fillPath.cubicTo(9.0f * s, 14.5f * s, 8.0f * s, 11.0f * s, 9.5f * s, 8.0f * s)
                    fillPath.close()
                    drawPath(fillPath, neonRuby.copy(0.8f))
                    val iceHolePath = Path()
                    // A teardrop in the background colour is cut out of the ruby fill, the same
                    // way as the cubes and bubbles above.
                    iceHolePath.moveTo(12.0f * s, 8.5f * s)
                    iceHolePath.cubicTo(13.5f * s, 11.0f * s, 13.0f * s, 14.0f * s, 12.0f * s, 14.0f * s)
                    iceHolePath.cubicTo(11.0f * s, 14.0f * s, 10.5f * s, 11.0f * s, 12.0f * s, 8.5f * s)
                    iceHolePath.close()
                    drawPath(iceHolePath, darkBgColor)
                }
                "shot" -> {
                    // The fill spans y 12 to 18.5 and narrows from width 4 to 2.6, following the
                    // outline walls, which lean inward from (9,5) to (10,19) and from (15,5) to
                    // (14,19).
                    fillPath.moveTo(10.0f * s, 12.0f * s)
                    fillPath.lineTo(14.0f * s, 12.0f * s)
                    fillPath.lineTo(13.3f * s, 18.5f * s)
                    fillPath.lineTo(10.7f * s, 18.5f * s)
                    fillPath.close()
                    drawPath(fillPath, neonRuby.copy(0.9f))
                }
                "wine" -> {
                    fillPath.moveTo(7.5f * s, 10.0f * s)
                    fillPath.lineTo(16.5f * s, 10.0f * s)
                    fillPath.cubicTo(16.0f * s, 14.0f * s, 8.0f * s, 14.0f * s, 7.5f * s, 10.0f * s)
                    fillPath.close()
                    drawPath(fillPath, neonYellow.copy(0.8f))
                }
                "irish coffee" -> {
                    fillPath.moveTo(8.5f * s, 6.0f * s)
                    fillPath.lineTo(15.5f * s, 6.0f * s)
                    fillPath.lineTo(15.5f * s, 13.0f * s)
                    fillPath.cubicTo(15.5f * s, 15.5f * s, 8.5f * s, 15.5f * s, 8.5f * s, 13.0f * s)
                    fillPath.close()
                    drawPath(fillPath, neonYellow.copy(0.8f))
                }
                "shaker" -> {
                    fillPath.moveTo(6.5f * s, 5.0f * s)
                    fillPath.lineTo(17.5f * s, 5.0f * s)
                    fillPath.lineTo(16.0f * s, 18.0f * s)
                    fillPath.lineTo(8.0f * s, 18.0f * s)
                    fillPath.close()
                    drawPath(fillPath, neonGreen.copy(0.6f))
                }
            }
        }

        // Each outline is one path. moveTo starts separate strokes (bowl, stem, base) without
        // connecting lines, and addOval or addRoundRect add closed shapes to the same path.
        val p = Path()
        // Same lowercase keys as the fill pass. An unknown type falls to else and draws a martini
        // V and stem without a base.
        when (type.lowercase()) {
            "martini" -> { p.moveTo(3f * s, 5f * s); p.lineTo(12f * s, 13f * s); p.lineTo(21f * s, 5f * s); p.moveTo(12f * s, 13f * s); p.lineTo(12f * s, 21f * s); p.moveTo(7f * s, 21f * s); p.lineTo(17f * s, 21f * s) }
            "margarita" -> { p.moveTo(5f * s, 6f * s); p.lineTo(19f * s, 6f * s); p.lineTo(15f * s, 11f * s); p.lineTo(9f * s, 11f * s); p.lineTo(5f * s, 6f * s); p.moveTo(12f * s, 11f * s); p.lineTo(12f * s, 21f * s) }
            "coupe" -> { p.moveTo(4f * s, 7f * s); p.cubicTo(6f * s, 11f * s, 18f * s, 11f * s, 20f * s, 7f * s); p.lineTo(4f * s, 7f * s); p.moveTo(12f * s, 11f * s); p.lineTo(12f * s, 21f * s); p.moveTo(7f * s, 21f * s); p.lineTo(17f * s, 21f * s) }
            "flute" -> { p.moveTo(10f * s, 3f * s); p.lineTo(10f * s, 10f * s); p.cubicTo(10f * s, 12f * s, 11f * s, 14f * s, 12f * s, 14f * s); p.cubicTo(13f * s, 14f * s, 14f * s, 12f * s, 14f * s, 10f * s); p.lineTo(14f * s, 3f * s); p.moveTo(12f * s, 14f * s); p.lineTo(12f * s, 21f * s) }
            "rocks" -> { p.moveTo(5f * s, 7f * s); p.lineTo(19f * s, 7f * s); p.moveTo(6f * s, 7f * s); p.lineTo(6f * s, 17f * s); p.moveTo(18f * s, 7f * s); p.lineTo(18f * s, 17f * s); p.moveTo(6f * s, 17f * s); p.lineTo(18f * s, 17f * s) }
            "highball" -> { p.moveTo(8f * s, 3f * s); p.lineTo(8f * s, 21f * s); p.moveTo(16f * s, 3f * s); p.lineTo(16f * s, 21f * s); p.moveTo(8f * s, 21f * s); p.lineTo(16f * s, 21f * s) }
            "hurricane" -> { p.moveTo(7.5f * s, 4f * s); p.lineTo(16.5f * s, 4f * s); p.moveTo(7.5f * s, 4f * s); p.cubicTo(9f * s, 4f * s, 7.5f * s, 7.5f * s, 9f * s, 9.5f * s); p.cubicTo(5.5f * s, 12.5f * s, 18.5f * s, 12.5f * s, 15f * s, 9.5f * s); p.cubicTo(16.5f * s, 7.5f * s, 15f * s, 4f * s, 16.5f * s, 4f * s); p.moveTo(12f * s, 17f * s); p.lineTo(12f * s, 19.5f * s); p.addOval(Rect(8f * s, 19.5f * s, 16f * s, 21.5f * s)) }
            "shot" -> { p.moveTo(9f * s, 5f * s); p.lineTo(10f * s, 19f * s); p.moveTo(15f * s, 5f * s); p.lineTo(14f * s, 19f * s); p.moveTo(9f * s, 5f * s); p.lineTo(15f * s, 5f * s); p.moveTo(10f * s, 19f * s); p.lineTo(14f * s, 19f * s) }
            "wine" -> { p.moveTo(7f * s, 5f * s); p.lineTo(17f * s, 5f * s); p.cubicTo(18.5f * s, 12f * s, 15.5f * s, 16f * s, 12f * s, 16f * s); p.cubicTo(8.5f * s, 16f * s, 5.5f * s, 12f * s, 7f * s, 5f * s); p.moveTo(12f * s, 16f * s); p.lineTo(12f * s, 21f * s); p.addOval(Rect(8f * s, 20f * s, 16f * s, 22f * s)) }
            "irish coffee" -> { p.moveTo(8f * s, 3f * s); p.lineTo(16f * s, 3f * s); p.lineTo(16f * s, 12f * s); p.cubicTo(16f * s, 15.5f * s, 8f * s, 15.5f * s, 8f * s, 12f * s); p.close(); p.moveTo(12f * s, 15.5f * s); p.lineTo(12f * s, 19.5f * s); p.addOval(Rect(9f * s, 19.5f * s, 15f * s, 21.5f * s)); p.moveTo(16f * s, 5f * s); p.cubicTo(20f * s, 5f * s, 20f * s, 10f * s, 16f * s, 10f * s) }
            "shaker" -> { p.moveTo(5f * s, 3f * s); p.lineTo(19f * s, 3f * s); p.lineTo(16.5f * s, 20f * s); p.lineTo(7.5f * s, 20f * s); p.close(); p.addRoundRect(RoundRect(Rect(4f * s, 1.5f * s, 20f * s, 3f * s), CornerRadius(2f * s, 2f * s))) }
            else -> { p.moveTo(3f * s, 5f * s); p.lineTo(12f * s, 13f * s); p.lineTo(21f * s, 5f * s); p.moveTo(12f * s, 13f * s); p.lineTo(12f * s, 21f * s) }
        }

        // The width is 2dp converted to pixels, independent of s, so lines keep the same thickness
        // whatever size the icon is. Round caps soften the open ends of the stems and rims.
        drawPath(p, outlineColor, style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round))
    }
}

/**
 * Transparent containers let the black screen show through the fields. The indicator and cursor
 * use the neon accent when focused, and the indicator is gray otherwise.
 */
@Composable
fun neonFields(): TextFieldColors = TextFieldDefaults.colors(
    focusedContainerColor = Color.Transparent,
    unfocusedContainerColor = Color.Transparent,
    focusedTextColor = Color.White,
    unfocusedTextColor = Color.White,
    focusedIndicatorColor = Color(0xFF00E5FF),
    unfocusedIndicatorColor = Color.Gray,
    cursorColor = Color(0xFF00E5FF)
)

/**
 * Section header: a 6dp white dot, an 8dp gap, then the label, centred vertically in one row.
 */
@Composable
fun BulletTitle(text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(6.dp).clip(CircleShape).background(Color.White))
        Spacer(Modifier.width(8.dp))
        Text(text, color = Color.White, fontSize = 16.sp)
    }
}
