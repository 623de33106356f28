/*
 * Lists the recognizer calls VoiceRecognizer makes, so its factory can return any implementation.
 */
package ch.jalnoro.go2get.ui.quickadd

import android.content.Intent
import android.speech.RecognitionListener

interface SpeechRecognizerHandle {
    fun setRecognitionListener(listener: RecognitionListener)
    fun startListening(intent: Intent)
    fun destroy()
}
