/*
 * Runs at most one tracked speech recognition at a time and reports either the first recognized
 * text or a readable error message through callbacks. start stops any earlier session and checks
 * availability. It then calls listen, which creates a recognizer, attaches a listener and starts
 * it with a de-CH intent. If that language cannot be used, listen retries once with de-DE. The
 * active instance is kept in recognizer so that stop can destroy it. Both the availability check
 * and recognizer creation are injectable; by default they use the Android on-device recognizer,
 * which requires API level S or later.
 */
package ch.jalnoro.go2get.ui.quickadd

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

class VoiceRecognizer(
    private val context: Context,
    private val isAvailable: () -> Boolean = {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && SpeechRecognizer.isOnDeviceRecognitionAvailable(context)
    },
    private val createRecognizer: () -> SpeechRecognizerHandle = {
        AndroidSpeechRecognizerHandle(SpeechRecognizer.createOnDeviceSpeechRecognizer(context))
    },
) {
    // Null when no session is active. A fallback retry replaces it with the new instance.
    private var recognizer: SpeechRecognizerHandle? = null

    fun start(onResult: (String) -> Unit, onError: (String) -> Unit) {
        // Destroys any recognizer left from an earlier start before checking availability or
        // creating a new one.
        stop()
        if (!isAvailable()) {
            onError(NOT_AVAILABLE_MESSAGE)
            return
        }
        listen(PRIMARY_LANGUAGE, FALLBACK_LANGUAGE, onResult, onError)
    }

    private fun listen(language: String, fallback: String?, onResult: (String) -> Unit, onFailure: (String) -> Unit) {
        val instance = createRecognizer()
        recognizer = instance
        instance.setRecognitionListener(object : RecognitionListener {
            override fun onResults(results: Bundle?) {
                // Only the first of up to three hypotheses is used. A missing bundle or list
                // becomes an empty string, which is reported as a failure below.
                val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull().orEmpty()
                // The instance is finished before the callbacks run, so recognizer is already null
                // if a callback calls start again.
                finish(instance)
                if (text.isBlank()) onFailure("Did not catch that") else onResult(text)
            }
            override fun onError(error: Int) {
                finish(instance)
                // Retry once with the fallback language when the requested one is not usable.
                if ((error == SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED || error == SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE) && fallback != null) {
                    // The retry passes a null fallback, so a second language error goes to
                    // onFailure. For example, de-CH is unsupported, de-DE is tried, it fails
                    // again, and the message is "Speech recognition failed".
                    listen(fallback, null, onResult, onFailure)
                } else onFailure(messageFor(error))
            }
            override fun onReadyForSpeech(params: Bundle?) = Unit
            override fun onBeginningOfSpeech() = Unit
            override fun onRmsChanged(rmsdB: Float) = Unit
            override fun onBufferReceived(buffer: ByteArray?) = Unit
            override fun onEndOfSpeech() = Unit
            override fun onPartialResults(partialResults: Bundle?) = Unit
            override fun onEvent(eventType: Int, params: Bundle?) = Unit
        })
        instance.startListening(intentFor(language))
    }

    private fun finish(instance: SpeechRecognizerHandle) {
        // The identity check stops an older instance from clearing a newer recognizer created
        // after it.
        if (recognizer === instance) recognizer = null
        instance.destroy()
    }

    private fun intentFor(language: String) = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
        putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
        putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true)
        putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3)
    }

    // Language errors and all unlisted codes share the generic message.
    private fun messageFor(error: Int) = when (error) {
        SpeechRecognizer.ERROR_NO_MATCH -> "Did not catch that"
        SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "No speech detected"
        SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Microphone permission missing"
        else -> "Speech recognition failed"
    }

    // Does nothing when recognizer is null.
    fun stop() {
        recognizer?.let(::finish)
    }

    private companion object {
        const val PRIMARY_LANGUAGE = "de-CH"
        const val FALLBACK_LANGUAGE = "de-DE"
        const val NOT_AVAILABLE_MESSAGE = "On-device speech recognition is not available on this device. Type the item instead."
    }
}
