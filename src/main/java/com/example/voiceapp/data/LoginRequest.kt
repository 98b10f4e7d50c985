/*
 * Serializable credentials body holding a login and password pair.
 */
package com.example.voiceapp.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val login: String,
    val password: String
)
