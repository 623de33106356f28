/*
 * Decides whether an item's place reference points at a store by splitting it at the first colon
 * into prefix and value, then filters items to open, non-deleted ones matching that store.
 */
package ch.jalnoro.go2get.location

import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.ItemStatus
import ch.jalnoro.go2get.data.db.entity.StoreEntity

/**
 * Gleicht placeRef eines Items gegen einen Store.
 * Formate von placeRef:
 *   "brand:migros_de"        → store.brandKey == migros_de
 *   "category:supermarket"   → store.categoryKey == supermarket
 *   "poi:<osmId>"            → store.osmId == <osmId>
 */
object PlaceMatcher {

    fun matches(placeRef: String?, store: StoreEntity): Boolean {
        if (placeRef.isNullOrBlank()) return false
        val colon = placeRef.indexOf(':')
        // Rejects references without a prefix or without a value, e.g. ":x" and "brand:" both
        // return false.
        if (colon <= 0 || colon == placeRef.lastIndex) return false
        val prefix = placeRef.substring(0, colon)
        val value = placeRef.substring(colon + 1)
        // Unknown prefixes yield false; values compare exactly, so a case difference means no
        // match.
        return when (prefix) {
            "brand" -> store.brandKey == value
            "category" -> store.categoryKey == value
            "poi" -> value == store.osmId
            else -> false
        }
    }

    fun itemsFor(store: StoreEntity, items: List<ItemEntity>): List<ItemEntity> =
        items.filter { it.status == ItemStatus.OPEN && !it.deleted && matches(it.placeRef, store) }
}
