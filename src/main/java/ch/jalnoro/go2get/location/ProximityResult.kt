/*
 * Result of one location update: entered and left stores, plus updated per-store states.
 */
package ch.jalnoro.go2get.location

import ch.jalnoro.go2get.data.db.entity.StoreEntity

data class ProximityResult(
    val entered: List<StoreEntity>,
    val left: List<StoreEntity>,
    val states: Map<String, ProximityState>
)
