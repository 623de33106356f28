/*
 * When the Compose effect is disposed, clears the window's keep-screen-on flag; with a null
 * window, disposal does nothing.
 */
package ch.jalnoro.go2get.ui.store

import android.view.Window
import android.view.WindowManager

import androidx.compose.runtime.DisposableEffectResult

private class KeepScreenOnDisposer(private val window: Window?) : DisposableEffectResult {
    override fun dispose() { window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
}
