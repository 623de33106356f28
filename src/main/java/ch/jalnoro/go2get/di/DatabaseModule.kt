/*
 * Creates one Room database for the app and hands out its DAOs through Hilt. Every DAO provider
 * below takes the singleton database, so all DAOs come from the same database file.
 */
package ch.jalnoro.go2get.di

import android.content.Context

import androidx.room.Room

import ch.jalnoro.go2get.data.db.Go2GetDatabase
import ch.jalnoro.go2get.data.db.dao.CatalogDao
import ch.jalnoro.go2get.data.db.dao.ItemDao
import ch.jalnoro.go2get.data.db.dao.ListDao
import ch.jalnoro.go2get.data.db.dao.PendingDao
import ch.jalnoro.go2get.data.db.dao.StoreDao
import ch.jalnoro.go2get.data.db.dao.StoreVisitDao
import ch.jalnoro.go2get.data.db.dao.SyncStateDao

import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Singleton

@Module
object DatabaseModule {
    /**
     * Singleton scope keeps one database per process. It is built from the application context, so
     * it does not hold a shorter-lived context.
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): Go2GetDatabase =
        Room.databaseBuilder(context, Go2GetDatabase::class.java, "go2get.db")
            // On a schema change the database is rebuilt instead of migrated.
            .fallbackToDestructiveMigration()
            .build()

    /**
     * The DAO providers carry no scope, so Dagger calls them on each injection, and each call goes
     * to the one database above.
     */
    @Provides fun provideListDao(db: Go2GetDatabase): ListDao = db.listDao()
    @Provides fun provideItemDao(db: Go2GetDatabase): ItemDao = db.itemDao()
    @Provides fun provideCatalogDao(db: Go2GetDatabase): CatalogDao = db.catalogDao()
    @Provides fun provideStoreDao(db: Go2GetDatabase): StoreDao = db.storeDao()
    @Provides fun providePendingDao(db: Go2GetDatabase): PendingDao = db.pendingDao()
    @Provides fun provideSyncStateDao(db: Go2GetDatabase): SyncStateDao = db.syncStateDao()
    @Provides fun provideStoreVisitDao(db: Go2GetDatabase): StoreVisitDao = db.storeVisitDao()
}
