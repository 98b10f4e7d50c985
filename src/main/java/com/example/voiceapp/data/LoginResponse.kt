package com.example.voiceapp.data

import kotlinx.serialization.Serializable

/**
 * The cards server's answer to a login; token is null when it refuses.
 */
@Serializable
data class LoginResponse(
    val success: Boolean,
    val token: String? = null
)
