/*
 * Wraps item upload records in one serializable object under the field items.
 */
package ch.jalnoro.go2get.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class ItemsRequest(val items: List<ItemUploadDto>)
