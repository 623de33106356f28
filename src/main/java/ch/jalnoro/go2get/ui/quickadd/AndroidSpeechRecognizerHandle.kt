/*
 * Adapts a platform SpeechRecognizer to SpeechRecognizerHandle by forwarding each call unchanged.
 * VoiceRecognizer's default factory wraps its on-device recognizer in this class.
 */
package ch.jalnoro.go2get.ui.quickadd

import android.content.Intent
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer

internal class AndroidSpeechRecognizerHandle(private val delegate: SpeechRecognizer) : SpeechRecognizerHandle {
    override fun setRecognitionListener(listener: RecognitionListener) = delegate.setRecognitionListener(listener)
    override fun startListening(intent: Intent) = delegate.startListening(intent)
    override fun destroy() = delegate.destroy()
}
