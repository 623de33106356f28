package ch.jalnoro.go2get.data.net

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Qualifier for the WebSocket base URL in the Hilt graph.
 */
@Qualifier @Retention(AnnotationRetention.BINARY) annotation class WsBaseUrl
