/*
 * Serializable response body that carries only a revision number as a Long.
 */
package ch.jalnoro.go2get.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class ItemsResponse(
    val revision: Long
)
