package ch.jalnoro.go2get.data.net

/** Events signalling WebSocket connection state and server changes. */
sealed interface WsEvent {
    /** WebSocket connection established. */
    data object Connected : WsEvent

    /** WebSocket connection lost. */
    data object Disconnected : WsEvent

    /**
     * Server changed the data revision.
     *
     * @property revision The revision number reported by the server.
     */
    data class Changed(val revision: Long) : WsEvent
}
