package com.example.voiceapp

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.example.voiceapp.data.AppDatabase
import com.example.voiceapp.data.Instruction
import com.example.voiceapp.ui.GifImage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.net.URLEncoder

class CardItemContent(
    private val items: List<Instruction>,
    private val neonCyan: Color,
    private val navController: NavController,
    private val isAdmin: Boolean,
    private val scope: CoroutineScope,
    private val db: AppDatabase,
    private val cardsState: MutableState<List<Instruction>>
) {

    @Composable
    operator fun invoke(itemScope: LazyGridItemScope, index: Int) {
        // index must be within items, or this throws.
        val card = items[index]
        // Width-to-height is 0.85, so a 100dp-wide cell is about 118dp tall. The click handler
        // comes after the 8dp padding, so only the area inside that padding opens the recipe guide
        // for this card's keyword.
        Box(
            modifier = Modifier
                .aspectRatio(0.85f)
                .background(Color.Black, RoundedCornerShape(12.dp))
                .border(1.dp, neonCyan.copy(alpha = 0.5f), RoundedCornerShape(12.dp))
                .padding(8.dp)
                .clickable {
                    navController.navigate("recipe/" + URLEncoder.encode(card.keyword, "UTF-8").replace("+", "%20"))
                },
            contentAlignment = Alignment.TopStart
        ) {
            // 1. DELETE BUTTON FOR ADMIN
            if (isAdmin) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(24.dp)
                        .background(Color.Red.copy(alpha = 0.7f), CircleShape)
                        .clickable {
                            // The row is deleted from the database before the list is changed, so
                            // the card only leaves the grid once the delete has returned. If
                            // deleteByName throws, the filter below never runs.
                            scope.launch {
                                db.dao().deleteByName(card.keyword)
                                // Cards are matched by keyword rather than by equality, so every
                                // entry with this keyword is dropped from the shown list.
                                cardsState.value = cardsState.value.filter { it.keyword != card.keyword }
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text("×", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }

            // 2. CARD CONTENT
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // weight(1f) gives the preview all the height the title leaves, which keeps the
                // title at the bottom.
                Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {

                    val resId = getPreviewGlassRes(card.glassType)

                    // Glass preview, only when the glass type has an image
                    if (resId != 0) {
                        GifImage(modifier = Modifier.size(50.dp), drawableResId = resId)
                    }
                }

                // Titulo abajo
                Text(
                    text = card.keyword.uppercase(),
                    color = Color.White,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(bottom = 4.dp)
                )
            }
        }
    }
}
