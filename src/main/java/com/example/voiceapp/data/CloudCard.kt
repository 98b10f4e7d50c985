package com.example.voiceapp.data

import kotlinx.serialization.Serializable

/**
 * One card as the cards server sends it on sync; the fields are those of [Instruction].
 */
@Serializable
data class CloudCard(
    val keyword: String,
    val method: String,
    val glassType: String,
    val ingredientsData: String,
    val timelineData: String
)
