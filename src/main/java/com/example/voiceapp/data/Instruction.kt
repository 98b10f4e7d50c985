/*
 * Room entity for the instructions table: one row per keyword, all other fields stored as strings.
 */
package com.example.voiceapp.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "instructions")
data class Instruction(
    @PrimaryKey val keyword: String,
    val method: String,
    val glassType: String,
    val ingredientsData: String,
    val timelineData: String
)
