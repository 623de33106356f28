package ch.jalnoro.go2get.sync

import ch.jalnoro.go2get.data.db.entity.ItemEntity

/**
 * Outcome of a single [SyncCoordinator.syncNow] round trip.
 *
 * - [Success]: carries the [Success.revision], the [Success.foreignAdditions], the number of
 *   [Success.pushed] changes and the [Success.displayNames] (empty by default).
 * - [Offline]: [Offline.queued] items await the next cycle.
 * - [Failed]: carries an error [Failed.message].
 */
sealed interface SyncOutcome {
    /**
     * displayNames defaults to empty, so callers may omit it.
     */
    data class Success(
        val revision: Long,
        val foreignAdditions: List<ItemEntity>,
        val pushed: Int,
        val displayNames: Map<String, String> = emptyMap(),
    ) : SyncOutcome
    /**
     * Offline and Failed are both retried by SyncWorker; queued only reports how many remain.
     */
    data class Offline(val queued: Int) : SyncOutcome
    data class Failed(val message: String) : SyncOutcome
}
