/*
 * Stores a drink card built from form state owned by the caller. The lowercased name is checked
 * through the DAO, then an Instruction is inserted and onBack runs. save suspends, so call it from
 * a coroutine.
 */
package com.example.voiceapp.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.voiceapp.data.AppDatabase
import com.example.voiceapp.data.Instruction

internal class CreateDrinkSaver(
    private val db: AppDatabase,
    private val ingredients: SnapshotStateList<Pair<String, String>>,
    private val onBack: () -> Unit,
    private val drinkName: MutableState<String>,
    private val errorMessage: MutableState<String>,
    private val selectedMethod: MutableState<String>,
    private val selectedGlass: MutableState<String>
) {
    suspend fun save() {
        // Проверка на дубликат
        val existing = db.dao().getByName(drinkName.value.lowercase())
        // If the name is already taken under its lowercase key, errorMessage is set and save
        // stops, with no insert and no navigation.
        if (existing != null) {
            errorMessage.value = "Карта с таким названием уже существует!"
            return
        }
        // Сохранение в БД
        val instrData = ingredients.joinToString(";") { "${it.first}|${it.second}" }
        // Pairs ("Rum","50") and ("Lime","20") pack as "Rum|50;Lime|20", and an empty list gives
        // "".
        val newInstruction = Instruction(
            keyword = drinkName.value.lowercase(),
            method = selectedMethod.value,
            glassType = selectedGlass.value,
            ingredientsData = instrData,
            timelineData = ""
        )
        db.dao().insert(newInstruction)

        // Возврат назад
        onBack()
    }

}
