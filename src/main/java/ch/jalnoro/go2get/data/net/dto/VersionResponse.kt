/*
 * Serializable app version details; only changelog may be missing when decoded.
 */
package ch.jalnoro.go2get.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class VersionResponse(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val changelog: String = "",
)
