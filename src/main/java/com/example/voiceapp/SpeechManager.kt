/*
 * Wraps a single platform SpeechRecognizer for Russian free-form recognition and exposes its
 * progress as two state flows. Each startListening call installs a fresh listener, clears the text
 * and raises isListening. Partial results update resultText as they arrive. The final result
 * updates it once more, lowers the flag and calls the callback. An error only lowers the flag, so
 * that attempt never reaches the callback.
 */
package com.example.voiceapp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Russian speech recognition through the device's SpeechRecognizer. resultText carries the partial
 * and then the final text; the final best result goes to the callback in lower case, as keywords
 * are stored lower case.
 */
class SpeechManager(context: Context) {
    /**
     * The recognizer is created once with the manager and reused by every startListening call.
     */
    private val recognizer = SpeechRecognizer.createSpeechRecognizer(context)
    private val listening = MutableStateFlow(false)
    private val text = MutableStateFlow("")
    val isListening: StateFlow<Boolean> = listening
    val resultText: StateFlow<String> = text

    fun startListening(onResult: (String) -> Unit) {
        // This replaces any listener from an earlier call, so only the latest onResult receives
        // results.
        recognizer.setRecognitionListener(object : RecognitionListener {
            override fun onPartialResults(partialResults: Bundle?) {
                best(partialResults)?.let { text.value = it }
            }

            override fun onResults(results: Bundle?) {
                listening.value = false
                best(results)?.let {
                    text.value = it
                    // Only the callback's copy is lowered. resultText keeps the recognizer's case,
                    // so the screen shows Сделай Марг as spoken.
                    onResult(it.lowercase())
                }
            }

            override fun onError(error: Int) {
                listening.value = false
            }

            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        text.value = ""
        listening.value = true
        recognizer.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ru-RU")
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        )
    }

    /**
     * Takes the first alternative. Returns null when the bundle or list is missing or empty, and
     * then no state changes.
     */
    private fun best(results: Bundle?): String? =
        results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
}
