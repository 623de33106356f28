package ch.jalnoro.go2get.data.prefs

import ch.jalnoro.go2get.domain.categories.PlaceCategory

/**
 * Defaults turn reminders on and enable every known place key. Both version-code fields start at
 * 0.
 */
data class AppSettings(
    val remindersEnabled: Boolean = true,
    val enabledPlaceKeys: Set<String> = PlaceKeys.ALL.toSet(),
    val lastListId: String? = null,
    /** versionCode for which the banner has been dismissed. */
    val updateBannerDismissedFor: Int = 0,
    /** versionCode for which we've already notified. */
    val lastNotifiedUpdateVersionCode: Int = 0,
    /** Category overrides by key. */
    val categoryOverrides: Map<String, PlaceCategory> = emptyMap(),
    val captureStyle: String = "fullscreen",
    /** Display names by user key. */
    val userDisplayNames: Map<String, String> = emptyMap(),
)
