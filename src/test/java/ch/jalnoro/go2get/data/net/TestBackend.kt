/*
 * Builds the app's token store, OkHttp client, Retrofit API and WebSocketClient through
 * NetworkModule's own providers, plus a SyncEngine over an in-memory Room database. Initialisation
 * order matters: the server starts first, then the keystore and base URL are set, then the
 * providers run. Tests call signIn before authenticated calls and close() when done.
 */
package ch.jalnoro.go2get.data.net

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import ch.jalnoro.go2get.data.db.Go2GetDatabase
import ch.jalnoro.go2get.data.net.dto.LoginRequest
import ch.jalnoro.go2get.di.NetworkModule
import ch.jalnoro.go2get.stubs.BackendStandIn
import ch.jalnoro.go2get.stubs.KeystoreStandIn
import ch.jalnoro.go2get.sync.RoomSyncStore
import ch.jalnoro.go2get.sync.SyncEngine

/** The app's network classes, built as NetworkModule builds them, against a backend stand-in on localhost. */
class TestBackend {
    val server = BackendStandIn().start()
    val tokens: TokenStore
    val api: Go2GetApi
    val ws: WebSocketClient
    val db: Go2GetDatabase = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), Go2GetDatabase::class.java)
        .allowMainThreadQueries().build()

    init {
        // Installed before the token store is created, since the token store is built right after
        // it.
        KeystoreStandIn.install()
        // Set before any NetworkModule provider runs, so the HTTP and WebSocket URLs they build
        // point at the server started above.
        System.setProperty("go2get.baseUrl", server.url)
        tokens = NetworkModule.provideTokenStore(ApplicationProvider.getApplicationContext())
        val json = NetworkModule.provideJson()
        val client = NetworkModule.provideOkHttp(tokens)
        api = NetworkModule.provideApi(NetworkModule.provideRetrofit(client, json))
        ws = WebSocketClient(client, json, NetworkModule.provideWsBaseUrl())
    }

    /**
     * Property initializers and init blocks run in textual order, so this line sees api and tokens
     * already assigned. Moving it above init would fail.
     */
    val engine = SyncEngine(api, RoomSyncStore(db, db.listDao(), db.itemDao(), db.catalogDao(), db.pendingDao(), db.syncStateDao()), tokens)

    suspend fun signIn(username: String) {
        // Accounts use the password pattern "<username>-pass", matching the logins in NetworkTest.
        val response = api.login(LoginRequest(username, "$username-pass"))
        tokens.setToken(response.token)
        tokens.setUserId(response.user.id)
    }

    /**
     * The socket is dropped before the server stops, and the database is closed last.
     */
    fun close() {
        ws.disconnect()
        server.stop()
        db.close()
    }
}
