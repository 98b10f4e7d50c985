package com.example.voiceapp

import android.content.SharedPreferences
import androidx.navigation.NavHostController

class NicknameCallback(private val sharedPrefs: SharedPreferences, private val navController: NavHostController) : (String) -> Unit {
    override fun invoke(nickname: String) {
        // Если пусто -> ГОСТЬ. Если не пусто -> то, что ввели, заглавными буквами.
        val finalNick = if (nickname.isBlank()) "ГОСТЬ" else nickname.uppercase()
        sharedPrefs.edit().putString("nickname", finalNick).apply()

        navController.navigate("main") {
            // Удаляем экран логина из истории, чтобы назад не вернуться
            popUpTo("login") { inclusive = true }
        }
    }
}
