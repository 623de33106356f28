// Stand-in for the go2get backend server: tests start it on localhost; main() runs it alone.
package ch.jalnoro.go2get.stubs

import ch.jalnoro.go2get.data.db.entity.ItemStatus
import ch.jalnoro.go2get.data.net.dto.CatalogDto
import ch.jalnoro.go2get.data.net.dto.ItemDto
import ch.jalnoro.go2get.data.net.dto.ItemUploadDto
import ch.jalnoro.go2get.data.net.dto.ItemsRequest
import ch.jalnoro.go2get.data.net.dto.ItemsResponse
import ch.jalnoro.go2get.data.net.dto.ListDto
import ch.jalnoro.go2get.data.net.dto.LoginRequest
import ch.jalnoro.go2get.data.net.dto.LoginResponse
import ch.jalnoro.go2get.data.net.dto.StoreDto
import ch.jalnoro.go2get.data.net.dto.StoresResponse
import ch.jalnoro.go2get.data.net.dto.SyncResponse
import ch.jalnoro.go2get.data.net.dto.SyncUserDto
import ch.jalnoro.go2get.data.net.dto.UserDto
import ch.jalnoro.go2get.data.net.dto.VersionResponse
import ch.jalnoro.go2get.di.NetworkModule
import ch.jalnoro.go2get.location.Geo
import ch.jalnoro.go2get.util.FuzzyMatcher
import ch.jalnoro.go2get.util.Iso8601
import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * Stand-in for the go2get backend: serves the calls of Go2GetApi and WebSocketClient on
 * localhost, working on in-memory data loaded from the JSON files in [dataDir]
 * (household.json, stores.json, version.json).
 */
class BackendStandIn(private val dataDir: File = File("stubs/data")) {
    private val json = NetworkModule.provideJson()
    private val server = MockWebServer()

    private val household = json.decodeFromString<Household>(File(dataDir, "household.json").readText())
    private val stores = json.decodeFromString<Stores>(File(dataDir, "stores.json").readText()).stores
    private val release = json.decodeFromString<Release>(File(dataDir, "version.json").readText())

    private var revision = household.revision
    private val items = household.items.associateByTo(LinkedHashMap()) { it.id }
    /** Catalog entries by name, with the revision they last changed in. */
    private val catalog = household.catalog.associateTo(LinkedHashMap()) { it.name to (it to revision) }
    private val tokens = HashMap<String, String>()
    private val failures = HashMap<String, Failures>()
    private val sockets = CopyOnWriteArraySet<WebSocket>()

    /** The base URL the app is pointed at, e.g. "http://localhost:40123/". */
    val url: String get() = server.url("/").toString()

    fun start(port: Int = 0): BackendStandIn = apply {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                synchronized(this@BackendStandIn) { handle(request) }
        }
        server.start(port)
    }

    fun stop() = server.shutdown()

    /** Posts [items] in one upload, as if [username]'s device had uploaded them. */
    fun postAs(username: String, vararg items: ItemUploadDto): Unit = synchronized(this) {
        postItems(household.users.first { it.username == username }, items.toList())
    }

    /** The server's current state of an item. */
    fun item(id: String): ItemDto? = synchronized(this) { items[id] }

    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return status(400)
        val route = "${request.method} ${url.encodedPath}"
        if (route == "POST /api/login") return login(json.decodeFromString(request.body.readUtf8()))
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
        val user = household.users.firstOrNull { it.id == token?.let(tokens::get) } ?: return status(401)
        return when (route) {
            "POST /api/logout" -> status(204).also { tokens.remove(token) }
            "POST /api/items" -> postItems(user, json.decodeFromString<ItemsRequest>(request.body.readUtf8()).items)
            "GET /api/sync" -> sync(user, url.queryParameter("since")?.toLongOrNull() ?: 0)
            "GET /api/stores" -> storesNear(url.queryParameter("lat"), url.queryParameter("lon"), url.queryParameter("radius"))
            "GET /api/places" -> ok(StoresResponse(stores.filter { it.name.contains(url.queryParameter("q").orEmpty(), ignoreCase = true) }))
            "GET /api/version" -> ok(VersionResponse(release.versionCode, release.versionName, "${this.url}$APK_PATH${release.apkFile}", release.changelog))
            "GET /$APK_PATH${release.apkFile}" -> MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                .setBody(Buffer().write(File(dataDir, release.apkFile).readBytes()))
            "GET /ws" -> MockResponse().withWebSocketUpgrade(socketListener)
            else -> status(404)
        }
    }

    /** 401 for a wrong username or password; 429 while a username is locked after repeated failures. */
    private fun login(request: LoginRequest): MockResponse {
        val now = System.currentTimeMillis()
        val failed = failures[request.username]
        if (failed != null && failed.count >= MAX_FAILURES && now - failed.lastAt < LOCK_MS) return status(429)
        val user = household.users.firstOrNull { it.username == request.username && it.password == request.password }
        if (user == null) {
            failures[request.username] = Failures((failed?.count ?: 0) + 1, now)
            return status(401)
        }
        failures.remove(request.username)
        val token = UUID.randomUUID().toString()
        tokens[token] = user.id
        return ok(LoginResponse(token, UserDto(user.id, user.username, user.displayName)))
    }

    /**
     * Upserts the uploads under one new revision. The server sets creator and creation time of new
     * items, and checker and check time when an item becomes checked.
     */
    private fun postItems(user: User, uploads: List<ItemUploadDto>): MockResponse {
        val own = household.lists.filter { user.id in it.memberIds }.map { it.id }
        if (uploads.any { it.listId !in own }) return status(403)
        revision++
        val now = Iso8601.format(System.currentTimeMillis())
        for (upload in uploads) {
            val old = items[upload.id]
            val checked = upload.status == ItemStatus.CHECKED
            val stillChecked = checked && old?.status == ItemStatus.CHECKED
            items[upload.id] = ItemDto(
                id = upload.id,
                listId = upload.listId,
                name = upload.name,
                status = upload.status,
                quantity = upload.quantity,
                note = upload.note,
                placeRef = upload.placeRef,
                createdBy = old?.createdBy ?: user.id,
                createdAt = old?.createdAt ?: now,
                checkedBy = if (stillChecked) old?.checkedBy else if (checked) user.id else null,
                checkedAt = if (stillChecked) old?.checkedAt else if (checked) now else null,
                updatedAt = upload.updatedAt,
                deleted = upload.deleted,
                revision = revision,
            )
            if (old == null) learnCatalog(upload, now)
        }
        sockets.forEach { it.send(json.encodeToString(RevisionMessage(revision))) }
        return ok(ItemsResponse(revision))
    }

    private fun learnCatalog(item: ItemUploadDto, now: String) {
        val key = FuzzyMatcher.normalize(item.name)
        val existing = catalog[key]?.first
        catalog[key] = CatalogDto(key, item.placeRef ?: existing?.placeRef, (existing?.useCount ?: 0) + 1, now) to revision
    }

    private fun sync(user: User, since: Long): MockResponse {
        val lists = household.lists.filter { user.id in it.memberIds }
        val listIds = lists.map { it.id }.toSet()
        return ok(
            SyncResponse(
                revision = revision,
                lists = lists,
                items = items.values.filter { it.listId in listIds && it.revision > since },
                catalog = catalog.values.filter { it.second > since }.map { it.first },
                users = household.users.filter { u -> lists.any { u.id in it.memberIds } }.map { SyncUserDto(it.id, it.displayName) },
            )
        )
    }

    /** Stores within the radius of the position, nearest first (great-circle distance). */
    private fun storesNear(lat: String?, lon: String?, radius: String?): MockResponse {
        val la = lat?.toDoubleOrNull() ?: return status(400)
        val lo = lon?.toDoubleOrNull() ?: return status(400)
        val meters = radius?.toDoubleOrNull() ?: return status(400)
        val near = stores.map { it to Geo.distanceMeters(la, lo, it.lat, it.lon) }
            .filter { it.second <= meters }
            .sortedBy { it.second }
            .map { it.first }
        return ok(StoresResponse(near))
    }

    private val socketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets += webSocket
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sockets -= webSocket
            webSocket.close(code, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sockets -= webSocket
        }
    }

    private inline fun <reified T> ok(body: T) =
        MockResponse().setHeader("Content-Type", "application/json").setBody(json.encodeToString(body))

    private fun status(code: Int) = MockResponse().setResponseCode(code)

    @Serializable
    private class User(val id: String, val username: String, val password: String, val displayName: String)

    @Serializable
    private class Household(
        val revision: Long,
        val users: List<User>,
        val lists: List<ListDto>,
        val items: List<ItemDto> = emptyList(),
        val catalog: List<CatalogDto> = emptyList(),
    )

    @Serializable
    private class Stores(val stores: List<StoreDto>)

    @Serializable
    private class Release(val versionCode: Int, val versionName: String, val apkFile: String, val changelog: String = "")

    @Serializable
    private class RevisionMessage(val revision: Long)

    private class Failures(val count: Int, val lastAt: Long)

    private companion object {
        const val APK_PATH = "downloads/"
        const val MAX_FAILURES = 5
        const val LOCK_MS = 15 * 60 * 1000L
    }
}

/** Runs the stand-in alone: optional arguments are the data directory and the port. */
fun main(args: Array<String>) {
    val backend = BackendStandIn(File(args.getOrElse(0) { "stubs/data" })).start(args.getOrNull(1)?.toInt() ?: 0)
    println("go2get backend stand-in at ${backend.url} (start the app with -Dgo2get.baseUrl=${backend.url})")
    Thread.currentThread().join()
}
