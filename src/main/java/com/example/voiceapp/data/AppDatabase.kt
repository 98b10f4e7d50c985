/*
 * Room database holding the Instruction table at version 1 with no exported schema; callers reach
 * its rows through dao().
 */
package com.example.voiceapp.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [Instruction::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun dao(): InstructionDao
}
