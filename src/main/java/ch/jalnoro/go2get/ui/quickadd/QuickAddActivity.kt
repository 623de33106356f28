/*
 * Hosts a quick-capture dialog that can appear over the lock screen. It renders CaptureScreen with
 * state from QuickAddViewModel and routes its callbacks back to the view model. A VoiceRecognizer
 * feeds recognised text and errors into the same view model. Voice auto-start is decided from the
 * launching intent, both on creation and when a new intent arrives. The dialog closes itself a few
 * seconds after the list of added items grows.
 */
package ch.jalnoro.go2get.ui.quickadd

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ch.jalnoro.go2get.data.prefs.SettingsStore
import ch.jalnoro.go2get.ui.capture.CaptureScreen
import ch.jalnoro.go2get.ui.theme.Go2GetTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

/**
 * Quick capture dialog. When launched voice-first it opens already
 * listening, and the mic button toggles listening.
 *
 * May be shown over the keyguard.
 */
@AndroidEntryPoint(ComponentActivity::class)
class QuickAddActivity : Hilt_QuickAddActivity() {

    @Inject lateinit var settings: SettingsStore

    private val viewModel: QuickAddViewModel by viewModels()
    private lateinit var voice: VoiceRecognizer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setShowWhenLocked and setTurnScreenOn exist only from API 27, so on older devices this
        // code does not raise the dialog over the keyguard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }

        voice = VoiceRecognizer(this)
        val autoVoice = resolveAutoVoice(intent)
        // Capture style is fixed per launch; read it once.
        val captureStyle = runBlocking { settings.current() }.captureStyle

        setContent {
            Go2GetTheme {
                Surface {
                    val ui by viewModel.state.collectAsStateWithLifecycle()

                    // Open already listening when launched voice-first.
                    LaunchedEffect(Unit) { if (autoVoice) startVoice() }

                    // Auto-close 4 s after the last confirmation, but only
                    // if no further line arrived meanwhile.
                    val lastArmed = remember { mutableIntStateOf(0) }
                    // Keyed on the added count, so every change restarts the effect and cancels
                    // any pending delay. Example: lastArmed is 0 and one item is added, so count 1
                    // arms a timer. A second item 2 s later restarts the effect with count 2 and a
                    // fresh 4 s wait. An undo that drops the count from 2 to 1 cancels the timer
                    // and does not arm a new one; lastArmed becomes 1.
                    LaunchedEffect(ui.added.size) {
                        val count = ui.added.size
                        val armed = count > lastArmed.intValue
                        lastArmed.intValue = count
                        if (armed) {
                            delay(AUTO_CLOSE_MS)
                            // Reads the view model's live state rather than the captured ui
                            // snapshot, so the close happens only if the count is unchanged after
                            // the wait.
                            if (viewModel.state.value.added.size == count) finish()
                        }
                    }

                    CaptureScreen(
                        style = captureStyle,
                        state = ui,
                        onSelectList = viewModel::selectList,
                        onQueryChange = viewModel::onQueryChange,
                        onAdd = viewModel::addItem,
                        onToggleListening = { if (ui.listening) stopVoice() else startVoice() },
                        onUndo = viewModel::undoAdd,
                        onClose = { finish() },
                    )
                }
            }
        }
    }

    // A new capture arriving while the dialog is already alive. Only
    // voice-flagged launches restart listening.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this launch rather than the
        // first one.
        setIntent(intent)
        if (resolveAutoVoice(intent)) startVoice()
    }

    /**
     * Shared by auto-start, the mic toggle and onNewIntent. The view model is prepared and marked
     * listening before recognition begins, so results always arrive in a listening state.
     */
    private fun startVoice() {
        viewModel.prepareForVoiceRestart()
        viewModel.setListening(true)
        voice.start(
            onResult = { text -> viewModel.addFromVoice(text) },
            onError = { msg -> viewModel.onVoiceError(msg) },
        )
    }

    private fun stopVoice() {
        voice.stop()
        viewModel.setListening(false)
    }

    /**
     * Stops recognition before the activity is torn down, so callbacks stop reaching the view
     * model.
     */
    override fun onDestroy() {
        voice.stop()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_AUTO_VOICE = "auto_voice"
        private const val AUTO_CLOSE_MS = 4_000L

        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-activity Context.
         */
        fun intent(context: Context, autoVoice: Boolean): Intent =
            Intent(context, QuickAddActivity::class.java)
                .putExtra(EXTRA_AUTO_VOICE, autoVoice)
                .addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP,
                )

        /**
         * A launch aimed at a component whose class name ends with "QuickCaptureLauncher" counts
         * as voice-first even without the extra. Otherwise the extra decides, defaulting to false;
         * a null component falls through to the extra.
         */
        internal fun resolveAutoVoice(intent: Intent): Boolean =
            intent.component?.className?.endsWith("QuickCaptureLauncher") == true ||
                intent.getBooleanExtra(EXTRA_AUTO_VOICE, false)
    }
}
