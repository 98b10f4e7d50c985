/*
 * Shows an animated guide for one recipe: it parses the recipe's ingredient string into
 * name/amount pairs, builds a looping list of per-ingredient action GIFs ordered by the mixing
 * method, and reveals the ingredient rows one by one. Three LaunchedEffects write the shared state
 * (visibleRows, currentActionIndex, isPreparationFinished), and the layout reads it. When each
 * pass of the action loop ends, the glass area switches from a shaker or empty glass to the full
 * glass. Helper functions map ingredient names and glass types to drawables. GifImage loads those
 * drawables through Coil with a GIF-capable decoder. Both a back press and a double tap call
 * onFinish.
 */
package com.example.voiceapp.ui

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.imageLoader
import coil.request.ImageRequest
import com.example.voiceapp.R
import com.example.voiceapp.data.Instruction
import kotlinx.coroutines.delay

@Composable
fun DrinkGuideScreen(
    recipe: Instruction,
    onFinish: () -> Unit
) {
    // Back presses are consumed here and sent to onFinish instead of the default back navigation.
    BackHandler { onFinish() }

    // --- ЛОГИКА ---
    val ingredientsList = remember(recipe) {
        // The data is read as "name|amount" entries joined by ";". Any entry that doesn't split
        // into exactly two parts is dropped, so "Ром|50 мл;Лёд;Сок|30 мл" gives two pairs, and an
        // empty string gives none.
        recipe.ingredientsData.split(";").mapNotNull { line ->
            val parts = line.split("|")
            if (parts.size == 2) parts[0] to parts[1] else null
        }
    }

    val actionPlaylist = remember(recipe) {
        val list = ArrayList<Int>()
        // Rows whose names contain either spelling of ice are left out of the liquids. The method
        // below then places at most one ice step, whatever the ingredient order.
        val liquids = ingredientsList.filter {
            !it.first.lowercase().contains("лед") && !it.first.lowercase().contains("лёд")
        }.map { getIngredientRes(it.first) }

        // Shake puts ice before the liquids, Stir and Muddling put it after, and any other method
        // has no ice step. For example, Shake with rum and juice gives [ice, liquid, liquid_na].
        when (recipe.method) {
            "Shake" -> { list.add(R.drawable.ice); list.addAll(liquids) }
            "Stir" -> { list.addAll(liquids); list.add(R.drawable.ice) }
            "Muddling" -> { list.addAll(liquids); list.add(R.drawable.ice) }
            else -> { list.addAll(liquids) }
        }
        list
    }

    // This is keyed on actionPlaylist, so a new playlist restarts at index 0 instead of keeping an
    // index from a longer list.
    var currentActionIndex by remember(actionPlaylist) { mutableIntStateOf(0) }
    // These two values are not keyed on recipe. visibleRows is reset by the reveal effect, and
    // isPreparationFinished is set false at the start of each playlist pass.
    var isPreparationFinished by remember { mutableStateOf(false) }
    var visibleRows by remember { mutableIntStateOf(0) }
    val scrollState = rememberScrollState()

    // Rows appear one at a time, the first after 300 ms and then one every 400 ms, so row i shows
    // at about 300 + 400·i ms. With three ingredients, all rows are in by 1100 ms. A new recipe
    // first hides all rows.
    LaunchedEffect(recipe) {
        visibleRows = 0
        delay(300)
        ingredientsList.indices.forEach { index ->
            visibleRows = index + 1
            delay(400)
        }
    }

    // After 800 ms the list scrolls to the bottom, but only if its content overflows. The target
    // is the maxValue read when the scroll starts. The duration grows with the count, so 4
    // ingredients take 2000 ms.
    LaunchedEffect(recipe) {
        delay(800)
        if (scrollState.maxValue > 0) {
            scrollState.animateScrollTo(
                value = scrollState.maxValue,
                animationSpec = tween(
                    durationMillis = 500 * ingredientsList.size,
                    easing = FastOutSlowInEasing
                )
            )
        }
    }

    // This loops for as long as the screen is composed. Each step shows for 1125 ms, then the
    // finished state holds for 2250 ms, so 3 steps make a 5625 ms cycle. With an empty playlist,
    // isPreparationFinished stays false and the effect ends at once.
    LaunchedEffect(actionPlaylist) {
        if (actionPlaylist.isNotEmpty()) {
            while (true) {
                isPreparationFinished = false
                actionPlaylist.indices.forEach { index ->
                    currentActionIndex = index
                    delay(1125)
                }
                isPreparationFinished = true
                delay(2250)
            }
        }
    }

    // --- UI ---
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .pointerInput(Unit) { detectTapGestures(onDoubleTap = DrinkGuideFinishCallback(onFinish)) },
        contentAlignment = Alignment.TopStart
    ) {
        // Stacks the title, the fixed animation area and the scrolling ingredient list from top to
        // bottom.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // 1. ЗАГОЛОВОК: БОЛЬШОЙ, ЦИАН, ТОНКИЙ
            Spacer(modifier = Modifier.height(60.dp))

            // The recipe keyword is shown uppercased as the title.
            Text(
                text = recipe.keyword.uppercase(),
                color = Color(0xFF00E5FF), // Циан
                fontSize = 32.sp,
                fontWeight = FontWeight.Light, // Тонкий шрифт (Light)
                letterSpacing = 2.sp // Разрядка для стиля
            )

            Spacer(modifier = Modifier.height(20.dp))

            // 2. ЗОНА АНИМАЦИИ
            Box(
                modifier = Modifier.size(250.dp, 300.dp),
                contentAlignment = Alignment.BottomCenter
            ) {
                // SpaceBetween keeps the hand GIF at the top of the 250×300 area and the glass at
                // the bottom.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Рука или пустой квадрат
                    if (isPreparationFinished || actionPlaylist.isEmpty()) {
                        // The Spacer takes the same 120 dp slot as the hand GIF, so the glass does
                        // not move when the hand disappears.
                        Spacer(modifier = Modifier.size(120.dp).padding(bottom = 20.dp))
                    } else {
                        GifImage(
                            drawableResId = actionPlaylist[currentActionIndex],
                            modifier = Modifier.size(120.dp).padding(bottom = 20.dp)
                        )
                    }

                    // ЛОГИКА СМЕНЫ СТАКАНА/ШЕЙКЕРА
                    val currentGlassRes = if (isPreparationFinished) {
                        // Готовый коктейль
                        getGlassRes(recipe.glassType, true)
                    } else {
                        // Процесс готовки
                        if (recipe.method == "Shake") {
                            // Shake recipes show the shaker for every action step and show the
                            // glass only once finished.
                            R.drawable.shaker // Показываем шейкер
                        } else {
                            getGlassRes(recipe.glassType, false) // Показываем пустой стакан
                        }
                    }

                    // A resource id of 0 is treated as no image, and a 200 dp Spacer keeps the
                    // area's height.
                    if (currentGlassRes != 0) {
                        GifImage(
                            drawableResId = currentGlassRes,
                            modifier = Modifier.size(200.dp)
                        )
                    } else {
                        Spacer(modifier = Modifier.size(200.dp))
                    }
                }
            }

            Spacer(modifier = Modifier.height(20.dp))

            // 3. ИНГРЕДИЕНТЫ
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Row index i becomes visible once visibleRows reaches i + 1.
                ingredientsList.forEachIndexed { index, (name, amount) ->
                    AnimatedIngredient(
                        visible = visibleRows > index,
                        name = name,
                        amount = amount
                    )
                }
                // The extra 100 dp below the last row adds scrollable height, so the last row can
                // scroll up from the bottom edge.
                Spacer(modifier = Modifier.height(100.dp))
            }
        }
    }
}

/**
 * Fades a row in and slides it from -100 dp to 0 over 600 ms, while its underline grows over 700
 * ms. Setting visible back to false reverses all three. The values are applied in graphicsLayer,
 * so they change only drawing, not layout.
 */
@Composable
fun AnimatedIngredient(visible: Boolean, name: String, amount: String) {
    val alpha by animateFloatAsState(if (visible) 1f else 0f, tween(600), label = "alpha")
    val offsetX by animateDpAsState(
        targetValue = if (visible) 0.dp else (-100).dp,
        animationSpec = tween(600, easing = FastOutSlowInEasing), label = "translationX"
    )
    val lineScale by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(700, easing = LinearOutSlowInEasing), label = "lineWidth"
    )

    Box(
        modifier = Modifier.graphicsLayer {
            this.alpha = alpha
            // Dp is converted to pixels with the graphics layer's density.
            translationX = offsetX.toPx()
        }
    ) {
        DynamicLineText(name, amount, lineScale)
    }
}

/**
 * IntrinsicSize.Max makes the column as wide as its name-plus-amount row, so the underline's
 * fraction is measured against that row width.
 */
@Composable
fun DynamicLineText(name: String, amount: String, lineWidthFraction: Float) {
    Column(
        modifier = Modifier
            .padding(vertical = 12.dp)
            .width(IntrinsicSize.Max),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 24.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ) {
            // Ингредиенты
            Text(
                text = name.uppercase(),
                color = Color.White,
                fontSize = 16.sp,
                letterSpacing = 1.sp
            )
            // Keeps at least 16 dp between the name and the amount when SpaceBetween has no extra
            // room.
            Spacer(modifier = Modifier.width(16.dp))
            Text(
                text = amount,
                color = Color(0xFF00E5FF), // Правый табель Циан
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        // The fraction is floored at 0.001, so a lineScale of 0 still gives a near-zero-width
        // line.
        Box(
            modifier = Modifier
                .fillMaxWidth(lineWidthFraction.coerceAtLeast(0.001f))
                .height(1.dp)
                .background(Color(0xFF00E5FF)) // Линия Циан
        )
    }
}

// Маппинг
fun getIngredientRes(name: String): Int {
    // Matching is by lowercase substring and is checked in order: ice first, then the green list,
    // then the blue list. A name containing both "сок" and "сироп" therefore gets liquid_na, and a
    // name that matches nothing gets the plain liquid drawable.
    val lower = name.lowercase()
    if (lower.contains("лед") || lower.contains("лёд")) return R.drawable.ice

    val green = listOf("сок", "кордиал", "молоко", "сливки")
    val blue = listOf("вода", "содовая", "премикс", "сироп", "кофе")
    return when {
        green.any { lower.contains(it) } -> R.drawable.liquid_na
        blue.any { lower.contains(it) } -> R.drawable.liquid_na_2
        else -> R.drawable.liquid
    }
}

/**
 * The glass type is lowercased, so "Highball" matches "highball". Unknown types fall back to the
 * margarita images, and full picks the _full variant.
 */
fun getGlassRes(glassType: String, full: Boolean): Int {
    return when (glassType.lowercase()) {
        "margarita" -> if (full) R.drawable.margarita_full else R.drawable.margarita
        "shot" -> if (full) R.drawable.shot_full else R.drawable.shot
        "martini" -> if (full) R.drawable.martini_full else R.drawable.martini
        "flute" -> if (full) R.drawable.flute_full else R.drawable.flute
        "coupe" -> R.drawable.coupe_full // Coupe всегда full
        "highball" -> if (full) R.drawable.highball_full else R.drawable.highball
        "rocks" -> if (full) R.drawable.rocks_full else R.drawable.rocks
        "hurricane" -> if (full) R.drawable.hurricane_full else R.drawable.hurricane
        "wine" -> if (full) R.drawable.wine_full else R.drawable.wine
        "irish coffee" -> if (full) R.drawable.irishcoffee_full else R.drawable.irishcoffee
        else -> if (full) R.drawable.margarita_full else R.drawable.margarita
    }
}

@Composable
fun GifImage(modifier: Modifier = Modifier, drawableResId: Int) {
    // A resource id of 0 composes nothing.
    if (drawableResId == 0) return
    val context = LocalContext.current
    // The loader is built once per context from the app's default loader and adds one GIF decoder:
    // ImageDecoderDecoder on API 28 and up, GifDecoder below that.
    val imageLoader = remember(context) {
        context.imageLoader.newBuilder()
            .components {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) add(ImageDecoderDecoder.Factory()) else add(GifDecoder.Factory())
            }
            .build()
    }
    // The request is rebuilt only when the drawable id changes and is built with hardware bitmaps
    // disabled.
    val request = remember(drawableResId) {
        ImageRequest.Builder(context).data(drawableResId).allowHardware(false).build()
    }
    // contentDescription is null, so accessibility services get no description for the image.
    AsyncImage(model = request, contentDescription = null, imageLoader = imageLoader, modifier = modifier)
}
