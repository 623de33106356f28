/*
 * Computes the great-circle distance in meters between two latitude/longitude points with the
 * haversine formula on a spherical Earth.
 */
package ch.jalnoro.go2get.location

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** Reine Geo-Mathematik ohne Android-Abhängigkeit — damit unit-testbar. */
object Geo {

    private const val EARTH_RADIUS_M = 6_371_000.0

    /** Großkreis-Distanz in Metern (Haversine). */
    fun distanceMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        // Clamping a to 0..1 keeps sqrt(1 - a) from turning NaN when floating-point rounding
        // pushes a slightly outside that range.
        val a = (sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
            sin(dLon / 2) * sin(dLon / 2)).coerceIn(0.0, 1.0)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return EARTH_RADIUS_M * c
    }
}
