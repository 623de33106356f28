package ch.jalnoro.go2get.location

/** Laufzeit-Zustand je Store (osmId) für die Geofence-Logik. */
data class ProximityState(
    val osmId: String,
    val inside: Boolean,
    val lastNotifiedAt: Long?
)
