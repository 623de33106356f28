package ch.jalnoro.go2get.sync

import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.ItemStatus
import ch.jalnoro.go2get.data.db.entity.PendingChangeEntity
import ch.jalnoro.go2get.data.net.dto.ItemDto

/**
 * Pure conflict-resolution logic.
 *
 * Per item id:
 *   - the **last `updatedAt` wins**,
 *   - a local **`checked` status wins over an incoming non-`checked` one** — "once
 *     one person marks it, it shows checked".
 *
 * When the checked tie-break pins an incoming item to `checked`, `checkedAt` is
 * set to the local change's `updatedAt`.
 */
object ConflictResolver {

    /**
     * @param incoming the incoming server/pull value
     * @param pending this device's queued (un-uploaded) local change for the
     *   same item, or `null` if there is none (nothing pending)
     * @return the merged result (see [MergeResult])
     */
    fun merge(incoming: ItemDto, pending: PendingChangeEntity?): MergeResult {
        val server = incoming.toEntity()
        // Nothing pending locally → the server value wins outright.
        if (pending == null) return MergeResult(item = server, keepPending = false)

        // Strictly greater, so on equal timestamps the server value wins and the local fields are
        // dropped.
        val localWins = pending.updatedAt > incoming.updatedAt
        var merged = if (localWins) {
            // Only the user-editable fields come from the local change; id, list, creator and
            // revision stay the server's, and checkedBy is cleared.
            server.copy(
                name = pending.name,
                status = pending.status,
                quantity = pending.quantity,
                note = pending.note,
                placeRef = pending.placeRef,
                checkedBy = null,
                checkedAt = if (pending.status == ItemStatus.CHECKED) pending.updatedAt else null,
                updatedAt = pending.updatedAt,
                deleted = pending.deleted,
            )
        } else {
            server
        }

        val serverChecked = incoming.status == ItemStatus.CHECKED
        val localChecked = pending.status == ItemStatus.CHECKED
        // This also runs when the server won on time, so a local check survives an older or
        // equal-time server edit.
        if (localChecked && !serverChecked) {
            // checked beats an unchecked server status, stamped with the local
            // change's timestamp.
            merged = merged.copy(status = ItemStatus.CHECKED, checkedAt = pending.updatedAt)
        }

        // checkedAt, checkedBy and updatedAt are ignored, so pending 200 vs incoming 100 with
        // identical fields gives keepPending = false.
        val changed = merged.name != server.name ||
            merged.status != server.status ||
            merged.quantity != server.quantity ||
            merged.note != server.note ||
            merged.placeRef != server.placeRef ||
            merged.deleted != server.deleted

        return MergeResult(item = merged, keepPending = changed)
    }
}

fun ItemDto.toEntity(): ItemEntity = ItemEntity(
    id = id,
    listId = listId,
    name = name,
    status = status,
    quantity = quantity,
    note = note,
    placeRef = placeRef,
    createdBy = createdBy,
    createdAt = createdAt,
    checkedBy = checkedBy,
    checkedAt = checkedAt,
    updatedAt = updatedAt,
    deleted = deleted,
    revision = revision,
)
