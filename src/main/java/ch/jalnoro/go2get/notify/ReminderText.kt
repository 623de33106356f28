package ch.jalnoro.go2get.notify

import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.prefs.PlaceKeys
import ch.jalnoro.go2get.domain.categories.PlaceCategory
import ch.jalnoro.go2get.domain.emoji.ItemEmoji

/** Texts for the store reminder notification. */
object ReminderText {
    /** Title: `"You're at <place label> 👋"`. */
    fun title(key: String): String = "You're at ${PlaceKeys.label(key)} \uD83D\uDC4B"

    /** Collapsed body: the number of items waiting here. */
    fun body(count: Int): String = "$count ${if (count == 1) "item" else "items"} waiting here"

    /** One line per item: emoji (category-aware) + name. */
    fun bigText(items: List<ItemEntity>, category: PlaceCategory): String =
        items.joinToString("\n") { "${ItemEmoji.forName(it.name, category)} ${it.name}" }
}
