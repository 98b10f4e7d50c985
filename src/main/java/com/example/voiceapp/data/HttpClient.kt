/*
 * Shared Ktor client on OkHttp that encodes request bodies and decodes response bodies as JSON
 * with kotlinx.serialization.
 */
package com.example.voiceapp.data

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * The one client for the cards server, with JSON bodies in both directions.
 */
val httpClient = HttpClient(OkHttp) {
    install(ContentNegotiation) {
        // Fields the server sends that a target type lacks are skipped instead of failing the
        // decode.
        json(Json { ignoreUnknownKeys = true })
    }
}
