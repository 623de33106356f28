package ch.jalnoro.go2get.ui.onboarding

import android.os.Build

/** One step of the first-run permission walkthrough. */
data class PermissionStep(
    val id: String,
    val title: String,
    val explanation: String,
    /** Runtime permissions this step requests. */
    val permissions: List<String>,
    /** First API level where the step exists at all. */
    val minSdk: Int = Build.VERSION_CODES.O,
    /**
     * Whether the step leads to a system settings screen (background location,
     * installing apps).
     */
    val opensSettings: Boolean = false,
)
