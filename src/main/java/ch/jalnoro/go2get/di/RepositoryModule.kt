/*
 * Builds the single ListsRepository from the database, four DAOs and the clock, and passes it a
 * lambda that returns the current user id.
 */
package ch.jalnoro.go2get.di

import ch.jalnoro.go2get.data.db.Go2GetDatabase
import ch.jalnoro.go2get.data.db.dao.CatalogDao
import ch.jalnoro.go2get.data.db.dao.ItemDao
import ch.jalnoro.go2get.data.db.dao.ListDao
import ch.jalnoro.go2get.data.db.dao.PendingDao
import ch.jalnoro.go2get.data.net.TokenStore
import ch.jalnoro.go2get.data.repo.ListsRepository
import ch.jalnoro.go2get.util.TimeProvider

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
object RepositoryModule {
    @Provides
    @Singleton
    fun provideListsRepository(
        db: Go2GetDatabase,
        itemDao: ItemDao,
        listDao: ListDao,
        pendingDao: PendingDao,
        catalogDao: CatalogDao,
        time: TimeProvider,
        tokenStore: TokenStore,
    ): ListsRepository = ListsRepository(db, itemDao, listDao, pendingDao, catalogDao, time) {
        // The lambda reads the token store each time the repository invokes it, so it sees
        // whatever id is stored at that moment. A missing id becomes an empty string.
        tokenStore.userId.orEmpty()
    }
}
