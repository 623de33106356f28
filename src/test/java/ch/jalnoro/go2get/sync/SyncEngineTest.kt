/*
 * Runs SyncEngine against TestBackend with a real ListsRepository built on the backend's database,
 * so repository edits are queued as pending changes that sync pushes. Each test signs in and syncs
 * once before changing anything. A post as ben stands in for a second member's device. The checked
 * outcomes are Success with its counts, Failed for a rejected token, and Offline with the queued
 * count.
 */
package ch.jalnoro.go2get.sync

import ch.jalnoro.go2get.data.net.TestBackend
import ch.jalnoro.go2get.data.net.dto.ItemUploadDto
import ch.jalnoro.go2get.di.RepositoryModule
import ch.jalnoro.go2get.util.SystemTimeProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncEngineTest {
    private val backend = TestBackend()
    private val db = backend.db
    /**
     * Built from the same database and token store the engine uses, so queued changes and sign-in
     * are shared with it.
     */
    private val repo = RepositoryModule.provideListsRepository(
        db, db.itemDao(), db.listDao(), db.pendingDao(), db.catalogDao(), SystemTimeProvider(), backend.tokens,
    )

    @After
    fun close() = backend.close()

    @Test
    fun syncPushesTheQueuedChangeAndPullsTheOtherMembersItem() = runBlocking {
        backend.signIn("anna")
        // The first sync brings down the lists that the later edits go into.
        backend.engine.sync()
        val coffee = repo.addItem("l-household", "Coffee", null)
        backend.server.postAs("ben", upload("i-tea", "Tea", "open", "2025-03-03T08:00:00.000Z"))

        val outcome = backend.engine.sync() as SyncOutcome.Success
        assertEquals(1, outcome.pushed)
        assertEquals(listOf("Tea"), outcome.foreignAdditions.map { it.name })
        assertEquals("Ben", outcome.displayNames["u-ben"])
        // The server, not the upload, records the signed-in user as creator.
        assertEquals("u-anna", backend.server.item(coffee)!!.createdBy)
        assertEquals("Tea", db.itemDao().getById("i-tea")!!.name)
        assertEquals(emptyList<Any>(), db.pendingDao().getAll())
    }

    @Test
    fun aLocalCheckSurvivesAnOlderServerEdit() = runBlocking {
        backend.signIn("anna")
        backend.engine.sync()
        backend.server.postAs("ben", upload("i-milk", "Oat milk", "open", "2025-03-01T10:00:00.000Z"))
        // Ben's edit carries an updatedAt in the past, so the local check made now is newer; it
        // must survive the pull and be pushed with anna as checker.
        repo.setChecked("i-milk", true)

        backend.engine.sync()
        assertEquals("checked", db.itemDao().getById("i-milk")!!.status)
        assertEquals("u-anna", backend.server.item("i-milk")!!.checkedBy)
    }

    @Test
    fun unauthorizedClearsTheTokenAndAStoppedServerIsOffline() = runBlocking {
        backend.tokens.setToken("revoked")
        // A token the server does not know is rejected, and the engine must then clear it from the
        // token store.
        assertEquals(SyncOutcome.Failed("unauthorized"), backend.engine.sync())
        assertNull(backend.tokens.token)

        backend.signIn("anna")
        repo.addItem("l-anna", "Plaster", null)
        backend.server.stop()
        // With the server stopped, the one Plaster change stays queued.
        assertEquals(SyncOutcome.Offline(queued = 1), backend.engine.sync())
    }

    private fun upload(id: String, name: String, status: String, updatedAt: String) =
        ItemUploadDto(id, "l-household", name, status, updatedAt = updatedAt)
}
