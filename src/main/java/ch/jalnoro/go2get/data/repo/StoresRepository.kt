/*
 * Keeps a local store cache filled from the API and reads from it. refreshNear replaces the cache
 * with the first NEAREST_STORE_LIMIT results, while searchPlaces converts remote results without
 * caching them. Both turn an IOException into a failure value instead of throwing.
 */
package ch.jalnoro.go2get.data.repo

import ch.jalnoro.go2get.data.db.dao.StoreDao
import ch.jalnoro.go2get.data.db.entity.StoreEntity
import ch.jalnoro.go2get.data.net.Go2GetApi
import ch.jalnoro.go2get.data.net.dto.StoreDto
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class StoresRepository @Inject constructor(
    private val api: Go2GetApi,
    private val storeDao: StoreDao
) {
    /** Fetch stores near (lat/lon) and replace the cache with up to [NEAREST_STORE_LIMIT] of them. Returns false on I/O failure. */
    suspend fun refreshNear(lat: Double, lon: Double, radiusMeters: Int = 20000): Boolean {
        return try {
            val resp = api.storesNear(lat, lon, radiusMeters)
            // The clear runs only after the API call returns, so a network failure leaves the old
            // cache in place.
            storeDao.clear()
            // take keeps the first results in server order: 35 results store 20, and 5 results
            // store 5.
            val entities = resp.stores.take(NEAREST_STORE_LIMIT).map { it.toEntity() }
            storeDao.upsertAll(entities)
            true
        } catch (_: IOException) {
            false
        }
    }

    suspend fun all(): List<StoreEntity> = storeDao.getAll()

    suspend fun getStore(osmId: String): StoreEntity? = storeDao.getById(osmId)

    /** Server-side place search. Returns empty list on failure. */
    suspend fun searchPlaces(query: String): List<StoreEntity> {
        return try {
            api.searchPlaces(query).stores.map { it.toEntity() }
        } catch (_: IOException) {
            emptyList()
        }
    }

    companion object {
        const val NEAREST_STORE_LIMIT = 20
    }

    /**
     * Copies DTO fields one to one; used by both the refresh and search paths.
     */
    private fun StoreDto.toEntity() = StoreEntity(
        osmId = osmId,
        brandKey = brandKey,
        categoryKey = categoryKey,
        name = name,
        lat = lat,
        lon = lon
    )
}
