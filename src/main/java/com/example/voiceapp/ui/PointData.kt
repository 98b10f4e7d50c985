package com.example.voiceapp.ui

/**
 * Per-point parameters, created once and reused on every frame.
 */
data class PointData(
    val angle: Float,      // Угол на окружности
    val speedMult: Float,  // Скорость
    val radiusOffset: Float // Уникальное смещение радиуса
)
