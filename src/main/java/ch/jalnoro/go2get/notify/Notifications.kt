package ch.jalnoro.go2get.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.content.ContextCompat

/** Channel registry and stable notification ids for the app's notifications. */
object Notifications {
    const val CHANNEL_SERVICE = "go2get_service"
    const val CHANNEL_REMINDER = "go2get_reminder"
    const val CHANNEL_SHARED = "go2get_shared"

    /** Default-importance channel for the update-available notification. */
    const val CHANNEL_UPDATE = "go2get_update"

    /** Reusable id for the single background-service notification. */
    const val ID_SERVICE = 1

    /** Reusable id for the single update-available notification (re-posted in place). */
    const val ID_UPDATE = 3

    /** Group key for the shared-list-addition notifications. */
    const val GROUP_SHARED = "go2get_shared_group"

    // Store reminders and shared-list additions get ids in separate bands: a hash
    // masked to 28 bits, offset by the band's base.
    private const val ID_REMINDER_BASE = 1000
    /**
     * Reminder ids span 1000 to 268,436,455 (1000 + 0x0FFFFFFF). Shared ids span 300,000,000 to
     * 568,435,455. The bands never overlap, stay below Int.MAX_VALUE, and sit above ID_SERVICE and
     * ID_UPDATE.
     */
    private const val ID_SHARED_BASE = 300_000_000
    /**
     * The mask clears the sign bit, so a negative hash still gives a non-negative offset: a hash
     * of -1 maps to 268,435,455. Distinct keys whose masked hashes match share one notification.
     */
    private const val REMINDER_ID_MASK = 0x0FFFFFFF

    /** Stable notification id for a store's reminder, derived from its OSM id. */
    fun reminderId(osmId: String): Int = ID_REMINDER_BASE + (osmId.hashCode() and REMINDER_ID_MASK)

    /**
     * Stable notification id for a shared-list-additions notification, derived from the
     * list name and the actor who added the items. One id per (list, actor) pair, so each
     * person's summary updates its own notification in place, in a band apart from the
     * store reminders.
     */
    fun sharedAdditionsId(listName: String, actorName: String): Int =
        ID_SHARED_BASE + ("$listName\u0000$actorName".hashCode() and REMINDER_ID_MASK)

    /** Creates the app's notification channels. Safe to call repeatedly. */
    fun ensureChannels(context: Context) {
        // Without a NotificationManager no channel is created.
        val manager = ContextCompat.getSystemService(context, NotificationManager::class.java) ?: return
        // Re-creating an existing channel updates only its name and description. The importance
        // given here applies only when the channel is first created.
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_SERVICE,
                "Background service",
                NotificationManager.IMPORTANCE_MIN,
            ).apply { description = "Keeps sync and store reminders running." },
        )
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_REMINDER,
                "Store reminders",
                NotificationManager.IMPORTANCE_HIGH,
            ).apply { description = "Reminds you about open items when you enter a matching shop." },
        )
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_SHARED,
                "Shared list",
                NotificationManager.IMPORTANCE_LOW,
            ).apply { description = "Quiet updates when the other person adds something." },
        )
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_UPDATE,
                "App updates",
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply { description = "Tells you when a new go2get version is available." },
        )
    }
}
