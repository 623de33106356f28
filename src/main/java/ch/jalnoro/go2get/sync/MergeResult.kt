package ch.jalnoro.go2get.sync

import ch.jalnoro.go2get.data.db.entity.ItemEntity

/**
 * Result of merging one incoming item with this device's queued local change.
 *
 * @param item the resolved row to write to Room.
 * @param keepPending `true` when [item] differs from the server value, i.e. the
 *   queued local change is still needed.
 */
data class MergeResult(val item: ItemEntity, val keepPending: Boolean)
