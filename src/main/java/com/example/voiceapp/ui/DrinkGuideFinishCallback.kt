/*
 * Adapts a no-argument finish action into an Offset callback and ignores the tap position.
 */
package com.example.voiceapp.ui

import androidx.compose.ui.geometry.Offset

internal class DrinkGuideFinishCallback(private val onFinish: () -> Unit) : (Offset) -> Unit {
    override fun invoke(tapPosition: Offset) = onFinish()
}
