/*
 * Wraps a MutableState as a (String) -> Unit, so each call replaces the stored drink name.
 */
package com.example.voiceapp.ui

import androidx.compose.runtime.MutableState

internal class DrinkNameSetter(private val drinkName: MutableState<String>) : (String) -> Unit {
    override fun invoke(name: String) {
        drinkName.value = name
    }
}
