/*
 * Drives the update banner: on creation it asks the checker for a newer build and publishes it in
 * the state flow, unless the user already dismissed that version code or a higher one. Starting a
 * download streams progress values into the state, then hands the file to the installer; a null
 * file or an IllegalArgumentException from the installer becomes an error message. Dismissing
 * cancels any running download, records the version code and clears the banner. The shared
 * download job field lets dismiss() stop a download that startDownload() began.
 */
package ch.jalnoro.go2get.ui.update

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ch.jalnoro.go2get.data.prefs.SettingsStore
import ch.jalnoro.go2get.update.ApkDownloader
import ch.jalnoro.go2get.update.ApkInstaller
import ch.jalnoro.go2get.update.UpdateChecker
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class UpdateViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val checker: UpdateChecker,
    private val downloader: ApkDownloader,
    private val settings: SettingsStore,
) : ViewModel() {

    private val _state = MutableStateFlow(UpdateUiState())
    val state: StateFlow<UpdateUiState> = _state

    init { checkNow() }

    fun checkNow() {
        viewModelScope.launch {
            val info = checker.check() ?: return@launch
            // Skip the banner if the user already dismissed this version (or a newer one).
            val dismissedFor = settings.current().updateBannerDismissedFor
            // Example: with 41 stored, a found version 41 or 40 stays hidden, while 42 is shown.
            if (dismissedFor >= info.versionCode) return@launch
            _state.update { it.copy(info = info) }
        }
    }

    /**
     * Null when no download runs; cleared by the job's finally block and by dismiss().
     */
    internal var downloadJob: Job? = null

    fun startDownload() {
        val info = _state.value.info ?: return
        // A second start while a download runs is ignored, so dismiss() always holds the running job.
        if (downloadJob?.isActive == true) return
        downloadJob = viewModelScope.launch {
            try {
                _state.update { it.copy(progress = 0f, error = null) }
                val file = downloader.download(info) { p -> _state.update { it.copy(progress = p) } }
                if (file == null) {
                    _state.update { it.copy(progress = null, error = "Download failed") }
                    return@launch
                }
                // Throws if dismiss() cancelled the job during the download, so the file is not
                // installed.
                ensureActive()
                try {
                    ApkInstaller.install(context, info, file)
                    _state.update { it.copy(progress = null) }
                } catch (e: IllegalArgumentException) {
                    _state.update { it.copy(progress = null, error = "Download failed") }
                }
            } finally {
                // Runs after success, failure and cancellation alike, so a later startDownload()
                // can launch again.
                downloadJob = null
            }
        }
    }

    fun dismiss() {
        val info = _state.value.info ?: return
        downloadJob?.cancel()
        downloadJob = null
        // Once stored, checkNow() skips this version code and any older one.
        viewModelScope.launch {
            settings.setUpdateBannerDismissedFor(info.versionCode)
            _state.update { it.copy(info = null, progress = null, error = null) }
        }
    }
}
