/*
 * Defines the fixed first-run permission walkthrough and picks the steps that apply to a device's
 * API level. stepsFor keeps each step whose minSdk is at most the given level and preserves the
 * list order. Only the notifications step raises minSdk, to TIRAMISU (33); the others use the
 * default O (26). The quick-tap step requests no permissions, and only the location and install
 * steps set opensSettings.
 */
package ch.jalnoro.go2get.ui.onboarding

import android.Manifest
import android.os.Build

/** The steps, in the order they are shown. */
object PermissionSteps {

    /**
     * The order here is the display order, and filtering keeps it. For example, stepsFor(31) drops
     * notifications and returns location, microphone, quick-tap and install, while stepsFor(33)
     * returns all five and any level below 26 returns an empty list.
     */
    val ALL: List<PermissionStep> = listOf(
        PermissionStep(
            id = "notifications",
            title = "Notifications",
            explanation = "go2get tells you when you are next to a shop with open items, " +
                "and when the other person adds something to the shared list.",
            permissions = listOf(Manifest.permission.POST_NOTIFICATIONS),
            minSdk = Build.VERSION_CODES.TIRAMISU,
        ),
        PermissionStep(
            id = "location",
            title = "Reminders at the shop",
            explanation = "To remind you about the butter when you walk into the Coop, " +
                "go2get needs your location — including in the background. " +
                "Please choose \"Allow all the time\". Your coordinates go only to your " +
                "own server (to find nearby branches), never to third parties.",
            permissions = listOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            ),
            opensSettings = true,
        ),
        PermissionStep(
            id = "microphone",
            title = "Microphone",
            explanation = "Say the item to add it by voice. Speech recognition runs on the " +
                "device, nothing is sent to a cloud service.",
            permissions = listOf(Manifest.permission.RECORD_AUDIO),
        ),
        PermissionStep(
            id = "quick-tap",
            title = "Quick Tap",
            explanation = "Double-tap the back of your phone to jump straight into capture, " +
                "even when it's locked. No permission needed, just a setting to turn on.",
            permissions = emptyList(),
        ),
        PermissionStep(
            id = "install",
            title = "App updates",
            explanation = "go2get updates itself without a store. Allow installing apps " +
                "from go2get so updates can be applied with one tap.",
            permissions = listOf(Manifest.permission.REQUEST_INSTALL_PACKAGES),
            opensSettings = true,
        ),
    )

    /** The steps relevant on this API level — notifications only exist from Android 13. */
    fun stepsFor(sdkInt: Int): List<PermissionStep> =
        ALL.filter { sdkInt >= it.minSdk }
}
