package ch.jalnoro.go2get.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import ch.jalnoro.go2get.data.db.dao.CatalogDao
import ch.jalnoro.go2get.data.db.dao.ItemDao
import ch.jalnoro.go2get.data.db.dao.ListDao
import ch.jalnoro.go2get.data.db.dao.PendingDao
import ch.jalnoro.go2get.data.db.dao.StoreDao
import ch.jalnoro.go2get.data.db.dao.StoreVisitDao
import ch.jalnoro.go2get.data.db.dao.SyncStateDao
import ch.jalnoro.go2get.data.db.entity.CatalogEntity
import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.ListEntity
import ch.jalnoro.go2get.data.db.entity.PendingChangeEntity
import ch.jalnoro.go2get.data.db.entity.StoreEntity
import ch.jalnoro.go2get.data.db.entity.StoreVisitEntity
import ch.jalnoro.go2get.data.db.entity.SyncStateEntity

/**
 * Changing version means Room refuses to open an older database unless a migration or destructive
 * fallback is configured. With exportSchema off, no schema file is written for migration tests.
 *
 * Room generates the implementation, and each accessor returns a DAO bound to this database.
 */
@Database(
    entities = [
        ListEntity::class,
        ItemEntity::class,
        PendingChangeEntity::class,
        StoreEntity::class,
        CatalogEntity::class,
        SyncStateEntity::class,
        StoreVisitEntity::class,
    ],
    version = 3,
    exportSchema = false,
)
abstract class Go2GetDatabase : RoomDatabase() {
    abstract fun listDao(): ListDao
    abstract fun itemDao(): ItemDao
    abstract fun pendingDao(): PendingDao
    abstract fun storeDao(): StoreDao
    abstract fun catalogDao(): CatalogDao
    abstract fun syncStateDao(): SyncStateDao
    abstract fun storeVisitDao(): StoreVisitDao
}
