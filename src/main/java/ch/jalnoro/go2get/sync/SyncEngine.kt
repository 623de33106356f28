package ch.jalnoro.go2get.sync

import ch.jalnoro.go2get.data.db.entity.CatalogEntity
import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.ItemStatus
import ch.jalnoro.go2get.data.db.entity.ListEntity
import ch.jalnoro.go2get.data.db.entity.PendingChangeEntity
import ch.jalnoro.go2get.data.net.Go2GetApi
import ch.jalnoro.go2get.data.net.TokenStore
import ch.jalnoro.go2get.data.net.dto.ItemUploadDto
import ch.jalnoro.go2get.data.net.dto.ItemsRequest
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.HttpException

/**
 * Offline-first sync: flush the push queue, then pull the world and merge it
 * into the local cache.
 *
 * Failure modes are classified rather than thrown (cancellation is rethrown):
 * - network failure / timeout (IOException) -> [SyncOutcome.Offline]
 * - HTTP 401 -> credentials invalid -> clear the token -> signed-out state
 * - other HTTP/server errors -> [SyncOutcome.Failed]
 */
@Singleton
class SyncEngine @Inject constructor(
    private val api: Go2GetApi,
    private val store: SyncStore,
    private val tokenStore: TokenStore,
) {
    suspend fun sync(): SyncOutcome {
        // Step 1 — push. The queue is not deleted right after the push;
        // pending writes are deleted in the same transaction that merges the
        // pull below.
        val pending = store.pendingChanges()
        try {
            // 1,200 queued writes go out as 500, 500 and 200. If a later chunk fails, the earlier
            // ones stay queued and are sent again next time.
            for (chunk in pending.chunked(MAX_BATCH_SIZE)) {
                api.postItems(ItemsRequest(chunk.map { it.toUploadDto() }))
            }

            // Step 2 — pull.
            val response = api.sync(since = store.lastRevision())
            val myUserId = tokenStore.userId
            var signedOutMidFlight = false

            // Newly-added open items authored by someone else: items absent
            // from the cache before the merge but present, open and not
            // deleted in the pull.
            val foreignAdditions = mutableListOf<ItemEntity>()

            // One transaction: merge + queue deletion + revision bump.
            store.transaction {
                // The token may have been cleared while the HTTP call above
                // was in flight; skip the merge in that case.
                if (tokenStore.token == null) {
                    signedOutMidFlight = true
                    return@transaction
                }
                // Looked up before upsertItems writes the pulled rows. Queried afterwards, every
                // pulled id would count as existing and no foreign addition would be reported.
                val existingIds = store.existingItemIds(response.items.map { it.id })
                // Deletion below covers only the snapshot read before the push, so writes queued
                // since then stay queued.
                val keepPendingIds = mutableSetOf<String>()
                val mergedItems = response.items.map { dto ->
                    val pendingWrite = store.pendingFor(dto.id)
                    val resolved = ConflictResolver.merge(incoming = dto, pending = pendingWrite)
                    if (resolved.keepPending) keepPendingIds += dto.id
                    // Without a known own user id, nothing is reported as foreign.
                    if (dto.id !in existingIds && resolved.item.status == ItemStatus.OPEN && !resolved.item.deleted && myUserId != null && dto.createdBy != null && dto.createdBy != myUserId) {
                        foreignAdditions += resolved.item
                    }
                    resolved.item
                }
                if (response.lists.isNotEmpty()) {
                    store.upsertLists(response.lists.map { ListEntity(it.id, it.name, it.memberIds.joinToString(",")) })
                }
                if (mergedItems.isNotEmpty()) {
                    store.upsertItems(mergedItems)
                }
                if (response.catalog.isNotEmpty()) {
                    store.upsertCatalog(response.catalog.map { CatalogEntity(it.name, it.placeRef, it.useCount, it.lastUsedAt) })
                }
                // Drop the pushed writes, except those the resolver asked to keep.
                store.deletePending(pending.filter { it.itemId !in keepPendingIds })
                // Inside the transaction, so a failed merge never advances the revision.
                store.setLastRevision(response.revision)
            }
            // The early return wrote nothing, so the queue and revision are unchanged.
            if (signedOutMidFlight) return SyncOutcome.Failed("signed out")
            return SyncOutcome.Success(
                revision = response.revision,
                pushed = pending.size,
                foreignAdditions = foreignAdditions,
                displayNames = response.users.associate { it.id to it.displayName },
            )
        } catch (e: IOException) {
            return SyncOutcome.Offline(queued = pending.size)
        } catch (e: HttpException) {
            if (e.code() == 401) {
                // The next sync then finds no token and skips the merge.
                tokenStore.clear()
                return SyncOutcome.Failed("unauthorized")
            }
            return SyncOutcome.Failed("Server error (${e.code()})")
        } catch (e: CancellationException) {
            throw e
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            return SyncOutcome.Failed(e.message ?: "Sync failed")
        }
    }
}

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
    println(
        "SyncEngine: clamping oversized '$field' on item $itemId from $length to $maxLength characters before upload"
    )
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
