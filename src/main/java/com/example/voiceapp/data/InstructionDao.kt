package com.example.voiceapp.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface InstructionDao {
    @Query("SELECT * FROM instructions")
    suspend fun getAll(): List<Instruction>

    /**
     * Substring match; with several hits LIMIT 1 returns any one, and an empty name matches every
     * row.
     */
    @Query("SELECT * FROM instructions WHERE keyword LIKE '%' || :name || '%' LIMIT 1")
    suspend fun getByName(name: String): Instruction?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(instruction: Instruction)

    /**
     * Exact keyword match, unlike the substring lookup in getByName.
     */
    @Query("DELETE FROM instructions WHERE keyword = :name")
    suspend fun deleteByName(name: String)

    // Longest keyword contained in the spoken text wins
    @Query("""
        SELECT * FROM instructions
        WHERE :spokenText LIKE '%' || keyword || '%'
        ORDER BY length(keyword) DESC
        LIMIT 1
    """)
    suspend fun findMatching(spokenText: String): Instruction?
}
