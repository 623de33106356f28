package ch.jalnoro.go2get.sync

import ch.jalnoro.go2get.data.db.entity.PendingChangeEntity
import ch.jalnoro.go2get.data.net.dto.ItemUploadDto

/**
 * Builds the [ItemUploadDto] that represents a locally-pending change upstream.
 *
 * Maps every field of [PendingChangeEntity] into the corresponding [ItemUploadDto] field.
 *
 * String length validation: any field whose value exceeds its maximum is clamped to that
 * limit before upload. The truncation is logged so it is traceable.
 *
 * Limits enforced here:
 *   - name      → 200 chars
 *   - quantity  → 100 chars (nullable)
 *   - note      → 1000 chars (nullable)
 *   - placeRef  → 128 chars (nullable)
 */
internal fun PendingChangeEntity.toUploadDto(): ItemUploadDto = ItemUploadDto(
    id = itemId,
    listId = listId,
    name = name.clampedTo(MAX_NAME_LENGTH, "name", itemId),
    status = status,
    quantity = quantity?.clampedTo(MAX_QUANTITY_LENGTH, "quantity", itemId),
    note = note?.clampedTo(MAX_NOTE_LENGTH, "note", itemId),
    placeRef = placeRef?.clampedTo(MAX_PLACE_REF_LENGTH, "placeRef", itemId),
    updatedAt = updatedAt,
    deleted = deleted,
)

/**
 * Returns [this] unchanged if its length is within [maxLength], otherwise the first
 * [maxLength] characters. Prints a truncation notice when clamping.
 */
private fun String.clampedTo(maxLength: Int, field: String, itemId: String): String {
    // A length equal to the limit passes through, returning the same string; length counts UTF-16
    // chars.
    if (length <= maxLength) return this
    val msg =
        "SyncEngine: clamping oversized '$field' on item $itemId from $length to $maxLength characters before upload"
    println(msg)
    // Example: a 250-char note under a 200 limit keeps its first 200 chars, and the notice reports
    // 250 to 200.
    return take(maxLength)
}

// Maximum field lengths for upload.
private const val MAX_NAME_LENGTH = 200
/**
 * Null quantity, note and placeRef stay null; only non-null values are clamped.
 */
private const val MAX_QUANTITY_LENGTH = 100
private const val MAX_NOTE_LENGTH = 1000
private const val MAX_PLACE_REF_LENGTH = 128

/** Maximum number of pending changes per batch. */
private const val MAX_BATCH_SIZE = 500
