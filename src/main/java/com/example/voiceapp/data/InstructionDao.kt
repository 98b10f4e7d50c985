/*
 * Room data access for the instructions table. Every call suspends, so it must run inside a
 * coroutine.
 */
package com.example.voiceapp.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface InstructionDao {
    @Query("SELECT * FROM instructions")
    suspend fun getAll(): List<Instruction>

    @Query("SELECT * FROM instructions WHERE keyword = :name LIMIT 1")
    suspend fun getByName(name: String): Instruction?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(instruction: Instruction)

    @Query("DELETE FROM instructions WHERE keyword = :name")
    suspend fun deleteByName(name: String)

    // Longest keyword contained in the spoken text wins
    @Query("""
        SELECT * FROM instructions
        WHERE :spokenText LIKE '%' || keyword || '%'
        ORDER BY length(keyword) DESC
        LIMIT 1
    """)
    /**
     * Example: for "shake a gin sour", rows "gin" and "gin sour" both match and "gin sour" is
     * returned. The result is null when nothing matches.
     */
    suspend fun findMatching(spokenText: String): Instruction?
}
