package ch.jalnoro.go2get.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.updateAll
import ch.jalnoro.go2get.data.repo.ListsRepository
import ch.jalnoro.go2get.sync.SyncCoordinator
import java.util.concurrent.CancellationException

/**
 * Glance [ActionCallback] that checks off a single grocery item from the widget.
 * Reads `item_id` from [ActionParameters], delegates the domain mutation to
 * [ListsRepository], triggers a [SyncCoordinator] sync-now, and refreshes the
 * widget tiles.
 */
class CheckItemAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        // Without an item id there is nothing to check off, so the action ends without touching
        // the repository or the widget.
        val itemId = parameters[ITEM_ID_KEY] ?: return
        try {
            val entry = context.widgetEntryPoint()
            // setChecked performs the correct domain update
            entry.listsRepository().setChecked(itemId, true)
            // Sync runs after the local write, so it sees the checked item. If it throws, the tile
            // refresh below is skipped.
            entry.syncCoordinator().syncNow()
            // Refresh all widget tiles to reflect the new state
            ListWidget().updateAll(context)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates; the generic Exception catch
            // below would otherwise swallow it.
            throw e
        } catch (e: Exception) {
            // Failures are only logged; the widget keeps its current state
            println("CheckItemAction: failed to process check-off for item $itemId: $e")
        }
    }
}
