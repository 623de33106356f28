/*
 * Runs SyncWorker once per step through AppHarness.runWorker. One run uploads a local add and
 * downloads another member's item. After the session is ended on the server, the run returns retry
 * and clears the stored token, and with the backend stopped it still returns retry rather than
 * failure.
 */
package ch.jalnoro.go2get.service

import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import ch.jalnoro.go2get.AppHarness
import ch.jalnoro.go2get.Go2GetApp
import ch.jalnoro.go2get.data.net.EncryptedTokenStore
import ch.jalnoro.go2get.data.net.dto.ItemUploadDto
import ch.jalnoro.go2get.sync.SyncWorker
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncJobTest {
    private val app = ApplicationProvider.getApplicationContext<Go2GetApp>()

    @Test
    fun theWorkerSyncsBothWaysRetriesOfflineAndA401ClearsTheToken() {
        val backend = AppHarness.startBackend()!!
        AppHarness.signIn("anna")
        val lists = graph().listsRepository()
        // The item is added locally before the worker runs, so its presence on the server
        // afterwards shows the upload.
        val coffee = runBlocking { lists.addItem("l-household", "Coffee", null) }
        backend.postAs("ben", ItemUploadDto("i-tea", "l-household", "Tea", "open", updatedAt = "2025-03-03T08:00:00.000Z"))
        // A single run works both ways: the local item reaches the server with the signed-in user
        // as its creator, and the posted item reaches the local store.
        assertEquals(Result.success(), runWorker())
        assertEquals("u-anna", backend.item(coffee)?.createdBy)
        assertEquals("Tea", runBlocking { lists.getItem("i-tea") }?.name)

        // The session ends on the server (signed out elsewhere).
        (URL(backend.url + "api/logout").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            // The app's own token is used, so after the logout the app holds a token the server no
            // longer accepts.
            setRequestProperty("Authorization", "Bearer ${EncryptedTokenStore(app).token}")
            assertEquals(204, responseCode)
        }
        // The server's rejection makes the worker return retry and clear the stored token.
        assertEquals(Result.retry(), runWorker())
        assertNull(EncryptedTokenStore(app).token)
        backend.stop()
        // With the server unreachable, the worker returns retry again instead of failing.
        assertEquals(Result.retry(), runWorker())
    }

    private fun runWorker() = AppHarness.runWorker(app, SyncWorker::class.java)
}
