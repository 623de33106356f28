/*
 * Turns one OkHttp web socket at a time into a stream of events. connect loops over sessions, each
 * session is a callbackFlow that ends when its socket closes or fails, and the loop waits before
 * opening the next one. The socket field and the stop flag are shared between the collecting
 * coroutine and disconnect, which may run on another thread, so both are volatile.
 */
package ch.jalnoro.go2get.data.net

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The backend's change feed. Each server message `{"revision": n}` becomes [WsEvent.Changed];
 * the bearer token is added by [AuthInterceptor] like for any backend request.
 */
@Singleton
class WebSocketClient @Inject constructor(
    private val client: OkHttpClient,
    private val json: Json,
    @WsBaseUrl private val baseUrl: String,
) {
    @Volatile private var socket: WebSocket? = null
    @Volatile private var stopped = false

    /**
     * Connects and, after each [WsEvent.Disconnected], reconnects after [RECONNECT_DELAY_MS] until
     * [disconnect] is called or the collector stops.
     */
    fun connect(): Flow<WsEvent> = flow {
        // Reset on every collection, so calling connect again after disconnect starts a new loop.
        stopped = false
        while (!stopped) {
            emitAll(session())
            // With RECONNECT_DELAY_MS at 10_000, a dropped connection is tried again 10 s after
            // Disconnected. After disconnect, stopped is true, so the loop ends with no wait.
            if (!stopped) delay(RECONNECT_DELAY_MS)
        }
    }

    /** Closes the socket and ends the flow of [connect]. */
    fun disconnect() {
        stopped = true
        // close starts a normal closing handshake; onClosed then calls end(), and the loop exits
        // because stopped is set.
        socket?.close(NORMAL_CLOSURE, null)
        socket = null
    }

    /** One connection: ends after [WsEvent.Disconnected]. */
    private fun session(): Flow<WsEvent> = callbackFlow {
        // http(s)://host/ becomes ws(s)://host/ws.
        val url = baseUrl.replaceFirst("http", "ws").trimEnd('/') + WS_PATH
        val listener = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                trySend(WsEvent.Connected)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                trySend(WsEvent.Changed(json.decodeFromString<RevisionMessage>(text).revision))
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answers the server's close so the handshake completes and onClosed follows.
                webSocket.close(NORMAL_CLOSURE, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = end()

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = end()

            // Both endings emit Disconnected and then close the channel, which ends this session's
            // flow and hands control back to the loop in connect.
            private fun end() {
                trySend(WsEvent.Disconnected)
                channel.close()
            }
        }
        val webSocket = client.newWebSocket(Request.Builder().url(url).build(), listener)
        // Kept so that disconnect can close the current socket; each new session overwrites it.
        socket = webSocket
        // Runs when the channel closes or the collector is cancelled; cancel drops the socket at
        // once, without a close handshake.
        awaitClose { webSocket.cancel() }
    }

    @Serializable
    private data class RevisionMessage(val revision: Long)

    private companion object {
        const val WS_PATH = "/ws"
        const val NORMAL_CLOSURE = 1000
        const val RECONNECT_DELAY_MS = 10_000L
    }
}
