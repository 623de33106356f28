package ch.jalnoro.go2get.location

import ch.jalnoro.go2get.data.db.entity.StoreEntity

/**
 * Reine State-Machine: weiß WO man ist und WANN schon gepingt wurde.
 * Kein Android, kein GPS, kein State — voll unit-testbar.
 * Cooldown je Store: wer kurzzeitig aus dem exit-Radius läuft und zurückkommt,
 * soll nicht zweimal gepingt werden.
 */
class ProximityTracker(
    private val config: ProximityConfig = ProximityConfig()
) {

    /**
     * Bewertet EINEN GPS-Standort gegen alle bekannten Stores.
     * entered = Stores, die jetzt einen Ping rechtfertigen.
     */
    fun onLocation(
        lat: Double,
        lon: Double,
        atMillis: Long,
        stores: List<StoreEntity>,
        states: Map<String, ProximityState>
    ): ProximityResult {
        val entered = mutableListOf<StoreEntity>()
        val left = mutableListOf<StoreEntity>()
        // Stores that are not in this call keep their earlier state unchanged.
        val updated = states.toMutableMap()

        for (store in stores) {
            val distance = Geo.distanceMeters(lat, lon, store.lat, store.lon)
            // A store seen for the first time counts as outside and never notified.
            val previous = states[store.osmId] ?: ProximityState(store.osmId, false, null)

            // With the defaults, 100 m keeps the previous value. Only ≤75 m enters and only >150 m
            // leaves.
            val nowInside = when {
                distance <= config.enterRadiusM -> true
                distance > config.exitRadiusM -> false
                else -> previous.inside // Hysterese: keine Änderung im Pufferbereich
            }

            var lastNotified = previous.lastNotifiedAt
            when {
                // Re-entering within the cooldown still marks the store inside but sends no ping.
                // The cooldown runs from the last ping, not from the last entry.
                nowInside && !previous.inside -> {
                    val cooledDown = lastNotified == null ||
                        atMillis - lastNotified >= config.cooldownMs
                    if (cooledDown) {
                        entered += store
                        lastNotified = atMillis
                    }
                }
                // Leaving is always reported, whatever the cooldown.
                !nowInside && previous.inside -> left += store
            }

            updated[store.osmId] = ProximityState(store.osmId, nowInside, lastNotified)
        }

        return ProximityResult(entered, left, updated)
    }
}
