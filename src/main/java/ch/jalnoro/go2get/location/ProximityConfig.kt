package ch.jalnoro.go2get.location

/** Tunings der Geofence-Logik. Hystereseradius verhindert Flackern an der Grenze. */
data class ProximityConfig(
    val enterRadiusM: Double = 75.0,
    val exitRadiusM: Double = 150.0,
    /** 2h. */
    val cooldownMs: Long = 2 * 60 * 60 * 1000L
)
