package ch.jalnoro.go2get.notify

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ch.jalnoro.go2get.data.repo.ListsRepository
import ch.jalnoro.go2get.data.repo.StoresRepository
import ch.jalnoro.go2get.location.PlaceMatcher
import ch.jalnoro.go2get.sync.SyncCoordinator
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles the per-item "Check" notification action: ticks off just the tapped
 * item, then — if a store id came with the action and the store is known —
 * refreshes that store's reminder with the items still open there, and finally
 * triggers a sync.
 */
@AndroidEntryPoint(BroadcastReceiver::class)
class ItemActionReceiver : Hilt_ItemActionReceiver() {

    @Inject
    lateinit var repository: ListsRepository

    @Inject
    lateinit var stores: StoresRepository

    @Inject
    lateinit var notifier: StoreReminderNotifier

    /**
     * Used to push the check-off. [syncNow] is called only after the write
     * completes, so the tick is never pushed first.
     */
    @Inject
    lateinit var syncCoordinator: SyncCoordinator

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action != ACTION_CHECK) return
        // Without an item id the broadcast is dropped, so nothing is ticked, refreshed or synced.
        val itemId = intent.getStringExtra(EXTRA_ITEM_ID) ?: return
        val storeId = intent.getStringExtra(EXTRA_STORE_ID)

        // goAsync() keeps the receiver alive past IO work dispatched to a background
        // coroutine (a plain onReceive returns immediately, killing the coroutine).
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                repository.setChecked(itemId, true)
                // A missing store id, or one the stores repository does not know, skips the
                // reminder refresh but still syncs.
                val store = storeId?.let { stores.getStore(it) }
                if (store != null) {
                    // Re-show the reminder with the items still open at this store.
                    val openItems = repository.openItemsWithPlaceRef()
                    val scoped = PlaceMatcher.itemsFor(store, openItems)
                    notifier.showReminder(store, scoped)
                }
                // Push the check-off now that the item is ticked off.
                syncCoordinator.syncNow()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the catch-all below does not log it as a failed
                // check-off.
                throw e
            } catch (e: Exception) {
                // Any other failure is only logged. A throw before syncNow means no sync runs for
                // this tap.
                println("ItemActionReceiver: failed to process check-off for item $itemId: $e")
            } finally {
                // finish() runs on every path. Without it the system holds the broadcast until its
                // timeout.
                pending.finish()
            }
        }
    }

    companion object {
        const val ACTION_CHECK = "ch.jalnoro.go2get.action.CHECK"
        const val EXTRA_ITEM_ID = "item_id"
        const val EXTRA_STORE_ID = "store_id"
    }
}
