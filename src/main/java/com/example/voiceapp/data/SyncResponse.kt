/*
 * Serializable sync result; cards is null when the field is absent.
 */
package com.example.voiceapp.data

import kotlinx.serialization.Serializable

@Serializable
data class SyncResponse(
    val success: Boolean,
    val cards: List<CloudCard>? = null
)
