package ch.jalnoro.go2get.sync

import ch.jalnoro.go2get.data.prefs.SettingsStore
import ch.jalnoro.go2get.widget.WidgetRefresher
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Single point of entry for running a sync once. Wraps [SyncEngine]
 * with:
 *
 *  - A [Mutex] so only one sync runs at any time. A trigger that finds a run
 *    in flight waits for it, then starts a fresh run or joins one that
 *    started since, so concurrent triggers collapse onto one further run.
 *  - A [SharedFlow] of [SyncOutcome]s so observers can react to each
 *    finished run.
 *  - Side-effects around a sync: persist the user-display-name mapping
 *    after a successful run and refresh the widget once a run has settled.
 */
@Singleton
class SyncCoordinator
    @Inject
    constructor(
        private val engine: SyncEngine,
        private val settingsStore: SettingsStore,
        private val widgetRefresher: WidgetRefresher,
        private val scope: CoroutineScope,
    ) {
        private val mutex = Mutex()
        // Only read or written under mutex; non-null until the run's cleanup has finished.
        private var inFlight: Deferred<SyncOutcome>? = null

        // Outcomes go only to current collectors. The buffer of 8 lets emit return without waiting
        // for slow collectors.
        private val _outcomes = MutableSharedFlow<SyncOutcome>(extraBufferCapacity = 8)
        val outcomes: SharedFlow<SyncOutcome> = _outcomes.asSharedFlow()

        private val _isSyncing = MutableStateFlow(false)

        /** UI hook: emits `true` while a sync is running and back to `false` after it settled. */
        val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

        /**
         * Run a sync now. Coalesces concurrent calls: if a sync is already in
         * progress it may have read the queue before the caller's writes, so the
         * caller waits for it and then starts a new run or joins one that started
         * after it.
         *
         * @return The outcome of a sync that covers the writes made before the call.
         */
        suspend fun syncNow(): SyncOutcome {
            mutex.withLock { inFlight }?.join()
            val deferred =
                mutex.withLock {
                    val running = inFlight
                    if (running != null) return@withLock running
                    val started =
                        scope.async {
                            try {
                                _isSyncing.value = true
                                val outcome = engine.sync()
                                // An empty mapping is never written, so it never clears a stored
                                // one.
                                if (outcome is SyncOutcome.Success && outcome.displayNames.isNotEmpty()) {
                                    persistDisplayNames(outcome.displayNames)
                                }
                                _outcomes.emit(outcome)
                                outcome
                            } finally {
                                // Reset under the same mutex so concurrent callers
                                // either join this in-flight (we're still running)
                                // or start a fresh one (we're done).
                                withContext(NonCancellable) {
                                    // NonCancellable so a cancelled run still clears inFlight.
                                    // Otherwise later callers would keep joining a dead Deferred.
                                    _isSyncing.value = false
                                    mutex.withLock { inFlight = null }
                                    refreshWidget()
                                }
                            }
                        }
                    inFlight = started
                    started
                }
            // Awaited outside the lock so other callers can join meanwhile. The run lives in
            // scope, not the caller, so a caller's cancellation leaves it running. Every joined
            // caller gets the same outcome or exception.
            return deferred.await()
        }

        private suspend fun persistDisplayNames(names: Map<String, String>) {
            try {
                // Skip the write when the stored mapping already matches.
                val current = settingsStore.current().userDisplayNames
                // Map equality compares entries, so an identical mapping written again is skipped.
                if (current == names) return
                settingsStore.setUserDisplayNames(names)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                println("SyncCoordinator: failed to persist display names: ${e.message}")
            }
        }

        private suspend fun refreshWidget() {
            try {
                widgetRefresher.refresh()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                println("SyncCoordinator: failed to refresh widget: ${e.message}")
            }
        }

        /** Cancel the coordinator's in-flight sync, if any, and wait for it to finish. */
        suspend fun cancelInFlight() {
            // Cancel and join outside the lock: the run's cleanup needs the mutex to clear
            // inFlight, so joining while holding it would never finish.
            val running = mutex.withLock { inFlight }
            running?.cancelAndJoin()
        }
    }
