/*
 * Wraps CatalogDao for catalog entries: a live top list, prefix suggestions and name lookups.
 * Suggestions and placeRefFor normalize their input with FuzzyMatcher first, and placeRefFor
 * compares that result to stored names exactly.
 */
package ch.jalnoro.go2get.data.repo

import ch.jalnoro.go2get.data.db.dao.CatalogDao
import ch.jalnoro.go2get.data.db.entity.CatalogEntity
import ch.jalnoro.go2get.util.FuzzyMatcher
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class CatalogRepository @Inject constructor(
    private val catalogDao: CatalogDao
) {
    fun observeTop(limit: Int): Flow<List<CatalogEntity>> = catalogDao.observeTop(limit)

    suspend fun suggestions(prefix: String, limit: Int = 8): List<CatalogEntity> {
        val key = FuzzyMatcher.normalize(prefix)
        // Input that normalizes to empty yields no suggestions and skips the query.
        if (key.isEmpty()) return emptyList()
        return catalogDao.search(key, limit)
    }

    suspend fun allNames(): List<String> = catalogDao.getAll().map { it.name }

    /** Returns the place reference of the catalog entry whose name equals the normalized [name], or null. */
    suspend fun placeRefFor(name: String): String? {
        val key = FuzzyMatcher.normalize(name)
        // Scans every entry; on duplicate names the first one wins.
        return catalogDao.getAll().firstOrNull { it.name == key }?.placeRef
    }
}
