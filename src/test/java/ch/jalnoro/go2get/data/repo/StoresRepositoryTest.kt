/*
 * Exercises StoresRepository against TestBackend's server with a signed-in user. A successful
 * nearby refresh must keep only the stores inside the radius. A failed fetch must return false and
 * leave the cached stores as they were.
 */
package ch.jalnoro.go2get.data.repo

import ch.jalnoro.go2get.data.net.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoresRepositoryTest {
    private val backend = TestBackend()
    /**
     * Uses the backend's in-memory database, so the cache read by all() is the same storeDao table
     * refreshNear writes.
     */
    private val stores = StoresRepository(backend.api, backend.db.storeDao())

    @After
    fun close() = backend.close()

    @Test
    fun refreshKeepsTheNearestStoresAndAFailedFetchKeepsTheCache() = runBlocking {
        backend.signIn("anna")
        // Zurich main station: five stores within 1.5 km; Oerlikon, Dübendorf and Bern lie farther.
        assertTrue(stores.refreshNear(47.3779, 8.5403, radiusMeters = 1500))
        val near = setOf("Migros Hauptbahnhof", "Coop Bahnhofbrücke", "Bäckerei Kleiner", "Metzgerei Keller", "Apotheke Bellevue")
        assertEquals(near, stores.all().map { it.name }.toSet())

        // With the server stopped, the next refresh cannot reach the API.
        backend.server.stop()
        assertFalse(stores.refreshNear(46.9480, 7.4448))
        // The failed fetch must not clear or replace the cached set from the first refresh.
        assertEquals(near, stores.all().map { it.name }.toSet())
    }
}
