/*
 * Uses the app's Retrofit API and WebSocketClient against TestBackend's local server. The first
 * test checks that the login endpoint accepts the right password and locks an account after
 * repeated failures. The second checks that the socket reports a change when another member posts
 * an item. The backend is closed after each test.
 */
package ch.jalnoro.go2get.data.net

import ch.jalnoro.go2get.data.net.dto.ItemUploadDto
import ch.jalnoro.go2get.data.net.dto.LoginRequest
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val backend = TestBackend()

    @After
    fun close() = backend.close()

    @Test
    fun loginAcceptsThePasswordAndLocksAfterRepeatedFailures() = runBlocking {
        assertEquals("Anna", backend.api.login(LoginRequest("anna", "anna-pass")).user.displayName)
        // Six wrong attempts, then the correct password, are each turned into an HTTP status by
        // loginCode.
        val codes = (1..6).map { loginCode("ben", "wrong") } + loginCode("ben", "ben-pass")
        // The first five failures give 401, the sixth gives 429, and once locked even the right
        // password gets 429.
        assertEquals(listOf(401, 401, 401, 401, 401, 429, 429), codes)
    }

    @Test
    fun webSocketReportsTheOtherMembersPost() = runBlocking {
        backend.signIn("anna")
        val changed = withTimeout(10_000) {
            backend.ws.connect()
                // The stand-in registers the socket just after the client sees it open.
                .onEach { if (it == WsEvent.Connected) delay(300).also { backend.server.postAs("ben", eggs) } }
                .filterIsInstance<WsEvent.Changed>()
                .first()
        }
        // The Changed event must carry the revision the server assigned to the posted item.
        assertEquals(backend.server.item("i-eggs")!!.revision, changed.revision)
    }

    /**
     * A successful login is reported as 200. Retrofit raises HttpException for any other status,
     * and its code is returned instead.
     */
    private suspend fun loginCode(username: String, password: String): Int = try {
        backend.api.login(LoginRequest(username, password))
        200
    } catch (e: HttpException) {
        e.code()
    }

    private val eggs = ItemUploadDto("i-eggs", "l-household", "Eggs", "open", updatedAt = "2025-03-03T08:00:00.000Z")
}
