/*
 * Posts notifications on two channels. Reminders are keyed by store id, open MainActivity on that
 * store, and carry check actions for ItemActionReceiver. Shared-list additions are keyed by list
 * name and actor. Every notification id comes from its key, so posting again for the same store,
 * or the same list and person, replaces the earlier notification instead of adding one.
 * refreshActiveReminders loads the open items from the repository, matches them to each store
 * through PlaceMatcher, and posts again.
 */
package ch.jalnoro.go2get.notify

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import ch.jalnoro.go2get.MainActivity
import ch.jalnoro.go2get.R
import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.StoreEntity
import ch.jalnoro.go2get.data.repo.ListsRepository
import ch.jalnoro.go2get.domain.categories.CategoryResolver
import ch.jalnoro.go2get.location.PlaceMatcher
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Posts and withdraws the store reminders and the shared-list-addition notifications.
 * A reminder never shows without items: with none left it is cancelled.
 */
class StoreReminderNotifier @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val repository: ListsRepository,
) {
    private val manager = NotificationManagerCompat.from(context)

    /** Shows (or replaces) the reminder for [store] listing [items], each with a "Check" action. */
    fun showReminder(store: StoreEntity, items: List<ItemEntity>) {
        // This also covers a refresh after the last item there was checked, which removes the
        // stale reminder.
        if (items.isEmpty()) {
            cancelReminder(store.osmId)
            return
        }
        // A store always maps to the same id. That lets cancelReminder find this notification, and
        // it gives the content PendingIntent its own request code per store.
        val id = Notifications.reminderId(store.osmId)
        // Takes the first non-null of brand key, category key and name. A store with no brand key
        // but a category key is titled and categorised by its category key.
        val key = store.brandKey ?: store.categoryKey ?: store.name
        // NEW_TASK is needed to start an activity from a non-activity context. MainActivity reads
        // the store id in both onCreate and onNewIntent, so it arrives however the activity is
        // reached.
        val open = Intent(context, MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_STORE_ID, store.osmId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_UPDATE_CURRENT with the per-store request code makes the tap on a reminder posted
        // again carry the latest extras.
        val builder = NotificationCompat.Builder(context, Notifications.CHANNEL_REMINDER)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(ReminderText.title(key))
            .setContentText(ReminderText.body(items.size))
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(ReminderText.bigText(items, CategoryResolver.defaultFor(key))),
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            // A refresh of a reminder still on screen replaces it without a second alert.
            .setOnlyAlertOnce(true)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT),
            )
        // The system shows at most three actions.
        items.take(MAX_ACTIONS).forEach { item ->
            val check = Intent(context, ItemActionReceiver::class.java)
                .setAction(ItemActionReceiver.ACTION_CHECK)
                .putExtra(ItemActionReceiver.EXTRA_ITEM_ID, item.id)
                .putExtra(ItemActionReceiver.EXTRA_STORE_ID, store.osmId)
            // Extras do not tell PendingIntents apart, so the request code taken from the item
            // id's hash keeps each check action separate. Without it, the actions would share one
            // intent.
            val pending = PendingIntent.getBroadcast(
                context,
                item.id.hashCode(),
                check,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            builder.addAction(R.drawable.ic_notification, "✓ ${item.name}", pending)
        }
        // notify with an existing id replaces that notification.
        manager.notify(id, builder.build())
    }

    /**
     * Uses the same id derivation as showReminder, so it removes exactly that store's reminder.
     */
    fun cancelReminder(osmId: String) {
        manager.cancel(Notifications.reminderId(osmId))
    }

    /** Re-posts the reminders of [stores] with the items open there now, cancelling those left empty. */
    suspend fun refreshActiveReminders(stores: List<StoreEntity>) {
        // Skips the database read when there is no reminder to refresh.
        if (stores.isEmpty()) return
        // One read serves all stores, and PlaceMatcher filters it for each store.
        val openItems = repository.openItemsWithPlaceRef()
        stores.forEach { store -> showReminder(store, PlaceMatcher.itemsFor(store, openItems)) }
    }

    /** One "<actor> added <items> to <list>" notification per list and person, in one group. */
    fun showSharedAdditions(items: List<ItemEntity>, listName: String, actorName: String) {
        // A later batch from the same person to the same list replaces the earlier notification,
        // so only the newest batch's items are shown.
        val id = Notifications.sharedAdditionsId(listName, actorName)
        // joinToString uses its default ", " separator, so items milk and bread read "milk,
        // bread".
        val text = "$actorName added ${items.joinToString { it.name }} to $listName"
        // There is no store extra here, so a tap opens the app without opening any store.
        val open = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val notification = NotificationCompat.Builder(context, Notifications.CHANNEL_SHARED)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(listName)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setGroup(Notifications.GROUP_SHARED)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT),
            )
            .build()
        manager.notify(id, notification)
    }

    /** Removes every notification the app shows (used on logout). */
    fun withdrawAll() {
        // cancelAll removes this app's notifications of every kind, reminders and additions alike.
        manager.cancelAll()
    }

    private companion object {
        const val MAX_ACTIONS = 3
    }
}
