/*
 * Pure functions whose SDK level and permission flags come in as parameters rather than being read
 * from the device, so each result depends on the arguments alone.
 */
package ch.jalnoro.go2get.service

import android.content.pm.ServiceInfo
import android.location.LocationManager
import android.os.Build
import ch.jalnoro.go2get.data.prefs.AppSettings

/**
 * Foreground service type: data sync, plus location when a location permission is held.
 * Below Android 10 no type is given.
 */
internal fun foregroundServiceTypeFor(sdkInt: Int, hasLocationPermission: Boolean): Int = when {
    // 0 means no type flags. The Q constant is API 29, so sdkInt 28 gives 0, and 29 with
    // permission gives both flags combined by or.
    sdkInt < Build.VERSION_CODES.Q -> 0
    hasLocationPermission ->
        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC or ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
    else -> ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
}

/** GPS and network with fine permission, network alone with coarse, none without either. */
internal fun locationProvidersFor(hasFine: Boolean, hasCoarse: Boolean): List<String> = when {
    hasFine -> listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
    // The GPS provider needs fine permission, so with coarse alone only the network provider is
    // listed; when both permissions are held, the fine branch wins.
    hasCoarse -> listOf(LocationManager.NETWORK_PROVIDER)
    else -> emptyList()
}

/** Text of the service notification. */
internal fun serviceStatusText(settings: AppSettings): String =
    if (settings.remindersEnabled) {
        "Syncing lists · store reminders on"
    } else {
        "Syncing lists · store reminders off"
    }

/** The part of the settings [serviceStatusText] reads; other changes leave the notification. */
internal fun notificationRelevantSettings(settings: AppSettings): Boolean = settings.remindersEnabled
