package com.example.voiceapp.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * The volume sets the size of the spikes, the dot size and, above 0.1, full dot opacity.
 */
@Composable
fun VoiceSphere(volume: Float, modifier: Modifier = Modifier) {
    val infiniteTransition = rememberInfiniteTransition(label = "sphere")
    // Phase rises linearly from 0 to 2π every 4 seconds, then restarts.
    val phase by infiniteTransition.animateFloat(
        initialValue = 0f, targetValue = 2 * PI.toFloat(),
        animationSpec = infiniteRepeatable(tween(4000, easing = LinearEasing)),
        label = "phase"
    )

    // Генерируем 250 точек со случайными характеристиками
    val points = remember {
        // With no keys, the same 250 points survive recomposition, so the shape does not reshuffle
        // every frame.
        List(250) {
            PointData(
                // Случайный угол на окружности
                angle = Random.nextFloat() * 2 * PI.toFloat(),
                // Скорость: 0.5 до 1.0 (чтобы каждая точка крутилась в своем ритме)
                speedMult = 0.5f + Random.nextFloat() * 0.5f,
                // Смещение радиуса: от -5 до +5 (чтобы "толщина" сферы была неровной)
                radiusOffset = (Random.nextFloat() * 10f - 5f)
            )
        }
    }

    Canvas(modifier = modifier) {
        val center = Offset(size.width / 2, size.height / 2)
        // Базовый радиус
        val baseRadius = size.minDimension / 2.5f

        // 1. БАЗОВОЕ ДВИЖЕНИЕ (Idle) - колеблет радиус
        points.forEach { point ->
            // Добавляем синусоиду, чтобы точка то приближалась, то удалялась от центра в покое
            // Это создает эффект "пульсации" ядра сферы
            val idlePulsation = sin(point.angle * 3f + (phase * point.speedMult)) * 8f

            // 2. РЕАКТИВНЫЙ ВСПЛЕСК (Voice)
            // Добавляем "гребенку" по углу, чтобы амплитуда была разной в разных местах
            val voicePeak = sin(point.angle * 10f + (phase * 5f)) * (volume * 40f)

            // With a 500 px short side, the base radius is 200 and idle points lie within 187 to
            // 213; at volume 1, the extra ±40 gives 147 to 253.
            val dynamicRadius = baseRadius + point.radiusOffset + idlePulsation + voicePeak

            // Расчет позиции
            val x = center.x + cos(point.angle) * dynamicRadius
            val y = center.y + sin(point.angle) * dynamicRadius

            // Цвет: в тишине точки полупрозрачные
            val pointColor = if (volume > 0.1f) Color(0xFF00E5FF) else Color(0xFF00E5FF).copy(alpha = 0.4f)

            // Dot radius is 1.5 in silence and 3.5 at volume 1.
            drawCircle(
                color = pointColor,
                radius = 1.5f + (volume * 2f), // Точки чуть подрастают при голосе
                center = Offset(x, y)
            )
        }
    }
}
